package com.velretra.tool.app.album.select;

import android.app.Activity;
import android.content.Intent;

import com.velretra.tool.fragment.album.select.LocalPhotoSelectFragment;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the album picker for one photo (LocalPhotoSelectFragment); it answers request 1025 with
 * the photo under "data".
 */
public final class LocalPhotoSelectActivity {

    private LocalPhotoSelectActivity() {
    }

    public static void launch(Activity activity) {
        // Callers match 1025 in onActivityResult; the photo comes back under "data".
        ActivityLauncher.startActivityForResult(activity, LocalPhotoSelectFragment.class, new Intent(), 1025);
    }
}
