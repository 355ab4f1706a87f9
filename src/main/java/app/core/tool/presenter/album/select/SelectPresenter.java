package app.core.tool.presenter.album.select;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.velretra.tool.bean.album.PhotoBean;

import java.util.ArrayList;
import java.util.List;

import app.base.presenter.TitlePresenter;
import app.core.tool.view.album.PhotoSelectView2;
import app.image.watermark.ThreadPool;
import app.photo.tool.presenter.album.select.AlbumSelectPresenter;

/**
 * The all-photos screen's data: every photo of the gallery, newest first, and the ones picked in
 * the order they were picked.
 */
public class SelectPresenter extends TitlePresenter<PhotoSelectView2> {
    private final List<PhotoBean> photos = new ArrayList<>();
    private final ArrayList<PhotoBean> selectedPhotos = new ArrayList<>();

    @Override
    public void onStart2() {
        super.onStart2();
        reload();
    }

    /** Reads the gallery again; the picks stay. */
    public void reload() {
        // The application context is read on the calling thread, before the task starts, so the
        // query never holds the activity.
        Context context = activity.getApplicationContext();
        ThreadPool.getInstance().execute(() -> {
            List<PhotoBean> loaded = AlbumSelectPresenter.query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
            // photos is changed only inside the posted task, never on the pool thread.
            post(() -> {
                photos.clear();
                photos.addAll(loaded);
                model.showPhotos(photos);
            });
        });
    }

    /** Picks every photo, or none. */
    public void setSelectAll(boolean all) {
        selectedPhotos.clear();
        if (all) {
            // Select all replaces the tap order with the gallery's own order.
            selectedPhotos.addAll(photos);
        }
        notifySelection();
    }

    public void clearSelection() {
        setSelectAll(false);
    }

    /**
     * This is the live list, not a copy, so a caller's changes change the picks.
     */
    public ArrayList<PhotoBean> getSelectedPhotos() {
        return selectedPhotos;
    }

    public ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (PhotoBean photo : selectedPhotos) {
            uris.add(photo.uri);
        }
        return uris;
    }

    /** The photo at position was tapped: it is picked, or no longer picked. */
    public void selectPhoto(PhotoBean photo, int position) {
        // remove reports whether the photo was picked. If it was not, it goes at the end, so the
        // picks keep tap order.
        if (!selectedPhotos.remove(photo)) {
            selectedPhotos.add(photo);
        }
        model.onPhotoUpdated(photo, position);
    }

    /** Picks the photo of the given id among photos. */
    public void addSelection(List<PhotoBean> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            // The contains check keeps an id from being picked twice. Every matching position in
            // list is updated.
            if (list.get(i).id == id && !selectedPhotos.contains(list.get(i))) {
                selectedPhotos.add(list.get(i));
                model.onPhotoUpdated(list.get(i), i);
            }
        }
    }

    /** Drops the photo of the given id among photos from the picked ones. */
    public void removeSelection(List<PhotoBean> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == id && selectedPhotos.remove(list.get(i))) {
                model.onPhotoUpdated(list.get(i), i);
            }
        }
    }

    /** The view renumbers every photo's badge whenever one photo is updated. */
    private void notifySelection() {
        // An empty gallery sends no update.
        if (!photos.isEmpty()) {
            model.onPhotoUpdated(photos.get(0), 0);
        }
    }
}
