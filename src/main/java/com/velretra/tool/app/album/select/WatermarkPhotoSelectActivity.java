package com.velretra.tool.app.album.select;

import android.app.Activity;
import android.content.Intent;

import com.velretra.tool.fragment.album.select.WatermarkPhotoSelectFragment;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the picker of the photos to watermark at once (WatermarkPhotoSelectFragment).
 */
public final class WatermarkPhotoSelectActivity {

    private WatermarkPhotoSelectActivity() {
    }

    public static void launch(Activity activity) {
        // Starts without a result; the picker carries the chosen photos on by itself.
        ActivityLauncher.startActivity(activity, WatermarkPhotoSelectFragment.class, new Intent());
    }
}
