package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 that answers the app's requests in
 * the envelope the app parses ({code, msg, data, curPage, totalPages, pageSize}; code 0 is
 * success) and records every request it receives (path, headers, body) for tests.
 * Each part of the app registers its endpoints from a class of its own, in registerAll.
 */
public class BackendServer {

    /** Answers one request: the returned object is the envelope's data, or the whole envelope if it is a Reply. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** One received request. Header names are kept in lower case. */
    public static class Call {
        public final String path;
        public final Map<String, String> headers = new TreeMap<>();
        public final String body;
        public final byte[] bytes;

        Call(String path, byte[] bytes) {
            this.path = path;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        public JSONObject params() {
            JSONObject params = body.isEmpty() ? null : JSON.parseObject(body);
            return params == null ? new JSONObject() : params;
        }
    }

    /** A whole envelope, for replies that carry page counters. */
    public static class Reply {
        public int code;
        public String msg = "ok";
        public Object data;
        public int curPage;
        public int totalPages;
        public int pageSize;
    }

    /** A reply sent as it is, outside the envelope: files, plain text, other services' answers. */
    public static class Raw {
        public final int status;
        public final String type;
        public final byte[] bytes;

        public Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Thrown by an endpoint to answer with an error code and message. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        registerAll(this);
        server.start();
    }

    /** One line per part of the app that has endpoints. */
    static void registerAll(BackendServer server) {
        AppEndpoints.register(server);
        UploadEndpoints.register(server);
        WatermarkEndpoints.register(server);
        WeatherEndpoints.register(server);
    }

    /** Starts on a free port. */
    public static BackendServer start() throws IOException {
        return new BackendServer(0);
    }

    public BackendServer register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The first request received on a path, waiting for it up to timeoutMillis; null if none came. */
    public Call await(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            for (Call call : calls) {
                if (call.path.equals(path)) {
                    return call;
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange.getRequestURI().getPath().replaceFirst("^/+", ""),
                exchange.getRequestBody().readAllBytes());
        exchange.getRequestHeaders().forEach((name, values) -> call.headers.put(name.toLowerCase(), values.get(0)));
        calls.add(call);
        Endpoint endpoint = endpoints.get(call.path);
        int status = 200;
        Reply reply = new Reply();
        if (endpoint == null) {
            status = 404;
        } else {
            try {
                Object data = endpoint.handle(call);
                if (data instanceof Raw) {
                    send(exchange, (Raw) data);
                    return;
                }
                if (data instanceof Reply) {
                    reply = (Reply) data;
                } else {
                    reply.data = data;
                }
            } catch (ApiError e) {
                reply.code = e.code;
                reply.msg = e.getMessage();
            } catch (Exception e) {
                status = 500;
                e.printStackTrace();
            }
        }
        send(exchange, new Raw(status, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8)));
    }

    private static void send(HttpExchange exchange, Raw raw) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        exchange.sendResponseHeaders(raw.status, raw.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw.bytes);
        }
    }
}
