/*
 * Keeps paging counters for a list screen and turns network responses into the page form the model
 * expects. Requests report through one of two callbacks: singleCallback takes responses already
 * shaped as a page, and listCallback wraps plain list responses into a page. On success the
 * counters are updated, then onDataLoaded passes the page to model and onLoadComplete clears
 * refreshing. Errors build a page from the counters and send it through onLoadStart instead. Item
 * clicks, changes, removals, showing and hiding are forwarded to model unchanged.
 */
package app.base.presenter;

import app.net.model.PageResult;
import app.net.model.ResponseResult;
import app.common.mvp.IListModel;
import app.net.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class PagingPresenter<IModelImp extends IListModel, T> extends TitlePresenter<IModelImp>
        implements IListModel<T>
{

    public int curPage = 1;
    public int totalPages = 1;
    public int total = 0;
    public int pageSize = 0;
    public boolean hasMore = true;

    @Override
    public List<T> getList()
    {
        return model.getList();
    }

    @Override
    public void setSelected(int position)
    {
        model.setSelected(position);
    }

    @Override
    public void onItemClick(int position)
    {
        model.onItemClick(position);
    }

    @Override
    public void onRefreshStart()
    {
        // Asks for the page after curPage. loadPage does not use its argument and ends in reload,
        // so a fetch happens only when isRefreshEnabled returns true.
        loadPage(curPage + 1);
    }

    @Override
    public void onDataLoaded(ResponseResult<PageResult<T>> result, boolean isRefresh)
    {
        // Data goes to the model before the completion call, which runs model.onLoadComplete and
        // then clears refreshing.
        this.model.onDataLoaded(result, isRefresh);
        this.onLoadComplete(result);
    }

    @Override
    public void refresh2()
    {
        loadPage(1);
    }

    /**
     * 请求执行完毕
     */
    @Override
    public void onLoadComplete(ResponseResult<PageResult<T>> result)
    {
        this.model.onLoadComplete(result);
        refreshing = false;
    }

    public int getCurPage()
    {
        return curPage;
    }

    public int getTotal()
    {
        return total;
    }

    public int getTotalPages()
    {
        // A count of 0, such as from an empty page, is stored as 1, so callers always get at least
        // one page.
        if (totalPages == 0)
        {
            totalPages = 1;
        }
        return totalPages;
    }

    @Override
    public void onShow()
    {
        this.model.onShow();
    }

    public boolean canLoadMore()
    {
        return true;
    }

    public boolean isHasMore()
    {
        return hasMore;
    }

    public void loadPage(int page)
    {
        reload();
    }

    @Override
    public void onHide()
    {
        this.model.onHide();
    }

    public void reload()
    {
        if (isRefreshEnabled())
        {
            doRefresh();
        }
    }

    @Override
    public void onItemChanged(int position)
    {
        this.model.onItemChanged(position);
    }

    @Override
    public void onItemRemoved(int position)
    {
        this.model.onItemRemoved(position);
    }

    @Override
    public void onRequestStart()
    {
        this.model.onRequestStart();
    }

    @Override
    public void onLoadStart(ResponseResult<PageResult<T>> result)
    {
        // Any incoming payload is replaced by a fresh page that carries only curPage, and the load
        // is then also reported complete.
        result.data = new PageResult<>();
        result.data.curr_page = this.curPage;

        this.model.onLoadStart(result);
        this.onLoadComplete(result);
    }

    public ResponseCallback<PageResult<T>> singleCallback = new ResponseCallback<PageResult<T>>()
    {
        @Override
        public void onSuccess(ResponseResult<PageResult<T>> result)
        {
            super.onSuccess(result);
            // A missing payload becomes an empty page so the counter reads below do not throw.
            if (result.data == null)
            {
                result.data = new PageResult<T>();
            }

            curPage = result.data.curr_page;
            totalPages = result.data.total_page;
            total = result.data.total;

            // refreshing is passed as isRefresh. It is true when the load began through
            // startRefresh and is cleared again in onFinish.
            onDataLoaded(result, refreshing);

        }

        @Override
        public void onFinish(ResponseResult<PageResult<T>> result)
        {
            super.onFinish(result);
            refreshing = false;
        }

        @Override
        public void onError(ResponseResult<PageResult<T>> result)
        {
            // The counters keep their last values, so a failed load reports the page the screen
            // was already on.
            result.data = new PageResult<>();
            result.data.curr_page = curPage;
            result.data.total_page = totalPages;
            result.data.total = total;
            onLoadStart(result);
        }

        @Override
        public void onStart()
        {
            super.onStart();
            PagingPresenter.this.onRequestStart();
        }
    };

    public ResponseCallback<List<T>> listCallback = new ResponseCallback<List<T>>()
    {
        @Override
        public void onSuccess(ResponseResult<List<T>> result)
        {
            super.onSuccess(result);
            curPage = result.curPage;
            totalPages = result.totalPages;

            if (result.data == null)
            {
                result.data = new ArrayList<>();
            }
            totalPages = result.totalPages;
            // total is the number of items in this response, not a server-wide count; for example,
            // 20 returned items give total 20.
            total = result.data.size();
            pageSize = result.pageSize;
            // Wraps the list into a page response so both callbacks reach the model through the
            // same onDataLoaded path; total_page is filled in after build.
            ResponseResult<PageResult<T>> pageData = new ResponseResult.ResponseBuilder<T>().withList(result.data)
                    .withCurrentPage(curPage).withTotalCount(total).withPageSize(pageSize)
                    .build();
            pageData.data.total_page = totalPages;
            onDataLoaded(pageData, refreshing);

        }

        @Override
        public void onFinish(ResponseResult<List<T>> result)
        {
            super.onFinish(result);
            refreshing = false;
        }

        @Override
        public void onError(ResponseResult<List<T>> result)
        {
            // A failed list load resets the counters to a single empty first page before reporting
            // through onLoadStart.
            curPage = 1;
            totalPages = 1;
            total = 0;
            pageSize = 0;
            ResponseResult<PageResult<T>> pageData = new ResponseResult.ResponseBuilder<T>().withList(result.data)
                    .withCurrentPage(curPage).withTotalCount(total).withPageSize(pageSize)
                    .build();
            pageData.data.total_page = totalPages;
            onLoadStart(pageData);
        }

        @Override
        public void onStart()
        {
            super.onStart();
            PagingPresenter.this.onRequestStart();
        }
    };

}
