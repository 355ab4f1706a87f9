package com.velretra.tool.bean.watermark;

import com.talrora.watermark.template.TemplateItemSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * One item of a template as the user edits it: title, content, visibility and attribute changes.
 */
public class MarkItemBean {
    public String id;
    public String title;
    public String content;
    public String contentFormat;
    public String itemType;
    public boolean visibility = true;
    public boolean contentEditable;
    public TemplateItemSpec itemSpec;
    public Map<String, String> itemAttrsDiff = new HashMap<>();
    public Map<String, String> contentAttrsDiff = new HashMap<>();

    public MarkItemBean(TemplateItemSpec spec) {
        itemSpec = spec;
        id = String.valueOf(spec.itemId);
        title = spec.title;
        content = spec.content;
        contentFormat = spec.format;
        itemType = spec.itemType;
        contentEditable = spec.contentEditable;
        visibility = spec.itemNode == null || !"GONE".equalsIgnoreCase(spec.itemNode.getAttr("visibility"));
    }
}
