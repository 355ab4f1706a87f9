package app.tool.presenter.album;

import android.content.Context;
import android.provider.MediaStore;

import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.model.album.LocalAlbumModel;

import java.util.ArrayList;
import java.util.List;

import app.base.presenter.ViewPagerPresenter;
import app.collage.CategoryManager;
import app.collage.UriReader;
import app.image.watermark.ExifWatermark;
import app.image.watermark.ThreadPool;
import app.photo.tool.presenter.album.select.AlbumSelectPresenter;

/**
 * The app's own album: the photos and videos in the save folder, newest first, one page each.
 * The page shown is checked for the watermark payload this app writes into its photos.
 */
public class LocalAlbumPresenter extends ViewPagerPresenter<LocalAlbumModel> {
    private final List<PhotoBean> photos = new ArrayList<>();

    @Override
    public void onStart2() {
        super.onStart2();
        // Opens at position 0, the newest item.
        load(0);
    }

    /** Reads the save folder; the view gets the photos and shows the one at position. */
    private void load(int position) {
        Context context = activity.getApplicationContext();
        // MediaStore's RELATIVE_PATH values end in a slash, so the folder needs one too for the
        // exact match. Subfolders are not included.
        String[] folder = {"DCIM/" + CategoryManager.getInstance().getConfig().saveDir + "/"};
        // The queries run off the main thread. photos is only changed inside post, never from the
        // worker.
        ThreadPool.getInstance().execute(() -> {
            List<PhotoBean> loaded = AlbumSelectPresenter.query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.RELATIVE_PATH + " = ?", folder);
            loaded.addAll(AlbumSelectPresenter.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.RELATIVE_PATH + " = ?", folder));
            // Images and videos are merged first, then sorted newest first across both.
            loaded.sort((a, b) -> Long.compare(b.createTime, a.createTime));
            post(() -> {
                photos.clear();
                photos.addAll(loaded);
                // The view gets a copy, and the position is clamped. With 5 items, 7 gives 4; with
                // no items, max(0, -1) gives 0.
                model.onPhotosLoaded(new ArrayList<>(photos), Math.max(0, Math.min(position, photos.size() - 1)));
            });
        });
    }

    /** Forgets the pages before they are built again. */
    public void reset() {
        clearFragments();
    }

    public PhotoBean getPhoto(int position) {
        return position >= 0 && position < photos.size() ? photos.get(position) : null;
    }

    /** The page at position is shown: its photo is checked for the app's watermark payload. */
    public void onPositionChanged(int position) {
        // The previous page's result is cleared before the new check starts.
        model.onCheckReset(position);
        PhotoBean photo = getPhoto(position);
        if (photo == null || photo.isVideo()) {
            return;
        }
        Context context = activity.getApplicationContext();
        ThreadPool.getInstance().execute(() -> {
            boolean checked;
            try {
                // Any read or parse failure counts as no watermark.
                checked = ExifWatermark.extractWatermark(UriReader.readBytes(context, photo.uri)) != null;
            } catch (Exception e) {
                checked = false;
            }
            // A final copy, so the lambda can capture it.
            boolean result = checked;
            // The result carries its position, since the user may have moved on before it arrives.
            post(() -> model.onCheckResult(position, result));
        });
    }

    /** Deletes the item at position from the device; the album then shows the next one. */
    public void delete(int position) {
        PhotoBean photo = getPhoto(position);
        if (photo == null) {
            return;
        }
        activity.getContentResolver().delete(photo.uri, null, null);
        // Reloading at the same position shows the item that slid into its place. When the last
        // item is deleted, the clamp shows the new last one.
        load(position);
    }
}
