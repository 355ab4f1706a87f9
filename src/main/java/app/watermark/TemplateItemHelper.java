/*
 * Merges per-item data from MarkItemBean lists into a RenderSpec and a PackEntry's ItemState.
 * Beans are resolved to template items by a positive numeric id in spec.items, mostly falling back
 * to matching the node's title attribute or the item tag. Attribute diffs and parsed nodes then go
 * to ItemLayoutEditor or ContentViewEditor. addMissingItems clones the template's CustomItemLayout
 * node for custom items missing from spec.items and registers them, so findItemSpec and
 * updateItemStates only find those items by id when it runs first.
 */
package app.watermark;

import android.text.TextUtils;

import com.velretra.tool.bean.watermark.MarkItemBean;
import com.talrora.watermark.template.TemplateItemSpec;
import com.talrora.watermark.template.TemplateNode;

import app.watermark.render.ContentViewEditor;
import app.watermark.render.ItemLayoutEditor;
import app.watermark.render.ItemState;
import app.watermark.render.PackEntry;
import app.watermark.render.RenderSpec;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;

public class TemplateItemHelper {
    /**
     * 将 MarkItemBean 中的 itemAttrsDiff / contentAttrsDiff 属性差量
     * 分别作为 ItemLayout / ItemContentView 节点应用到 RenderSpec 中对应 id 的条目上。
     */
    public static void applyItemAttrs(RenderSpec spec, PackEntry prepared,
                                      List<MarkItemBean> items) {
        if (spec == null || items == null || items.isEmpty()) return;
        for (MarkItemBean bean : items) {
            if (bean == null) continue;
            // Null or unparsable ids become -1, and ids of zero or below are skipped. Unlike
            // findItemSpec there is no title fallback, so a bean without a positive numeric id
            // gets no diffs.
            int itemId = parseIntOrMinusOne(bean.id);
            if (itemId <= 0) continue;
            if (bean.itemAttrsDiff != null && !bean.itemAttrsDiff.isEmpty()) {
                // The diff map is copied into a fresh tagged node, so the editor receives a
                // TemplateNode, as applyItemLayouts passes it.
                TemplateNode diffNode = new TemplateNode();
                diffNode.tagName = "ItemLayout";
                diffNode.attrs.putAll(bean.itemAttrsDiff);
                ItemLayoutEditor.apply(spec, itemId, diffNode);
            }
            if (bean.contentAttrsDiff != null && !bean.contentAttrsDiff.isEmpty()) {
                TemplateNode diffNode = new TemplateNode();
                diffNode.tagName = "ItemContentView";
                diffNode.attrs.putAll(bean.contentAttrsDiff);
                ContentViewEditor.apply(spec, itemId, diffNode);
            }
        }
    }

    /**
     * Deep copy: the tag and attributes are copied and children are cloned recursively, dropping
     * nulls, so editing the copy's attributes leaves the template node unchanged; src must not be
     * null.
     */
    private static TemplateNode cloneNode(TemplateNode src) {
        TemplateNode node = new TemplateNode();
        node.tagName = src.tagName;
        if (src.attrs != null) node.attrs.putAll(src.attrs);
        if (src.children != null && !src.children.isEmpty()) {
            for (TemplateNode ch : src.children) {
                if (ch == null) continue;
                node.children.add(cloneNode(ch));
            }
        }
        return node;
    }

    /** 深度优先查找 CustomItemLayout 节点，返回 {父节点, 该节点}；根节点本身命中时父节点为 null。 */
    private static TemplateNode[] findCustomItemLayout(TemplateNode root) {
        if (root == null) return null;
        // An explicit stack of {parent, node} pairs replaces recursion. Children are pushed in
        // order and popped last first, so among siblings the later one wins: if root's children A
        // and B are both CustomItemLayout, B is returned.
        ArrayDeque<TemplateNode[]> stack = new ArrayDeque<>();
        stack.push(new TemplateNode[]{null, root});
        while (!stack.isEmpty()) {
            TemplateNode[] p = stack.pop();
            TemplateNode parent = p[0];
            TemplateNode node = p[1];
            if (node == null) continue;
            if ("CustomItemLayout".equals(node.tagName)) {
                return new TemplateNode[]{parent, node};
            }
            if (node.children != null) {
                for (TemplateNode ch : node.children) {
                    if (ch == null) continue;
                    stack.push(new TemplateNode[]{node, ch});
                }
            }
        }
        return null;
    }

