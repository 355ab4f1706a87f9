/*
 * Turns template index JSON into WatermarkTemplateMeta objects. Each entry's ids, name, resource
 * URL and item config are read directly, and its language and extended config go through the
 * lenient map parser. That parser accepts either an already parsed object or JSON text and returns
 * an empty map instead of failing.
 */
package app.watermark.render;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a template's extended_conf (an object or its JSON text) and the template index.
 */
public final class ExtendedConfigParser {

    private ExtendedConfigParser() {}

    /**
     * Null, blank text, any other type and unparsable text all give an empty map. For example, a
     * JSONObject is copied key by key, while the number 42 gives {}.
     */
    public static Map<String, Object> parse(Object conf) {
        Map<String, Object> out = new HashMap<>();
        try {
            if (conf instanceof JSONObject) out.putAll((JSONObject) conf);
            else if (conf instanceof String && !((String) conf).trim().isEmpty()) out.putAll(JSON.parseObject((String) conf));
        } catch (Exception ignored) {
        }
        return out;
    }

    /** The index: a JSON array of templates with the manifest's keys. */
    public static List<WatermarkTemplateMeta> parse(String indexJson) {
        List<WatermarkTemplateMeta> out = new ArrayList<>();
        // Unlike parse(Object), malformed index text is not caught here and reaches the caller.
        JSONArray array = JSON.parseArray(indexJson);
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            WatermarkTemplateMeta meta = new WatermarkTemplateMeta();
            // Missing numeric keys read as 0 and missing string keys as null.
            meta.id = item.getIntValue("id");
            meta.baseId = item.getIntValue("base_id");
            meta.name = item.getString("name");
            meta.resourceUrl = item.getString("resource_url");
            meta.itemConf = item.getString("item_conf");
            meta.languageConf = parse(item.get("language_conf"));
            meta.extendedConf = parse(item.get("extended_conf"));
            out.add(meta);
        }
        return out;
    }
}
