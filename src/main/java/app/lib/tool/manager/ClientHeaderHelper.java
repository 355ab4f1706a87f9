/*
 * Gathers package name, version code, channel, oaid and login token into one map of strings.
 */
package app.lib.tool.manager;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import app.collage.CategoryManager;
import app.common.util.UserManager;
import app.lib.base.util.ChannelInfo;

/** The client's identity as the backend and the web pages read it. */
public class ClientHeaderHelper {
    public static Map<String, String> buildHeader(Context context) {
        // A LinkedHashMap keeps insertion order, so JSON made from it lists the keys in the order
        // put here.
        Map<String, String> header = new LinkedHashMap<>();
        header.put("package", context.getPackageName());
        header.put("version", String.valueOf(ChannelInfo.getInstance().getVersionCode(context)));
        header.put("channel", ChannelInfo.getInstance().getChannel());
        // text turns a null value into an empty string, so every one of the five keys always has a
        // non-null value.
        header.put("oaid", text(CategoryManager.getInstance().getOaid(false)));
        header.put("token", text(UserManager.getInstance().getToken()));
        return header;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
