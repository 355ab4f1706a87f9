package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's upload tokens and the cloud storage behind them: a token allows keys
 * under its prefix; an upload with a valid token is stored under its key, answered with that key
 * and served back at domain + key.
 */
public class UploadEndpoints {

    static void register(BackendServer server) {
        Map<String, String> prefixes = new ConcurrentHashMap<>();
        server.register("script/getImageUploadToken", call -> token(server, prefixes, "media/image/"));
        server.register("script/getFileUploadToken",
                call -> token(server, prefixes, "media/" + call.params().getString("modulePath") + "/"));
        server.register("upload", call -> {
            String prefix = prefixes.get(call.headers.getOrDefault("authorization", "").replaceFirst("^UpToken ", ""));
            String key = call.headers.get("key");
            JSONObject reply = new JSONObject();
            if (prefix == null || key == null || !key.startsWith(prefix)) {
                reply.put("error", "invalid upload token");
                return new BackendServer.Raw(401, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            byte[] bytes = call.bytes;
            server.register(key, get -> new BackendServer.Raw(200, "application/octet-stream", bytes));
            reply.put("key", key);
            return new BackendServer.Raw(200, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static JSONObject token(BackendServer server, Map<String, String> prefixes, String keyPrefix) {
        String token = UUID.randomUUID().toString();
        prefixes.put(token, keyPrefix);
        JSONObject info = new JSONObject();
        info.put("uploadToken", token);
        info.put("keyPrefix", keyPrefix);
        info.put("domain", server.url() + "/");
        return info;
    }
}
