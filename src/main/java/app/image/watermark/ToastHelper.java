/*
 * Shows toasts from any thread: every public method ends in the private show, which moves to the
 * main thread through BannerManager. show, showShort, showInfo and showWarning all give a short
 * toast; only showLong gives a long one.
 */
package app.image.watermark;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short and long toasts; info and warning are short toasts too.
 */
public class ToastHelper {

    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public static ToastHelper get() {
        return INSTANCE;
    }

    public void show(Context context, CharSequence text) {
        showShort(context, text);
    }

    public void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public void showInfo(Context context, CharSequence text) {
        showShort(context, text);
    }

    public void showWarning(Context context, CharSequence text) {
        showShort(context, text);
    }

    private void show(Context context, CharSequence text, int duration) {
        // The application context keeps the toast from holding an activity that may close before
        // it disappears.
        BannerManager.runOnUiThread(() -> Toast.makeText(context.getApplicationContext(), text, duration).show());
    }
}
