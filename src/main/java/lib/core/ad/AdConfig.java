package lib.core.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** The global ad switch and the ids the ad loaders may pass on. */
public class AdConfig {
    /**
     * A global, mutable switch; FeedAdTest shows that false leaves no ad in the list.
     */
    public static boolean enabled = true;
    public static String oaid;
    public static String appName;

    public static void setOaid(Context context, String oaid) {
        AdConfig.oaid = oaid;
    }

    public static void setAppName(Context context, String appName) {
        AdConfig.appName = appName;
    }

    /** Frees an ad view from its earlier parent, so that a row or container can take it. */
    public static void prepareView(View view) {
        // A view can have only one parent, so it must leave the old one before being added
        // elsewhere.
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
