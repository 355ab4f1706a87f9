/*
 * Row that starts adding a user-defined watermark entry. Tapping it builds a blank CUSTOM_ITEM
 * item that reuses the bound item's itemSpec, and opens MarkItemEditDialog for it. When the dialog
 * is confirmed, the listener is told. This class extends BaseHolder directly, so it keeps its own
 * listener field rather than the one in WatermarkBaseItemHolder.
 */
package com.velretra.tool.adapter.watermark.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.tool.adapter.watermark.WatermarkEditItemAdapter;
import com.velretra.tool.bean.watermark.MarkItemBean;

import app.core.tool.dialog.MarkItemEditDialog;

public class WatermarkItemAddCustomItemHolder extends BaseHolder<MarkItemBean> {

    private WatermarkEditItemAdapter.OnEditItemListener listener;

    public WatermarkItemAddCustomItemHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
    }

    /**
     * The listener receives oriItem, the item the dialog was built on, through onItemLongClick;
     * newItem is not forwarded.
     */
    private void notifyCustomItemAdded(MarkItemBean oriItem, MarkItemBean newItem) {
        if(listener != null) {
            listener.onItemLongClick(oriItem);
        }
    }

    /**
     * The new item copies only itemSpec from the row's item. Title, content and visibility are set
     * to editable and visible, so the dialog accepts both a title and a value for it.
     */
    private void showCustomItemEditor(MarkItemBean item, View view) {
        MarkItemBean itemContent = new MarkItemBean();

        itemContent.itemSpec = item.itemSpec;

        itemContent.itemType = "CUSTOM_ITEM";
        itemContent.titleEditable = true;
        itemContent.visibility = true;
        itemContent.contentEditable = true;

        MarkItemEditDialog dialog = new MarkItemEditDialog(getContext(), itemContent);
        dialog.setOnConfirmListener((bean) -> {
            notifyCustomItemAdded(itemContent, bean);
        });
        dialog.show();
    }

    public void setListener(WatermarkEditItemAdapter.OnEditItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindItem(MarkItemBean item, int position) {
        super.bindItem(item, position);

        itemView.setOnClickListener(view -> {
            showCustomItemEditor(item, view);
        });
    }
}
