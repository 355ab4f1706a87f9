/*
 * Shows each PhotoBean of the batch as a thumbnail loaded by Glide and marks one row as selected.
 * The caller moves the mark with setSelectedPosition whenever the shown page changes.
 */
package com.velretra.tool.adapter.edit;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;

/** The batch's photos as a strip of thumbnails; the shown page's is marked. */
public class PhotoEditWatermarkThumbAdapter extends BaseViewAdapter<PhotoBean> {
    private int selectedPosition;

    public void setSelectedPosition(int position) {
        // Every row is rebound because both the old and the new selected row must change state.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemLayoutId(Context context, int viewType) {
        return R.layout.watermark_thumb_item;
    }

    @Override
    public BaseHolder<PhotoBean> getHolderByType(View view, int viewType) {
        return new BaseHolder<PhotoBean>(view, this) {
            @Override
            public void bindItem(PhotoBean photo, int position) {
                super.bindItem(photo, position);
                // The row's root view is the ImageView itself, so the cast fails if the layout's
                // root is anything else.
                Glide.with(itemView).load(photo.uri).into((ImageView) itemView);
                itemView.setSelected(position == selectedPosition);
            }
        };
    }
}
