package app.photo.tool.presenter.album.select;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velretra.tool.bean.album.PhotoBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base.presenter.TitlePresenter;
import app.image.watermark.ThreadPool;
import app.image.watermark.TimeFormatter;
import app.photo.tool.bean.album.AlbumBean;
import app.photo.tool.view.album.AlbumListView;

/**
 * The album browser's data: the gallery's photos from MediaStore, grouped into albums, loaded off
 * the main thread. The pickers read the gallery through the same queries.
 */
public class AlbumSelectPresenter extends TitlePresenter<AlbumListView> {

    /** Loads the albums again; the view hears of them from a background thread. */
    public void refresh() {
        // The application context keeps the background task from holding the activity.
        Context context = activity.getApplicationContext();
        // onAlbumsLoaded runs on the pool's thread, not the main thread.
        ThreadPool.getInstance().execute(() -> model.onAlbumsLoaded(queryAlbums(context)));
    }

    /** The album's photos (newest first), each told how many of them were added on its day. */
    public List<PhotoBean> loadPhotos(List<PhotoBean> photos) {
        // Counts runs of neighbouring same-day photos, so the list must already be sorted by time.
        // Times on day A, A, B give daySize 2, 2, 1.
        for (int start = 0, end; start < photos.size(); start = end) {
            end = start;
            while (end < photos.size() && TimeFormatter.isSameDay(photos.get(start).createTime, photos.get(end).createTime)) {
                end++;
            }
            for (int i = start; i < end; i++) {
                // Changes the given beans in place; only the returned list is a new one.
                photos.get(i).daySize = end - start;
            }
        }
        return new ArrayList<>(photos);
    }

    /** The gallery's photos by album; the album of the newest photo comes first. */
    public static List<AlbumBean> queryAlbums(Context context) {
        // A LinkedHashMap keeps buckets in first-seen order. With newest-first photos, the album
        // of the newest photo comes first.
        Map<String, AlbumBean> albums = new LinkedHashMap<>();
        for (PhotoBean photo : query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null)) {
            // Photos with a null bucket id share one album under the null key.
            AlbumBean album = albums.get(photo.bucketId);
            if (album == null) {
                album = new AlbumBean(photo.bucketId, photo.bucketName);
                albums.put(photo.bucketId, album);
            }
            album.photos.add(photo);
        }
        return new ArrayList<>(albums.values());
    }

    /** The items of a MediaStore collection (images or videos) that match, newest first. */
    public static List<PhotoBean> query(Context context, Uri collection, String selection, String[] args) {
        List<PhotoBean> photos = new ArrayList<>();
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.BUCKET_ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(collection, columns, selection, args,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor gives an empty list; try-with-resources allows a null resource.
            while (cursor != null && cursor.moveToNext()) {
                // The column indexes follow the order of the columns array; reordering it breaks
                // these reads.
                long id = cursor.getLong(0);
                PhotoBean photo = new PhotoBean(id, ContentUris.withAppendedId(collection, id), cursor.getString(1), cursor.getString(2));
                // DATE_ADDED is in seconds; times are kept in ms, so 86400 becomes 86400000.
                photo.createTime = cursor.getLong(3) * 1000;
                photos.add(photo);
            }
        }
        return photos;
    }
}
