package d.q.a.g;

import java.util.Map;

/** Stand-in for the app-update SDK's HTTP service, which the app supplies. */
public interface e {
    void a(String url, Map<String, Object> params, Callback callback);

    interface Callback {
        void onSuccess(String body);

        void onError(Throwable error);
    }
}
