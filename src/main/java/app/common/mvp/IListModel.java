package app.common.mvp;

import java.util.List;

import app.net.model.PageResult;
import app.net.model.ResponseResult;

/**
 * A list screen: the items it shows and the events of loading them page by page.
 */
public interface IListModel<T> extends IBaseModel {

    List<T> getList();

    void setSelected(int position);

    void onItemClick(int position);

    void onDataLoaded(ResponseResult<PageResult<T>> result, boolean isRefresh);

    void onLoadComplete(ResponseResult<PageResult<T>> result);

    void onShow();

    void onHide();

    void onItemChanged(int position);

    void onItemRemoved(int position);

    void onRequestStart();

    void onLoadStart(ResponseResult<PageResult<T>> result);
}
