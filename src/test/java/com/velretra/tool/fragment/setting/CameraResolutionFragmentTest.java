/*
 * Opens the resolution screen for result, with a PreviewSize of width 4000 and level 4 sent as
 * JSON, then clicks y8 and K8 and leaves with back. It then checks for RESULT_OK and the preview
 * width AppSettings returns. It also reads the WaterMarkSetting JSON stored in preferences under
 * water_mark_setting, whose resolution level must be 4 and quality 2. A fresh screen from the same
 * intent must show B8 and L8 selected.
 */
package com.velretra.tool.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.collage.AppSettings;
import app.core.tool.bean.PreviewSize;
import app.core.tool.bean.WaterMarkSetting;
import app.image.watermark.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class CameraResolutionFragmentTest {

    @Test
    public void chosenPresetIsStoredReturnedAndReadByTheCamera() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CameraResolutionFragment.start(caller, JsonUtils.getInstance().toJson(new PreviewSize(4000, "最高", 4)), 1110);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Built from the recorded intent so the screen receives the JSON extra.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();

        screen.findViewById(R.id.y8).performClick();
        screen.findViewById(R.id.K8).performClick();
        screen.onBackPressed();

        // These checks run after back, once the screen has set its result.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(4000, AppSettings.getInstance().getPreviewSize().width);
        WaterMarkSetting stored = JsonUtils.getInstance().fromJson(BaseApplication.instance.getPreferences()
                .getString("water_mark_setting", ""), WaterMarkSetting.class);
        assertEquals(4, stored.resolution.level);
        assertEquals(2, stored.quality);
        BaseActivity reopened = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        assertTrue(reopened.findViewById(R.id.B8).isSelected() && reopened.findViewById(R.id.L8).isSelected());
    }
}
