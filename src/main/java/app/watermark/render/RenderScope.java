package app.watermark.render;

import com.talrora.watermark.template.TemplateNode;

import java.util.Map;

/**
 * What a render pass carries down the tree: the theme colours and the item being built.
 */
public class RenderScope {
    /**
     * A plain holder: each getter returns whatever was last set, null until then.
     */
    private Map<String, String> themeColors;
    private TemplateNode itemNode;

    public Map<String, String> getThemeColors() { return themeColors; }

    public void setThemeColors(Map<String, String> themeColors) { this.themeColors = themeColors; }

    public TemplateNode getItemNode() { return itemNode; }

    public void setItemNode(TemplateNode itemNode) { this.itemNode = itemNode; }
}
