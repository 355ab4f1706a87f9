package app.net.api;

import com.velretra.base.app.BaseApplication;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The backend client. Its address is the setting "backend_url" in BaseApplication's preferences;
 * every request gets the headers of the HeaderAction when it is sent.
 */
public class HttpManager {

    public static final String BACKEND_URL = "backend_url";
    /**
     * Used only while the preferences hold no "backend_url".
     */
    public static final String DEFAULT_BACKEND_URL = "http://127.0.0.1:8080";

    private static final HttpManager INSTANCE = new HttpManager();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();
    private HeaderAction headerAction;

    public interface HeaderAction {
        void applyHeaders(Request.Builder builder);
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void setHeaderAction(HeaderAction headerAction) {
        this.headerAction = headerAction;
    }

    public String getBackendUrl() {
        // Read on every call, so a changed setting applies to the next request.
        String url = BaseApplication.instance.getPreferences().getString(BACKEND_URL, DEFAULT_BACKEND_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Posts a JSON body to a path under the backend address and gives back the reply's body.
     * A status other than 2xx is an IOException.
     */
    public String post(String path, String json) throws IOException {
        Request.Builder builder = new Request.Builder().url(getBackendUrl() + path).post(RequestBody.create(JSON, json));
        // Applied last, so the headers see the full request as built so far.
        if (headerAction != null) {
            headerAction.applyHeaders(builder);
        }
        // execute() blocks until the reply arrives, so this must not run on the main thread. The
        // try closes the response in every case.
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // string() must be read before the try closes the response.
            return response.body().string();
        }
    }
}
