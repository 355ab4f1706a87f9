/*
 * Creates the watermark SQLite database at version 1 with two tables, whose table and column names
 * come from ToolProvider. One is keyed by template id with item JSON, a second bean JSON, last-use
 * time and use count. The other is keyed by template id with item JSON and an update time.
 */
package lib.core.tool.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velretra.tool.network.db.ToolProvider;

/**
 * The watermark database: recently used templates and the last chosen item, one row a template.
 */
public class WatermarkDbHelper extends SQLiteOpenHelper {

    public WatermarkDbHelper(Context context) {
        super(context, "watermark.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes the template id the rowid, so each template has at most one
        // row.
        db.execSQL("CREATE TABLE " + ToolProvider.recentTableName + " (" + ToolProvider.columnTemplateId
                + " INTEGER PRIMARY KEY, " + ToolProvider.columnItemJson + " TEXT, " + ToolProvider.columnNewBeanJson
                + " TEXT, " + ToolProvider.columnLastUseTime + " INTEGER, " + ToolProvider.columnUseCount + " INTEGER)");
        db.execSQL("CREATE TABLE " + ToolProvider.lastItemTableName + " (" + ToolProvider.columnTemplateIdAlt
                + " INTEGER PRIMARY KEY, " + ToolProvider.columnItemJsonAlt + " TEXT, " + ToolProvider.columnUpdateTime
                + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
