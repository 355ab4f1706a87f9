package com.velretra.tool.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.tool.R;
import com.velretra.tool.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.collage.AppSettings;
import app.collage.CategoryManager;
import app.core.base.launcher.ActivityLauncher;
import app.core.tool.bean.WaterMarkSetting;
import app.image.watermark.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class DisplayWaterMarkFragmentTest {

    @Test
    public void watermarkToggleIsStoredAndLogoAndTimeOpenVipPageForNonMembers() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayWaterMarkFragment.startForResult(home, 1006);
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        WaterMarkSetting setting = CategoryManager.getInstance().getSetting();
        boolean shown = setting.showWatermark;
        boolean hideLogo = setting.hideLogo;

        screen.findViewById(R.id.U5).performClick();
        assertEquals(!shown, AppSettings.getInstance().isWatermarkBarShown());
        assertEquals(!shown, JsonUtils.getInstance().fromJson(BaseApplication.instance.getPreferences()
                .getString("water_mark_setting", ""), WaterMarkSetting.class).showWatermark);

        View logo = screen.findViewById(R.id.R5);
        logo.performClick();
        assertEquals(WebViewFragment.class.getName(),
                shadowOf(screen).getNextStartedActivity().getStringExtra(ActivityLauncher.FRAGMENT));
        assertEquals(!hideLogo, logo.isSelected());
        assertEquals(hideLogo, setting.hideLogo);
        screen.findViewById(R.id.P5).performClick();
        assertEquals(WebViewFragment.class.getName(),
                shadowOf(screen).getNextStartedActivity().getStringExtra(ActivityLauncher.FRAGMENT));
    }
}
