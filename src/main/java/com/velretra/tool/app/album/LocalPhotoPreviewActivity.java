package com.velretra.tool.app.album;

import android.app.Activity;
import android.content.Intent;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.bean.album.PhotoBean;

import java.util.ArrayList;

import app.core.base.launcher.ActivityLauncher;

/**
 * Opens the album's photo pager (LocalPhotoPreviewFragment, named by class name while the album
 * screens are out of the build) at the given photo.
 */
public final class LocalPhotoPreviewActivity {

    private LocalPhotoPreviewActivity() {
    }

    public static void startPreview(Activity activity, ArrayList<PhotoBean> photos, int position) {
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra(ActivityLauncher.FRAGMENT, "com.velretra.tool.fragment.album.LocalPhotoPreviewFragment");
        intent.putParcelableArrayListExtra("data", photos);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
