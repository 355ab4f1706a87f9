/*
 * Static helpers that measure the status bar and change how an Activity window shows its status
 * and navigation bars. They work through window flags, system UI visibility flags and the status
 * bar color. Several of them first call isImmersiveSupported, which turns down one hard-coded
 * manufacturer and model pair, and each checks the SDK level before using newer window APIs. The
 * height is computed once and cached in a static field for the process. blendAlpha darkens a color
 * by an alpha value.
 */
package app.image.watermark;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
import static android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

public class StatusBarUtils {

    /**
     * 缓存的状态栏高度，-1 表示尚未获取
     */
    private static int cachedStatusBarHeight = -1;

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        // Unsupported devices report 0, and nothing is cached for them.
        if (!isImmersiveSupported()) {
            return 0;
        }
        // Once set, the cached value is returned for any later context, including a cached 0.
        if (cachedStatusBarHeight < 0) {
            int statusBarHeight = 0;

            try {
                // Reads the framework dimen id through reflection; any failure there falls back to
                // the public resource lookup below.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(obj);
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                // 反射失败时改用资源标识，仍无结果则取窗口可见区域的顶部
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
                // The visible display frame is only reachable from an Activity window, so other
                // contexts keep 0.
                if (statusBarHeight <= 0 && context instanceof Activity) {
                    Rect rectangle = new Rect();
                    Window window = ((Activity) context).getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                    statusBarHeight = rectangle.top;
                }
            }

            cachedStatusBarHeight = statusBarHeight;
        }
        return cachedStatusBarHeight;
    }


    /**
     * 黑名单机型不处理沉浸式状态栏
     */
    public static boolean isImmersiveSupported() {
        try {
            String brand = Build.MANUFACTURER;
            String module = Build.MODEL;
            // Both checks are lowercase substring matches, so any model name containing the string
            // is excluded.
            if (brand.toLowerCase().contains("samsung") &&
                    module.toLowerCase().contains("g9980")) {
                return false;
            }
        } catch (Exception e) {
        }
        // Any exception while reading Build fields counts as supported.
        return true;

    }

    /**
     * 全屏显示（隐藏状态栏）
     */
    public static final void setFullScreen(boolean isFull, Context context) {
        if (context == null) return;
        // Only an Activity has a window whose flags can change; other contexts are ignored.
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        final Window window = activity.getWindow();
        // FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN are always set opposite to each other, so
        // a flag left by an earlier call cannot override the new state.
        if (isFull) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * True when the theme's windowTranslucentStatus attribute or the window's translucent-status
     * flag is set; false on unsupported devices, below API 19 or with a null activity.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isTranslucentStatus(Activity activity) {
        boolean isAvailable = isImmersiveAvailable();
        boolean result = false;
        if (!isAvailable || activity == null) {
            return result;
        }
        TypedArray typedArray = activity.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
        try {
            result = typedArray.getBoolean(0, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is released even if reading it throws.
            typedArray.recycle();
        }
        final Window window = activity.getWindow();
        if (window != null) {
            // The window flag can turn the result true even when the theme attribute is false.
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 设置状态栏透明
     */
    public static void setStatusBarTransparent(@NonNull final Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // 取消设置透明状态栏和导航栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // These flags hide both bars and lay content out beneath them; IMMERSIVE_STICKY lets a
            // swipe show the bars only for a while.
            int systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN
                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // 设置系统UI元素的可见性
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * 状态栏字体显示黑色
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }
        if (!isImmersiveSupported()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Read-modify-write keeps the other visibility bits; the light-status-bar flag makes
            // the status bar draw dark icons.
            int ui = decor.getSystemUiVisibility();
            if (dark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            }
            decor.setSystemUiVisibility(ui);
        }
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int colr) {
        if (!isImmersiveSupported()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The color is applied after clearing the translucent flag and adding
            // DRAWS_SYSTEM_BAR_BACKGROUNDS, since the window draws the bar color only in that
            // state.
            window.setStatusBarColor(colr);
        }
    }


    /**
     * 设置状态栏透明
     */
    public static void setTranslucentStatus(@NonNull final Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Zero clears any system UI flags set earlier on the decor view.
            int systemUiVisibility = 0;
            // 设置系统UI元素的可见性
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);

        }
    }

    /**
     * 设置状态栏沉浸
     */
    public static void setImmersive(@NonNull final Activity activity) {
        // Delegates without entering the cutout area.
        setImmersiveWithEdge(activity, false);
    }


    /**
     * 设置状态栏沉浸
     *
     * @param supportEdge 是否支持内容区域进入刘海或打孔区域
     */
    public static void setImmersiveWithEdge(@NonNull final Activity activity, boolean supportEdge) {
        if (!isImmersiveSupported()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content draw under the now transparent status bar, and
            // LAYOUT_STABLE keeps the reported insets steady when bars change.
            int systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // 设置系统UI元素的可见性
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);

            if (supportEdge && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Set on the window's layout params object so content may extend into the
                // short-edge cutout area.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }

    /**
     * 设置状态栏沉浸（白色背景下使用）
     */
    public static void setImmersiveLight(@NonNull final Activity activity) {
        setImmersiveLightWithEdge(activity, false);
    }

    /**
     * 设置状态栏沉浸深色（白色背景下使用）
     *
     * @param supportEdge 是否支持内容区域进入刘海或打孔区域
     */
    public static void setImmersiveLightWithEdge(@NonNull final Activity activity, boolean supportEdge) {
        if (!isImmersiveSupported()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            // Unlike setImmersiveWithEdge, LAYOUT_STABLE is not included here; the light flag
            // gives dark icons on a light background.
            int systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            systemUiVisibility |= SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            if (supportEdge && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }

    /**
     * 隐藏状态栏和导航栏
     */
    public static void setTranslucentNavigation(@NonNull final Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // HIDE_NAVIGATION without an immersive flag is cleared by the system on the next user
            // touch, so the bars come back then.
            int systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | SYSTEM_UI_FLAG_FULLSCREEN
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            // 设置系统UI元素的可见性
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            // 绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    private static final boolean isImmersiveAvailable() {
        // Requires API 19, the level at which the translucent status flag exists.
        boolean available = isImmersiveSupported() && Build.VERSION.SDK_INT >= 19;
        return available;
    }

    /**
     * Scales each RGB channel by 1 - alpha/255 and rounds, ignoring the input alpha and returning
     * an opaque color. Example: 0xFF8040 with alpha 128 gives factor 127/255 and channels 127, 64
     * and 32, so 0xFF7F4020; alpha 0 keeps the color and 255 gives black.
     */
    public static int blendAlpha(int color, int alpha) {
        float a = 1F - alpha / 255F;
        return (0xff000000)
                | (((int) ((((color >> 16) & 0xff) * a) + 0.5) << 16))
                | (((int) ((((color >> 8) & 0xff) * a) + 0.5) << 8))
                | (int) ((((color) & 0xff) * a) + 0.5);
    }
}
