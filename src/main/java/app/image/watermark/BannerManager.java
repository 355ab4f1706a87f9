package app.image.watermark;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread through one shared Handler, so a task posted here can be cancelled
 * here under either name.
 */
public class BannerManager {

    /**
     * removeCallbacks finds only tasks posted through this same Handler.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable task, long delay) {
        HANDLER.postDelayed(task, delay);
    }

    /** Runs at once on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // A task run at once here finishes before the call returns and cannot be cancelled.
            task.run();
        } else {
            HANDLER.post(task);
        }
    }

    public static void removeCallbacks(Runnable task) {
        HANDLER.removeCallbacks(task);
    }

    public static void cancelTask(Runnable task) {
        removeCallbacks(task);
    }
}
