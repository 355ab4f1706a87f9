/*
 * A frame layout that, once inflated, finds a capture control and a thumbnail image among its own
 * children. It lets the host attach a click handler to the capture control and show either an
 * in-memory bitmap or an image file in the thumbnail. The setters depend on onFinishInflate having
 * run first.
 */
package com.talrora.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrora.camera.R;

import app.image.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class YiShanCameraControlView extends FrameLayout {

    private View takePhotoButton;
    private ImageView thumbnailView;

    public YiShanCameraControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both child lookups happen only here, so the two fields stay null until inflation
        // finishes.
        thumbnailView = findViewById(R.id.zoomBarId);

        takePhotoButton = findViewById(R.id.thumbnailViewId);
        thumbnailView.setOnClickListener((view) -> {

        });
    }

    /**
     * If this is called before onFinishInflate, takePhotoButton is still null and the call throws
     * a NullPointerException.
     */
    public void setTakePhoto(OnClickListener clickListener) {
        takePhotoButton.setOnClickListener(clickListener);
    }

    public void setThumbnail(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    /**
     * The file goes through ImageLoader with a default RequestOptions, so no placeholder or
     * transformation is requested here.
     */
    public void setThumbnail(File file) {
        ImageLoader.loadFile(file, thumbnailView, new RequestOptions());
    }
}
