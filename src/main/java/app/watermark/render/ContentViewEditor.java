package app.watermark.render;

import com.talrora.watermark.template.TemplateItemSpec;
import com.talrora.watermark.template.TemplateNode;

/**
 * Applies an edited content-view node's attributes to the content view of that item in a spec.
 */
public final class ContentViewEditor {

    private ContentViewEditor() {}

    public static void apply(RenderSpec spec, int itemId, TemplateNode diff) {
        TemplateItemSpec item = spec.items.get(itemId);
        // Copying a node onto itself would do nothing, so that case is skipped. diff's attributes
        // overwrite; the others stay.
        if (item != null && item.contentViewNode != null && item.contentViewNode != diff) {
            item.contentViewNode.attrs.putAll(diff.attrs);
        }
    }
}
