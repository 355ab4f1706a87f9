/*
 * Holds one template item in editable form. It is built from a TemplateItemSpec and refreshed from
 * a loaded PackEntry's state through update. The user's attribute overrides are kept apart from
 * the spec in two maps. The parcel format writes every field in a fixed order, and
 * createFromParcel reads them back in that same order.
 */
package com.velretra.tool.bean.watermark;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrora.watermark.template.TemplateItemSpec;

import java.util.HashMap;
import java.util.Map;

import app.watermark.render.PackEntry;

/**
 * One item of a template as the user edits it: title, content, visibility and attribute changes.
 */
public class MarkItemBean implements Parcelable {
    public String id;
    public String title;
    public String content;
    public String contentFormat;
    public String[] contentOptions;
    public String itemType;
    /**
     * Items start visible; the spec constructor and update can turn this off.
     */
    public boolean visibility = true;
    public boolean visibilityEditable;
    public boolean titleEditable;
    public boolean contentEditable;
    public boolean highlight;
    public boolean backgroundHighlight;
    public TemplateItemSpec itemSpec;
    /**
     * Attribute overrides keyed by name, starting empty. createFromParcel fills these same map
     * instances.
     */
    public Map<String, String> itemAttrsDiff = new HashMap<>();
    public Map<String, String> contentAttrsDiff = new HashMap<>();

    public MarkItemBean() {
    }

    public MarkItemBean(TemplateItemSpec spec) {
        itemSpec = spec;
        // The numeric item id as text, so 7 becomes "7". update looks items up by the number in
        // itemSpec, not by this string.
        id = String.valueOf(spec.itemId);
        title = spec.title;
        content = spec.content;
        contentFormat = spec.format;
        itemType = spec.itemType;
        contentEditable = spec.contentEditable;
        titleEditable = spec.titleEditable;
        visibilityEditable = spec.visibilityEditable;
        // Hidden only when the item's node sets visibility to GONE in any letter case. A missing
        // node, or any other value, means visible.
        visibility = spec.itemNode == null || !"GONE".equalsIgnoreCase(spec.itemNode.getAttr("visibility"));
    }

    /** Takes the item's current text and visibility from a loaded template's state. */
    public void update(PackEntry entry) {
        update(entry, true);
    }

    /** The same, leaving the visibility as it is unless withVisibility. */
    public void update(PackEntry entry, boolean withVisibility) {
        // With no spec the key is -1, so the fields change only if the state holds an entry under
        // -1.
        int itemId = itemSpec == null ? -1 : itemSpec.itemId;
        // A key that is absent leaves the field as it was, so a partial state updates only the
        // items it names.
        if (entry.state.itemTexts.containsKey(itemId)) content = entry.state.itemTexts.get(itemId);
        if (withVisibility && entry.state.itemVisibility.containsKey(itemId)) visibility = entry.state.itemVisibility.get(itemId);
    }

    /** The item that titles the whole watermark (its tag is "title"). */
    public boolean isTitleLayout() {
        return itemSpec != null && "title".equals(itemSpec.itemTag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(contentFormat);
        dest.writeStringArray(contentOptions);
        dest.writeString(itemType);
        // The six flags go out as one array. createFromParcel reads them back by index 0 to 5, so
        // the order here and there must match.
        dest.writeBooleanArray(new boolean[]{visibility, visibilityEditable, titleEditable, contentEditable, highlight, backgroundHighlight});
        dest.writeParcelable(itemSpec, flags);
        dest.writeMap(itemAttrsDiff);
        dest.writeMap(contentAttrsDiff);
    }

    public static final Creator<MarkItemBean> CREATOR = new Creator<MarkItemBean>() {
        @Override
        @SuppressWarnings("unchecked")
        public MarkItemBean createFromParcel(Parcel in) {
            MarkItemBean bean = new MarkItemBean();
            bean.id = in.readString();
            bean.title = in.readString();
            bean.content = in.readString();
            bean.contentFormat = in.readString();
            bean.contentOptions = in.createStringArray();
            bean.itemType = in.readString();
            boolean[] flags = in.createBooleanArray();
            bean.visibility = flags[0];
            bean.visibilityEditable = flags[1];
            bean.titleEditable = flags[2];
            bean.contentEditable = flags[3];
            bean.highlight = flags[4];
            bean.backgroundHighlight = flags[5];
            bean.itemSpec = in.readParcelable(TemplateItemSpec.class.getClassLoader());
            // Reads into the maps that the no-arg constructor's field initializers created.
            in.readMap(bean.itemAttrsDiff, String.class.getClassLoader());
            in.readMap(bean.contentAttrsDiff, String.class.getClassLoader());
            return bean;
        }

        @Override
        public MarkItemBean[] newArray(int size) {
            return new MarkItemBean[size];
        }
    };
}
