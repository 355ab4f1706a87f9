/*
 * Refreshes the recently used watermarks from the server. The locally stored recent items supply
 * only their ids, which go out in one request, and the server's list is delivered as a single
 * result with no further pages.
 */
package app.watermark.edit;

import android.text.TextUtils;

import com.velretra.tool.bean.watermark.WatermarkItemBean;

import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import app.base.presenter.PagingPresenter;
import app.watermark.WatermarkRecentStore;
import app.main.tool.net.request.WatermarkItemsRequest;
import app.watermark.view.WatermarkItemView;

import java.util.ArrayList;
import java.util.List;

public class WatermarkItemListPresenter extends PagingPresenter<WatermarkItemView, WatermarkItemBean> {

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    public void refresh2() {
        super.refresh2();
        List<WatermarkItemBean> items = WatermarkRecentStore.getRecentItems(activity);
        List<String> list = new ArrayList<>();
        for (WatermarkItemBean item : items) {
            list.add(String.valueOf(item.id));
        }
        // The ids are joined with commas, so recent items with ids 3 and 7 send "3,7". An empty
        // recent list sends an empty string.
        String join = TextUtils.join(",", list);
        loadItemsByIds(join);
    }

    private void loadItemsByIds(String id) {
        WatermarkItemsRequest request = new WatermarkItemsRequest();
        request.setId(id);
        request.setCallback(new ResponseCallback<List<WatermarkItemBean>>() {
            @Override
            public void onSuccess(ResponseResult<List<WatermarkItemBean>> bean) {
                super.onSuccess(bean);
                singleCallback.onSuccess(new ResponseResult.ResponseBuilder<>().withList(bean.data).build());
            }

            @Override
            public void onFailure(ResponseResult<List<WatermarkItemBean>> bean) {
                // Only the base handler runs on failure, so singleCallback receives no result.
                super.onFailure(bean);
            }
        });
        request.send();
    }
}
