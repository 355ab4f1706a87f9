/*
 * Row holder for the date-time watermark item. bindItem binds the DateTimeTextView either from the
 * item's template node attributes or, when autoTicker is 1, from the time parsed out of
 * item.content. Tapping the row opens DateTimeEditDialog through DialogManager. Both dialog
 * callbacks rebind the view from the returned bean's template node and report the bean to the
 * listener. setAutoTicker must be called before bindItem for the mode to affect that bind, and the
 * value is also passed into the dialog.
 */
package com.velretra.tool.adapter.watermark.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.talrora.watermark.template.TemplateNode;
import com.talrora.watermark.widget.DateTimeTextView;

import app.common.util.DialogManager;
import app.watermark.callback.MarkItemCallback;
import app.core.tool.dialog.BaseEditDialog;
import app.core.tool.dialog.DateTimeEditDialog;
import app.core.tool.entity.DateTimeEditBinding;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WatermarkItemDateTimeHolder extends WatermarkBaseItemHolder {

    private DateTimeTextView dateTimeView;
    /**
     * The template node last bound. It is replaced on each bind and on each dialog callback, and
     * the ParseException fallback uses it.
     */
    private TemplateNode contentNode;
    /**
     * Set only through setAutoTicker and 0 until then; mode 1 makes bindItem show the stored time
     * instead of the template pattern.
     */
    private int autoTicker;

    public WatermarkItemDateTimeHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
        dateTimeView = itemView.findViewById(R.id.ob);
    }

    private void showDateTimePicker(MarkItemBean item, int position, View view) {
        BaseEditDialog<DateTimeEditBinding> dialog = new DateTimeEditDialog(getContext(), item, autoTicker);
        dialog.setCallback(new MarkItemCallback() {
            @Override
            public void onMarkBound(MarkItemBean bean) {
                // onMarkBound and onMarkChanged do the same work, so the row reflects the dialog's
                // bean whichever callback fires.
                contentNode = bean.itemSpec.contentViewNode;
                bindTemplateNode(contentNode);
                if(listener != null) {
                    listener.onItemClick(bean, position);
                }
            }

            @Override
            public void onMarkChanged(MarkItemBean bean) {
                contentNode = bean.itemSpec.contentViewNode;
                bindTemplateNode(contentNode);
                if(listener != null) {
                    listener.onItemClick(bean, position);
                }
            }
        });
        // The dialog is handed to DialogManager with the inherited hostContext rather than being
        // shown directly.
        DialogManager.getInstance().addDialog(hostContext, dialog);
    }

    /**
     * Passes the node's format, formatCompat, text, errorText and ticker attributes to the view in
     * that order; missing attributes are passed as the node returns them.
     */
    private void bindTemplateNode(TemplateNode node) {
        dateTimeView.bindPattern(
                node.getAttr("format"),
                node.getAttr("formatCompat"),
                node.getAttr("text"),
                node.getAttr("errorText"),
                node.getAttr("ticker"));
    }

    @Override
    public void bindItem(MarkItemBean item, int position) {
        super.bindItem(item, position);

        // A content string not matching contentFormat throws ParseException; the row then shows the
        // template node and stays tappable for this item.
        try {
            // Assigned before parsing, so the catch block below always has this item's node to
            // fall back on.
            contentNode = item.itemSpec.contentViewNode;
            // ticker mode 1 shows the time stored in the item
            if (autoTicker == 1) {
                // The content is trimmed before parsing, so " 08:30 " with format "HH:mm" parses.
                // The time is passed as an epoch-millisecond string in the text slot, with the
                // format given for both patterns.
                Date time = new SimpleDateFormat(item.contentFormat, Locale.ENGLISH)
                        .parse(item.content.trim());
                dateTimeView.bindPattern(item.contentFormat, item.contentFormat, time.getTime() + "", "",
                        "" + autoTicker);
            } else {
                bindTemplateNode(contentNode);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            bindTemplateNode(contentNode);
        }

        itemView.setOnClickListener(view -> {
            showDateTimePicker(item, position, view);
        });
    }

    public void setAutoTicker(int i) {
        this.autoTicker = i;
    }
}
