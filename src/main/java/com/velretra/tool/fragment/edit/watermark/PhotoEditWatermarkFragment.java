/*
 * Hosts a swipeable pager with one PhotoEditWatermarkItemFragment per photo from the presenter,
 * plus a horizontal thumbnail strip that tracks the pager in both directions. A checkbox and a
 * template picker both lead to one updateWatermark call. That call hands the presenter's
 * applyTemplateToItems the enabled flag and the last picked template, as an index and an entry.
 * Two buttons forward straight to the presenter: one calls finishEditing, the other
 * saveWatermarks. The photo list is read from the presenter in both initFragments and initView.
 */
package com.velretra.tool.fragment.edit.watermark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.fragment.ViewPagerFragment;
import com.velretra.base.widget.actionbar.ActionBasicLayout;
import com.velretra.tool.R;
import com.velretra.tool.adapter.edit.PhotoEditWatermarkThumbAdapter;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.model.edit.PhotoEditWatermarkModel;
import com.velretra.tool.widget.itemdecoration.NormalHorizontalItemDecoration;

import app.watermark.WatermarkPresenter;
import app.photo.watermark.WatermarkEditPresenter;
import app.image.watermark.DensityUtils;
import app.watermark.render.PackEntry;

import java.util.ArrayList;

public class PhotoEditWatermarkFragment extends ViewPagerFragment<WatermarkEditPresenter>
        implements PhotoEditWatermarkModel {

    private RecyclerView thumbList;
    private TextView clearButton;
    private CheckBox enableCheckBox;
    private ArrayList<PhotoBean> photos;
    private PhotoEditWatermarkThumbAdapter thumbAdapter;
    /**
     * Last template picked in the template picker, with its list position in styleIndex; these
     * stay null and 0 until a pick is made, and both are passed on every updateWatermark call.
     */
    private PackEntry styleBean;
    private int styleIndex;

    /**
     * Syncs the pager and the strip from the thumbnail side: it moves the pager, marks the
     * thumbnail and scrolls it into view. onPageSelected does the same from the pager side.
     */
    private void onThumbSelected(View sender, int position, PhotoBean data) {
        setCurrentItem(position);
        thumbAdapter.setSelectedPosition(position);
        thumbList.smoothScrollToPosition(position);
    }

    private void onAddClick(View sender) {
        presenter.finishEditing();
    }

    private void onClearClick(View sender) {
        presenter.saveWatermarks();
    }

    /**
     * Any toggle of the checkbox reapplies the current template with the new enabled flag.
     */
    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateWatermark();
    }

    /**
     * The pick is stored before updateWatermark because that method reads both fields.
     */
    private void onStyleSelected(int position, PackEntry data) {
        this.styleIndex = position;
        this.styleBean = data;
        updateWatermark();
    }

    @Override
    public String getFragmentName() {
        return "PhotoEditWatermarkFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.e1;
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        actionBar = (ActionBasicLayout) rootView.findViewById(R.id.dx);
        actionBar.setTitleMarginStart(0);
        actionBar.setTitleTextAppearance(getContext(), R.style.a);
        setupActionBar(actionBar);
        clearButton = (TextView) rootView.findViewById(R.id.k8);
        thumbList = (RecyclerView) rootView.findViewById(R.id.Ip);
        enableCheckBox = (CheckBox) rootView.findViewById(R.id.y7);
        // A null photo list is replaced by an empty one, so the adapter and the offscreen limit
        // below get a size of zero instead of a null.
        photos = presenter.getPhotos();
        if (photos == null) photos = new ArrayList<>();

        thumbAdapter = new PhotoEditWatermarkThumbAdapter();
        thumbAdapter.setActivity(getActivity());
        thumbAdapter.setItems(photos);
        thumbAdapter.setItemClickListener(this::onThumbSelected);
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        thumbList.setLayoutManager(manager);
        thumbList.addItemDecoration(new NormalHorizontalItemDecoration(
                DensityUtils.dp2px(activity, 18f),
                DensityUtils.dp2px(activity, 10f)));
        thumbList.setAdapter(thumbAdapter);

        rootView.findViewById(R.id.l8).setOnClickListener(this::onAddClick);
        clearButton.setOnClickListener(this::onClearClick);
        enableCheckBox.setOnCheckedChangeListener(this::onCheckChanged);
        rootView.findViewById(R.id.watermark_template).setOnClickListener(v -> showTemplatePicker());
        // Keeps as many pages alive on each side as there are photos, so with 4 photos every item
        // page stays created; Math.max holds the limit at 1 when the list is empty.
        viewPager.setOffscreenPageLimit(Math.max(1, photos.size()));
    }

    @Override
    public void initFragments() {
        // The list is fetched again here instead of using the field; with no photos, no pages are
        // added and the pager stays empty.
        photos = presenter.getPhotos();
        if (photos == null || photos.isEmpty()) return;

        PhotoEditWatermarkItemFragment fragment;
        Bundle arguments;
        for (PhotoBean data : photos) {
            fragment = new PhotoEditWatermarkItemFragment();
            arguments = new Bundle();
            // The photo goes under the "data" key, which PhotoEditWatermarkItemFragment reads back
            // in its initView.
            arguments.putParcelable("data", data);
            fragment.setArguments(arguments);
            addFragment(fragment);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Page events that arrive before initView has built the strip are ignored.
        if (thumbAdapter == null || thumbList == null) return;
        thumbAdapter.setSelectedPosition(position);
        thumbList.smoothScrollToPosition(position);
    }

    @Override
    public void showTemplatePicker() {
        (new WatermarkPresenter(activity, null)).selectTemplate(
                this, (pos, data) -> onStyleSelected(pos, data));
    }

    @Override
    public void onPhotoSelected(PhotoBean photoBean, int position) {

    }

    /**
     * The enabled flag is false while the checkbox is not yet bound, and nothing happens before
     * the presenter exists.
     */
    public void updateWatermark() {
        if (presenter != null) {
            presenter.applyTemplateToItems(
                    enableCheckBox != null && enableCheckBox.isChecked(),
                    styleIndex, styleBean);
        }
    }
}
