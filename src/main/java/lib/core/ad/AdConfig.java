package lib.core.ad;

import android.content.Context;

/** The global ad switch and the ids the ad loaders may pass on. */
public class AdConfig {
    public static boolean enabled = true;
    public static String oaid;
    public static String appName;

    public static void setOaid(Context context, String oaid) {
        AdConfig.oaid = oaid;
    }

    public static void setAppName(Context context, String appName) {
        AdConfig.appName = appName;
    }
}
