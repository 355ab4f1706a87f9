package com.velretra.tool.app.album.select;

import android.app.Activity;
import android.content.Intent;

import com.velretra.base.activity.BaseActivity;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the album picker for several photos (PuzzlePhotoSelectFragment, named by class name while
 * the album screens are out of the build); it answers request 1024 with the photos under "data".
 */
public final class PuzzlePhotoSelectActivity {

    private PuzzlePhotoSelectActivity() {
    }

    public static void launchForResult(Activity activity) {
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra(ActivityLauncher.FRAGMENT, "com.velretra.tool.fragment.album.select.PuzzlePhotoSelectFragment");
        activity.startActivityForResult(intent, 1024);
    }
}
