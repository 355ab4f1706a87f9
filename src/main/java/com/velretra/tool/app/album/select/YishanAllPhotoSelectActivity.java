package com.velretra.tool.app.album.select;

import android.app.Activity;
import android.content.Intent;

import com.velretra.tool.fragment.album.select.YishanAllPhotoSelectFragment;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens every photo of the gallery for the batch actions (YishanAllPhotoSelectFragment).
 */
public final class YishanAllPhotoSelectActivity {

    private YishanAllPhotoSelectActivity() {
    }

    public static void launch(Activity activity) {
        // Starts without a result; the screen takes no extras.
        ActivityLauncher.startActivity(activity, YishanAllPhotoSelectFragment.class, new Intent());
    }
}
