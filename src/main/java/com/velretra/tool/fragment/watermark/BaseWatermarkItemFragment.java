/*
 * Shared base for the watermark template lists: a two-column grid of WatermarkItemBean cards whose
 * adapter reports clicks back to this fragment. A click marks the tapped card as selected in the
 * WatermarkAdapter and then passes the item to the optional ItemSelectListener. The adapter's
 * action listener is copied from itemAction when createAdapter runs, so setItemAction must be
 * called before the adapter is built, or the adapter keeps the earlier value.
 */
package com.velretra.tool.fragment.watermark;

import android.view.LayoutInflater;
import android.view.View;

import com.velretra.base.fragment.RecycleFragment;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.tool.R;
import com.velretra.tool.adapter.watermark.WatermarkAdapter;
import com.velretra.tool.bean.watermark.WatermarkItemBean;

import app.base.presenter.PagingPresenter;

public abstract class BaseWatermarkItemFragment<Presenter extends PagingPresenter> extends RecycleFragment<Presenter,
        WatermarkItemBean> {
    /**
     * Handed to the adapter only inside createAdapter; changing it afterwards does not reach an
     * adapter that already exists.
     */
    public WatermarkAdapter.OnItemActionListener itemAction;

    public ItemSelectListener itemListener;

    @Override
    public void onItemClick(View view, int position, WatermarkItemBean data) {
        super.onItemClick(view, position, data);
        ((WatermarkAdapter) listAdapter).setSelectedPosition(position);
        if (itemListener != null) {
            itemListener.onItemSelected(data);
        }
    }

    public void setItemAction(WatermarkAdapter.OnItemActionListener action) {
        itemAction = action;
    }

    public void setItemListener(ItemSelectListener listener) {
        itemListener = listener;
    }

    @Override
    public BaseViewAdapter<WatermarkItemBean> createAdapter() {
        WatermarkAdapter adapter = new WatermarkAdapter();
        adapter.setListener(itemAction);
        adapter.setItemClickListener(this);
        return adapter;
    }

    @Override
    public void onBindView(LayoutInflater inflater, View view) {
        super.onBindView(inflater, view);
        recyclerView.setHorizontalDrawable(getResources().getDrawable(R.color.x1));
        recyclerView.setDrawCenter(true);
        recyclerView.setDividerHeight(8.0F);
        recyclerView.setDividerWidth(5.0F);
    }

    @Override
    public String getPageName() {
        return "BaseWatermarkItemFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.O5;
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    public interface ItemSelectListener {
        void onItemSelected(WatermarkItemBean data);
    }
}
