package com.velretra.tool.adapter.watermark.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sound-level row: shows or hides the sound item, as the weather row does.
 */
public class WatermarkItemSoundHolder extends WatermarkItemWeatherHolder {

    /**
     * No behaviour of its own; binding comes entirely from the weather row.
     */
    public WatermarkItemSoundHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
    }
}
