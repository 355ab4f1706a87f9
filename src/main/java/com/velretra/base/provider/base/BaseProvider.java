/*
 * Serves the tables of one SQLiteOpenHelper through the ContentProvider calls. onCreate asks the
 * subclass for the helper and the matcher. Each query, insert, update and delete then picks its
 * table from the uri's first path segment, checked against getWatermarkTables, and hands
 * projection, selection, arguments and order straight to SQLiteDatabase.
 */
package com.velretra.base.provider.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;

/**
 * A content provider over one SQLite helper: content://authority/table reads and writes the
 * tables the subclass names.
 */
public abstract class BaseProvider extends ContentProvider {
    private SQLiteOpenHelper helper;
    protected UriMatcher uriMatcher;

    public abstract SQLiteOpenHelper createOpenHelper();

    public abstract String[] getWatermarkTables();

    public abstract UriMatcher createUriMatcher();

    @Override
    public boolean onCreate() {
        helper = createOpenHelper();
        uriMatcher = createUriMatcher();
        return true;
    }

    private String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!Arrays.asList(getWatermarkTables()).contains(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every table reports a directory type, e.g. vnd.android.cursor.dir/notes.
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when no row is written, and that -1 is appended to the
        // uri as it is.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
