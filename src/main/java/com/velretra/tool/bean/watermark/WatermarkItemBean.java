package com.velretra.tool.bean.watermark;

import android.os.Parcel;
import android.os.Parcelable;

import app.watermark.render.WatermarkTemplateMeta;

/**
 * A template as the lists show it (server page, manifest, recent): its id, card and package URL.
 */
public class WatermarkItemBean implements Parcelable {
    /** The type of a template for members only. */
    public static final int TYPE_VIP = 2;

    public int id;
    public int type;
    /** 1 = active; a template starts active, and the backend's value replaces it. */
    public int status = 1;
    public String name;
    public String cover;
    public String resource;

    /**
     * Only id, name and resource carry over; type, status and cover are left behind.
     */
    public WatermarkTemplateMeta toTemplateMeta() {
        WatermarkTemplateMeta meta = new WatermarkTemplateMeta();
        meta.id = id;
        meta.name = name;
        meta.resourceUrl = resource;
        return meta;
    }

    public boolean isVip() {
        // Only type 2 is for members; every other value is free.
        return type == TYPE_VIP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match CREATOR, which reads the same six fields back in turn.
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(resource);
    }

    public static final Creator<WatermarkItemBean> CREATOR = new Creator<WatermarkItemBean>() {
        @Override
        public WatermarkItemBean createFromParcel(Parcel in) {
            WatermarkItemBean item = new WatermarkItemBean();
            item.id = in.readInt();
            item.type = in.readInt();
            item.status = in.readInt();
            item.name = in.readString();
            item.cover = in.readString();
            item.resource = in.readString();
            return item;
        }

        @Override
        public WatermarkItemBean[] newArray(int size) {
            return new WatermarkItemBean[size];
        }
    };
}
