/*
 * Binds a row whose only edit is its visibility switch, and the map and sound rows reuse it
 * unchanged.
 */
package com.velretra.tool.adapter.watermark.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.bean.watermark.MarkItemBean;

/**
 * Weather row: shows or hides the weather item.
 */
public class WatermarkItemWeatherHolder extends WatermarkBaseItemHolder {

    public WatermarkItemWeatherHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void bindItem(MarkItemBean item, int position) {
        super.bindItem(item, position);
        // Set on every bind so that a recycled holder writes the switch state to the item it shows
        // now.
        visibilitySwitch.setOnCheckedChangeListener((button, visible) -> item.visibility = visible);
    }
}
