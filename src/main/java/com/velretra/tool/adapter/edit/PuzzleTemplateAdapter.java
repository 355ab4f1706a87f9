/*
 * Lists collage templates in a RecyclerView, highlights the one whose layout type and column count
 * match the current selection, and reports taps to a listener. updateLayout stores the selection
 * and redraws every row. Each holder compares its template against those adapter fields while
 * binding, and reads the listener only when clicked.
 */
package com.velretra.tool.adapter.edit;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import app.collage.CollageTemplate;

public class PuzzleTemplateAdapter extends BaseViewAdapter<CollageTemplate> {
    /**
     * Together with spanCount this forms the selection key. Until updateLayout is called, a
     * template is highlighted only if its layoutType is 0 and its columnCount is 1.
     */
    private int selectedType = 0;
    private int spanCount = 1;
    private OnTemplateSelectedListener listener;

    public interface OnTemplateSelectedListener {

        void onTemplateSelected(CollageTemplate puzzleTemplate);
    }

    @Override
    public BaseHolder<CollageTemplate> getHolderByType(View view, int viewType) {
        return new PuzzleTemplateHolder(view, this);
    }

    @Override
    public int getItemLayoutId(Context context, int viewType) {
        return R.layout.F1;
    }

    public void setListener(OnTemplateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps spanCount into 1..4 before storing it, so 0 becomes 1 and 6 becomes 4. When no items
     * are loaded yet, the new values are kept but no redraw is requested.
     */
    public void updateLayout(int selectedType, int spanCount) {
        if (spanCount < 1) spanCount = 1;
        if (spanCount > 4) spanCount = 4;
        this.spanCount = spanCount;
        this.selectedType = selectedType;
        if (items == null) return;
        notifyDataSetChanged();
    }

    /**
     * Inner rather than static, so binding and clicks can read the adapter's selection fields and
     * listener. A listener set after a row was bound still receives that row's later taps.
     */
    public class PuzzleTemplateHolder extends BaseHolder<CollageTemplate> {
        private final TextView titleView;
        private final ImageView iconView;

        public PuzzleTemplateHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            titleView = itemView.findViewById(R.id.Za);
            iconView = itemView.findViewById(R.id.Ya);
        }

        private void onItemClick(CollageTemplate template, View view) {
            if (listener != null) listener.onTemplateSelected(template);
        }

        @Override
        public void bindItem(CollageTemplate puzzleTemplate, int position) {
            super.bindItem(puzzleTemplate, position);
            titleView.setText(puzzleTemplate.title);
            iconView.setImageResource(puzzleTemplate.getIconResId(getContext()));
            boolean selected = puzzleTemplate.layoutType == selectedType && puzzleTemplate.columnCount == spanCount;
            titleView.setSelected(selected);
            itemView.setSelected(selected);
            itemView.setOnClickListener(v -> onItemClick(puzzleTemplate, v));
        }
    }
}
