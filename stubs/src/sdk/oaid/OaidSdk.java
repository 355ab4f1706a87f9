package sdk.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the OAID (advertising id) SDK: this device has no id provider, so the id is empty. */
public class OaidSdk {
    public interface Listener {
        void onOaid(String oaid);
    }

    public static void request(Context context, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onOaid(""));
    }
}
