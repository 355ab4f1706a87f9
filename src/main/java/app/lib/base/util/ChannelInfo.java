/*
 * Reads the distribution channel from the manifest meta-data, with "official" as the fallback, and
 * hands out the version code used in the client headers.
 */
package app.lib.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velretra.base.app.BaseApplication;

/** The app's distribution channel (manifest meta-data "CHANNEL") and version code. */
public class ChannelInfo {
    private static final ChannelInfo INSTANCE = new ChannelInfo();

    public static ChannelInfo getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        try {
            // The application instance stands in for a caller's Context, so getChannel needs no
            // argument.
            Context context = BaseApplication.instance;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData == null ? null : info.metaData.getString("CHANNEL");
            // No meta-data block, no "CHANNEL" key and a failed package lookup all give
            // "official".
            return channel == null ? "official" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "official";
        }
    }

    public int getVersionCode(Context context) {
        return d.q.a.j.h_2.s(context);
    }
}
