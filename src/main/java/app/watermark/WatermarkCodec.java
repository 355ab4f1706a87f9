package app.watermark;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrora.watermark.template.TemplateItemSpec;
import com.velretra.tool.bean.watermark.MarkItemBean;

import java.util.Collections;
import java.util.List;

import app.watermark.model.WatermarkBounds;
import app.watermark.render.ItemState;
import app.watermark.render.RenderSpec;

/**
 * The template data saved with a watermarked photo, as JSON: the template id, each item's title,
 * text and visibility, the placement and the caller's extra data.
 */
public final class WatermarkCodec {

    private WatermarkCodec() {}

    /** The data of a rendered template; a photo saved with no template (spec null) has no items. */
    public static String buildFromSpec(int templateId, RenderSpec spec, ItemState state, WatermarkBounds bounds, String extra) {
        // true keeps the keys in insertion order, so the JSON always lists templateId, items,
        // bounds, then extra.
        JSONObject data = new JSONObject(true);
        data.put("templateId", templateId);
        JSONArray items = new JSONArray();
        // Items follow spec.items, which keeps document order.
        for (TemplateItemSpec item : spec == null ? Collections.<TemplateItemSpec>emptyList() : spec.items.values()) {
            JSONObject json = new JSONObject(true);
            json.put("id", item.itemId);
            json.put("title", item.title);
            String text = state == null ? null : state.itemTexts.get(item.itemId);
            // The state's text wins. When there is none, the template's own content is saved.
            json.put("content", text != null ? text : item.content);
            Boolean visible = state == null ? null : state.itemVisibility.get(item.itemId);
            // The state wins here too. Otherwise an item is visible unless its node's visibility
            // is GONE, in any case: "gone" gives false, "invisible" gives true. An item with no
            // node counts as visible.
            json.put("visible", visible != null ? visible
                    : item.itemNode == null || !"GONE".equalsIgnoreCase(item.itemNode.getAttr("visibility")));
            items.add(json);
        }
        data.put("items", items);
        // Bounds is written as an object of its public fields.
        data.put("bounds", bounds);
        data.put("extra", extra);
        return data.toJSONString();
    }

    /** The same data from the editor's items. */
    public static String encode(int templateId, List<MarkItemBean> items, String extra, WatermarkBounds bounds) {
        // The same key order and item shape as buildFromSpec, so both outputs read alike.
        JSONObject data = new JSONObject(true);
        data.put("templateId", templateId);
        JSONArray list = new JSONArray();
        for (MarkItemBean item : items) {
            JSONObject json = new JSONObject(true);
            json.put("id", item.id);
            json.put("title", item.title);
            json.put("content", item.content);
            json.put("visible", item.visibility);
            list.add(json);
        }
        data.put("items", list);
        data.put("bounds", bounds);
        data.put("extra", extra);
        return data.toJSONString();
    }

    /** The placement (x, y, w, h) of saved settings, or null when there is none. */
    public static WatermarkBounds extractPosition(String settings) {
        // Null, empty or malformed text gives null. A missing key gives 0. Width and height are
        // read from "w" and "h".
        try {
            JSONObject json = JSON.parseObject(settings);
            WatermarkBounds bounds = new WatermarkBounds();
            bounds.x = json.getDoubleValue("x");
            bounds.y = json.getDoubleValue("y");
            bounds.width = json.getDoubleValue("w");
            bounds.height = json.getDoubleValue("h");
            return bounds;
        } catch (Exception e) {
            return null;
        }
    }

    /** The template id of saved data, or 0 when there is none. */
    public static int extractTemplateId(String data) {
        try {
            // A missing templateId also gives 0, so 0 cannot tell bad data from a missing id.
            return JSON.parseObject(data).getIntValue("templateId");
        } catch (Exception e) {
            return 0;
        }
    }
}
