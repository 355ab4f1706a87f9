/*
 * Shared base for the watermark edit rows. The constructor finds the visibility switch and the
 * title in the row view. bindItem resets the switch to the item's state before a subclass attaches
 * its own listener. getDisplayContent builds the text a row shows from an item, and for
 * device-model and IMEI rows it also writes that value back into item.content. Subclasses call
 * super.bindItem (it is @CallSuper) before setting their own switch listener, because this method
 * clears the old one.
 */
package com.velretra.tool.adapter.watermark.holder;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.tool.R;
import com.velretra.tool.adapter.watermark.WatermarkEditItemAdapter;
import com.velretra.tool.bean.watermark.MarkItemBean;

import app.collage.CategoryManager;

public abstract class WatermarkBaseItemHolder extends BaseHolder<MarkItemBean> {
    public static final String TAG = "WatermarkBaseItemHolder";
    public Switch visibilitySwitch;
    public TextView titleView;
    /**
     * Not looked up here; a subclass that shows content text, such as WatermarkEditItemHolder,
     * assigns it in its own constructor.
     */
    public TextView contentView;

    /**
     * Set through setListener and may stay null, so callers check it before use.
     */
    public WatermarkEditItemAdapter.OnEditItemListener listener;

    public WatermarkBaseItemHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
        visibilitySwitch = itemView.findViewById(R.id.Ab);
        titleView = itemView.findViewById(R.id.Bb);
    }

    /**
     * Mutates the item for DEVICE_MODEL and IMEI rows. DATE_TIME returns content unchanged, even
     * when it is null or the item is hidden. IMEI returns only the IMEI or only the "已隐藏" text.
     * Every other type falls through to the suffix step below.
     */
    public String getDisplayContent(@Nullable MarkItemBean item) {
        if (item == null) {
            return "";
        }

        String itemType = item.itemType;
        if(TextUtils.equals("DATE_TIME", itemType)) {
            return item.content;
        } else if(TextUtils.equals(itemType, "DEVICE_MODEL")) {
            if(item.visibility) {
                item.content = Build.BRAND + " " + Build.MODEL;
            } else {
                // A hidden device-model row is cleared here, then falls through so the result is
                // just the "已隐藏" text.
                item.content = "";
            }
        } else if(TextUtils.equals(itemType, "IMEI")) {
            item.content = CategoryManager.getInstance().getImei(true);
            if(item.visibility) {
                return item.content;
            } else {
                return "已隐藏";
            }
        }

        // Example: content "Site A" with visibility false gives "Site A已隐藏"; null content with
        // visibility false gives "已隐藏".
        String content = item.content == null ? "" : item.content;
        if(!item.visibility) {
            content += "已隐藏";
        }

        return content;
    }

    public void setListener(WatermarkEditItemAdapter.OnEditItemListener listener) {
        this.listener = listener;
    }

    @CallSuper
    @Override
    public void bindItem(MarkItemBean item, int position) {
        super.bindItem(item, position);
        // Removed before setChecked so that restoring a recycled row's state does not fire the
        // listener left by the previous item bound to this holder.
        visibilitySwitch.setOnCheckedChangeListener(null);
        visibilitySwitch.setChecked(item.visibility);
        // When visibility is not editable, taps on the switch are ignored, but the switch still
        // shows the stored state.
        visibilitySwitch.setClickable(item.visibilityEditable);
        titleView.setText(item.title);
    }
}
