/*
 * Adapter that shows a list of path strings as text rows. Whether a row is drawn selected is asked
 * of the optional WatermarkFilter for each string, and a tap forwards the row's view, position and
 * string to the shared item-click listener; binding errors are printed and skipped rather than
 * thrown.
 */
package com.velretra.tool.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;

import app.watermark.callback.WatermarkFilter;

public class DcimPathAdapter extends BaseViewAdapter<String> {

    /**
     * Decides per string whether its row is selected; while null no row is selected.
     */
    private WatermarkFilter<String> selectedListener;

    public void setSelectedListener(WatermarkFilter<String> selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public int getItemLayoutId(Context context, int type) {
        return R.layout.A5;
    }

    @Override
    public BaseHolder<String> getHolderByType(View itemView, int type) {
        return new PathHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(BaseHolder<String> baseHolder, int position) {
        // An exception from getItem or bindItem is printed and swallowed, so that row keeps
        // whatever a recycled holder showed before.
        try {
            baseHolder.bindItem(getItem(position), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class PathHolder extends BaseHolder<String> {

        private TextView nameView;

        public PathHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            this.nameView = itemView.findViewById(R.id.vp);
        }

        @Override
        public void bindItem(String bean, int position) {
            super.bindItem(bean, position);
            this.nameView.setText(item);
            // Reset before asking the filter because holders are recycled; without it a reused row
            // would keep the previous selection when no filter is set.
            this.nameView.setSelected(false);
            if (selectedListener != null) {
                nameView.setSelected(DcimPathAdapter.this.selectedListener.accept(item));
            }
            // The position is captured at bind time, so the listener gets the index the row had
            // when last bound.
            this.nameView.setOnClickListener(view -> onItemClick(position, view));
        }

        private void onItemClick(int i, View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, i, item);
            }
        }
    }
}
