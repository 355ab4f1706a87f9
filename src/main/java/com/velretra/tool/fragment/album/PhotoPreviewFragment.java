package com.velretra.tool.fragment.album;

import android.view.LayoutInflater;
import android.view.View;

import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.widget.ZoomImageView;

import app.base.presenter.TitlePresenter;
import d.d.a.c_2;

/**
 * Single zoomable page showing the PhotoBean passed under "data".
 */
public class PhotoPreviewFragment extends TitleFragment<TitlePresenter> {

    private PhotoBean photo;

    @Override
    public void initView(final LayoutInflater inflater, final View root) {
        super.initView(inflater, root);

        ZoomImageView imageView = root.findViewById(R.id.m8);
        // Arguments are set by the pager that creates this page.
        if (getArguments() != null) {
            photo = getArguments().getParcelable("data");
        }
        // Without a photo, the view stays empty and nothing is loaded.
        if (photo != null) {
            c_2.E(this).u()
                    .c(photo.uri)
                    .i1(imageView);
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
