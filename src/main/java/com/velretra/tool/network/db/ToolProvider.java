/*
 * Content provider over the watermark database: BaseProvider gets its SQLite helper, table list
 * and URI matcher from the overrides here, while the public constants name the two tables and
 * their columns for other code.
 */
package com.velretra.tool.network.db;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.velretra.base.provider.base.BaseProvider;

import lib.core.tool.data.db.WatermarkDbHelper;

public class ToolProvider extends BaseProvider {

    public static final String authority = "com.talrora.provider.toolProvider";
    public static final String recentTableName = "watermark_recent";
    public static final String columnTemplateId = "template_id";
    public static final String columnItemJson = "item_json";
    public static final String columnNewBeanJson = "new_bean_json";
    public static final String columnLastUseTime = "last_use_time";
    public static final String columnUseCount = "use_count";
    public static final String lastItemTableName = "watermark_last_item";
    /**
     * Holds the same string as columnTemplateId, as columnItemJsonAlt does for columnItemJson, so
     * both tables share these column names.
     */
    public static final String columnTemplateIdAlt = "template_id";
    public static final String columnItemJsonAlt = "item_json";
    public static final String columnUpdateTime = "update_time";
    /**
     * Built from the same authority and recent table name as the constants above, so it addresses
     * the recent-use table.
     */
    public static final Uri contentUri = Uri.parse("content://com.talrora.provider.toolProvider/watermark_recent");

    public static SQLiteOpenHelper createHelper(Context context) {
        // Passing the application context keeps the helper from holding a shorter-lived context
        // such as an activity.
        return new WatermarkDbHelper(context.getApplicationContext());
    }

    @Override
    public SQLiteOpenHelper createOpenHelper() {
        return new WatermarkDbHelper(getContext());
    }

    @Override
    public String[] getWatermarkTables() {
        return new String[]{"watermark_recent", "watermark_last_item"};
    }

    @Override
    public UriMatcher createUriMatcher() {
        // The matcher's root code is -1 and no patterns are added to it in this class.
        return new UriMatcher(-1);
    }
}
