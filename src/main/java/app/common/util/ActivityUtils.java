package app.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Spannable;

/**
 * Finds the Activity behind a Context and tells whether it can still show things.
 */
public class ActivityUtils {

    /** The Activity that the context wraps, or the context itself when none does. */
    public static Context getContext(Context context) {
        Context each = context;
        while (each instanceof ContextWrapper) {
            if (each instanceof Activity) {
                return each;
            }
            each = ((ContextWrapper) each).getBaseContext();
        }
        return context;
    }

    /** True only for an Activity that is finishing or destroyed. */
    public static boolean isActivityDestroyed(Context context) {
        Context found = getContext(context);
        return found instanceof Activity && (((Activity) found).isFinishing() || ((Activity) found).isDestroyed());
    }

    public static boolean isUnavailable(Context context) {
        return context == null || isActivityDestroyed(context);
    }

    public static boolean isAlive(Context context) {
        return !isUnavailable(context);
    }

    public static void setSpan(Spannable text, Object span, int start, int end) {
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
