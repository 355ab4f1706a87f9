/*
 * Spaces items in a GridLayoutManager: each item gets half the column spacing on both sides,
 * except that the first column has no left offset and the last column has no right offset, plus
 * half the row spacing below. Items of view type 0, unbound views and other layout managers keep
 * the zero offsets set by super.
 */
package com.velretra.tool.widget.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDecoration extends RecyclerView.ItemDecoration {
    private int rowSpacing;
    private int columnSpacing;

    public ItemDecoration(int mRowSpacing, int mColumnSpacing) {
        this.rowSpacing = mRowSpacing;
        this.columnSpacing = mColumnSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager && adapter != null) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // 排除类型为 0 的 item
            if (adapter.getItemViewType(itemPosition) == 0) {
                return;
            }
            final int spactCount = gridLayoutManager.getSpanCount();
            // The span index comes from the SpanSizeLookup, so it respects items wider than one
            // span.
            final int spanIndex = gridLayoutManager.getSpanSizeLookup().getSpanIndex(itemPosition, spactCount);

            // 设置列间距
            outRect.left = columnSpacing / 2;
            // Example with spanCount 3 and spacing 20: the first column gets 0/10, the middle
            // 10/10 and the last 10/0, giving 20 px gaps. An odd spacing such as 15 gives 7 per
            // side and 14 px gaps.
            outRect.right = columnSpacing / 2;
            if (spanIndex == 0) {
                outRect.left = 0; // 每行首列 左边间距为0
            }
            // With spanCount 1 the only index is both first and last, so both side offsets are 0.
            if (spanIndex == spactCount - 1) {
                outRect.right = 0; // 每行最后一列 右边间距为0
            }
            // 设置行间距
            outRect.bottom = rowSpacing / 2;
        }
    }
}
