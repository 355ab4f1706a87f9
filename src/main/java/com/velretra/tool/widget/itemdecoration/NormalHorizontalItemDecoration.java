/*
 * Gives horizontal list items edgePadding at the outer ends and half of itemSpacing on each inner
 * side, so neighbours end up itemSpacing apart.
 */
package com.velretra.tool.widget.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class NormalHorizontalItemDecoration extends RecyclerView.ItemDecoration{
    private final int edgePadding;
    private final int itemSpacing;

    public NormalHorizontalItemDecoration(int edgePadding, int itemSpacing){
        this.edgePadding = edgePadding;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int itemPosition = parent.getChildAdapterPosition(view);
        // Uses the state's item count. In a one-item list, position 0 takes the first branch, so
        // its right offset is half the spacing, not edgePadding.
        final int count = state.getItemCount();
        if (itemPosition == 0){
            //第一个
            outRect.left = edgePadding;
            outRect.right = itemSpacing / 2;
        }else if (itemPosition == count - 1){
            //最后一个
            outRect.left = itemSpacing / 2;
            outRect.right = edgePadding;
        }else {
            outRect.left = itemSpacing / 2;
            outRect.right = itemSpacing / 2;
        }
    }
}
