/*
 * Keeps a saved list of recently used watermarks in the SQLite table watermark_recent. saveRecent
 * reads the row's previous use_count for the template id and writes the card JSON, the settings
 * JSON and the current time, replacing any conflicting row. It then trims the table to the
 * MAX_RECENT_COUNT most recently used ids. getRecentItems reads cards newest first, and
 * getRecentNewBean reads one template's settings. Each public method opens its own database,
 * closes the cursor and database in finally, and swallows exceptions, returning an empty list,
 * null or nothing.
 */
package app.watermark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.network.db.ToolProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用水印（SQLite，持久化）
 *
 * <p>数据库表：{@code watermark_recent}
 * <ul>
 *   <li>template_id：模板 ID（{@code WatermarkNewBean.templateId}）</li>
 *   <li>item_json：最近列表卡片用（{@link WatermarkItemBean}）</li>
 *   <li>new_bean_json：{@link WatermarkNewBean} 的 JSON</li>
 *   <li>last_use_time：最近使用时间（ms）</li>
 *   <li>use_count：使用次数</li>
 * </ul>
 *
 * <p>使用要点：
 * <ul>
 *   <li>{@link #getRecentItems(Context)} / {@link #getRecentNewBean(Context, int)} 包含磁盘 IO，请在子线程调用</li>
 *   <li>保存时会更新 last_use_time，最近列表按其倒序排列</li>
 *   <li>保存后会自动 trim，只保留最近 {@link #MAX_RECENT_COUNT} 条</li>
 * </ul>
 */
public final class WatermarkRecentStore {

    /**
     * Serves as both the query LIMIT in getRecentItems and the keepCount passed to trimRecent
     * after each save.
     */
    public static final int MAX_RECENT_COUNT = 20;

    private static final String TABLE_NAME = "watermark_recent";
    private static final String COLUMN_TEMPLATE_ID = "template_id";
    private static final String COLUMN_ITEM_JSON = "item_json";
    private static final String COLUMN_NEW_BEAN_JSON = "new_bean_json";
    private static final String COLUMN_LAST_USE_TIME = "last_use_time";
    private static final String COLUMN_USE_COUNT = "use_count";

    /**
     * One Gson instance is shared by every method for both toJson and fromJson; Gson instances are
     * thread-safe.
     */
    private static final Gson GSON = new Gson();

    private WatermarkRecentStore() { }

    /**
     * 给 item 补齐 templateId：
     * <ul>
     *   <li>item 为空：直接 new 一个并设置 id</li>
     *   <li>item.id &lt;= 0：只补 id，已有的 id 不覆盖</li>
     * </ul>
     */
    private static WatermarkItemBean fillTemplateId(@Nullable WatermarkItemBean item, int templateId) {
        // A null item becomes a new bean with only its id set, so the stored card JSON carries
        // default values for every other field.
        if (item == null) {
            WatermarkItemBean host = new WatermarkItemBean();
            host.id = templateId;
            return host;
        }
        // Only a non-positive id is replaced: item.id 0 with templateId 42 becomes 42, while
        // item.id 7 stays 7 even though the row is keyed by 42.
        if (item.id <= 0) {
            item.id = templateId;
        }
        return item;
    }

    /**
     * 获取最近使用水印卡片列表（最多 {@link #MAX_RECENT_COUNT} 条）。
     *
     * <p><b>注意：</b>此方法包含磁盘 IO，请在子线程调用。
     */
    @NonNull
    public static List<WatermarkItemBean> getRecentItems(@Nullable Context context) {
        List<WatermarkItemBean> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = ToolProvider.createHelper(context).getReadableDatabase();
            // The LIMIT is applied in SQL before the Java filters below, so skipped rows can leave
            // fewer than 20 cards.
            cursor = db.query(TABLE_NAME,
                    new String[]{COLUMN_ITEM_JSON},
                    null,
                    null,
                    null,
                    null,
                    COLUMN_LAST_USE_TIME + " DESC",
                    String.valueOf(MAX_RECENT_COUNT));
            while (cursor != null && cursor.moveToNext()) {
                String json = cursor.getString(0);
                if (TextUtils.isEmpty(json)) {
                    continue;
                }
                // Malformed JSON makes Gson throw; the catch then ends the loop, and the cards
                // collected so far are returned.
                WatermarkItemBean item = GSON.fromJson(json, WatermarkItemBean.class);
                if (item == null || item.id <= 0) {
                    continue;
                }
                // 只收录 status 为 1 的项
                if (item.status == 1) {
                    result.add(item);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Because the database is closed after every read, each call pays the cost of opening
            // it.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 根据 templateId 获取最近使用的 {@link WatermarkNewBean}。
     *
     * <p><b>注意：</b>此方法包含磁盘 IO，请在子线程调用。
     */
    @Nullable
    public static WatermarkNewBean getRecentNewBean(@Nullable Context context, int templateId) {
        if (context == null || templateId <= 0) {
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = ToolProvider.createHelper(context).getReadableDatabase();
            // Ordering by time with LIMIT 1 picks the newest row if several rows ever share a
            // template id.
            cursor = db.query(TABLE_NAME,
                    new String[]{COLUMN_NEW_BEAN_JSON},
                    COLUMN_TEMPLATE_ID + "=?",
                    new String[]{String.valueOf(templateId)},
                    null, null, COLUMN_LAST_USE_TIME + " DESC",
                    "1");
            if (cursor != null && cursor.moveToFirst()) {
                String json = cursor.getString(0);
                if (!TextUtils.isEmpty(json)) {
                    // Returning here still runs the finally block, so the cursor and database are
                    // closed before the caller gets the bean.
                    return GSON.fromJson(json, WatermarkNewBean.class);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return null;
    }

    /**
     * 保存一条最近记录（刷新 last_use_time，使用次数加一）。
     *
     * <p>保存完成后会自动执行 trim，仅保留最近 {@link #MAX_RECENT_COUNT} 条。
     * <p><b>注意：</b>此方法包含磁盘 IO，请在子线程调用。
     */
    public static void saveRecent(@Nullable Context context,
                                  @Nullable WatermarkItemBean itemBean,
                                  @Nullable WatermarkNewBean newBean) {
        if (context == null || newBean == null) {
            return;
        }
        int templateId = newBean.templateId;
        // A template id of zero or less stores nothing, because that id is the key for both the
        // lookup and the trim.
        if (templateId <= 0) {
            return;
        }
        WatermarkItemBean host = fillTemplateId(itemBean, templateId);
        String itemJson = GSON.toJson(host);
        String newBeanJson = GSON.toJson(newBean);
        long now = System.currentTimeMillis();

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = ToolProvider.createHelper(context).getWritableDatabase();
            // A first save writes 1; an existing row holding 3 makes the new row hold 4.
            int useCount = 1;
            cursor = db.query(TABLE_NAME,
                    new String[]{COLUMN_USE_COUNT},
                    COLUMN_TEMPLATE_ID + "=?",
                    new String[]{String.valueOf(newBean.templateId)},
                    null, null, null,
                    "1");
            if (cursor != null && cursor.moveToFirst()) {
                useCount = cursor.getInt(0) + 1;
            }
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_TEMPLATE_ID, newBean.templateId);
            cv.put(COLUMN_ITEM_JSON, itemJson);
            cv.put(COLUMN_NEW_BEAN_JSON, newBeanJson);
            cv.put(COLUMN_LAST_USE_TIME, now);
            cv.put(COLUMN_USE_COUNT, useCount);
            // 冲突时替换已有记录
            db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            // Runs on the same open database after the insert, so the row just written, with the
            // newest time, is kept. If the insert throws, the trim is skipped.
            trimRecent(db, MAX_RECENT_COUNT);
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Deletes every row whose template id is not among the keepCount ids with the latest
     * last_use_time. With 21 rows and a keepCount of 20, only the oldest row is removed.
     */
    private static void trimRecent(SQLiteDatabase db, int keepCount) {
        // Guards against a null or closed database, which saveRecent closes in its finally block.
        if (db == null || !db.isOpen()) {
            return;
        }
        String sql = "DELETE FROM " + TABLE_NAME
                + " WHERE " + COLUMN_TEMPLATE_ID + " NOT IN ("
                + "SELECT " + COLUMN_TEMPLATE_ID
                + " FROM " + TABLE_NAME
                + " ORDER BY " + COLUMN_LAST_USE_TIME + " DESC"
                + " LIMIT " + keepCount
                + ")";
        db.execSQL(sql);
    }
}
