package sdk.push;

import android.content.Context;

/** Stand-in for the push SDK: registers and keeps nothing, as no push service is here. */
public class PushSdk {
    public static void init(Context context) {
    }
}
