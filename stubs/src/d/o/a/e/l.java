// Stand-in for the cloud-storage SDK's upload manager: sends the whole file in one request, with its
// key and upload token, to the backend replacement's "upload" address (the backend_url setting), so
// the recorder has nothing to resume. Sent bytes count for 95 % of the progress, the answer for the rest.
package d.o.a.e;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;

import app.net.api.HttpManager;
import d.b.b.j.upload.ProgressRequestBody;
import d.o.a.d.n;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class l {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Takes the configuration and keeps none of it.
     */
    public l(a_2 config) {
    }

    public void g(File file, final String key, String token, final i handler, final m options) {
        // Cancellation is read only here, before the request is sent, so a later cancel does not
        // stop the upload.
        int refused = !file.isFile() ? -3 : file.length() == 0 ? -6 : TextUtils.isEmpty(token) ? -5
                : options.cancellationSignal.isCancelled() ? -2 : 0;
        if (refused != 0) {
            finish(handler, key, refused, null);
            return;
        }
        RequestBody body = new ProgressRequestBody(RequestBody.create(null, file),
                (sent, total, done) -> MAIN.post(() -> options.progressHandler.a(key, sent * 95 / total / 100.0)));
        Request request = new Request.Builder().url(HttpManager.getInstance().getBackendUrl() + "upload")
                .header("Authorization", "UpToken " + token).header("Key", key).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(handler, key, e instanceof ConnectException ? -1004 : -1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = null;
                try {
                    json = new JSONObject(response.body().string());
                } catch (JSONException ignored) {
                }
                if (response.isSuccessful()) {
                    MAIN.post(() -> options.progressHandler.a(key, 1));
                }
                finish(handler, key, response.code(), json);
            }
        });
    }

    private static void finish(i handler, String key, int status, JSONObject response) {
        MAIN.post(() -> handler.a(key, new n(status), response));
    }
}
