/*
 * Copies every header built by ClientHeaderHelper onto an OkHttp request builder.
 */
package lib.core.tool.manager;

import android.content.Context;

import java.util.Map;

import app.lib.tool.manager.ClientHeaderHelper;
import okhttp3.Request;

/** Puts the client's headers on a backend request. */
public class HeaderHelper {
    public static void addHeaders(Context context, Request.Builder builder) {
        for (Map.Entry<String, String> header : ClientHeaderHelper.buildHeader(context).entrySet()) {
            // header() replaces any value already set under that name instead of adding a second.
            builder.header(header.getKey(), header.getValue());
        }
    }
}
