package sdk.push;

import android.content.Context;

/** Stand-in for the push SDK: registers nothing, as no push service is here. */
public class PushSdk {
    public static Context context;

    public static void init(Context context) {
        PushSdk.context = context.getApplicationContext();
    }
}
