/*
 * Runs a keyword search within one category and forwards each page of matches to the paging base
 * through its single callback. The category id comes from the saved state, so restoreState must
 * run before search, or the request carries a null category.
 */
package app.video.watermark;

import android.os.Bundle;

import com.velretra.tool.bean.watermark.WatermarkItemBean;

import java.util.List;

import app.base.presenter.PagingPresenter;
import app.common.mvp.IListModel;
import app.main.tool.net.request.WatermarkSearchRequest;
import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;

/**
 * One category page of the template search: pages the backend's matches for a keyword.
 */
public class WatermarkSearchItemPresenter extends PagingPresenter<IListModel, WatermarkItemBean> {
    private String categoryId;

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        categoryId = savedState.getString("category_id");
    }

    public void search(String keyword, int page) {
        WatermarkSearchRequest request = new WatermarkSearchRequest(keyword, page, categoryId);
        request.setCallback(new ResponseCallback<List<WatermarkItemBean>>() {
            @Override
            public void onSuccess(ResponseResult<List<WatermarkItemBean>> result) {
                // The list and the server's current page are packed into a new result, so the base
                // class learns which page arrived along with its items.
                singleCallback.onSuccess(new ResponseResult.ResponseBuilder<>().withList(result.data)
                        .withCurrentPage(result.curPage).build());
            }
        });
        request.send();
    }
}
