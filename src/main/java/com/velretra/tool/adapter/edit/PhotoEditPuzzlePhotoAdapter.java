/*
 * Binds the collage's photos into puzzle_photo_item cells sized by columnCount and layoutType;
 * Uri.EMPTY entries use the footer layout and are left unbound. A tap on a cell's setting button
 * reports the holder's current adapter position to the OnPhotoActionListener.
 * PuzzleGridItemDecoration spaces the same grid but takes its span count and layout type in its
 * own constructor, so cells and gaps agree only when both get the same values.
 */
package com.velretra.tool.adapter.edit;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;

/**
 * The collage's photos as the chosen template lays them out. The last entry, whose uri is
 * Uri.EMPTY, is a blank footer row (view type 1).
 */
public class PhotoEditPuzzlePhotoAdapter extends BaseViewAdapter<PhotoBean> {
    /**
     * Starts at 1, so every cell is wide until setSpanCount is called; it must stay above zero,
     * since cell heights divide the screen width by it.
     */
    private int columnCount = 1;
    private int layoutType;
    private OnPhotoActionListener onPhotoActionListener;

    public interface OnPhotoActionListener {
        void onSettingClick(int position);

        void onRemoveLastItem();
    }

    /**
     * Compared with equals, so any uri equal to Uri.EMPTY counts; a null uri counts as a photo.
     */
    public static boolean isPlaceholder(PhotoBean photo) {
        return Uri.EMPTY.equals(photo.uri);
    }

    public void setSpanCount(int columnCount) {
        this.columnCount = columnCount;
        notifyDataSetChanged();
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        notifyDataSetChanged();
    }

    public void setOnPhotoActionListener(OnPhotoActionListener listener) {
        this.onPhotoActionListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isPlaceholder(getItem(position)) ? 1 : 0;
    }

    @Override
    public int getItemLayoutId(Context context, int viewType) {
        return viewType == 1 ? R.layout.puzzle_photo_footer : R.layout.puzzle_photo_item;
    }

    @Override
    public BaseHolder<PhotoBean> getHolderByType(View view, int viewType) {
        // Both view types share this holder; bindItem stops early on the footer, so no photo views
        // are looked up there.
        return new PhotoHolder(view, this);
    }

    public class PhotoHolder extends BaseHolder<PhotoBean> {

        public PhotoHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
        }

        @Override
        public void bindItem(PhotoBean photo, int position) {
            super.bindItem(photo, position);
            if (isPlaceholder(photo)) {
                return;
            }
            ImageView image = findView(R.id.puzzle_photo);
            // Cells of a multi-column row keep the 3:4 shape of the rendered collage's cells;
            // a wide cell takes the photo's own height.
            boolean wide = columnCount == 1 || (layoutType == 1 && position == 0);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // Integer steps in order: a 1080 px wide screen with 3 columns gives 1080 / 3 = 360,
            // then 360 * 4 / 3 = 480 px high. The screen width is used, not the list's, and gaps
            // are not taken off.
            params.height = wide ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : getResources().getDisplayMetrics().widthPixels / columnCount * 4 / 3;
            image.setLayoutParams(params);
            // Rotates the ImageView itself by the photo's degree; the image Glide loads is not
            // turned.
            image.setRotation(photo.degree);
            Glide.with(image).load(photo.uri).into(image);
            TextView note = findView(R.id.puzzle_note);
            note.setText(photo.note);
            note.setVisibility(TextUtils.isEmpty(photo.note) ? View.GONE : View.VISIBLE);
            findView(R.id.puzzle_setting).setOnClickListener(v -> {
                if (onPhotoActionListener != null) {
                    // getAdapterPosition is read at tap time, so it follows moves since binding,
                    // and gives NO_POSITION while the row is being removed.
                    onPhotoActionListener.onSettingClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Equal gaps around every photo; a row-wide item (layout type 1's first photo) gets the outer
     * gaps only, and the footer none.
     */
    public static class PuzzleGridItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int gap;
        private final int layoutType;

        public PuzzleGridItemDecoration(int spanCount, int gap, int layoutType) {
            this.spanCount = spanCount;
            this.gap = gap;
            this.layoutType = layoutType;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (position == RecyclerView.NO_POSITION || adapter == null || adapter.getItemViewType(position) == 1) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            if (layoutType == 1 && position == 0) {
                outRect.set(gap, gap, gap, gap);
                return;
            }
            // In layout type 1 the wide first photo is left out of the column count, so the second
            // photo is index 0, column 0.
            int index = layoutType == 1 ? position - 1 : position;
            int column = index % spanCount;
            boolean firstRow = layoutType != 1 && index < spanCount;
            // Each cell gives up gap + gap/spanCount across, and neighbours add up to one gap:
            // spanCount 3, gap 30 gives left/right 30/10, 20/20 and 10/30. Every cell has a bottom
            // gap; only the first row gets a top one.
            outRect.set(gap - column * gap / spanCount, firstRow ? gap : 0, (column + 1) * gap / spanCount, gap);
        }
    }
}
