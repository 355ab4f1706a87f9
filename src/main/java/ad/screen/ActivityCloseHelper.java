/*
 * Places a small white close button in its own window over an activity and, when tapped, removes
 * that button and tries to close what the activity is showing. The buttons map ties each activity
 * to at most one button: addCloseButton replaces any existing entry, and removeCloseButton drops
 * the entry and detaches the view. Closing goes from closeActivity to closeWindows, which either
 * finishes the activity or dismisses dialogs found among the process's window root views, read by
 * reflection, and falls back to a back press when it dismisses none.
 */
package ad.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lion.abz.ad.R;

import app.image.watermark.DensityUtils;
import app.image.watermark.StatusBarUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityCloseHelper {

    private static ActivityCloseHelper instance;
    /**
     * Holds a strong reference to each activity until removeCloseButton runs for it, so an
     * activity whose button is never removed stays in this map.
     */
    private final Map<Activity, TextView> buttons = new HashMap<>();

    private ActivityCloseHelper() {}

    /**
     * Creates the instance on the first call with no locking, so every caller shares one buttons
     * map.
     */
    public static ActivityCloseHelper getInstance() {
        if (instance == null) {
            instance = new ActivityCloseHelper();
        }
        return instance;
    }

    /**
     * The listener removes the button before closing, so the floating window is not left attached
     * to an activity that may then finish.
     */
    private TextView createCloseButton(Activity activity) {
        TextView closeButton = new TextView(activity);
        closeButton.setText("关闭");
        closeButton.setTextColor(Color.WHITE);
        // setTextSize(float) takes scaled pixels, so this is 13sp.
        closeButton.setTextSize(13);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setBackgroundResource(R.drawable.bg_close_button);
        closeButton.setOnClickListener(v -> {
            removeCloseButton(activity);
            closeActivity(this, activity);
        });
        return closeButton;
    }

    /**
     * 根据 Activity 尝试关闭其上的对话框窗口
     * 
     * @param activity Activity
     */
    private void closeWindows(Activity activity) {
        // Activities whose canonical name does not start with "com.velretra" are finished outright,
        // with no dialog search. An anonymous or local class has a null canonical name, so this
        // call would throw for it.
        if (!activity.getClass().getCanonicalName().startsWith("com.velretra")) {
            activity.finish();
            return;
        }
        boolean close = false;
        List<View> attachViews = getAttachedViews(activity);
        for (View v : attachViews) {
            // Only window root views of the platform decor class are examined, and they are
            // matched by class name string.
            if (!(v.getClass().getName().equals("com.android.internal.policy.DecorView"))) {
                continue;
            }
            try {
                // The window is read from the decor view's private mWindow field; any reflection
                // failure only skips that view.
                Field fieldWindow = v.getClass().getDeclaredField("mWindow");
                fieldWindow.setAccessible(true);
                Object objWindow = fieldWindow.get(v);
                if (objWindow == null) {
                    continue;
                }
                Window window = (Window)objWindow;
                // A dialog installs itself as its window's callback, so this check picks out
                // dialog windows, while the activity's own window, whose callback is the activity,
                // is skipped.
                if (window.getCallback() instanceof Dialog) {
                    Dialog dialog = (Dialog)window.getCallback();
                    if (dialog.getClass().getCanonicalName().startsWith("com.velretra")) {
                        // 不关闭本应用自己的对话框
                        continue;
                    }
                    dialog.dismiss();
                    // Every matching dialog is dismissed in one pass, and setting close suppresses
                    // the back-press fallback below.
                    close = true;
                }
            }
            catch (Exception ignored) {
            }
        }
        // 没有可以关闭的对话框时，执行返回操作
        if (!close) { activity.onBackPressed(); }
    }

    public static void closeActivity(ActivityCloseHelper helper, Activity activity) {
        helper.closeWindows(activity);
    }

    // 通过反射读取 WindowManagerGlobal 中已添加的全部窗口根 View
    private List<View> getAttachedViews(Activity activity) {
        // WindowManagerImpl delegates to a process-wide WindowManagerGlobal held in mGlobal, whose
        // mViews list holds the root view of every window the process has added, not only this
        // activity's. The entries are copied into a new list for the caller. Any reflection
        // failure leaves the list empty, which makes closeWindows press back.
        List<View> views = new ArrayList<>();
        try {
            Class<?> windowManagerGlobalClz = Class.forName("android.view.WindowManagerGlobal");
            Class<?> windowManagerImplClz = Class.forName("android.view.WindowManagerImpl");

            WindowManager windowManager = activity.getWindowManager();

            Field fieldGlobal = windowManagerImplClz.getDeclaredField("mGlobal");
            fieldGlobal.setAccessible(true);
            Object globalObj = fieldGlobal.get(windowManager);

            Field fieldViews = windowManagerGlobalClz.getDeclaredField("mViews");
            fieldViews.setAccessible(true);

            ArrayList<View> windows = (ArrayList<View>)fieldViews.get(globalObj);
            for (View w : windows) {
                views.add(w);
            }
        }
        catch (Exception ignored) {
        }
        return views;
    }

    public void removeCloseButton(Activity activity) {
        try {
            TextView closeButton = buttons.remove(activity);
            // A view added through WindowManager has a parent only while attached, so a button
            // already detached is just dropped from the map.
            if (closeButton != null && closeButton.getParent() != null) {
                WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(closeButton);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addCloseButton(Activity activity) {
        try {
            // Replacing an existing entry keeps one button per activity.
            if (buttons.containsKey(activity)) {
                removeCloseButton(activity);
            }
            WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            // The window is 52 by 25 dp with the application window type; FLAG_NOT_FOCUSABLE
            // leaves key input with the activity underneath, and the translucent format keeps the
            // drawable background's transparency.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                DensityUtils.dpToPx(activity, 52f), DensityUtils.dpToPx(activity, 25f),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT

            );
            // With TOP and RIGHT gravity, x is measured in from the right edge. At density 2 and a
            // 48px status bar, x is 40px and y is 40 + 48 = 88px.
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            layoutParams.x = DensityUtils.dpToPx(activity, 20f);
            layoutParams.y = DensityUtils.dpToPx(activity, 20f) + StatusBarUtils.getStatusBarHeight(activity);
            TextView closeButton = createCloseButton(activity);
            windowManager.addView(closeButton, layoutParams);
            // The entry is stored only after addView succeeds, so a failed add leaves no stale
            // mapping.
            buttons.put(activity, closeButton);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
