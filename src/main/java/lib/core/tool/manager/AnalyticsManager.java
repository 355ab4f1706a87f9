/*
 * Singleton that starts the analytics SDK with a key of package name and channel joined by an
 * underscore, so package a.b on channel c gives a.b_c.
 */
package lib.core.tool.manager;

import android.content.Context;

import app.lib.base.util.ChannelInfo;
import sdk.analytics.AnalyticsSdk;

/** Starts the analytics SDK for this app and channel. */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        AnalyticsSdk.init(context, context.getPackageName() + "_" + ChannelInfo.getInstance().getChannel());
    }
}
