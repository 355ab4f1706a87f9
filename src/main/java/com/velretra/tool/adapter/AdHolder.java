package com.velretra.tool.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.widget.recycler.BaseHolder;
import com.velretra.tool.R;

import lib.core.base.net.BaseResult;

/**
 * Shows a prebuilt native ad view inside the row container.
 */
public class AdHolder extends BaseHolder<BaseResult> {

    private ViewGroup adContainer;

    public AdHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView, adapter);
        adContainer = itemView.findViewById(R.id.Yo);
    }

    @Override
    public void bindItem(final BaseResult bean, int position) {
        super.bindItem(bean, position);
        // The ad view is replaced when the holder is bound to another item, and detached from
        // any previous parent before it is added.
        View adView = bean.adNativeView;
        if (adContainer.getChildCount() == 0 || adContainer.getChildAt(0) != adView) {
            adContainer.removeAllViews();
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer.addView(adView);
        }
    }
}
