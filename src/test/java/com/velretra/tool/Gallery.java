/*
 * Serves MediaStore requests in Robolectric tests from an in-memory SQLite table. install
 * registers the provider for the media authority. put inserts a row and then writes JPEG bytes
 * through openOutputStream, which reaches openFile and a cache file named after the row id. Each
 * row records the kind taken from its URI, so queries on image URIs never see video rows.
 */
package com.velretra.tool;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * The device's MediaStore for tests: images and videos as rows in SQLite that carry the bucket
 * MediaStore gives a folder, their files in the cache folder.
 */
public class Gallery extends ContentProvider {
    /**
     * Created in onCreate, so each registered provider starts empty and numbers rows from 1.
     */
    private SQLiteDatabase db;

    static void install() {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** A 300x400 JPEG of the colour. */
    static byte[] jpeg(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Puts a picture of the colour into DCIM/folder as another app would, added at the time (s). */
    static Uri put(Context context, String folder, int colour, long added) throws Exception {
        // The colour fills the whole 300x400 picture.
        return put(context, folder, jpeg(colour), added);
    }

    static Uri put(Context context, String folder, byte[] jpeg, long added) throws Exception {
        ContentValues values = new ContentValues();
        // The display name comes from the added time: added 5 gives photo5.jpg.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo" + added + ".jpg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + folder);
        values.put(MediaStore.MediaColumns.DATE_ADDED, added);
        // The returned URI ends in the new row id. Opening it for output goes through openFile, so
        // the bytes land in file(context, uri).
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(jpeg);
        }
        return uri;
    }

    static File file(Context context, Uri uri) {
        // A URI ending in id 3 maps to media3 in the cache folder. openFile and delete use this
        // same name, so a row and its bytes stay paired.
        return new File(context.getCacheDir(), "media" + uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, _display_name TEXT, mime_type TEXT,"
                + " relative_path TEXT, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    private static String kind(Uri uri) {
        // Segment 1 of the external images URI, external/images/media, is images. For video URIs
        // it is video. Row URIs keep it because only an id is appended.
        return uri.getPathSegments().get(1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // For DCIM/Home the stored path is DCIM/Home/, the bucket name is Home, and the bucket id
        // is the hash of DCIM/Home/, so every picture put in one folder shares a bucket.
        String path = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/";
        String folder = path.substring(0, path.length() - 1);
        row.put("kind", kind(uri));
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
        row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(path.hashCode()));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.substring(folder.lastIndexOf('/') + 1));
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            // The fallback is the current time in seconds, the same unit put passes.
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, db.insert("media", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The caller's selection is wrapped in parentheses so an OR inside it cannot widen the
        // match past the URI's kind.
        String where = "kind = '" + kind(uri) + "'" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("media", projection, where, args, null, null, order);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(getContext(), uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return kind(uri).equals("video") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The cache file is removed first, then the row with the URI's id.
        file(getContext(), uri).delete();
        return db.delete("media", "_id = " + ContentUris.parseId(uri), null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
