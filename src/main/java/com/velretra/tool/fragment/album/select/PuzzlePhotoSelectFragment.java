/*
 * Hosts a BasePhotoSelectFragment as a child and turns its selection into a result for the calling
 * activity. The child gets the arguments size 3 and has_take_photo true, and its selection
 * listener rewrites the count label whenever the selection changes. Tapping that label returns the
 * selected photos under the "data" extra and finishes the page.
 */
package com.velretra.tool.fragment.album.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.velretra.base.fragment.BaseDlgLoadingFragment;
import com.velretra.tool.R;

import app.base.presenter.TitlePresenter;

public class PuzzlePhotoSelectFragment extends BaseDlgLoadingFragment<TitlePresenter> {

    private BasePhotoSelectFragment photoFragment;
    private TextView countText;

    private void updateCountText() {
        // Reads the count from the child each time it runs, so photoFragment must already be set;
        // initView assigns it before registering this method as the listener.
        int size = photoFragment.getSelectedPhotos().size();
        countText.setText(String.format("开始拼图(%s张)", size));
    }

    private void onConfirmClicked(View view) {
        Intent data = new Intent();
        // The list is returned as is; no minimum count is checked here, so an empty selection is
        // also sent back.
        data.putParcelableArrayListExtra("data", photoFragment.getSelectedPhotos());
        activity.setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        photoFragment = new BasePhotoSelectFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("size", 3);
        bundle.putBoolean("has_take_photo", true);
        photoFragment.setArguments(bundle);
        // The arguments and the listener are set before loadData and before the transaction adds
        // the child to container Zo.
        photoFragment.setSelectionListener(this::updateCountText);
        photoFragment.loadData();



        transaction.add(R.id.Zo, photoFragment);
        transaction.commit();

        countText = (TextView) rootView.findViewById(R.id.q8);
        countText.setOnClickListener(v -> onConfirmClicked(v));
    }

    @Override
    public int getLayoutId() {
        return R.layout.h1;
    }

    @Override
    public String getPageName() {
        return "PuzzlePhotoSelectFragment";
    }
}
