/*
 * Shows one photo, passed as the "data" parcelable argument, in a zoomable image view loaded as a
 * bitmap through Glide.
 */
package com.velretra.tool.fragment.album;

import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.widget.ZoomImageView;

import app.base.presenter.TitlePresenter;

public class PhotoPreviewFragment extends TitleFragment<TitlePresenter> {

    private PhotoBean photo;

    @Override
    public void initView(final LayoutInflater inflater, final View root) {
        super.initView(inflater, root);

        ZoomImageView imageView = root.findViewById(R.id.m8);
        if (getArguments() != null) {
            photo = getArguments().getParcelable("data");
        }
        // Without arguments or a photo bean the image view stays empty.
        if (photo != null) {
            Glide.with(this).asBitmap()
                    .load(photo.uri)
                    .into(imageView);
        }
    }

    @Override
    public String getPageName() {
        return "PhotoPreviewFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.f1;
    }
}
