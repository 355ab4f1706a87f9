/*
 * Shows every pattern from the date_formats array as a row that renders the current time in that
 * pattern, with the item's current pattern preselected. A tap only moves the selection. Confirming
 * writes the chosen pattern into the item and into its spec's "format" attribute, then reports the
 * item through the callback, which has to be set with setCallback before the user confirms.
 */
package app.core.tool.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velretra.tool.R;
import com.velretra.tool.adapter.DateFormateAdapter;
import com.velretra.tool.bean.watermark.MarkItemBean;

import java.util.ArrayList;
import java.util.List;

import app.core.tool.entity.DateTimeEditBinding;
import lib.core.tool.entity.DateItem;

/**
 * Lists the date formats for a time item, each showing the time in it; confirming makes the
 * chosen one the item's format.
 */
public class DateTimeEditDialog extends BaseEditDialog<DateTimeEditBinding> {
    private final MarkItemBean item;
    /**
     * Passed through to the adapter unchanged.
     */
    private final int autoTicker;
    /**
     * Index into formats of the chosen pattern. It stays 0 when the item's pattern is not in the
     * array, so the first format is both preselected and saved on confirm.
     */
    private int selected;

    public DateTimeEditDialog(Context context, MarkItemBean item, int autoTicker) {
        super(context);
        this.item = item;
        this.autoTicker = autoTicker;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_date_format;
    }

    @Override
    public void initView(View view) {
        binding = DateTimeEditBinding.bind(view);
        List<DateItem> formats = new ArrayList<>();
        for (String pattern : getResources().getStringArray(R.array.date_formats)) {
            // formats.size() before the add is this pattern's index; if a pattern appears twice,
            // the later index wins.
            if (pattern.equals(item.contentFormat)) {
                selected = formats.size();
            }
            // Each row captures the time at the moment the list is built, as the sample the
            // adapter formats.
            formats.add(new DateItem(pattern, System.currentTimeMillis()));
        }
        DateFormateAdapter adapter = new DateFormateAdapter();
        adapter.setAutoTicker(autoTicker);
        adapter.setItems(formats);
        adapter.setSelectedPosition(selected);
        adapter.setItemClickListener((v, position, format) -> {
            selected = position;
            adapter.setSelectedPosition(position);
        });
        binding.formatList.setLayoutManager(new LinearLayoutManager(context));
        binding.formatList.setAdapter(adapter);
        bindCancelById(R.id.dialog_cancel);
        // The pattern is read from formats only on confirm, so taps that were never confirmed
        // leave the item unchanged.
        setSureListener(v -> {
            String pattern = formats.get(selected).pattern;
            item.contentFormat = pattern;
            // The spec attribute is kept equal to contentFormat, so the item and its view node
            // agree on the pattern.
            item.itemSpec.contentViewNode.attrs.put("format", pattern);
            callback.onMarkChanged(item);
        });
        bindSureById(R.id.dialog_sure);
    }
}
