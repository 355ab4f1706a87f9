package app.watermark;

import android.content.Context;

import com.velretra.base.app.BaseApplication;
import com.velretra.tool.bean.watermark.WatermarkItemBean;

import app.watermark.render.ExtendedConfigParser;
import app.watermark.render.WatermarkTemplateMeta;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 水印索引的 assets 加载器（静态方法版本）
 */
@Deprecated
public class WatermarkIndexCache {

    /** Starts as null, so the first loadIndex reads the asset; reset sets it back to null. */
    private static volatile List<WatermarkTemplateMeta> sCache;

    private WatermarkIndexCache() { }

    /** 重置缓存 */
    public static void reset() {
        synchronized (WatermarkIndexCache.class) {
            sCache = null;
        }
    }

    /**
     * 加载水印索引：从 assets/watermark_index.json 解析，失败时为空列表。
     */
    private static List<WatermarkTemplateMeta> loadIndex(Context ctx) {
        // Volatile read outside the lock; the second check inside the lock stops two threads from
        // both parsing the asset.
        if (sCache != null) return sCache;

        synchronized (WatermarkIndexCache.class) {
            if (sCache != null) return sCache;

            try {
                InputStream is = ctx.getAssets().open("watermark_index.json");
                // Sizes the buffer from available() and does a single read, so only the bytes read
                // are decoded.
                byte[] buf = new byte[is.available()];
                int len = is.read(buf);
                is.close();
                String json = new String(buf, 0, len, StandardCharsets.UTF_8);
                List<WatermarkTemplateMeta> parsed = ExtendedConfigParser.parse(json);
                if (parsed == null) parsed = new ArrayList<>();
                WatermarkManifest.fillTemplateIndex(ctx, parsed);
                sCache = parsed;
            } catch (Exception e) {
                // Any load or parse failure leaves an empty list in place, so the asset is not
                // retried until the next reset.
                sCache = new ArrayList<>();
            }
            return sCache;
        }
    }

    /**
     * 根据 ID 在缓存中顺序查找单个 meta。
     *
     * @param ctx Context
     * @param id  水印 ID
     * @return 对应 meta，找不到返回 null
     */
    public static WatermarkTemplateMeta findById(Context ctx, int id) {
        if (ctx == null || id <= 0) return null;
        List<WatermarkTemplateMeta> items = loadIndex(ctx);
        if (items == null || items.isEmpty()) return null;
        for (WatermarkTemplateMeta meta : items) {
            if (meta != null && meta.id == id) return meta;
        }
        return null;
    }

    /**
     * 运行时添加一条元数据到缓存。
     *
     * @param ctx  Context
     * @param item 水印项
     * @return 对应的 meta
     */
    public static WatermarkTemplateMeta addFromItem(Context ctx, WatermarkItemBean item) {
        WatermarkTemplateMeta meta = item.toTemplateMeta();
        // Appends without checking for an existing meta with the same id, so findById returns the
        // earlier entry.
        loadIndex(ctx).add(meta);
        return meta;
    }

    /** addFromItem 的无 Context 版 */
    public static WatermarkTemplateMeta addFromItemDefault(WatermarkItemBean item) {
        return addFromItem(BaseApplication.appContext, item);
    }
}
