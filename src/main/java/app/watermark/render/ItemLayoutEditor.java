package app.watermark.render;

import com.talrora.watermark.template.TemplateItemSpec;
import com.talrora.watermark.template.TemplateNode;

/**
 * Applies an edited item node's attributes, all but its id, to the item of that id in a spec.
 */
public final class ItemLayoutEditor {

    private ItemLayoutEditor() {}

    public static void apply(RenderSpec spec, int itemId, TemplateNode diff) {
        TemplateItemSpec item = spec.items.get(itemId);
        if (item == null || item.itemNode == null || item.itemNode == diff) return;
        // The old id is put back, so the node still matches its key in items even when diff
        // carries another id.
        String id = item.itemNode.getAttr("id");
        item.itemNode.attrs.putAll(diff.attrs);
        item.itemNode.attrs.put("id", id);
    }
}
