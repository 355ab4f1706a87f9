/*
 * Row holder for plain text watermark items. It shows the display text from getDisplayContent and
 * lets the switch toggle visibility when the item allows it. For TEXT items that carry
 * contentOptions, it also fills a grid of selectable option chips. Tapping the row opens
 * MarkItemEditDialog for editable or LOCATION items. A confirmed edit is reported to the shared
 * listener together with the row position.
 */
package com.velretra.tool.adapter.watermark.holder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.custom.CustomGridLayout;
import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.MarkItemBean;

import app.core.tool.dialog.MarkItemEditDialog;
import app.image.watermark.ToastHelper;

public class WatermarkEditItemHolder extends WatermarkBaseItemHolder {
    public static final String TAG2 = "WatermarkEditItemHolder";

    /**
     * Holds one inflated chip per content option; it is refilled on each bind and hidden for items
     * without options.
     */
    private CustomGridLayout optionsLayout;

    public WatermarkEditItemHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
        contentView = itemView.findViewById(R.id.jb);
        optionsLayout = itemView.findViewById(R.id.kb);
    }

    /**
     * Stores the new flag and recomputes the text, so a DEVICE_MODEL item also refreshes its
     * stored content through getDisplayContent.
     */
    private void onVisibilityChanged(MarkItemBean item, CompoundButton buttonView, boolean isShow) {
        item.visibility = isShow;
        contentView.setText(getDisplayContent(item));
    }

    /**
     * The itemView parameter is the chip passed from bindItem and shadows the row field, so the
     * chip is what gets selected. A tap on an already-selected chip changes nothing.
     */
    private void onOptionSelected(View itemView, MarkItemBean item, String option, View view) {
        if(view.isSelected()) {
            return;
        }

        // Clears every chip before selecting the tapped one, so at most one option is selected;
        // the chosen option replaces item.content directly.
        for(int i = optionsLayout.getChildCount(); i > 0; --i) {
            optionsLayout.getChildAt(i - 1).setSelected(false);
        }

        itemView.setSelected(true);
        item.content = option;
        contentView.setText(option);
    }

    private void notifyItemClicked(int position, MarkItemBean item) {
        if(listener != null) {
            listener.onItemClick(item, position);
        }
    }

    private void showEditDialog(MarkItemBean item, String itemType, int position, View view) {
        Context context = view.getContext();
        // LOCATION rows open the dialog even when contentEditable is false; every other
        // non-editable row only shows a toast.
        if (item.contentEditable
                || TextUtils.equals(itemType, "LOCATION")
        ) {

            MarkItemEditDialog dialog = new MarkItemEditDialog(getContext(), item);
            dialog.setOnConfirmListener(bean -> {
                // The listener gets the bean returned by the dialog and the position captured when
                // the row was bound.
                notifyItemClicked(position, bean);
            });
            dialog.show();
        } else {
            ToastHelper.getInstance().show(context, "该项不可编辑");
        }
    }

    @Override
    public void bindItem(MarkItemBean item, int position) {
        super.bindItem(item, position);

        String itemType = item.itemType;
        // If visibility is not editable, no listener is attached, so the one cleared in
        // super.bindItem stays null and switch changes are not recorded.
        if (item.visibilityEditable) {
            visibilitySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onVisibilityChanged(item, buttonView, isChecked);
            });
        }

        contentView.setText(getDisplayContent(item));
        if (TextUtils.equals(itemType, "TEXT")
                && item.contentOptions != null
                && item.contentOptions.length > 0
        ) {
            optionsLayout.setVisibility(View.VISIBLE);
            // Earlier chips are removed before adding, so a recycled row shows only this item's
            // options.
            optionsLayout.removeAllViews();
            for (String option : item.contentOptions) {
                // Each chip is selected only when its text equals the current content, so a
                // content value that matches no option leaves every chip unselected.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.h6, null);
                // item.content may be null here; then no option is selected.
                view.setSelected(TextUtils.equals(item.content, option));
                view.setOnClickListener(view2 -> {
                    onOptionSelected(view, item, option, view2);
                });
                TextView tvOption = view.findViewById(R.id.wq);
                tvOption.setText(option);
                // The row limit and the empty divider drawable are set again on every pass of the
                // loop; only the last values count.
                optionsLayout.setMaxRow(3);
                optionsLayout.setDividerDrawable(new BitmapDrawable());
                optionsLayout.addView(view);
            }
        } else {
            // hide options
            optionsLayout.setVisibility(View.GONE);
        }

        // The click listener is replaced on each bind, so it always uses this row's item, type and
        // position.
        itemView.setOnClickListener(view -> {
            showEditDialog(item, itemType, position, view);
        });
    }
}
