/*
 * The base ViewHolder used with BaseViewAdapter. It keeps the bound item along with the adapter,
 * click listener, view type, fragment manager, host context and handler that the adapter or the
 * caller hands it. It also offers helpers for resources, the context state and the handler.
 * BaseViewAdapter.onCreateViewHolder fills in the handler, host context and listener, and then
 * calls bindItem on each full bind and onPartialBind on each bind that carries a payload.
 */
package com.velretra.base.widget.recycler;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityUtils;
import app.common.util.HandlerUtils;
import app.common.base.view.listener.OnItemClickListener;

import java.util.List;

//使用RecycleView的内部类使用Setter函数绑定UI的基类
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {
    public RecyclerView.Adapter adapter = null;
    public OnItemClickListener<T> itemClickListener = null;
    public T item = null;
    public int viewType = 0;
    public FragmentManager fragmentManager = null;
    public Context hostContext = null;
    public Handler handler = null;

    //子类通过View构造函数在绑定自己的布局文件后查找视图控件
    public BaseHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    /**
     * This method's T hides the class's T. The cast is unchecked, so asking for the wrong view
     * type throws ClassCastException at the caller.
     */
    public final <T extends View> T findView(int resId) {
        return itemView.findViewById(resId);
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    public String getFormattedString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }

    public boolean isContextAlive() {
        // Checks the context unwrapped from itemView, not hostContext.
        return ActivityUtils.isAlive(ActivityUtils.getContext(getContext()));
    }

    public void postToHandler(Runnable runnable) {
        HandlerUtils.post(handler, runnable);
    }

    public Context getContext() {
        return ActivityUtils.getContext(itemView.getContext());
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public void removeFromHandler(Runnable runnable) {
        HandlerUtils.remove(handler, runnable);
    }

    public void setHostContext(Context context) {
        this.hostContext = context;
    }

    /**
     * Subclasses that override this should call super so that item stays current. It also makes
     * the whole row clickable.
     */
    public void bindItem(final T o, final int position) {
        item = o;
        itemView.setClickable(true);
    }

    //子类动态绑定click listener
    public BaseHolder<T> setItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
        return this;
    }

    /**
     * Each call adds a new attach listener. Calling it twice makes onViewAttached and
     * onViewDetached fire twice on every attach or detach.
     */
    public BaseHolder<T> setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;

        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                BaseHolder.this.onViewAttached(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                BaseHolder.this.onViewDetached(v);
            }
        });

        return this;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public BaseHolder<T> setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    /**
     * Empty hooks that a subclass can override.
     */
    public void onListBound(final List<T> beanList, int totalSize) {

    }

    public void onViewAttached(View v) {

    }

    public void onViewDetached(View v) {

    }

    /**
     * BaseViewAdapter passes the first payload here as emptyBean.
     */
    public void onPartialBind(final T emptyBean, final int pos) {

    }
}
