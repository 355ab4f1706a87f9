/*
 * View holder whose bindItem does nothing; HeaderAdapter uses it for header and footer wrappers
 * and as a placeholder item.
 */
package com.velretra.base.widget.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyHolder extends BaseHolder {
    public EmptyHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void bindItem(Object item, int position) {

    }
}
