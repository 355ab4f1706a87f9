/*
 * Floats a looping Lottie animation in its own window at the top-left of an activity, tracked per
 * activity in the overlays map so each activity has at most one. addOverlay replaces any existing
 * overlay, and removeOverlay detaches the view and drops its entry. A tap runs the caller's action
 * and then notifies AdManager through onNoAdClick.
 */
package ad.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;

import lib.core.ad.AdManager;
import app.image.watermark.DensityUtils;
import app.image.watermark.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 在 Activity 窗口上叠加显示的动画按钮
 */
public class NoAdOverlay {
    private static NoAdOverlay instance;
    /**
     * Typed as ImageView, which LottieAnimationView extends. Each activity stays referenced here
     * until removeOverlay runs for it.
     */
    private final Map<Activity, ImageView> overlays = new HashMap<>();

    private NoAdOverlay() {}

    public static NoAdOverlay getInstance() {
        if (instance == null) {
            instance = new NoAdOverlay();
        }
        return instance;
    }

    @NonNull
    private static LottieAnimationView createOverlayView(Activity activity, Runnable clickAction) {
        LottieAnimationView view = new LottieAnimationView(activity);
        view.setAnimation("lottie_no_ad.json");
        // A repeat count of -1 loops without end, and playback starts before the view is attached.
        view.setRepeatCount(-1);
        view.playAnimation();
        // The caller's action runs first, and onNoAdClick is reported whether or not an action was
        // given.
        view.setOnClickListener(v -> {
            if (clickAction != null) {
                clickAction.run();
            }
            AdManager.getInstance().onNoAdClick();
        });
        return view;
    }

    public void removeOverlay(Activity activity) {
        try {
            ImageView imageView = overlays.remove(activity);
            // A non-null parent means the view is still attached to the window manager.
            if (imageView != null && imageView.getParent() != null) {
                WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(imageView);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addOverlay(Activity activity, Runnable onClickRun) {
        try {
            if (overlays.containsKey(activity)) {
                removeOverlay(activity);
            }
            WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            // The window is 100 by 50 dp and not focusable, so key input stays with the activity.
            // Offsets are 20 dp from the left and 20 dp plus the status bar height from the top.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                DensityUtils.dpToPx(activity, 100), DensityUtils.dpToPx(activity, 50),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // 使用 Gravity.START 让 View 位于屏幕左侧
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.x = DensityUtils.dpToPx(activity, 20);
            layoutParams.y = DensityUtils.dpToPx(activity, 20) + StatusBarUtils.getStatusBarHeight(activity);

            LottieAnimationView overlayView = createOverlayView(activity, onClickRun);
            windowManager.addView(overlayView, layoutParams);
            // Stored only after addView succeeds, so a failed add leaves no entry.
            overlays.put(activity, overlayView);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
