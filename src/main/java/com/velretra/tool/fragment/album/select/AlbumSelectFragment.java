/*
 * Shows the photos of one album in a four-column grid and lets the user switch albums from the
 * action-bar title view. The presenter reports albums through onAlbumsLoaded, which moves to the
 * UI thread and calls showAlbums. showAlbums reopens the remembered album, or the first one, fills
 * the shared photos list through presenter.loadPhotos and redraws the adapter. The photos list is
 * a single instance held by both the adapter and the grid item decoration, so it is cleared and
 * refilled in place and never replaced. onResume asks the presenter to refresh, so the albums are
 * reloaded each time the page comes back.
 */
package com.velretra.tool.fragment.album.select;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.velretra.base.widget.recycler.CustomRecyclerView;
import com.velretra.tool.R;
import com.velretra.tool.adapter.album.PhotoAdapter;
import com.velretra.tool.app.album.select.WatermarkPhotoSelectActivity;
import com.velretra.tool.app.album.select.YishanAllPhotoSelectActivity;
import com.velretra.tool.app.edit.PhotoEditActivity;
import com.velretra.tool.app.edit.PhotoEditPuzzleActivity;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.widget.PhotoChooseActionBarTitleView;
import com.velretra.tool.widget.itemdecoration.PhotoGridItemDecoration;

import app.image.watermark.DensityUtils;
import app.photo.tool.presenter.album.select.AlbumSelectPresenter;
import app.photo.tool.view.album.AlbumListView;
import app.photo.tool.bean.album.AlbumBean;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectFragment extends BaseSelectFragment<AlbumSelectPresenter>
        implements AlbumListView {

    private PhotoChooseActionBarTitleView actionBarTitleView;
    private CustomRecyclerView recyclerView;
    /**
     * Handed to both PhotoAdapter and PhotoGridItemDecoration, so it must stay the same list
     * object and only ever be cleared and refilled.
     */
    private final List<PhotoBean> photos = new ArrayList<>();

    private PhotoAdapter photoAdapter;
    /**
     * Id of the album on screen; null until the first load, then kept across refreshes so the same
     * album is reopened.
     */
    private String albumId;

    /**
     * Returns the album whose id equals albumId, or else falls back to the first album and
     * remembers its id. The list must not be empty, because get(0) would throw; showAlbums checks
     * this before calling. Example: with albumId "b" and albums a, b, c it returns b; with albumId
     * "z" it returns a and sets albumId to "a".
     */
    private AlbumBean selectAlbum(List<AlbumBean> albumBeanList) {
        if (albumId != null) {
            for (AlbumBean albumBean : albumBeanList) {
                if (albumId.equals(albumBean.id)) {
                    return albumBean;
                }
            }
        }
        AlbumBean albumBean = albumBeanList.get(0);
        albumId = albumBean.id;
        return albumBean;
    }

    private void onPuzzleClicked(View view) {
        // 跳转到多图拼图页
        PhotoEditPuzzleActivity.launch(activity, new ArrayList<>());
    }

    private void onWatermarkClicked(View view) {
        // 跳转到加水印页
        WatermarkPhotoSelectActivity.launch(activity);
    }

    private void onPhotoClicked(View view, int position, Object data) {
        PhotoBean item = (PhotoBean) data;
        PhotoEditActivity.launch(activity, item);
    }

    /**
     * Records the clicked album's id so the next refresh from onResume reopens the same album,
     * then refills the list in place and redraws.
     */
    private void onAlbumClicked(View view, int position, Object data) {
        AlbumBean albumBean = (AlbumBean) data;
        albumId = albumBean.id;
        photos.clear();
        photos.addAll(presenter.loadPhotos(albumBean.photos));
        refreshPhotos();
    }

    /**
     * When the album list is empty the grid is cleared and redrawn, but the title view keeps its
     * previous album data.
     */
    private void showAlbums(List<AlbumBean> albumBeanList) {
        photos.clear();
        if (!albumBeanList.isEmpty()) {
            AlbumBean albumBean = selectAlbum(albumBeanList);
            photos.addAll(presenter.loadPhotos(albumBean.photos));
            actionBarTitleView.setCurrentAlbum(albumBean);
            actionBarTitleView.setAlbumBeanList(albumBeanList);
            // 还得更新一下数据
            actionBarTitleView.updateTitle();
        }
        refreshPhotos();
    }

    /**
     * Passes the same list object again and redraws every item, because the contents were changed
     * in place and no finer change events are sent.
     */
    private void refreshPhotos() {
        photoAdapter.setData(photos);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        rootView.findViewById(R.id.f7).setOnClickListener(
                v -> onPuzzleClicked(v));
        rootView.findViewById(R.id.e7).setOnClickListener(
                v -> onWatermarkClicked(v));
        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.p8);
        photoAdapter = new PhotoAdapter();
        photoAdapter.setOnItemClickListener(
                (view, position, data)
                        -> onPhotoClicked(view, position, data));
        photoAdapter.setData(photos);
        // The layout uses four columns with 4 dp gaps, and the decoration is given the same column
        // count plus the live photos list.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new PhotoGridItemDecoration(activity,
                        4,
                        DensityUtils.dpToPx(activity, 4.0F),
                        DensityUtils.dpToPx(activity, 4.0F), photos));
        recyclerView.setAdapter(photoAdapter);
        photoAdapter.notifyDataSetChanged();

        // The album switcher in the title view is wired last; its clicks go to onAlbumClicked.
        actionBarTitleView = (PhotoChooseActionBarTitleView) rootView.findViewById(R.id.ex);
        actionBarTitleView.setOnItemClickListener(
                (view, position, data)
                        -> onAlbumClicked(view, position, data));
    }

    @Override
    public int getLayoutId() {
        return R.layout.H0;
    }

    @Override
    public int getMenuId() {
        return R.menu.a;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Menu item O0 opens YishanAllPhotoSelectActivity; every other item goes to the
        // superclass.
        if (R.id.O0 == item.getItemId()) {
            YishanAllPhotoSelectActivity.launch(activity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "AlbumSelectFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the refresh when no presenter is attached yet.
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void onAlbumsLoaded(List<AlbumBean> albumBeanList) {
        // Posts the work to the UI thread, because showAlbums touches views and the adapter.
        runOnUiThread(() -> showAlbums(albumBeanList));
    }
}
