/*
 * Row holder for the azimuth watermark item. It switches between the AzimuthView and a hidden-text
 * label according to item.visibility. Binding applies the stored flag, and the switch listener
 * then writes each toggle back to the item and swaps the two views the same way.
 */
package com.velretra.tool.adapter.watermark.holder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.talrora.watermark.widget.AzimuthView;

public class WatermarkItemAzimuthHolder extends WatermarkBaseItemHolder {
    private AzimuthView azimuthView;
    private TextView hiddenView;

    public WatermarkItemAzimuthHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
        azimuthView = itemView.findViewById(R.id.ib);
        hiddenView = itemView.findViewById(R.id.zb);
    }

    /**
     * The compass view and the "已隐藏" label are never visible together: exactly one of them is
     * shown for either value of the switch.
     */
    private void onVisibilityChanged(MarkItemBean item,
            CompoundButton compoundButton, boolean visibility) {
        item.visibility = visibility;
        if (visibility) {
            hiddenView.setVisibility(View.GONE);
            azimuthView.setVisibility(View.VISIBLE);
        } else {
            hiddenView.setText("已隐藏");
            azimuthView.setVisibility(View.GONE);
            hiddenView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindItem(MarkItemBean item, int position) {
        super.bindItem(item, position);

        // Uses the same rule as onVisibilityChanged, but does not write to the item, so binding
        // leaves the model unchanged.
        if (item.visibility) {
            hiddenView.setVisibility(View.GONE);
            azimuthView.setVisibility(View.VISIBLE);
        } else {
            hiddenView.setText("已隐藏");
            azimuthView.setVisibility(View.GONE);
            hiddenView.setVisibility(View.VISIBLE);
        }

        visibilitySwitch.setOnCheckedChangeListener((compoundButton, visibility) -> {
            onVisibilityChanged(item, compoundButton, visibility);
        });
    }
}
