/*
 * Picker grid that hands the chosen photos back to the calling activity instead of opening an
 * editor. Like BasePhotoSelectFragment, it receives albums through loadAlbums and photo changes
 * through updatePhoto and onPhotosChanged, and both callbacks renumber the selection badges.
 * Unlike it, this fragment uses a fixed four-column grid, passes false to setShowCamera and
 * forwards only onPhotoChanged to the presenter. A confirm button packs the presenter's selection
 * into a result Intent and finishes the page.
 */
package com.velretra.tool.fragment.album.select;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;
import com.velretra.tool.adapter.album.PhotoSelectAdapter;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.widget.PhotoChooseActionBarTitleView;
import com.velretra.tool.widget.itemdecoration.ItemDecoration;

import app.image.watermark.DensityUtils;
import app.photo.tool.presenter.album.select.LocalPhotoSelectPresenter;
import app.photo.tool.view.album.PhotoSelectView;
import app.photo.tool.bean.album.AlbumBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalPhotoSelectFragment
        extends BaseSelectFragment<LocalPhotoSelectPresenter>
        implements PhotoSelectView {

    private PhotoChooseActionBarTitleView actionBarTitleView;
    private RecyclerView recyclerView;
    /**
     * Given to the adapter once in initView and afterwards only cleared and refilled, so the
     * adapter keeps seeing the current contents.
     */
    private final List<PhotoBean> photos = new ArrayList<>();

    private PhotoSelectAdapter photoAdapter;

    private TextView confirmText;

    private void syncSelectPositions() {
        // 按已选顺序给每张图标出序号（从 1 开始），未选中为 0
        List<PhotoBean> selected = presenter.getSelectedPhotos();
        // Positions are keyed by uri string, so equal uris in different PhotoBean objects match.
        // Example: a selection [B, A] and displayed photos [A, B, C] give A=2, B=1 and C=0.
        Map<String, Integer> indexMap = new HashMap<>();
        for (int i = 0; i < selected.size(); i++) {
            PhotoBean p = selected.get(i);
            if (p != null && p.uri != null) {
                indexMap.put(p.uri.toString(), i + 1);
            }
        }
        // Entries with a null uri are skipped, as are entries holding the exact Uri.EMPTY or
        // placeholderUri instance; skipped entries keep their earlier selectPosition.
        for (PhotoBean p : photos) {
            if (p == null || p.uri == null || p.uri == Uri.EMPTY || p.uri == PhotoSelectAdapter.placeholderUri) {
                continue;
            }
            Integer idx = indexMap.get(p.uri.toString());
            p.selectPosition = idx == null ? 0 : idx;
        }
    }

    private void setupGrid() {
        // The column count is fixed at 4 here, and the full-row span returned below must equal it.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 类型 0 的条目占满一行
                if (photoAdapter.getItemViewType(position) == 0) {
                    return 4;
                }
                return 1;
            }
        });
        // Span caching relies on view types per position not changing; showPhotos installs a new
        // manager after each list replacement.
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Replaces the displayed photos with the presenter's mapPhotos output, then rebuilds the grid
     * and redraws it.
     */
    private void showPhotos(List<PhotoBean> photoList) {
        photos.clear();
        photos.addAll(presenter.mapPhotos(photoList));
        setupGrid();
        photoAdapter.notifyDataSetChanged();
    }

    private void onAlbumItemClicked(View view, int position, Object data) {
        AlbumBean albumBean = (AlbumBean) data;
        showPhotos(albumBean.photos);
    }

    /**
     * An empty selection shows toast J2 and returns without setting a result or finishing.
     */
    private void onConfirmClicked(View view) {
        ArrayList<PhotoBean> selected = presenter.getSelectedPhotos();
        if (selected.isEmpty()) {
            Toast.makeText(activity, R.string.J2, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        // The full selection goes under "data_selected", and the first photo alone goes under
        // "data" with "position" 0. Example: for a selection [P, Q] the result holds [P, Q], P and
        // 0.
        data.putParcelableArrayListExtra("data_selected", selected);
        data.putExtra("data", selected.get(0));
        data.putExtra("position", 0);
        activity.setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void onAlbumsLoaded(List<AlbumBean> albumBeanList) {
        // After a load only the first album is shown; an empty list changes nothing.
        if (!albumBeanList.isEmpty()) {
            AlbumBean albumBean = albumBeanList.get(0);
            actionBarTitleView.setCurrentAlbum(albumBean);
            actionBarTitleView.setAlbumBeanList(albumBeanList);
            actionBarTitleView.updateTitle();
            showPhotos(albumBean.photos);
        }
    }

    @Override
    public void updatePhoto(PhotoBean photoBean, int position) {
        // position must be a valid index into photos, or List.set throws.
        photos.set(position, photoBean);
        syncSelectPositions();
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPhotosChanged() {
        syncSelectPositions();
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        actionBarTitleView = (PhotoChooseActionBarTitleView) rootView.findViewById(R.id.ex);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.Ip);

        actionBarTitleView.setOnItemClickListener(
                (view, position, data) -> onAlbumItemClicked(view, position, data));

        photoAdapter = new PhotoSelectAdapter();
        photoAdapter.setShowCamera(false);
        // Only onPhotoChanged reaches the presenter; the other two callbacks have empty bodies
        // here.
        photoAdapter.setListener(new PhotoSelectAdapter.OnPhotoActionListener() {
            @Override
            public void onTakePhotoClick() {
            }

            @Override
            public void onSelectChanged(long index, boolean selected) {
            }

            @Override
            public void onPhotoChanged(PhotoBean photoBean, int position) {
                presenter.updatePhoto(photoBean, position);
            }
        });
        photoAdapter.setData(photos);

        setupGrid();
        recyclerView.addItemDecoration(
                new ItemDecoration(
                        DensityUtils.dpToPx(activity, 4.0F),
                        DensityUtils.dpToPx(activity, 4.0F)
                )
        );
        recyclerView.setAdapter(photoAdapter);
        // Holders of view type 0 are never pooled, so each one is created fresh when it appears.
        recyclerView.getRecycledViewPool()
                .setMaxRecycledViews(0, 0);

        photoAdapter.notifyDataSetChanged();

        // The confirm view is looked up after the grid setup and sends its taps to
        // onConfirmClicked.
        confirmText = (TextView) rootView.findViewById(R.id.N8);
        confirmText.setOnClickListener(v -> onConfirmClicked(v));
    }

    @Override
    public int getLayoutId() {
        return R.layout.i1;
    }

    @Override
    public int getMenuId() {
        return R.menu.b;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Menu item mr closes the page; every other item goes to the superclass.
        if (R.id.mr == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "PhotoSelectFragment";
    }

    @Override
    public void loadAlbums(List<AlbumBean> albumBeanList) {
        // Moves the work to the UI thread before views or the adapter are touched.
        runOnUiThread(() -> onAlbumsLoaded(albumBeanList));
    }

    @Override
    public void showMaxSelectTip(int maxSelectCount) {
        // Skips the toast when the limit is 1 or less, or when the fragment has no context.
        if (maxSelectCount > 1 && getContext() != null) {
            Toast.makeText(getContext(),
                    getString(R.string.Q1, maxSelectCount),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
