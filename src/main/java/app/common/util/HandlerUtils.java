package app.common.util;

import android.os.Handler;

/**
 * Null-safe Handler calls: with no Handler, nothing is posted or removed.
 */
public class HandlerUtils {

    public static void post(Handler handler, Runnable task) {
        if (handler != null && task != null) {
            handler.post(task);
        }
    }

    public static void postDelayed(Handler handler, Runnable task, long delay) {
        if (handler != null && task != null) {
            handler.postDelayed(task, delay);
        }
    }

    /** Removes every pending task and message. */
    public static void removeCallbacks(Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static void remove(Handler handler, Runnable task) {
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
    }
}
