/*
 * Checks the camera settings hub. Four toggle views are flipped once each; a fresh screen from the
 * same intent must then show every toggle inverted, and the WaterMarkSetting JSON in preferences
 * must hold the inverted values. A5 must start a screen naming CameraCachePathFragment, and B5 one
 * naming CameraResolutionFragment for result. After H8 is clicked there and back is pressed, the
 * result is forwarded to the hub, whose D5 text must then start with 低清.
 */
package com.velretra.tool.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.core.base.launcher.ActivityLauncher;
import app.core.tool.bean.PreviewSize;
import app.core.tool.bean.WaterMarkSetting;
import app.image.watermark.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingFragmentTest {

    @Test
    public void togglesAreStoredAndShownAgainAndLinksOpenTheirScreens() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraSettingFragment.start(home, new PreviewSize(4000, "最高", 4));
        Intent intent = shadowOf(home).getNextStartedActivity();
        BaseActivity hub = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // The id order matches firstToggle to fourthToggle in the stored check below.
        int[] toggles = {R.id.z5, R.id.G5, R.id.I5, R.id.E5};
        // Reading each state before its click keeps the test independent of defaults. If z5 starts
        // unselected, both the reopened view and firstToggle must read true.
        boolean[] before = new boolean[toggles.length];
        for (int i = 0; i < toggles.length; i++) {
            before[i] = hub.findViewById(toggles[i]).isSelected();
            hub.findViewById(toggles[i]).performClick();
        }
        BaseActivity reopened = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        for (int i = 0; i < toggles.length; i++) {
            assertEquals(!before[i], reopened.findViewById(toggles[i]).isSelected());
        }
        WaterMarkSetting stored = JsonUtils.getInstance().fromJson(BaseApplication.instance.getPreferences()
                .getString("water_mark_setting", ""), WaterMarkSetting.class);
        assertTrue(stored.firstToggle != before[0] && stored.secondToggle != before[1]
                && stored.thirdToggle != before[2] && stored.fourthToggle != before[3]);

        hub.findViewById(R.id.A5).performClick();
        assertEquals(CameraCachePathFragment.class.getName(),
                shadowOf(hub).getNextStartedActivity().getStringExtra(ActivityLauncher.FRAGMENT));
        hub.findViewById(R.id.B5).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(CameraResolutionFragment.class.getName(), forResult.intent.getStringExtra(ActivityLauncher.FRAGMENT));
        BaseActivity resolution = Robolectric.buildActivity(BaseActivity.class, forResult.intent).setup().get();
        resolution.findViewById(R.id.H8).performClick();
        resolution.onBackPressed();
        // The two activities are built separately, so the resolution screen's result code is
        // forwarded by hand, with no data intent.
        shadowOf(hub).receiveResult(forResult.intent, shadowOf(resolution).getResultCode(), null);
        assertTrue(((TextView) hub.findViewById(R.id.D5)).getText().toString().startsWith("低清"));
    }
}
