/*
 * Turns dp and sp sizes into whole pixels and reads the screen's pixel size, all from the given
 * Context's display metrics; dpToPx and toPx just call dp2px.
 */
package app.image.watermark;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions and screen size from a Context's display metrics.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // applyDimension multiplies by the density and Math.round picks the nearest pixel, e.g.
        // 10dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // Sp also follows the user's font size setting, so it can give more pixels than dp2px for
        // the same number.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
