/*
 * A node in a template element tree, holding a tag name, an attribute map, ordered children and a
 * back-link to its parent. Parcelling writes the tag name and the child subtree recursively. The
 * parent link is not written and is rebuilt after reading. Attributes are not written either, so
 * an unparcelled node has an empty map.
 */
package com.talrora.watermark.template;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateNode implements Parcelable {
    public String tagName;
    public Map<String,String> attrs = new HashMap<>();
    public List<TemplateNode> children = new ArrayList<>();
    /**
     * The parent link is rebuilt from the children after unparcelling and is null for a root or a
     * newly created node.
     */
    public transient TemplateNode parent;

    public TemplateNode() {}

    public TemplateNode(Parcel in) {
        tagName = in.readString();
        // This reads the nested nodes by calling CREATOR recursively, so each child rebuilds its
        // own subtree first.
        children = in.createTypedArrayList(CREATOR);
        if (children != null) {
            for (TemplateNode child : children) {
                // This sets the back-link on every descendant, starting with this node as the
                // children's parent.
                bindParentRecursively(child, this);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(tagName);
        parcel.writeTypedList(children);
    }

    public static final Creator<TemplateNode> CREATOR = new Creator<TemplateNode>() {
        @Override
        public TemplateNode createFromParcel(Parcel in) {
            return new TemplateNode(in);
        }

        @Override
        public TemplateNode[] newArray(int size) {
            return new TemplateNode[size];
        }
    };

    private static void bindParentRecursively(final TemplateNode node, final TemplateNode parent) {
        if (node == null) return;
        node.parent = parent;
        final List<TemplateNode> list = node.children;
        if (list == null) return;
        for (TemplateNode ch : list) {
            bindParentRecursively(ch, node);
        }
    }


    public String getAttr(String key) {
        // A null key returns null without querying the map.
        if (key == null) return null;
        return attrs.get(key);
    }

    public boolean hasAttr(String key) {
        return key != null && attrs.containsKey(key);
    }

}
