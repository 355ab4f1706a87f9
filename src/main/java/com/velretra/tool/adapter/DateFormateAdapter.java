/*
 * Adapter that lists DateItems, formatting each item's timestamp with its own pattern in the
 * English locale and highlighting the single row at selectedPosition. setSelectedPosition moves
 * the highlight by redrawing only the old and new rows, and autoTicker is handed to every row's
 * DateTimeTextView as a string.
 */
package com.velretra.tool.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.talrora.watermark.widget.DateTimeTextView;

import lib.core.tool.entity.DateItem;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormateAdapter extends BaseViewAdapter<DateItem> {

    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectedPosition = 0;
    /**
     * Changing it triggers no redraw; only rows bound afterwards receive the new value.
     */
    private int autoTicker = 0;

    @Override
    public int getItemLayoutId(Context context, int type) {
        return R.layout.v1;
    }

    @Override
    public BaseHolder<DateItem> getHolderByType(View itemView, int type) {
        return new DateHolder(itemView, this);
    }

    public void setAutoTicker(int autoTicker) {
        this.autoTicker = autoTicker;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Out-of-range indexes are ignored, e.g. with 4 items 4 or -1 change nothing; moving from
        // 0 to 2 redraws rows 0 and 2.
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            int lastSelectedPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            notifyItemChanged(lastSelectedPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    public class DateHolder extends BaseHolder<DateItem> {

        private DateTimeTextView dateView;

        public DateHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            this.dateView = itemView.findViewById(R.id.Ja);
        }

        @Override
        public void bindItem(DateItem bean, int position) {
            super.bindItem(bean, position);

            // The English locale keeps month and day names independent of the device language;
            // e.g. "dd MMM" gives "05 Mar".
            SimpleDateFormat sdf = new SimpleDateFormat(bean.pattern, Locale.ENGLISH);
            this.dateView.setText(sdf.format(bean.timestamp));
            // The pattern is passed for both of its first two parameters and the timestamp as its
            // decimal string.
            this.dateView.bindPattern(bean.pattern, bean.pattern, String.valueOf(bean.timestamp), "", autoTicker + "");
            this.dateView.setSelected(position == selectedPosition);
        }
    }
}
