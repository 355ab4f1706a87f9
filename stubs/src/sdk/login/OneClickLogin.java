package sdk.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the carrier one-click login SDK: there is no SIM or carrier here, so the number
 * prefetch always answers "unavailable" and the app falls back to its SMS code page.
 */
public class OneClickLogin {
    public static final int UNAVAILABLE = 1022;

    public interface Callback {
        void onResult(int code, String result);
    }

    public static void prefetch(Context context, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(UNAVAILABLE, "no carrier"));
    }
}
