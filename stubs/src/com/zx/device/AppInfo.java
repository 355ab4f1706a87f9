// Stand-in for the device SDK's app holder: the context and the config JSON that the host app gives it.
package com.zx.device;

import android.content.Context;

public class AppInfo {
    public static Context context;
    public static String configJson;
}
