// Stand-in for the device SDK's logger: its reporter writes errors to the Android log.
package com.zx.device;

import android.util.Log;

public class Logger {
    public final Config config = new Config();

    public static class Holder {
        public static final Logger INSTANCE = new Logger();
    }

    public static class Config {
        public final Reporter reporter = new Reporter();
    }

    public static class Reporter {
        public void report(int level, String tag, String message, Throwable t) {
            Log.println(level, tag == null ? "DeviceUtils" : tag, message + "\n" + Log.getStackTraceString(t));
        }
    }

    public static void logError(Throwable t) {
        Holder.INSTANCE.config.reporter.report(Log.ERROR, null, null, t);
    }

    public static void logMessage(String message, Throwable t) {
        Holder.INSTANCE.config.reporter.report(Log.WARN, null, message, t);
    }
}
