package sdk.analytics;

import android.content.Context;

/** Stand-in for the analytics SDK: keeps the app it was started for and sends nothing. */
public class AnalyticsSdk {
    public static Context context;

    public static void init(Context context, String appKey) {
        AnalyticsSdk.context = context.getApplicationContext();
    }
}
