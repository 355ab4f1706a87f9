/*
 * Row holder for the location watermark item. It shows the item's address text and an edit link
 * that opens AddressFragment. bindItem applies the stored visibility through the same handler the
 * switch later calls. Hiding the item hides the edit link and replaces the text with "已隐藏". The
 * address picker is only opened from here; this class does not write its result into the item.
 */
package com.velretra.tool.adapter.watermark.holder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.fragment.address.AddressFragment;

public class WatermarkItemLocationHolder extends WatermarkBaseItemHolder {

    private TextView locationView;
    private TextView addressEditView;

    public WatermarkItemLocationHolder(@NonNull View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
        locationView = itemView.findViewById(R.id.rb);
        addressEditView = itemView.findViewById(R.id.xb);
    }

    /**
     * The clicked view is unused; the fragment is started with only the holder's context.
     */
    private void openAddressPicker(View view) {
        AddressFragment.start(getContext());
    }

    private void onVisibilityChanged(
        CompoundButton compoundButton, boolean visibility) {
        // Writes the flag back even when called from bindItem, where it equals the stored value,
        // so binding leaves the model as it was.
        item.visibility = visibility;
        if(visibility) {
            locationView.setText(item.content);
            addressEditView.setVisibility(View.VISIBLE);
        } else {
            addressEditView.setVisibility(View.GONE);
            locationView.setText("已隐藏");
        }
    }

    @Override
    public void bindItem(MarkItemBean item, int position) {
        super.bindItem(item, position);

        // Text and edit link follow the item's current visibility.
        onVisibilityChanged(null, this.item.visibility);

        addressEditView.setOnClickListener(this::openAddressPicker);

        visibilitySwitch.setOnCheckedChangeListener(this::onVisibilityChanged);
    }
}
