package com.velretra.tool.fragment.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.collage.CategoryManager;
import app.core.tool.bean.WaterMarkSetting;
import app.image.watermark.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class DcimPathSettingFragmentTest {

    private static void createFolder(BaseActivity picker, String name) {
        picker.findViewById(R.id.N5).performClick();
        TextView input = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_input);
        input.setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void foldersListOnceNewOneIsCreatedAndTheChoiceIsStored() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Seed DCIM with one plain folder and one dot folder. Only the plain one is expected in
        // the list, so the count is 1.
        assertTrue(new File(dcim, "Camera").mkdirs() && new File(dcim, ".thumbnails").mkdirs());
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        CameraCachePathFragment.start(settings);
        BaseActivity cachePath = Robolectric.buildActivity(BaseActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        cachePath.findViewById(R.id.x5).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(cachePath).getNextStartedActivityForResult();
        BaseActivity picker = Robolectric.buildActivity(BaseActivity.class, forResult.intent).setup().get();
        // Folder loading is posted to the main looper. Each load must be idled before the list is
        // counted.
        ShadowLooper.idleMainLooper();
        RecyclerView list = picker.findViewById(R.id.O5);
        ((DcimPathSettingFragment) picker.fragment).loadData();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());

        // An empty name creates no folder, so the count stays 1.
        createFolder(picker, "");
        assertEquals(1, list.getAdapter().getItemCount());
        // A named folder is created on disk and added to the list.
        createFolder(picker, "Site");
        assertTrue(new File(dcim, "Site").isDirectory());
        assertEquals(2, list.getAdapter().getItemCount());

        // The RecyclerView has no child views until it is measured and laid out. Without this, the
        // holder at position 1 would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The choice is stored in both the setting JSON and the config's save folder.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Site", JsonUtils.getInstance().fromJson(BaseApplication.instance.getPreferences()
                .getString("water_mark_setting", ""), WaterMarkSetting.class).dcimFolder);
        assertEquals("Site", CategoryManager.getInstance().getConfig().saveDir);
        // Once the picker's result is passed back, the cache path screen shows the folder's
        // absolute path.
        shadowOf(cachePath).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals(new File(dcim, "Site").getAbsolutePath(), ((TextView) cachePath.findViewById(R.id.v5)).getText().toString());
    }
}
