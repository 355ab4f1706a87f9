/*
 * Lists AlbumBean rows in album_item, each with a cover loaded by Glide from its first photo, its
 * name, its photo count and a check mark. The mark follows selectedPosition, a row index given at
 * construction. setSelectedPosition redraws every row so the old mark goes and the new one shows.
 * setList and setOnItemClickListener pass straight to the base adapter.
 */
package com.velretra.tool.adapter.album;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;

import java.util.List;

import app.common.base.view.listener.OnItemClickListener;
import app.photo.tool.bean.album.AlbumBean;

/**
 * Rows of albums: the newest photo, the name and how many photos it holds; the chosen album is
 * marked.
 */
public class AlbumAdapter extends BaseViewAdapter<AlbumBean> {
    /**
     * A row index, not an album: after setList with a new list the mark stays on the same index.
     */
    private int selectedPosition;

    public AlbumAdapter(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setList(List<AlbumBean> albums) {
        setItems(albums);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setItemClickListener(listener);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemLayoutId(Context context, int viewType) {
        return R.layout.album_item;
    }

    @Override
    public BaseHolder<AlbumBean> getHolderByType(View view, int viewType) {
        return new AlbumHolder(view, this);
    }

    public class AlbumHolder extends BaseHolder<AlbumBean> {
        private final ImageView coverView;
        private final TextView nameView;
        private final TextView countView;
        private final View checkView;

        public AlbumHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            coverView = itemView.findViewById(R.id.album_cover);
            nameView = itemView.findViewById(R.id.album_name);
            countView = itemView.findViewById(R.id.album_count);
            checkView = itemView.findViewById(R.id.album_check);
        }

        @Override
        public void bindItem(AlbumBean album, int position) {
            super.bindItem(album, position);
            nameView.setText(album.name);
            // The count is the size of the photos list, so an album of 12 photos formats
            // album_count with 12.
            countView.setText(getFormattedString(R.string.album_count, album.photos.size()));
            // INVISIBLE, not GONE, so the mark keeps its layout space on every row.
            checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
            // Only an album with photos loads a cover, its first photo center-cropped to the view.
            if (!album.photos.isEmpty()) {
                Glide.with(coverView).load(album.photos.get(0).uri).centerCrop().into(coverView);
            }
        }
    }
}
