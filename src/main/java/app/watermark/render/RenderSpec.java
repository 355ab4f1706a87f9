/*
 * Holds a template's node tree. On construction it walks that tree depth first and collects one
 * TemplateItemSpec per item node, keyed by id in document order.
 */
package app.watermark.render;

import com.talrora.watermark.template.TemplateItemSpec;
import com.talrora.watermark.template.TemplateNode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A parsed template XML: the node tree and its items by id.
 */
public class RenderSpec {
    public TemplateNode root;
    /**
     * A LinkedHashMap keeps items in tree order for anyone iterating the values.
     */
    public final Map<Integer, TemplateItemSpec> items = new LinkedHashMap<>();
    public final Set<String> clickableTags = new HashSet<>();

    public RenderSpec(TemplateNode root) {
        this.root = root;
        collectItems(root);
    }

    private void collectItems(TemplateNode node) {
        if (node == null) return;
        String tag = node.tagName;
        int id = ViewStyler.parseInt(node.getAttr("id"), -1);
        // Only the four item layout tags count, and only with a non-negative id. An id that reads
        // as -1, the default passed here, is skipped, though its children are still searched.
        if (id >= 0 && ("ItemLayout".equals(tag) || "CustomItemLayout".equals(tag)
                || "CompatItemLayout".equals(tag) || "CompatItemLayout2".equals(tag))) {
            String format = node.getAttr("formate");
            // "formate" wins over "format" when both are present.
            if (format == null) format = node.getAttr("format");
            TemplateItemSpec item = new TemplateItemSpec(id, node.getAttr("itemType"), node.getAttr("tag"), node,
                    node.getAttr("title"), node.getAttr("content"), node.getAttr("contentHint"), format,
                    ViewStyler.parseBoolean(node.getAttr("titleEditable"), false),
                    ViewStyler.parseBoolean(node.getAttr("contentEditable"), false),
                    ViewStyler.parseBoolean(node.getAttr("visibilityEditable"), false));
            for (TemplateNode child : node.children) {
                // An ItemTitleView child becomes the title node, and any tag other than TextView
                // or View becomes the content node. When several children match, the last one
                // wins.
                if ("ItemTitleView".equals(child.tagName)) item.titleViewNode = child;
                else if (!"TextView".equals(child.tagName) && !"View".equals(child.tagName)) item.contentViewNode = child;
            }
            // A duplicate id replaces the earlier item but keeps that item's first position in the
            // map.
            items.put(id, item);
        }
        // Recursion continues inside item nodes too, so nested items are collected as well.
        for (TemplateNode child : node.children) collectItems(child);
    }
}
