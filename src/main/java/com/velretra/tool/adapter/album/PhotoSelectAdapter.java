package com.velretra.tool.adapter.album;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.widget.YishanCheckView;

import java.util.List;

/**
 * A picker's grid: the camera cell (view type 0, a whole row; its photo's uri is placeholderUri)
 * and square photos (type 1), each with a badge that shows its place in the selection. A tap on a
 * photo hands it to the listener, which toggles it; a tap on the badge asks for the photo by id.
 */
public class PhotoSelectAdapter extends BaseViewAdapter<PhotoBean> {
    /**
     * The camera cell is told apart by this very instance (== in getItemViewType), so the entry
     * must hold this object, not an equal Uri parsed again.
     */
    public static final Uri placeholderUri = Uri.parse("placeholder://camera");

    private OnPhotoActionListener listener;
    /**
     * On by default. A hidden camera cell is GONE but keeps its place in the list.
     */
    private boolean showCamera = true;
    /**
     * By default the badge sits in the top end corner.
     */
    private int gravity = Gravity.TOP | Gravity.END;

    public interface OnPhotoActionListener {
        default void onTakePhotoClick() {
        }

        /** The badge of photo id was tapped: it asks to be selected or deselected. */
        void onSelectChanged(long id, boolean selected);

        /** The photo at position was tapped; listeners name this onPhotoChanged or onPhotoClick. */
        default void onPhotoChanged(PhotoBean photo, int position) {
            // Forwards by default, so a listener that implements only onPhotoClick still gets
            // taps.
            onPhotoClick(photo, position);
        }

        default void onPhotoClick(PhotoBean photo, int position) {
        }

        default void onSelectionCleared() {
        }
    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    public void setOnPhotoActionListener(OnPhotoActionListener listener) {
        setListener(listener);
    }

    public void setData(List<PhotoBean> photos) {
        setItems(photos);
    }

    public void setPhotos(List<PhotoBean> photos) {
        setItems(photos);
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** Where the badge sits in its cell. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public int getItemCount() {
        // A list never set counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).uri == placeholderUri ? 0 : 1;
    }

    @Override
    public int getItemLayoutId(Context context, int viewType) {
        return viewType == 0 ? R.layout.photo_select_camera : R.layout.photo_select_item;
    }

    @Override
    public BaseHolder<PhotoBean> getHolderByType(View view, int viewType) {
        return viewType == 0 ? new CameraHolder(view, this) : new PhotoHolder(view, this);
    }

    public class CameraHolder extends BaseHolder<PhotoBean> {
        public CameraHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
        }

        @Override
        public void bindItem(PhotoBean photo, int position) {
            super.bindItem(photo, position);
            itemView.setVisibility(showCamera ? View.VISIBLE : View.GONE);
            // Taps call the listener without a null check, so it must be set before cells are
            // bound.
            itemView.setOnClickListener(v -> listener.onTakePhotoClick());
        }
    }

    public class PhotoHolder extends BaseHolder<PhotoBean> {
        private final ImageView photoView;
        private final YishanCheckView checkView;

        public PhotoHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            photoView = itemView.findViewById(R.id.photo_select_image);
            checkView = itemView.findViewById(R.id.photo_select_check);
        }

        @Override
        public void bindItem(PhotoBean photo, int position) {
            super.bindItem(photo, position);
            ((FrameLayout.LayoutParams) checkView.getLayoutParams()).gravity = gravity;
            // selectPosition is the 1-based place in the selection, and 0 means not selected. The
            // third photo picked shows 3.
            checkView.setChecked(photo.selectPosition > 0, photo.selectPosition);
            // Asks to select when unselected (0) and to deselect otherwise. The adapter itself
            // changes no state.
            checkView.setOnClickListener(v -> listener.onSelectChanged(photo.id, photo.selectPosition == 0));
            // The position is the one captured at bind.
            itemView.setOnClickListener(v -> listener.onPhotoChanged(photo, position));
            Glide.with(photoView).load(photo.uri).centerCrop().into(photoView);
        }
    }
}
