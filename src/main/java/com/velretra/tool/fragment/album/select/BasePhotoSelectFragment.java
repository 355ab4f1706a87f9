/*
 * Reusable photo-picker grid that other screens embed as a child fragment. The presenter supplies
 * albums through loadAlbums and holds the selection, which is read with getSelectedPhotos. Adapter
 * events go to presenter.selectPhotos, deselectPhotos or updatePhoto, and the presenter's
 * callbacks updatePhoto and onPhotosChanged renumber the selection badges, redraw the grid and
 * notify the optional PhotoSelectListener. Host fragments rely on that listener to keep their
 * counters current. The column count comes from presenter.getSpanCount, and items of view type 0
 * span a full row.
 */
package com.velretra.tool.fragment.album.select;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.velretra.base.widget.recycler.CustomRecyclerView;
import com.velretra.tool.R;
import com.velretra.tool.adapter.album.PhotoSelectAdapter;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.TakePhotoFragment;
import com.velretra.tool.widget.PhotoChooseActionBarTitleView;
import com.velretra.tool.widget.itemdecoration.ItemDecoration;

import app.image.watermark.DensityUtils;
import app.photo.tool.presenter.album.select.PhotoSelectPresenter;
import app.photo.tool.view.album.PhotoSelectView;
import app.photo.tool.bean.album.AlbumBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasePhotoSelectFragment
        extends BaseSelectFragment<PhotoSelectPresenter>
        implements PhotoSelectView {

    public PhotoChooseActionBarTitleView actionBarTitleView;
    public CustomRecyclerView recyclerView;
    /**
     * Photos of the album on screen. The list is given to the adapter once and afterwards only
     * changed in place, so the adapter always sees the current contents.
     */
    private final List<PhotoBean> photos = new ArrayList<>();

    public PhotoSelectAdapter photoAdapter;

    public interface PhotoSelectListener {
        void onChanged();
    }

    /**
     * Optional; while it is null, selection changes are not reported to any host.
     */
    private PhotoSelectListener selectListener;

    public void setSelectionListener(PhotoSelectListener l) {
        this.selectListener = l;
    }

    private void syncSelectPositions() {
        // 按已选顺序给每张图标出序号（从 1 开始），未选中为 0
        List<PhotoBean> selected = getSelectedPhotos();
        // Positions are keyed by uri string, so different PhotoBean objects with equal uris match.
        // If a uri appears twice in the selection, the later index wins. Example: a selection [A,
        // B] and displayed photos [A, C, B] give A=1, C=0 and B=2.
        Map<String, Integer> indexMap = new HashMap<>();
        for (int i = 0; i < selected.size(); i++) {
            PhotoBean p = selected.get(i);
            if (p != null && p.uri != null) {
                indexMap.put(p.uri.toString(), i + 1);
            }
        }
        // Entries with a null uri are skipped, as are entries whose uri is the exact Uri.EMPTY or
        // PhotoSelectAdapter.placeholderUri instance (compared by reference). Skipped entries keep
        // whatever selectPosition they had before.
        for (PhotoBean p : photos) {
            if (p == null || p.uri == null
                    || p.uri == Uri.EMPTY
                    || p.uri == PhotoSelectAdapter.placeholderUri) {
                continue;
            }
            Integer idx = indexMap.get(p.uri.toString());
            p.selectPosition = idx == null ? 0 : idx;
        }
    }

    public ArrayList<PhotoBean> getSelectedPhotos() {
        return presenter.getSelectedPhotos();
    }

    /**
     * Builds a new GridLayoutManager on each call, with the column count read from the presenter
     * at that moment. Example: with spanCount 4, a type-0 item returns 4 and fills its row, while
     * every other item takes one column.
     */
    private void setupGrid() {
        final int spanCount = presenter.getSpanCount();
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 类型 0 的条目占满一行
                if (photoAdapter.getItemViewType(position) == 0) {
                    return spanCount;
                }
                return 1;
            }
        });
        // Cached span indexes stay valid only while the view type at each position stays the same.
        // showPhotos builds a fresh manager and lookup after replacing the list, so no cache from
        // the previous list survives.
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Replaces the list contents with the presenter's mapPhotos output, rebuilds the grid for the
     * new items and then redraws.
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
     * Only the first album is shown after a load. An empty list is just logged and leaves the
     * title view and grid as they were.
     */
    private void onAlbumsLoaded(List<AlbumBean> albumBeanList) {
        Log.d("BasePhotoSelectFragment", "loadAlbums: " + albumBeanList.size());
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
        // position indexes the photos list; a value outside its range throws from List.set.
        photos.set(position, photoBean);
        syncSelectPositions();
        photoAdapter.notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onChanged();
        }
    }

    @Override
    public void onPhotosChanged() {
        syncSelectPositions();
        photoAdapter.notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onChanged();
        }
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        actionBarTitleView = (PhotoChooseActionBarTitleView) rootView.findViewById(R.id.ex);
        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.p8);

        photoAdapter = new PhotoSelectAdapter();
        // Adapter events are forwarded to the presenter together with the shared photos list and
        // the index or position.
        photoAdapter.setListener(new PhotoSelectAdapter.OnPhotoActionListener() {
            @Override
            public void onTakePhotoClick() {
                TakePhotoFragment.launch(activity);
            }

            @Override
            public void onSelectChanged(long index, boolean selected) {
                if (selected) {
                    presenter.selectPhotos(photos, index);
                } else {
                    presenter.deselectPhotos(photos, index);
                }
            }

            @Override
            public void onPhotoChanged(PhotoBean photoBean, int position) {
                presenter.updatePhoto(photoBean, position);
            }
        });
        photoAdapter.setData(photos);

        // The layout manager is installed before the adapter; the span lookup asks the adapter for
        // view types only when layout runs.
        setupGrid();
        recyclerView.addItemDecoration(
                new ItemDecoration(
                        DensityUtils.dpToPx(activity, 4.0F),
                        DensityUtils.dpToPx(activity, 4.0F)
                )
        );
        recyclerView.setAdapter(photoAdapter);

        // The pool size for view type 0 is zero, so those holders are never reused and are created
        // anew each time they come on screen.
        recyclerView.getRecycledViewPool()
                .setMaxRecycledViews(0, 0);


        photoAdapter.notifyDataSetChanged();

        actionBarTitleView.setOnItemClickListener(
                (view, position, data)
                        -> onAlbumItemClicked(view, position, data));
    }

    @Override
    public int getLayoutId() {
        return R.layout.J0;
    }

    @Override
    public int getMenuId() {
        return R.menu.b;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Menu item mr closes the page with finish(); every other item goes to the superclass.
        if (R.id.mr == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getBackIcon() {
        // Returns 0 instead of the back icon that BaseSelectFragment supplies.
        return 0;
    }

    @Override
    public String getPageName() {
        return "BasePhotoSelectFragment";
    }

    @Override
    public void loadAlbums(List<AlbumBean> albumBeanList) {
        // Moves the work to the UI thread before any views are touched.
        runOnUiThread(() -> onAlbumsLoaded(albumBeanList));
    }

    @Override
    public void showMaxSelectTip(int maxSelectCount) {
        // No toast is shown when the limit is 1 or less, or when getContext() returns null because
        // the fragment is not attached.
        if (maxSelectCount > 1 && getContext() != null) {
            Toast.makeText(getContext(),
                    getString(R.string.Q1, maxSelectCount),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