    public static void addMissingItems(PackEntry prepared, List<MarkItemBean> itemBeans) {
        if (prepared == null || prepared.spec == null || prepared.spec.root == null) return;
        if (itemBeans == null || itemBeans.isEmpty()) return;

        RenderSpec spec = prepared.spec;
        TemplateNode root = spec.root;

        TemplateNode[] found = findCustomItemLayout(root);
        if (found == null || found[1] == null) return;
        TemplateNode tplNode = found[1];
        // found[0] is null only when root itself is the template node, and root then acts as the
        // parent.
        TemplateNode parent = (found[0] != null) ? found[0] : root;

        for (MarkItemBean bean : itemBeans) {
            if (bean == null) continue;
            // An item is custom when its type is "CUSTOM_ITEM", when its parsed item node is a
            // CustomItemLayout, or when its id is at least 100000 and not in spec.items. For
            // example, id "100005" with a null type and no such key is added.
            boolean isCustom = "CUSTOM_ITEM".equals(bean.itemType);
            if (!isCustom && bean.itemSpec != null && bean.itemSpec.itemNode != null) {
                String tag = bean.itemSpec.itemNode.tagName;
                if ("CustomItemLayout".equals(tag)) isCustom = true;
            }
            int id = parseIntOr(bean.id, -1);
            // id 不小于 100000 且模板中不存在的条目也按自定义条目处理
            if (!isCustom && id >= 100000) {
                if (spec.items == null || !spec.items.containsKey(id)) {
                    isCustom = true;
                }
            }
            if (!isCustom || id <= 0) continue;
            // Registered ids are skipped, so rerunning this or repeating an id in the list adds no
            // second node while spec.items exists.
            if (spec.items != null && spec.items.containsKey(id)) continue;

            TemplateNode newNode = cloneNode(tplNode);
            // The clone keeps the template's other attributes but takes this id and is forced
            // visible with every editable flag on. Title is set only when non-empty; content is
            // set even when it is empty.
            newNode.attrs.put("id", String.valueOf(id));
            newNode.attrs.put("visibility", "VISIBLE");
            if (!TextUtils.isEmpty(bean.title)) newNode.attrs.put("title", bean.title);
            if (bean.content != null) newNode.attrs.put("content", bean.content);
            newNode.attrs.put("contentEditable", "true");
            newNode.attrs.put("titleEditable", "true");
            newNode.attrs.put("visibilityEditable", "true");

            if (parent.children != null) {
                // Each clone goes directly before the template node, which shifts it one place
                // right, so beans A then B end up as A, B, template.
                int idx = parent.children.indexOf(tplNode);
                if (idx < 0) parent.children.add(newNode);
                else parent.children.add(idx, newNode);
            } else {
                root.children.add(newNode);
            }

            // Registration lets later id lookups find the item; its fields are read back from the
            // clone's attributes.
            if (spec.items != null) {
                String itemType = newNode.getAttr("itemType");
                String tagName = newNode.getAttr("tag");
                String itemTitle = newNode.getAttr("title");
                String initialContent = newNode.getAttr("content");
                String hint = newNode.getAttr("contentHint");
                String templateStr = newNode.getAttr("formate");
                TemplateItemSpec is = new TemplateItemSpec(
                        id, itemType, tagName, newNode, itemTitle, initialContent, hint, templateStr,
                        true, true, true
                );
                spec.items.put(id, is);
            }

            if (prepared.state != null) {
                // New items start visible, and null content is stored as an empty string.
                prepared.state.itemVisibility.put(id, true);
                if (prepared.state.itemTexts != null) {
                    prepared.state.itemTexts.put(id, bean.content == null ? "" : bean.content);
                }
            }
        }
    }

