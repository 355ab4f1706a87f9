package com.velretra.tool.app.album.select;

import android.app.Activity;
import android.content.Intent;

import com.velretra.tool.fragment.album.select.PuzzlePhotoSelectFragment;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the album picker for several photos (PuzzlePhotoSelectFragment); it answers request 1024
 * with the photos under "data".
 */
public final class PuzzlePhotoSelectActivity {

    private PuzzlePhotoSelectActivity() {
    }

    public static void launchForResult(Activity activity) {
        // Callers match 1024 in onActivityResult; the photos come back under "data".
        ActivityLauncher.startActivityForResult(activity, PuzzlePhotoSelectFragment.class, new Intent(), 1024);
    }
}
