/*
 * Fills the photo grid: setData replaces the items, each cell loads its PhotoBean's uri into
 * album_photo through Glide, and taps go to the listener set with setOnItemClickListener, which
 * the base adapter holds.
 */
package com.velretra.tool.adapter.album;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;

import java.util.List;

import app.common.base.view.listener.OnItemClickListener;

/**
 * The album browser's grid: one square photo a cell; a tap hands the photo to the listener.
 */
public class PhotoAdapter extends BaseViewAdapter<PhotoBean> {

    public void setData(List<PhotoBean> photos) {
        setItems(photos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setItemClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // With no list set yet the grid counts zero cells rather than failing on null.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemLayoutId(Context context, int viewType) {
        return R.layout.album_photo_item;
    }

    @Override
    public BaseHolder<PhotoBean> getHolderByType(View view, int viewType) {
        return new PhotoHolder(view, this);
    }

    public class PhotoHolder extends BaseHolder<PhotoBean> {
        private final ImageView photoView;

        public PhotoHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            photoView = itemView.findViewById(R.id.album_photo);
        }

        @Override
        public void bindItem(PhotoBean photo, int position) {
            super.bindItem(photo, position);
            // centerCrop fills the cell and trims the photo's overflow; loading into the same view
            // through Glide replaces the request left from its previous binding.
            Glide.with(photoView).load(photo.uri).centerCrop().into(photoView);
        }
    }
}
