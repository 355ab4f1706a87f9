package lib.core.tool.oaid;

import android.content.Context;

import sdk.oaid.OaidSdk;

/** Reads the device's advertising id (OAID) through the OAID SDK. */
public class OaidHelper {
    public interface OaidCallback {
        void onResult(String oaid);
    }

    public static void fetch(Context context, OaidCallback callback) {
        // A null id becomes the empty string, so callback never receives null.
        OaidSdk.request(context, oaid -> callback.onResult(oaid == null ? "" : oaid));
    }
}
