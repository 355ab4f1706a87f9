/*
 * Holds only a launch helper: it puts the photo list and a start index into an intent, and
 * ActivityLauncher opens LocalPhotoPreviewFragment with them.
 */
package com.velretra.tool.app.album;

import android.app.Activity;
import android.content.Intent;

import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.album.LocalPhotoPreviewFragment;

import java.util.ArrayList;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the album's photo pager (LocalPhotoPreviewFragment) at the given photo.
 */
public final class LocalPhotoPreviewActivity {

    /**
     * Never instantiated; startPreview is the only entry point.
     */
    private LocalPhotoPreviewActivity() {
    }

    public static void startPreview(Activity activity, ArrayList<PhotoBean> photos, int position) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("data", photos);
        // Index into the "data" list of the photo shown first.
        intent.putExtra("position", position);
        ActivityLauncher.startActivity(activity, LocalPhotoPreviewFragment.class, intent);
    }
}
