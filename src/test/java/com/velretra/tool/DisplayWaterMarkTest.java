/*
 * Checks that the watermark settings screen stores its toggle and that two other taps open a web
 * page, for a user the backend reports as non-VIP. The backend is needed only for the VIP refresh
 * and is stopped before the screen is built from the intent that DisplayWaterMarkFragment.start
 * fires from a bare activity.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.tool.fragment.WebViewFragment;
import com.velretra.tool.fragment.setting.DisplayWaterMarkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.collage.AppSettings;
import app.collage.CategoryManager;
import app.core.base.launcher.ActivityLauncher;
import app.core.tool.bean.WaterMarkSetting;
import app.image.watermark.JsonUtils;
import app.lib.tool.manager.VipManager;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DisplayWaterMarkTest {

    @Test
    public void watermarkToggleIsStoredAndLogoAndTimeOpenVipPageForNonMembers() throws Exception {
        BackendServer server = Screens.backend();
        VipManager.getInstance().refreshVipInfo();
        // The screen must be built after the refresh has settled on non-VIP, so this waits for
        // that state rather than for the call.
        Screens.until(() -> !VipManager.getInstance().isVip());
        server.stop();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayWaterMarkFragment.start(home);
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // These are read before any tap, so the assertions hold whatever defaults the stored
        // setting starts with.
        WaterMarkSetting setting = CategoryManager.getInstance().getSetting();
        boolean shown = setting.showWatermark;
        boolean hideLogo = setting.hideLogo;

        screen.findViewById(R.id.U5).performClick();
        assertEquals(!shown, AppSettings.getInstance().isWatermarkBarShown());
        // The toggle is persisted in two places, AppSettings and the JSON under water_mark_setting
        // in the app preferences, and both must flip.
        assertEquals(!shown, JsonUtils.getInstance().fromJson(BaseApplication.instance.getPreferences()
                .getString("water_mark_setting", ""), WaterMarkSetting.class).showWatermark);

        View logo = screen.findViewById(R.id.R5);
        logo.performClick();
        assertEquals(WebViewFragment.class.getName(),
                shadowOf(screen).getNextStartedActivity().getStringExtra(ActivityLauncher.FRAGMENT));
        assertEquals(!hideLogo, logo.isSelected());
        // The setting read at the start keeps its old hideLogo, so this tap only flips the view's
        // selected state.
        assertEquals(hideLogo, setting.hideLogo);
        screen.findViewById(R.id.P5).performClick();
        assertEquals(WebViewFragment.class.getName(),
                shadowOf(screen).getNextStartedActivity().getStringExtra(ActivityLauncher.FRAGMENT));
    }
}
