/*
 * Binds LocationItem rows into item_address: each holder fills the name, the address and the
 * rounded distance, and a tap on the distance text hands the row's item to the AddressView given
 * by setAddressView. Holders read that view from the adapter only when tapped, so it may be set
 * after binding. While it is null, taps do nothing.
 */
package com.velretra.tool.adapter.address;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;

import app.base.bean.LocationItem;
import app.tool.view.address.AddressView;

/**
 * Rows of places: name, address and distance from the current location. Tapping the distance is
 * the row's action, handed to the address view.
 */
public class AddressAdapter extends BaseViewAdapter<LocationItem> {

    private AddressView addressView;

    public void setAddressView(AddressView addressView) {
        this.addressView = addressView;
    }

    @Override
    public int getItemLayoutId(Context context, int type) {
        return R.layout.item_address;
    }

    @Override
    public BaseHolder<LocationItem> getHolderByType(View itemView, int type) {
        return new AddressHolder(itemView, this);
    }

    public class AddressHolder extends BaseHolder<LocationItem> {

        private final TextView titleView;
        /**
         * Shares its name with the adapter's addressView field, so the click handler below reaches
         * the adapter's one through AddressAdapter.this.
         */
        private final TextView addressView;
        private final TextView distanceView;

        public AddressHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            titleView = itemView.findViewById(R.id.address_title);
            addressView = itemView.findViewById(R.id.address_detail);
            distanceView = itemView.findViewById(R.id.address_distance);
        }

        @Override
        public void bindItem(LocationItem bean, int position) {
            super.bindItem(bean, position);
            titleView.setText(item.title);
            addressView.setText(item.address);
            // Math.round gives the nearest whole number, halves going up: 12.5 shows as 13 and
            // 12.4 as 12.
            distanceView.setText(getFormattedString(R.string.address_distance, Math.round(item.distance)));
            distanceView.setOnClickListener(view -> {
                if (AddressAdapter.this.addressView != null) {
                    AddressAdapter.this.addressView.onLocationAction(item);
                }
            });
        }
    }
}
