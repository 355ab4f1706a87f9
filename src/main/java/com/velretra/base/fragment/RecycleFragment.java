package com.velretra.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velretra.base.R;
import com.velretra.base.widget.loading.LoadingLayout;
import com.velretra.base.widget.recycler.BaseViewAdapter;
import com.velretra.base.widget.recycler.CustomRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.base.presenter.PagingPresenter;
import app.common.base.view.listener.OnItemClickListener;
import app.common.mvp.IListModel;
import app.net.model.PageResult;
import app.net.model.ResponseResult;

/**
 * A fragment that lists its presenter's items: the CustomRecyclerView getRecyclerViewId of its
 * layout shows dataList through the adapter of createAdapter, in getSpanCount columns. The first
 * page loads when the view is ready (with lazy loading, when the page is first resumed); a first
 * page replaces the list, later pages add to it. A tap on an item goes to onItemSelected. The
 * layout's LoadingLayout loading_layout, where it has one, shows getEmptyText when a load brings
 * nothing and its error text when a load fails; a tap on the empty text loads again.
 */
public class RecycleFragment<P extends PagingPresenter, T> extends TitleFragment<P>
        implements IListModel<T>, OnItemClickListener<T> {

    public CustomRecyclerView recyclerView;
    /** The same list view, under the names some fragments use. */
    public CustomRecyclerView listView;
    /**
     * Also the list view itself, set with the other aliases in initView.
     */
    public CustomRecyclerView divider;
    public BaseViewAdapter<T> listAdapter;
    /**
     * The same adapter as listAdapter.
     */
    public BaseViewAdapter<T> adapter;
    /**
     * Final and changed only in place, by clear and addAll, so the object handed to setItems stays
     * this one.
     */
    public final List<T> dataList = new ArrayList<>();
    private boolean lazyLoad;
    public LoadingLayout loadingLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recycle;
    }

    public int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    public int getContentViewId() {
        return getRecyclerViewId();
    }

    public CharSequence getEmptyText() {
        return null;
    }

    public int getSpanCount() {
        return 1;
    }

    public BaseViewAdapter<T> createAdapter() {
        return new BaseViewAdapter<>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initView(LayoutInflater inflater, View rootView) {
        recyclerView = rootView.findViewById(getRecyclerViewId());
        listView = recyclerView;
        divider = recyclerView;
        // More than one column gives a grid; 1, 0 or less gives a single linear column.
        recyclerView.setLayoutManager(getSpanCount() > 1 ? new GridLayoutManager(activity, getSpanCount()) : new LinearLayoutManager(activity));
        listAdapter = createAdapter();
        adapter = listAdapter;
        listAdapter.setActivity(activity);
        listAdapter.setHandler(handler);
        listAdapter.setFragmentManager(getChildManager());
        listAdapter.setItems(dataList);
        recyclerView.setAdapter(listAdapter);
        // Optional. Without it showContent, showEmpty and showError do nothing.
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        if (loadingLayout != null) {
            loadingLayout.setOnLoadingLayoutListener(this::loadData);
        }
        // super comes last, so the view hooks find recyclerView and the adapter already set.
        super.initView(inflater, rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // To defer the first load, enableLazyLoad must be called before onViewCreated, e.g. in
        // onCreate.
        if (!lazyLoad) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lazyLoad) {
            // Cleared first, so only the first resume loads.
            lazyLoad = false;
            loadData();
        }
    }

    /** Loads the first page when the page is first resumed rather than when its view is made. */
    public void enableLazyLoad() {
        lazyLoad = true;
    }

    /** Hook for a page to read its arguments once they are set. */
    public void initArguments() {
    }

    @Override
    public void onItemClick(View view, int position, T item) {
        onItemSelected(view, position, item);
    }

    public void onItemSelected(View view, int position, T item) {
    }

    @Override
    public List<T> getList() {
        return dataList;
    }

    @Override
    public void onDataLoaded(ResponseResult<PageResult<T>> result, boolean isRefresh) {
        PageResult<T> page = result.data;
        // A refresh, a missing page or curr_page 1 or below replaces the list; curr_page 3 is
        // added after the pages already shown. A missing page leaves the list empty.
        if (isRefresh || page == null || page.curr_page <= 1) {
            dataList.clear();
        }
        if (page != null && page.list != null) {
            dataList.addAll(page.list);
        }
        // A full refresh, since the list may have been replaced.
        listAdapter.notifyDataSetChanged();
        if (dataList.isEmpty()) {
            showEmpty();
        } else {
            showContent();
        }
    }

    /** The presenter's answer to a failed load: an empty page. */
    @Override
    public void onLoadStart(ResponseResult<PageResult<T>> result) {
        // result must not be null. It is loaded as a non-refresh page. When the list ends empty,
        // showError replaces the empty state just shown.
        onDataLoaded(result, false);
        if (dataList.isEmpty()) {
            showError();
        }
    }

    @Override
    public void showContent() {
        if (loadingLayout != null) {
            loadingLayout.showContent();
        }
    }

    @Override
    public void showEmpty() {
        if (loadingLayout != null) {
            loadingLayout.showEmpty(getEmptyText());
        }
    }

    @Override
    public void showError() {
        if (loadingLayout != null) {
            // null lets the LoadingLayout show its own error text.
            loadingLayout.showError(null);
        }
    }

    @Override
    public void onItemChanged(int position) {
        // Positions index dataList.
        listAdapter.notifyItemChanged(position);
    }

    @Override
    public void onItemRemoved(int position) {
        listAdapter.notifyItemRemoved(position);
    }

    @Override
    public void setSelected(int position) {
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onLoadComplete(ResponseResult<PageResult<T>> result) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRequestStart() {
    }
}
