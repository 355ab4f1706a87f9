/*
 * Holds the description of one editable item of a watermark template: its id, type, tag, title,
 * content, hint, format and three edit permissions. It also holds links to the TemplateNode
 * elements that render it. It can be sent through an Android Parcel, but only the scalar fields
 * are written. A copy read back from a Parcel therefore has every node reference null.
 */
package com.talrora.watermark.template;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class TemplateItemSpec implements Parcelable {
    public final int itemId;
    public final String itemType;
    public final String itemTag;
    public final String title;
    public final String content;
    public final String contentHint;
    public final boolean titleEditable;
    public final boolean contentEditable;
    public final boolean visibilityEditable;
    public final String format;
    /**
     * None of the four node references is written to the Parcel, so each must be reattached after
     * unparcelling.
     */
    public TemplateNode itemNode;
    public TemplateNode mainViewNode;
    public TemplateNode contentViewNode;
    public TemplateNode titleViewNode;
    /**
     * This constructor sets only itemNode. mainViewNode, contentViewNode and titleViewNode stay
     * null until a caller assigns them.
     */
    public TemplateItemSpec(int itemId, String itemType, String itemTag, TemplateNode itemNode, String title, String content,
                            String contentHint,
                            String formate,
                            boolean titleEditable,
                            boolean contentEditable,
                            boolean visibilityEditable) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.itemTag = itemTag;
        this.itemNode = itemNode;
        this.title = title;
        this.content = content;
        this.format = formate;
        this.contentHint = contentHint;
        this.titleEditable = titleEditable;
        this.contentEditable = contentEditable;
        this.visibilityEditable = visibilityEditable;
    }

    public TemplateItemSpec(Parcel in) {
        // The read order must match writeToParcel exactly, field for field, or values shift into
        // the wrong fields.
        itemId = in.readInt();
        itemType = in.readString();
        itemTag = in.readString();
        title = in.readString();
        content = in.readString();
        format = in.readString();
        contentHint = in.readString();
        // Each boolean travels as a byte, and any nonzero byte reads back as true.
        titleEditable = in.readByte() != 0;
        contentEditable = in.readByte() != 0;
        visibilityEditable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeInt(itemId);
        parcel.writeString(itemType);
        parcel.writeString(itemTag);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeString(format);
        parcel.writeString(contentHint);
        parcel.writeByte((byte) (titleEditable ? 1 : 0));
        parcel.writeByte((byte) (contentEditable ? 1 : 0));
        parcel.writeByte((byte) (visibilityEditable ? 1 : 0));
    }

    /**
     * The Parcelable machinery uses this CREATOR to rebuild instances and arrays of instances.
     */
    public static final Creator<TemplateItemSpec> CREATOR = new Creator<TemplateItemSpec>() {
        @Override
        public TemplateItemSpec createFromParcel(Parcel in) {
            return new TemplateItemSpec(in);
        }

        @Override
        public TemplateItemSpec[] newArray(int size) {
            return new TemplateItemSpec[size];
        }
    };
}
