/*
 * A RecyclerView adapter over a List<T> that binds each position to a BaseHolder. To create a
 * holder, it inflates getItemLayoutId when that is positive and otherwise uses createItemView. It
 * then takes the holder registered for the view type in holdersByType and gives it the handler,
 * activity and click listener. Full binds call bindItem and set a row click listener. Payload
 * binds call onPartialBind with the first payload. Exceptions thrown during binding are printed
 * and swallowed.
 */
package com.velretra.base.widget.recycler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.base.view.listener.OnItemClickListener;

import java.util.List;

//RecycleView的数据适配器
public class BaseViewAdapter<T> extends RecyclerView.Adapter<BaseHolder<T>> {
    public List<T> items = null;
    public LayoutInflater inflater = null;
    public boolean clearBeforeUpdate = true;
    public OnItemClickListener<T> itemClickListener = null;
    public Handler handler = null;
    public Activity activity = null;
    public FragmentManager fragmentManager = null;
    /**
     * Holders registered by view type. Every type the adapter reports must have an entry here.
     */
    public SparseArray<BaseHolder> holdersByType=new SparseArray<>();
    public int spanCount = 1;

    /**
     * Returns null for a type that has no entry, and onCreateViewHolder dereferences that value
     * right away. The view v is not read.
     */
    public BaseHolder<T> getHolderByType(View v, int viewType) {
        BaseHolder baseHolder = holdersByType.get(viewType);
        if(baseHolder==null)
        {
            return null;
        }
        return  (BaseHolder<T>)baseHolder;
    }

    public int getSpanCount() {
        return this.spanCount;
    }

    /**
     * The inflater is cached from the first context it is given. attachToRoot is false because
     * RecyclerView attaches the item view itself.
     */
    public View inflateItemView(Context context, int layout, ViewGroup parent) {
        if (inflater == null)
            inflater = LayoutInflater.from(context);
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(BaseHolder<T> holder, int postion) {
        // Failures such as a null items list or an out-of-range position are printed, and the
        // holder is left without this bind.
        try {
            final T item = this.getItem(postion);
            holder.bindItem(item, postion);

            if (itemClickListener != null) {
                // The click reports the position and item captured at bind time, not the holder's
                // current adapter position.
                final int position = postion;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseViewAdapter.this.itemClickListener.onItemClick(v, position, item);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Counts items; each position binds a single item whatever the spanCount. Throws if
        // items is null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(BaseHolder<T> holder, int position, List<Object> payloads) {
        // With no payloads, super sends the call to the two-argument onBindViewHolder. Otherwise
        // only the first payload is used, passed as T.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else
            try {
                holder.onPartialBind((T) payloads.get(0), position);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    //让用户自动生成holder类
    @Override
    public BaseHolder<T> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // A positive layout id selects inflation. With the default of 0, createItemView is used,
        // and by default it returns null.
        if (this.getItemLayoutId(viewGroup.getContext(), viewType) > 0)
            view = this.inflateItemView(viewGroup.getContext(), this.getItemLayoutId(viewGroup.getContext(), viewType), viewGroup);
        else
            view = this.createItemView(viewGroup.getContext(), viewType);

        BaseHolder<T> holder = getHolderByType(view, viewType);
        holder.setHandler(handler);
        holder.setHostContext(activity);
        holder.setItemClickListener(itemClickListener);
        return holder;
    }

    /**
     * Stores the list reference as given. It does not notify the adapter, so the caller must do
     * that.
     */
    public BaseViewAdapter setItems(List<T> mBeans) {
        this.items = mBeans;
        return this;
    }

    public BaseViewAdapter setClearBeforeUpdate(boolean clear) {
        clearBeforeUpdate = clear;
        return this;
    }

    //子类生成item视图，具体逻辑见：onCreateViewHolder
    public View createItemView(Context context, int viewType) {
        return null;
    }

    public int getItemLayoutId(Context context, int viewType) {
        return 0;
    }

    public void setActivity(Activity context) {
        activity = context;
    }

    public BaseViewAdapter setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * itemClickListener 在adapter创建holder时传递给holder
     */
    public BaseViewAdapter<T> setItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
        return this;
    }

    public boolean isLoadMoreEnabled(){
        return false;
    }
}
