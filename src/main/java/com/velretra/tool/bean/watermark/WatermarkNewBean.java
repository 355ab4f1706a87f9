/*
 * Holds a user's settings for one template: per-item edits as MarkItemBean, scales, alpha, colours
 * and placement, plus what the template lets them change. parseRootLayoutAttrs fills that ability
 * from a RenderSpec. toString turns the whole object into JSON with Gson. The Parcelable methods
 * pack the doubles and flags into arrays in a fixed order that both sides must share.
 */
package com.velretra.tool.bean.watermark;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.talrora.watermark.template.TemplateItemSpec;
import com.talrora.watermark.template.TemplateNode;

import java.util.ArrayList;

import app.collage.CategoryManager;
import app.watermark.render.RenderSpec;

/**
 * A user's settings of one template: its item edits, scale, alpha, colours and place.
 */
public class WatermarkNewBean implements Parcelable {
    public int templateId;
    public int type;
    /** 0 = live clock, 1 = the fixed time in the item's content. */
    public int autoTicker;
    public ArrayList<MarkItemBean> items = new ArrayList<>();
    public double widthScale;
    public double sizeScale;
    /**
     * Fully opaque by default, while the scales and the position fields start at 0.
     */
    public double alpha = 1;
    public double w;
    public double h;
    public double x;
    public double y;
    public String themeColorHex;
    public String textColorHex;
    /**
     * parseRootLayoutAttrs replaces this instance, and the parcel constructor writes its flags
     * into this initial one.
     */
    public TemplateAbilityBean ability = new TemplateAbilityBean();

    public WatermarkNewBean() {
    }

    /**
     * Reads what the template allows from its root: alphaEditable, scalable, themeColorEditable,
     * textColorEditable and supportCustomItem ("false" turns one off); custom items also need the
     * template's CustomItemLayout.
     */
    public void parseRootLayoutAttrs(RenderSpec spec) {
        TemplateNode root = spec == null ? null : spec.root;
        // A fresh instance comes first, so a null spec or root leaves the defaults: alpha, scale
        // and both colours editable, custom items off.
        ability = new TemplateAbilityBean();
        if (root == null) return;
        // Only the exact string "false" turns an ability off; an absent attribute or any other
        // value keeps it on.
        ability.alphaEditable = !"false".equals(root.getAttr("alphaEditable"));
        ability.scalable = !"false".equals(root.getAttr("scalable"));
        ability.themeColorEditable = !"false".equals(root.getAttr("themeColorEditable"));
        ability.textColorEditable = !"false".equals(root.getAttr("textColorEditable"));
        // supportCustomItem is set only if some item's node is a CustomItemLayout; otherwise it
        // stays false whatever the root says.
        for (TemplateItemSpec item : spec.items.values()) {
            if (item.itemNode != null && "CustomItemLayout".equals(item.itemNode.tagName)) {
                ability.supportCustomItem = !"false".equals(root.getAttr("supportCustomItem"));
            }
        }
    }

    /** The settings as JSON, as they are saved with a photo. */
    @Override
    public String toString() {
        // Every non-static field goes into the JSON, including items and ability.
        return new Gson().toJson(this);
    }

    public TemplateAbilityBean getTemplateAbility() {
        return ability;
    }

    /** True when the template is for members and the user is not one. */
    public boolean checkVip() {
        // For example, type 2 with a locked member status gives true, and any other type gives
        // false.
        return type == WatermarkItemBean.TYPE_VIP && CategoryManager.getInstance().isVipLocked();
    }

    private WatermarkNewBean(Parcel in) {
        templateId = in.readInt();
        type = in.readInt();
        autoTicker = in.readInt();
        // The list that writeTypedList wrote is rebuilt as new MarkItemBean objects through their
        // CREATOR.
        items = in.createTypedArrayList(MarkItemBean.CREATOR);
        // Indices 0 to 6 follow the array in writeToParcel: widthScale, sizeScale, alpha, w, h, x,
        // y.
        double[] values = in.createDoubleArray();
        widthScale = values[0];
        sizeScale = values[1];
        alpha = values[2];
        w = values[3];
        h = values[4];
        x = values[5];
        y = values[6];
        themeColorHex = in.readString();
        textColorHex = in.readString();
        boolean[] flags = in.createBooleanArray();
        ability.alphaEditable = flags[0];
        ability.scalable = flags[1];
        ability.themeColorEditable = flags[2];
        ability.textColorEditable = flags[3];
        ability.supportCustomItem = flags[4];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(templateId);
        dest.writeInt(type);
        dest.writeInt(autoTicker);
        dest.writeTypedList(items);
        // A change to this order or count needs the same change in the parcel constructor.
        dest.writeDoubleArray(new double[]{widthScale, sizeScale, alpha, w, h, x, y});
        dest.writeString(themeColorHex);
        dest.writeString(textColorHex);
        dest.writeBooleanArray(new boolean[]{ability.alphaEditable, ability.scalable, ability.themeColorEditable,
                ability.textColorEditable, ability.supportCustomItem});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WatermarkNewBean> CREATOR = new Creator<WatermarkNewBean>() {
        @Override
        public WatermarkNewBean createFromParcel(Parcel in) {
            return new WatermarkNewBean(in);
        }

        @Override
        public WatermarkNewBean[] newArray(int size) {
            return new WatermarkNewBean[size];
        }
    };
}
