/*
 * Serves the update SDK's HTTP interface with OkHttp. The SDK-facing method appends each parameter
 * to the address as a query value and enqueues a GET. It then hands the SDK callback either the
 * body text or the network exception.
 */
package lib.core.tool.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The update SDK's HTTP service: a GET of the check address with the given parameters. */
public class VersionCheckCallback implements d.q.a.g.e {
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public void a(String url, Map<String, Object> params, d.q.a.g.e.Callback callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // String.valueOf turns each value into text, so a null value is sent as "null".
            builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the response, and with it the connection, once the
                // body is read; this runs on OkHttp's worker thread.
                try (Response r = response) {
                    callback.onSuccess(r.body().string());
                }
            }
        });
    }
}
