/*
 * Supplies watermark templates for one tab, either from the local manifest or page by page from
 * the server for the current category. A tab id of 2 in the stored arguments selects the local
 * list. Every other value, including a missing bundle, goes to the network. restoreState picks the
 * first known category, and setCategory can replace it before the next load.
 */
package app.watermark.edit;

import android.os.Bundle;

import com.velretra.tool.bean.watermark.WatermarkItemBean;

import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import app.base.presenter.PagingPresenter;
import app.collage.CategoryManager;
import app.watermark.WatermarkManifest;
import lib.core.tool.entity.CategoryInfo;
import app.main.tool.net.request.WatermarkPageRequest;
import app.watermark.view.WatermarkItemView;

import java.util.List;

public class WatermarkCategoryPresenter extends PagingPresenter<WatermarkItemView, WatermarkItemBean> {

    private CategoryInfo category;

    @Override
    public void loadPage(int page) {
        super.loadPage(page);
        Bundle arguments = savedState;
        // The tab is read on every load, so it is decided by the arguments rather than by state
        // held here.
        int tabId = arguments != null ? arguments.getInt("watermark_tab", 0) : 0;
        if (tabId == 2) {
            // Local templates are delivered as one list without a current page.
            List<WatermarkItemBean> items = loadLocalItems();
            singleCallback.onSuccess(new ResponseResult.ResponseBuilder<>().withList(items).build());
        } else {
            loadPage2(page);
        }
    }

    private List<WatermarkItemBean> loadLocalItems() {
        return WatermarkManifest.loadTemplates(activity);
    }

    public void loadPage2(int page) {
        // With no category, no request is sent and no result is delivered.
        if (category == null) return;
        WatermarkPageRequest request = new WatermarkPageRequest();
        request.setPage(page);
        // The category id is sent in string form, and the page number comes straight from the
        // caller.
        request.setId(String.valueOf(category.id));
        request.setCallback(new ResponseCallback<List<WatermarkItemBean>>() {
            @Override
            public void onSuccess(ResponseResult<List<WatermarkItemBean>> bean) {
                super.onSuccess(bean);
                singleCallback.onSuccess(
                        new ResponseResult.ResponseBuilder<>()
                                .withList(bean.data)
                                //设置请求结果的分页信息
                                .withCurrentPage(bean.curPage)
                                .build()
                );
            }

            @Override
            public void onFailure(ResponseResult<List<WatermarkItemBean>> bean) {
                // Only the base handler runs on failure; singleCallback gets nothing.
                super.onFailure(bean);
            }
        });

        request.send();
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        List<CategoryInfo> categories = getCategories();
        // With no categories the field stays null, so remote loads do nothing until setCategory is
        // called.
        if (categories != null && !categories.isEmpty()){
            category=categories.get(0);
        }
    }

    public List<CategoryInfo> getCategories() {
        return CategoryManager.getInstance().getCategories();
    }

    public void setCategory(CategoryInfo info) {
        category=info;
    }
}
