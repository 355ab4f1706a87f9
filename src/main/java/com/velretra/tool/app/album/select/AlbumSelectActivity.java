package com.velretra.tool.app.album.select;

import android.app.Activity;
import android.content.Intent;

import com.velretra.tool.fragment.album.select.AlbumSelectFragment;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the album browser (AlbumSelectFragment) in the generic host activity.
 */
public final class AlbumSelectActivity {

    private AlbumSelectActivity() {
    }

    public static void launch(Activity activity) {
        // Starts without a result, unlike the single and collage pickers.
        ActivityLauncher.startActivity(activity, AlbumSelectFragment.class, new Intent());
    }
}
