/*
 * Lets the user drag the collage's photos into a new order in the adapter's list; there is no
 * swipe action. The item of view type 1 can neither move nor take a drop, so it keeps its place at
 * the end.
 */
package com.velretra.tool.helper;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.adapter.edit.PhotoEditPuzzlePhotoAdapter;

import java.util.Collections;

/**
 * Drag to reorder the collage's photos; the footer entry stays last.
 */
public class PuzzleItemTouchHelper extends ItemTouchHelper.Callback {
    private final PhotoEditPuzzlePhotoAdapter adapter;

    public PuzzleItemTouchHelper(Activity activity, PhotoEditPuzzlePhotoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        // View type 1 gets no flags, so it cannot be picked up.
        if (holder.getItemViewType() == 1) {
            return 0;
        }
        // Drag works in all four directions, and the swipe flags are 0.
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
        // Refusing type 1 as a target keeps a dragged photo from passing it.
        if (to.getItemViewType() == 1) {
            return false;
        }
        int start = from.getAdapterPosition();
        int end = to.getAdapterPosition();
        // Swaps the backing list and reports a move instead of a full rebind, so the drag keeps
        // going. For example, dragging 2 onto 3 swaps items 2 and 3.
        Collections.swap(adapter.items, start, end);
        adapter.notifyItemMoved(start, end);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
    }
}
