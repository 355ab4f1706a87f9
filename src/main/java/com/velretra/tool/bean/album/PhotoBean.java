package com.velretra.tool.bean.album;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo or video of the album, with the note and turn that a collage gives it, and when it was
 * added (ms) with how many of its album were added that day.
 */
public class PhotoBean implements Parcelable {
    public long id;
    public Uri uri;
    public String bucketId;
    public String bucketName;
    public int selectPosition;
    public String note;
    public float degree;
    public long createTime;
    public int daySize;
    /** A video's length (ms), 0 when not known. */
    public long durationMs;

    public PhotoBean(long id, Uri uri, String bucketId, String bucketName) {
        this.id = id;
        this.uri = uri;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
    }

    /** A video's uri is MediaStore's video collection. */
    public boolean isVideo() {
        return uri != null && uri.getPathSegments().contains("video");
    }

    /**
     * Reads in the order writeToParcel writes. createTime, daySize and durationMs are not in the
     * parcel, so a copy passed through an intent has them at 0.
     */
    protected PhotoBean(Parcel in) {
        id = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
        bucketId = in.readString();
        bucketName = in.readString();
        selectPosition = in.readInt();
        note = in.readString();
        degree = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field.
        dest.writeLong(id);
        dest.writeParcelable(uri, flags);
        dest.writeString(bucketId);
        dest.writeString(bucketName);
        dest.writeInt(selectPosition);
        dest.writeString(note);
        dest.writeFloat(degree);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };
}
