package com.velretra.tool.app.edit;

import android.app.Activity;
import android.content.Intent;

import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.edit.PhotoEditFragment;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the photo editor (PhotoEditFragment) in the generic host activity; the type is what the
 * editor opens first (3 filters, 2 the watermark editor, 1 the original photo, -1 nothing).
 */
public final class PhotoEditActivity {

    private PhotoEditActivity() {
    }

    public static void launch(Activity activity, PhotoBean photo) {
        // -1 opens the editor with no tool shown first.
        launchWithType(activity, photo, -1);
    }

    public static void launchWithType(Activity activity, PhotoBean photo, int showType) {
        Intent intent = new Intent();
        // The photo goes as a parcel, so only its parcelled fields reach the editor.
        intent.putExtra("data", photo);
        intent.putExtra("type", showType);
        ActivityLauncher.startActivity(activity, PhotoEditFragment.class, intent);
    }
}
