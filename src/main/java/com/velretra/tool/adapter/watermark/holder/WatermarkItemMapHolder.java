package com.velretra.tool.adapter.watermark.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Map row: shows or hides the map item, as the weather row does.
 */
public class WatermarkItemMapHolder extends WatermarkItemWeatherHolder {

    /**
     * No behaviour of its own; binding comes entirely from the weather row.
     */
    public WatermarkItemMapHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
    }
}
