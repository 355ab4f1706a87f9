/*
 * Adapter that shows each WeatherInfo's text in a row, sharing the row layout and text view id
 * used by DateFormateAdapter.
 */
package com.velretra.tool.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;

import lib.core.tool.entity.WeatherInfo;

public class WeatherFormateAdapter extends BaseViewAdapter<WeatherInfo> {

    @Override
    public int getItemLayoutId(Context context, int type) {
        return R.layout.v1;
    }

    @Override
    public BaseHolder<WeatherInfo> getHolderByType(View itemView, int type) {
        return new WeatherHolder(itemView, this);
    }

    public static class WeatherHolder extends BaseHolder<WeatherInfo> {

        private TextView weatherView;

        public WeatherHolder(View itemView, RecyclerView.Adapter adapter) {
            super(itemView, adapter);
            this.weatherView = itemView.findViewById(R.id.Ja);
        }

        @Override
        public void bindItem(WeatherInfo bean, int position) {
            super.bindItem(bean, position);
            // Rows carry no selection state, so a recycled row is fully refreshed by replacing its
            // text.
            this.weatherView.setText(bean.text);
        }
    }
}
