/*
 * Adapter that lists FilterPresets with a thumbnail, title and check mark. Each holder receives
 * the adapter's choice filter when it is created and uses it on every bind to decide whether the
 * check mark is visible.
 */
package com.velretra.tool.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;

import app.core.tool.effect.filter.FilterPreset;
import app.watermark.callback.WatermarkFilter;

public class VideoFilterAdapter extends BaseViewAdapter<FilterPreset> {

    private WatermarkFilter<FilterPreset> choiceListener;

    @Override
    public int getItemLayoutId(Context context, int type) {
        return R.layout.H1;
    }

    @Override
    public BaseHolder<FilterPreset> getHolderByType(View itemView, int type) {
        // The filter is copied into each holder at creation, so holders created before a later
        // setChoiceListener keep the one they were given.
        return new FilterHolder(itemView, this).setChoiceListener(choiceListener);
    }

    public void setChoiceListener(WatermarkFilter<FilterPreset> choiceListener) {
        this.choiceListener = choiceListener;
    }

    /**
     * Being static, the holder cannot read the adapter's field and keeps its own reference
     * instead.
     */
    public static class FilterHolder extends BaseHolder<FilterPreset> {

        private ImageView thumbView;
        private View checkView;
        private TextView titleView;

        private WatermarkFilter<FilterPreset> choiceCallback;

        public FilterHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            this.thumbView = itemView.findViewById(R.id.fb);
            this.checkView = itemView.findViewById(R.id.eb);
            this.titleView = itemView.findViewById(R.id.gb);
        }

        public FilterHolder setChoiceListener(WatermarkFilter<FilterPreset> choiceListener) {
            this.choiceCallback = choiceListener;
            return this;
        }

        @Override
        public void bindItem(FilterPreset bean, int position) {
            super.bindItem(bean, position);

            // No filter means no preset is marked; GONE also removes the check mark's space from
            // the layout.
            boolean choice = this.choiceCallback == null ? false : this.choiceCallback.accept(item);
            this.checkView.setVisibility(choice ? View.VISIBLE : View.GONE);

            this.titleView.setText(item.title);

            // The icon resource is resolved per bind from the holder's context.
            this.thumbView.setImageResource(item.getIconRes(getContext()));
        }
    }
}
