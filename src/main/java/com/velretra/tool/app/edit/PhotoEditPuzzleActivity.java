/*
 * Holds only a launch helper: the collage's photos go into the intent under "data" as a parcelable
 * list, and ActivityLauncher opens PhotoEditPuzzleFragment with them.
 */
package com.velretra.tool.app.edit;

import android.app.Activity;
import android.content.Intent;

import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.edit.puzzle.PhotoEditPuzzleFragment;

import java.util.ArrayList;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the collage editor (PhotoEditPuzzleFragment) in the generic host activity.
 */
public final class PhotoEditPuzzleActivity {

    /**
     * Never instantiated; launch is the only entry point.
     */
    private PhotoEditPuzzleActivity() {
    }

    public static void launch(Activity activity, ArrayList<PhotoBean> photos) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("data", photos);
        ActivityLauncher.startActivity(activity, PhotoEditPuzzleFragment.class, intent);
    }
}
