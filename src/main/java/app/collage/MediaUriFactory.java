package app.collage;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The newest photo or video in the device's gallery.
 */
public final class MediaUriFactory {

    private MediaUriFactory() {
    }

    /** The uri of the photo or video added last; null when there is none. */
    public static Uri queryLatest(Context context) {
        Uri latest = null;
        long latestAdded = -1;
        for (Uri collection : new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            try (Cursor cursor = context.getContentResolver().query(collection,
                    new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_ADDED}, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC, " + MediaStore.MediaColumns._ID + " DESC")) {
                if (cursor != null && cursor.moveToFirst() && cursor.getLong(1) > latestAdded) {
                    latestAdded = cursor.getLong(1);
                    latest = ContentUris.withAppendedId(collection, cursor.getLong(0));
                }
            }
        }
        return latest;
    }
}
