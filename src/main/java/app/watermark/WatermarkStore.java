package app.watermark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.network.db.ToolProvider;

/**
 * The last chosen item of each template (ToolProvider's watermark_last_item table), so that a
 * template can be loaded again by its id. Disk IO: call from a worker thread.
 */
public final class WatermarkStore {
    private static final Gson GSON = new Gson();

    private WatermarkStore() {}

    public static void saveLastItem(Context context, WatermarkItemBean item) {
        ContentValues values = new ContentValues();
        values.put(ToolProvider.columnTemplateIdAlt, item.id);
        values.put(ToolProvider.columnItemJsonAlt, GSON.toJson(item));
        // Milliseconds since the epoch.
        values.put(ToolProvider.columnUpdateTime, System.currentTimeMillis());
        // A new helper is made on every call, and the database is closed when the call ends.
        try (SQLiteDatabase db = ToolProvider.createHelper(context).getWritableDatabase()) {
            // CONFLICT_REPLACE deletes any row that clashes on a unique constraint before
            // inserting, instead of failing.
            db.insertWithOnConflict(ToolProvider.lastItemTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The saved item of a template, or null. */
    public static WatermarkItemBean query(Context context, int templateId) {
        try (SQLiteDatabase db = ToolProvider.createHelper(context).getReadableDatabase();
             Cursor cursor = db.query(ToolProvider.lastItemTableName, new String[]{ToolProvider.columnItemJsonAlt},
                     ToolProvider.columnTemplateIdAlt + "=?", new String[]{String.valueOf(templateId)}, null, null, null)) {
            // Only the first matching row is read. Its stored Gson JSON is turned back into an
            // item; null when no row matches.
            return cursor.moveToFirst() ? GSON.fromJson(cursor.getString(0), WatermarkItemBean.class) : null;
        }
    }
}
