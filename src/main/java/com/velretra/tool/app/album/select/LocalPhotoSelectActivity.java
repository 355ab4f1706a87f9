package com.velretra.tool.app.album.select;

import android.app.Activity;
import android.content.Intent;

import com.velretra.base.activity.BaseActivity;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the album picker for one photo (LocalPhotoSelectFragment, named by class name while the
 * album screens are out of the build); it answers request 1025 with the photo under "data".
 */
public final class LocalPhotoSelectActivity {

    private LocalPhotoSelectActivity() {
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra(ActivityLauncher.FRAGMENT, "com.velretra.tool.fragment.album.select.LocalPhotoSelectFragment");
        activity.startActivityForResult(intent, 1025);
    }
}
