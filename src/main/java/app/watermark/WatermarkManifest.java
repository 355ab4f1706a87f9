/*
 * Reads the bundled JSON manifest asset and turns each object in its "templates" array into either
 * a WatermarkItemBean for a list or a WatermarkTemplateMeta merged into a caller-supplied index.
 * Both public methods go through readManifest, which reads the whole asset as UTF-8 text and
 * parses it, returning null on any failure so that callers produce an empty list or leave the
 * index untouched. Merging is keyed by id: a matching entry is replaced by a combined copy,
 * otherwise the new entry is appended. Nothing is cached, so each call rereads and reparses the
 * asset.
 */
package app.watermark;

import android.content.Context;
import android.text.TextUtils;

import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.watermark.render.ExtendedConfigParser;
import app.watermark.render.WatermarkTemplateMeta;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the bundled watermark template manifest from Android assets.
 */
public final class WatermarkManifest {
    /**
     * Path relative to the assets root, opened afresh by readManifest on every public call.
     */
    private static final String manifestAsset = "watermark_my_manifest.json";

    /**
     * All members are static, so the class is never instantiated.
     */
    private WatermarkManifest() {
    }

    /**
     * Loads template item metadata from the manifest asset.
     *
     * @param context host context used to access bundled assets
     * @return template item list, never null
     */
    public static List<WatermarkItemBean> loadTemplates(Context context) {
        // A new list is returned on every call; a null context, an unreadable or invalid asset, or
        // a missing "templates" key all yield this empty list rather than null.
        List<WatermarkItemBean> out = new ArrayList<>();
        JSONObject manifest = readManifest(context);
        JSONArray templates = manifest == null ? null : manifest.getJSONArray("templates");
        if (templates == null) {
            return out;
        }
        for (int i = 0; i < templates.size(); i++) {
            JSONObject item = templates.getJSONObject(i);
            if (item == null) {
                continue;
            }
            WatermarkItemBean bean = new WatermarkItemBean();
            // fastjson's getIntValue yields 0 when the key is absent or null, so an entry without
            // "id" gets id 0.
            bean.id = item.getIntValue("id");
            bean.name = item.getString("name");
            // The default of 1 applies only when the key is missing; {"type": null} is present and
            // so gives 0 through getIntValue.
            bean.type = item.containsKey("type") ? item.getIntValue("type") : 1;
            bean.cover = item.getString("cover");
            bean.resource = item.getString("resource_url");
            out.add(bean);
        }
        return out;
    }

    /**
     * Adds bundled manifest metadata into the runtime template index.
     *
     * @param context host context used to access bundled assets
     * @param index   mutable index updated with manifest entries
     */
    public static void fillTemplateIndex(Context context, List<WatermarkTemplateMeta> index) {
        if (context == null || index == null) {
            return;
        }
        JSONObject manifest = readManifest(context);
        JSONArray templates = manifest == null ? null : manifest.getJSONArray("templates");
        if (templates == null) {
            return;
        }
        for (int i = 0; i < templates.size(); i++) {
            JSONObject item = templates.getJSONObject(i);
            if (item == null) {
                continue;
            }
            WatermarkTemplateMeta meta = new WatermarkTemplateMeta();
            meta.id = item.getIntValue("id");
            meta.name = item.getString("name");
            meta.resourceUrl = item.getString("resource_url");
            // An absent "base_id" becomes 0, which mergeIntoIndex treats as unset and replaces
            // with the existing entry's baseId.
            meta.baseId = item.getIntValue("base_id");
            // "language_conf" may be a nested object or JSON text; toMap accepts both and always
            // returns a non-null map.
            meta.languageConf = toMap(item.get("language_conf"));
            meta.extendedConf = ExtendedConfigParser.parse(item.get("extended_conf"));
            // Without the key, itemConf keeps the object's default, and on merge an empty value
            // defers to the existing entry.
            if (item.containsKey("item_conf")) {
                meta.itemConf = item.getString("item_conf");
            }
            // Entries with an empty "resource_url" are dropped here, both as new entries and as
            // updates.
            mergeIntoIndex(index, meta);
        }
    }

    /**
     * Converts a JSONObject, or a string holding a JSON object, into a Map; null, blank text, any
     * other type or a parse failure gives an empty HashMap. For example "{\"a\":1}" gives {a=1},
     * and the text "null" parses to null, throws on toJavaObject, and is caught into an empty map.
     */
    private static Map<String, Object> toMap(Object value) {
        if (value == null) {
            return new HashMap<>();
        }
        try {
            if (value instanceof JSONObject) {
                return ((JSONObject) value).toJavaObject(Map.class);
            }
            if (value instanceof String) {
                String text = ((String) value).trim();
                if (text.isEmpty()) {
                    return new HashMap<>();
                }
                return JSON.parseObject(text).toJavaObject(Map.class);
            }
        } catch (Exception ignored) {
        }
        return new HashMap<>();
    }

    /**
     * Collects the full stream in 8 KB chunks before decoding, so a multi-byte UTF-8 character
     * split across two reads is still decoded correctly.
     */
    private static String readAsset(Context context, String name) throws Exception {
        InputStream input = context.getAssets().open(name);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        input.close();
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Swallowing every exception here is what lets both public methods fall back to an empty
     * result for a missing or malformed asset.
     */
    private static JSONObject readManifest(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return JSON.parseObject(readAsset(context, manifestAsset));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Scans linearly for the first entry with the same id and replaces it with a new merged
     * object, leaving the old one unmodified. Incoming strings win unless empty; baseId wins only
     * when positive (existing 7, incoming 0 gives 7). Map keys from incoming override existing
     * ones. Only the first duplicate id is merged; with no match, incoming is appended as is.
     */
    private static void mergeIntoIndex(List<WatermarkTemplateMeta> index, WatermarkTemplateMeta incoming) {
        if (incoming == null || TextUtils.isEmpty(incoming.resourceUrl)) {
            return;
        }
        for (int i = 0; i < index.size(); i++) {
            WatermarkTemplateMeta existing = index.get(i);
            if (existing == null || existing.id != incoming.id) {
                continue;
            }
            WatermarkTemplateMeta merged = new WatermarkTemplateMeta();
            merged.id = incoming.id;
            merged.name = TextUtils.isEmpty(incoming.name) ? existing.name : incoming.name;
            merged.resourceUrl = TextUtils.isEmpty(incoming.resourceUrl) ? existing.resourceUrl : incoming.resourceUrl;
            merged.baseId = incoming.baseId > 0 ? incoming.baseId : existing.baseId;
            merged.itemConf = TextUtils.isEmpty(incoming.itemConf) ? existing.itemConf : incoming.itemConf;
            // Fresh maps keep the merged entry from sharing or mutating either source's map.
            merged.languageConf = new HashMap<>();
            if (existing.languageConf != null) {
                merged.languageConf.putAll(existing.languageConf);
            }
            if (incoming.languageConf != null) {
                merged.languageConf.putAll(incoming.languageConf);
            }
            merged.extendedConf = new HashMap<>();
            if (existing.extendedConf != null) {
                merged.extendedConf.putAll(existing.extendedConf);
            }
            if (incoming.extendedConf != null) {
                merged.extendedConf.putAll(incoming.extendedConf);
            }
            index.set(i, merged);
            return;
        }
        index.add(incoming);
    }
}
