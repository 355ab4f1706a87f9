/*
 * Pages through the presenter's photo list with one PhotoPreviewFragment per item and shows a
 * "current/total" counter. initView sets the counter from the presenter's current position, and
 * onPageSelected updates it as the user swipes.
 */
package com.velretra.tool.fragment.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velretra.base.fragment.ViewPagerFragment;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;

import app.tool.presenter.album.LocalPhotoPresenter;

import java.util.ArrayList;

public class LocalPhotoPreviewFragment extends ViewPagerFragment<LocalPhotoPresenter> {

    private TextView counterText;

    @Override
    public void initPages() {
        ArrayList<PhotoBean> data = presenter.getPhotos();
        // A null or empty list adds no pages, so the pager stays blank.
        if (data != null && !data.isEmpty()) {
            for (PhotoBean photoBean : data) {
                PhotoPreviewFragment f = new PhotoPreviewFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", photoBean);
                f.setArguments(bundle);
                addPage(f);
            }
        }
    }

    @Override
    public void initView(final LayoutInflater inflater, final View root) {
        super.initView(inflater, root);

        counterText = root.findViewById(R.id.n8);
        // Positions are zero-based, so position 0 of five photos reads "1/5".
        counterText.setText(String.format("%d/%d", presenter.getCurrentPosition() + 1, presenter.getPhotos().size()));
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        counterText.setText(String.format("%d/%d", position + 1, presenter.getPhotos().size()));
    }

    @Override
    public String getPageName() {
        return "LocalPhotoPreviewFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.T0;
    }

}
