/*
 * Shows every photo in a four-column grid where the user picks photos and runs bulk actions on
 * them from a bottom toolbar. The presenter owns the selection. This fragment keeps photoList,
 * hands it to the adapter once in onInitView, and afterwards refills or edits that list in place
 * before calling notifyDataSetChanged. Taps and checkbox changes go to the presenter. The
 * presenter calls back through showPhotos and onPhotoUpdated, which renumber the selection badges
 * and turn the toolbar on or off.
 */
package com.velretra.tool.fragment.album.select;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import app.bitmap.ActionHelper;
import app.core.tool.presenter.album.select.SelectPresenter;
import app.image.watermark.DensityUtils;
import app.core.tool.view.album.PhotoSelectView2;

import com.velretra.base.widget.recycler.CustomRecyclerView;
import com.velretra.tool.R;
import com.velretra.tool.adapter.album.PhotoSelectAdapter;
import com.velretra.tool.app.edit.PhotoEditPuzzleActivity;
import com.velretra.tool.app.edit.PhotoEditWatermarkActivity;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.widget.YishanPhotoSelectBottomToolView;
import com.velretra.tool.widget.itemdecoration.ItemDecoration;

import app.media.share.PhotoFileFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bottom toolbar is enabled exactly when the presenter reports a non-empty selection. It is
 * recomputed after each photo update and after a successful return to this screen.
 */
public class YishanAllPhotoSelectFragment extends BaseSelectFragment<SelectPresenter> implements PhotoSelectView2 {
    private final List<PhotoBean> photoList = new ArrayList<>();
    private YishanPhotoSelectBottomToolView bottomToolView;
    private PhotoSelectAdapter photoAdapter;
    private CustomRecyclerView recyclerView;

    private void updateGridLayout() {

        // A fresh manager is built on every call, so the span lookup always reads the current
        // adapter. For example, a type-0 item at position 0 fills a whole row, and the next eight
        // photos fill two rows of four.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = photoAdapter.getItemViewType(position);
                // View type 0 spans all four columns
                if (viewType == 0) {

                    return 4;
                }

                return 1;
            }
        });
        // Caching span indexes saves recomputing them from position 0 on each layout pass. The
        // lookup is cheap here because it only reads the view type.
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setSelectAll(CompoundButton buttonView, boolean b) {
        presenter.setSelectAll(b);
    }


    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public void onPhotoUpdated(PhotoBean photo, int position) {
        // The updated photo replaces the list entry at the same index, so position must be a valid
        // index into photoList.
        photoList.set(position, photo);
        List<PhotoBean> source = presenter.getSelectedPhotos();
        Map<String, Integer> selectedMap = new HashMap<>();
        // Badge numbers are 1-based in presenter selection order. If the selection is [A, C], A
        // gets 1, C gets 2 and every other photo gets 0. Selected entries with a null uri are not
        // counted.
        for (int i = 0; i < source.size(); i++) {
            PhotoBean one = source.get(i);
            if (one != null && one.uri != null) {
                selectedMap.put(one.uri.toString(), i + 1);
            }
        }
        for (PhotoBean one : photoList) {
            // Entries with a null, EMPTY or placeholder uri are skipped, so they keep whatever
            // selectPosition they already had.
            if (one != null && one.uri != null && one.uri != Uri.EMPTY && one.uri
                    != PhotoSelectAdapter.placeholderUri) {
                Integer position2 = selectedMap.get(one.uri.toString());
                one.selectPosition = position2 == null ? 0 : position2;
            }
        }
        photoAdapter.notifyDataSetChanged();
        bottomToolView.setEnabled(!presenter.getSelectedPhotos()
                .isEmpty());
    }

    @Override
    public void onInitView(LayoutInflater inflater, View rootView) {
        super.onInitView(inflater, rootView);

        recyclerView = rootView.findViewById(R.id.p8);

        bottomToolView = rootView.findViewById(R.id.zp);
        // The toolbar starts disabled because nothing can be selected before the presenter has
        // delivered any photos.
        bottomToolView.setEnabled(false);
        bottomToolView.setClick(new YishanPhotoSelectBottomToolView.ToolClickListener() {
            @Override
            public void onFirstAction() {
                ActionHelper.send(activity, presenter.getSelectedUris());
            }

            @Override
            public void onSecondAction() {

                ArrayList<Uri> selectedUris = presenter.getSelectedUris();
                PhotoFileFactory.share(activity, selectedUris);
                // Only this action clears the selection afterwards. All the other actions leave it
                // in place.
                presenter.clearSelection();

            }

            @Override
            public void onThirdAction() {
                ArrayList<PhotoBean> selectedPhotos = presenter.getSelectedPhotos();
                PhotoEditPuzzleActivity.launch(activity, selectedPhotos);
            }

            @Override
            public void onFourthAction() {
                ActionHelper.export(activity, presenter.getSelectedUris());
            }

            @Override
            public void onFifthAction() {
                ArrayList<PhotoBean> selectedPhotos = presenter.getSelectedPhotos();
                PhotoEditWatermarkActivity.launch(activity, selectedPhotos);
            }
        });

        photoAdapter = new PhotoSelectAdapter();
        photoAdapter.setGravity(Gravity.END | Gravity.BOTTOM);
        photoAdapter.setOnPhotoActionListener(new PhotoSelectAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoClick(PhotoBean photo, int position) {
                presenter.selectPhoto(photo, position);
            }


            @Override
            public void onSelectChanged(long uid, boolean selected) {
                if (selected) {
                    // The presenter receives the whole shown list plus the item uid, so it can
                    // find the photo itself rather than relying on an adapter position.
                    presenter.addSelection(photoList, uid);
                } else {
                    presenter.removeSelection(photoList, uid);
                }
            }

            @Override
            public void onSelectionCleared() {

            }
        });
        photoAdapter.setPhotos(photoList);
        updateGridLayout();
        // The decoration is 4 dp in both of its arguments, converted to pixels for the current
        // screen density.
        ItemDecoration decoration = new ItemDecoration(DensityUtils.dpToPx(activity, 4),
                DensityUtils.dpToPx(activity, 4));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(photoAdapter);
        // A max of 0 for view type 0 means views of that type are never kept in the shared pool.
        // They are inflated anew instead of being reused.
        recyclerView.getRecycledViewPool()
                .setMaxRecycledViews(0, 0);
        photoAdapter.notifyDataSetChanged();

        CheckBox selectAllCheckbox = rootView.findViewById(R.id.o8);
        // Each checked-state change, including one set from code, forwards the new boolean to
        // presenter.setSelectAll.
        selectAllCheckbox.setOnCheckedChangeListener(this::setSelectAll);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1001 triggers a reload. Both null checks let this run
        // safely when onInitView has not built the views yet.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoAdapter != null) {
                    presenter.reload();
                    photoAdapter.notifyDataSetChanged();
                }
                if (bottomToolView != null) {
                    bottomToolView.setEnabled(!presenter.getSelectedPhotos()
                            .isEmpty());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.mr) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showPhotos(List<PhotoBean> photos) {
        photoList.clear();
        photoList.addAll(photos);
        updateGridLayout();
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public int getMenuId() {
        return R.menu.b;
    }

    @Override
    public String getTitle() {
        return getString(R.string.album_all);
    }

    @Override
    public int getLayoutId() {
        return R.layout.g1;
    }
}