    public static void updateItemStates(RenderSpec spec, ItemState state,
                                        List<MarkItemBean> itemBeans, boolean show) {
        if (itemBeans == null || spec == null || state == null) return;
        // Any exception stops the loop silently; beans already handled keep their updates.
        try {
            for (MarkItemBean bean : itemBeans) {
                if (bean == null) continue;
                if (spec.items == null) continue;

                TemplateItemSpec is = null;
                if (bean.id != null) {
                    try {
                        int idFromBean = Integer.parseInt(bean.id.trim());
                        is = spec.items.get(idFromBean);
                    } catch (Exception ignore) {
                    }
                }
                if (is == null || is.itemNode == null) {
                    for (TemplateItemSpec cand : spec.items.values()) {
                        if (cand == null || cand.itemNode == null) continue;
                        String ct = cand.itemNode.getAttr("title");
                        if (bean.title != null && (bean.title.equals(ct) || bean.title.equals(cand.itemTag))) {
                            is = cand;
                            break;
                        }
                    }
                }
                if (is == null || is.itemNode == null) continue;

                state.itemVisibility.put(is.itemId, bean.visibility);
                // Visibility always follows the bean, but text is replaced only for
                // content-editable beans, with null stored as an empty string.
                if (bean.contentEditable) {
                    state.itemTexts.put(is.itemId, bean.content == null ? "" : bean.content);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds a missing '#' and gives six-digit colors an opaque alpha: "1A2B3C" becomes "#1A2B3C",
     * then "#FF1A2B3C". Other lengths are returned unchanged, and blank input gives null.
     */
    public static String normalizeColor(String themeColorHex) {
        if (themeColorHex == null) return null;
        String s = themeColorHex.trim();
        if (s.isEmpty()) return null;
        if (!s.startsWith("#")) s = "#" + s;
        if (s.length() == 7) s = "#FF" + s.substring(1);
        return s;
    }

    /**
     * 将 MarkItemBean 中解析好的 contentViewNode 差量应用到引擎主模板的 contentView 节点上。
     */
    public static void applyContentViews(RenderSpec spec, PackEntry prepared, List<MarkItemBean> items) {
        if (spec == null || items == null) return;
        for (MarkItemBean it : items) {
            if (it == null) continue;
            if (it.itemSpec == null || it.itemSpec.contentViewNode == null) continue;
            TemplateItemSpec is = findItemSpec(spec, it);
            if (is == null) continue;
            ContentViewEditor.apply(spec, is.itemId, it.itemSpec.contentViewNode);
        }
    }

    public static void applyItemLayouts(RenderSpec spec, PackEntry prepared, List<MarkItemBean> items) {
        if (spec == null || items == null) return;
        for (MarkItemBean it : items) {
            if (it == null) continue;
            if (it.itemSpec == null || it.itemSpec.itemNode == null) continue;
            TemplateItemSpec is = findItemSpec(spec, it);
            if (is == null) continue;
            ItemLayoutEditor.apply(spec, is.itemId, it.itemSpec.itemNode);
        }
    }

    /**
     * Tries the parsed id first when it is positive. On a miss, or with an id such as "0" or
     * "abc", it returns the first spec in spec.items order whose title attribute or itemTag equals
     * the bean's title.
     */
    private static TemplateItemSpec findItemSpec(RenderSpec spec, MarkItemBean it) {
        TemplateItemSpec is = null;
        if (spec.items == null) return null;
        if (it.id != null) {
            try {
                int id = Integer.parseInt(it.id.trim());
                if (id > 0) is = spec.items.get(id);
            } catch (Exception ignore) {
            }
        }
        if (is != null) return is;
        for (TemplateItemSpec cand : spec.items.values()) {
            if (cand == null || cand.itemNode == null) continue;
            String ct = cand.itemNode.getAttr("title");
            if (it.title != null && (it.title.equals(ct) || it.title.equals(cand.itemTag))) return cand;
        }
        return null;
    }

    private static float parseFloatOr(String raw, float def) {
        if (raw == null) return def;
        try { return Float.parseFloat(raw.trim()); } catch (Exception ignore) { return def; }
    }

    private static int parseIntOr(String raw, int def) {
        if (raw == null) return def;
        try { return Integer.parseInt(raw.trim()); } catch (Exception ignore) { return def; }
    }

    private static int parseIntOrMinusOne(String raw) {
        if (raw == null) return -1;
        try { return Integer.parseInt(raw.trim()); } catch (Exception ignore) { return -1; }
    }
}
