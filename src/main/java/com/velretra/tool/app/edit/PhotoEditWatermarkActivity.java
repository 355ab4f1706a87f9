package com.velretra.tool.app.edit;

import android.app.Activity;
import android.content.Intent;

import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.edit.watermark.PhotoEditWatermarkFragment;

import java.util.ArrayList;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the batch watermark editor (PhotoEditWatermarkFragment), a page per photo, in the generic
 * host activity.
 */
public final class PhotoEditWatermarkActivity {

    private PhotoEditWatermarkActivity() {
    }

    public static void launch(Activity activity, ArrayList<PhotoBean> photos) {
        Intent intent = new Intent();
        // The photos go as parcels; their order is the order of the pages.
        intent.putParcelableArrayListExtra("data", photos);
        ActivityLauncher.startActivity(activity, PhotoEditWatermarkFragment.class, intent);
    }
}
