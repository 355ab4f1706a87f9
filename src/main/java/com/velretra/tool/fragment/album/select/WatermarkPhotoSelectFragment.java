/*
 * Hosts a BasePhotoSelectFragment as a child and sends the chosen photos to
 * PhotoEditWatermarkActivity. The child's selection listener calls updateSelectButton, which
 * switches the label between a count text and an empty-state text and enables the button only when
 * something is selected. The maximum selection count is taken from this fragment's own arguments
 * and defaults to 30.
 */
package com.velretra.tool.fragment.album.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.velretra.base.fragment.BaseDlgLoadingFragment;
import com.velretra.tool.R;
import com.velretra.tool.app.edit.PhotoEditWatermarkActivity;
import com.velretra.tool.bean.album.PhotoBean;

import app.base.presenter.TitlePresenter;

import java.util.ArrayList;

public class WatermarkPhotoSelectFragment extends BaseDlgLoadingFragment<TitlePresenter> {

    private BasePhotoSelectFragment photoFragment;
    private TextView selectedCountText;

    /**
     * Example: with 3 selected, string f5 is formatted with 3 and the button is enabled; with 0
     * selected, string e5 is shown and the button is disabled.
     */
    private void updateSelectButton(int selectCount) {
        if (selectCount > 0) {
            selectedCountText.setText(
                    String.format(activity.getResources().getString(R.string.f5), selectCount));
        } else {
            selectedCountText.setText(activity.getResources().getString(R.string.e5));
        }
        boolean canClick = selectCount > 0;
        selectedCountText.setEnabled(canClick);
        selectedCountText.setClickable(canClick);
    }

    private void onSelectionChanged() {
        updateSelectButton(photoFragment.getSelectedPhotos().size());
    }

    private void onConfirmClicked(View view) {
        ArrayList<PhotoBean> photoList = photoFragment.getSelectedPhotos();
        // Guards against null or empty input, so a tap with nothing selected does nothing.
        if (photoList == null || photoList.isEmpty()) {
            return;
        }
        PhotoEditWatermarkActivity.launch(activity, photoList);
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        photoFragment = new BasePhotoSelectFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("size", 3);
        // getArguments() must be non-null here; when the key is missing, 30 is used.
        bundle.putInt(
                "max_select_count",
                getArguments().getInt("max_select_count", 30)
        );
        photoFragment.setArguments(bundle);
        photoFragment.setSelectionListener(this::onSelectionChanged);
        photoFragment.loadData();

        transaction.add(R.id.Zo, photoFragment);
        transaction.commit();

        selectedCountText = (TextView) rootView.findViewById(R.id.T9);
        // Puts the button into its zero-selection state before any selection callback arrives.
        updateSelectButton(0);
        selectedCountText.setOnClickListener(v -> onConfirmClicked(v));
    }

    @Override
    public int getLayoutId() {
        return R.layout.s1;
    }

    @Override
    public String getPageName() {
        return "WatermarkPhotoSelectFragment";
    }
}
