/*
 * Converts between dp, sp and pixels and reports the screen size, all from the application's
 * display metrics. Metrics, width and height are read once and cached in static fields, so each
 * later call returns the first values read.
 */
package app.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.velretra.base.app.BaseApplication;

/**
 * Logical pixels：设置控件尺寸时，我们一般会以像素为单位（px)
 * 如LayoutParams(width = 100, height = 200），但不同手机像素点大小不同，所以需转换为一个相对标准，把这个标准叫dp
 *
 */
public class DisplayUtils {

    public static Context context;

    public static DisplayMetrics displayMetrics;
    public static int screenWidth, screenHeight;

    static {
        // Taken from BaseApplication.instance when the class loads, so that instance must exist
        // before first use.
        context = BaseApplication.instance;
    }

    /**
     * 得到手机的屏幕信息
     */
    public static DisplayMetrics getDisplayMetrics2() {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    /**
     * 获取屏幕的宽
     */
    public static int getScreenWidth() {
        // Zero marks "not read yet"; after the first read the cached width is returned even if the
        // display changes.
        if (screenWidth == 0) {
            screenWidth = getDisplayMetrics2().widthPixels;
        }
        return screenWidth;
    }

    /**
     * 获取屏幕的高
     */
    public static int getScreenHeight() {
        if (screenHeight == 0) {
            screenHeight = getDisplayMetrics2().heightPixels;
        }
        return screenHeight;
    }

    /**
     * Rounds to nearest: with density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dp2px(float dpValue) {
        float scale = getDisplayMetrics2().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(float pxValue) {
        float scale = getDisplayMetrics2().density;
        // The same rounding the other way: 28 px at density 2.75 is 10.18, plus 0.5 gives 10.68,
        // truncated to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static float px2sp(float pxValue) {
        // No rounding for sp, and scaledDensity follows the user's font size setting as well as
        // density.
        return pxValue / getDisplayMetrics2().scaledDensity;
    }

    public static float sp2px(float spValue) {
        return spValue * getDisplayMetrics2().scaledDensity;
    }

}
