package sdk.analytics;

import android.content.Context;

/** Stand-in for the analytics SDK: it records and sends nothing. */
public class AnalyticsSdk {
    public static void init(Context context, String appKey) {
    }
}
