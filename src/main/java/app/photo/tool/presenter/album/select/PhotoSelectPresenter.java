package app.photo.tool.presenter.album.select;

import android.content.Context;
import android.os.Bundle;

import com.velretra.tool.adapter.album.PhotoSelectAdapter;
import com.velretra.tool.bean.album.PhotoBean;

import java.util.ArrayList;
import java.util.List;

import app.base.presenter.TitlePresenter;
import app.image.watermark.ThreadPool;
import app.photo.tool.view.album.PhotoSelectView;

/**
 * The photo picker's data: the gallery's albums, and the photos picked in the order they were
 * picked. Its arguments: "size" (grid columns), "has_take_photo" (a camera cell first) and
 * "max_select_count" (how many may be picked; with one, a new pick replaces the old).
 */
public class PhotoSelectPresenter extends TitlePresenter<PhotoSelectView> {
    private final ArrayList<PhotoBean> selectedPhotos = new ArrayList<>();
    private int spanCount;
    private boolean hasTakePhoto;
    private int maxSelectCount;

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        // The defaults are 4 columns and no camera cell.
        spanCount = savedState.getInt("size", 4);
        hasTakePhoto = savedState.getBoolean("has_take_photo", false);
        maxSelectCount = savedState.getInt("max_select_count", getDefaultMaxSelectCount());
    }

    public int getDefaultMaxSelectCount() {
        // In effect no limit.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    /** Loads the albums; the view hears of them from a background thread. */
    @Override
    public void doRefresh() {
        Context context = activity.getApplicationContext();
        // loadAlbums runs on the pool's thread, not the main thread.
        ThreadPool.getInstance().execute(() -> model.loadAlbums(AlbumSelectPresenter.queryAlbums(context)));
    }

    public int getSpanCount() {
        return spanCount;
    }

    public ArrayList<PhotoBean> getSelectedPhotos() {
        // The live list: changes made by the caller change the selection.
        return selectedPhotos;
    }

    /** The grid's cells for an album's photos: the camera cell first when the picker has one. */
    public List<PhotoBean> mapPhotos(List<PhotoBean> photos) {
        List<PhotoBean> cells = new ArrayList<>();
        if (hasTakePhoto) {
            // The camera cell has id 0 and the shared placeholderUri instance; selectPhotos tells
            // it apart by that reference.
            cells.add(new PhotoBean(0L, PhotoSelectAdapter.placeholderUri, null, null));
        }
        cells.addAll(photos);
        return cells;
    }

    /** The photo at position was tapped: it is picked, or no longer picked. */
    public void updatePhoto(PhotoBean photo, int position) {
        // Matched by uri, so the same photo from another album's list counts as already picked.
        if (indexOf(photo) >= 0) {
            selectedPhotos.remove(indexOf(photo));
        } else {
            select(photo);
        }
        // Sent even when select refused the pick because the selection was full.
        model.updatePhoto(photo, position);
    }

    /** Picks the photo of the given id among photos. */
    public void selectPhotos(List<PhotoBean> photos, long id) {
        for (PhotoBean photo : photos) {
            // Identity compare: only the placeholderUri instance itself is skipped.
            if (photo.id == id && photo.uri != PhotoSelectAdapter.placeholderUri && indexOf(photo) < 0) {
                select(photo);
            }
        }
        model.onPhotosChanged();
    }

    /** Drops the photo of the given id among photos from the picked ones. */
    public void deselectPhotos(List<PhotoBean> photos, long id) {
        for (PhotoBean photo : photos) {
            if (photo.id == id && indexOf(photo) >= 0) {
                selectedPhotos.remove(indexOf(photo));
            }
        }
        model.onPhotosChanged();
    }

    private void select(PhotoBean photo) {
        // With one allowed, the old pick gives way instead of the new one being refused.
        if (maxSelectCount == 1) {
            selectedPhotos.clear();
        } else if (selectedPhotos.size() >= maxSelectCount) {
            model.showMaxSelectTip(maxSelectCount);
            return;
        }
        selectedPhotos.add(photo);
    }

    private int indexOf(PhotoBean photo) {
        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (selectedPhotos.get(i).uri.equals(photo.uri)) {
                return i;
            }
        }
        return -1;
    }
}
