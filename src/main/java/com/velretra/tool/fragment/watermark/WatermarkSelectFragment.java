/*
 * Shows one tab of watermark templates with a category filter, and turns a picked template into a
 * selection for its SelectListener. A pick comes from a list click or from a search result
 * returned in onActivityResult. Either way it goes through applyWatermarkItemAsync, which loads
 * the template on a ThreadPool thread, records it with WatermarkStore, builds a WatermarkNewBean
 * carrying only id and type, and passes all three to the listener. The listener is called without
 * a null check, so setSelectListener must run before the filter or the list can fire.
 */
package com.velretra.tool.fragment.watermark;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.velretra.tool.R;
import com.velretra.tool.adapter.watermark.WatermarkAdapter;
import com.velretra.tool.app.WatermarkSearchActivity;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.widget.ExpandableFilterView;

import app.image.watermark.ThreadPool;
import app.watermark.WatermarkStore;
import app.watermark.edit.WatermarkCategoryPresenter;
import lib.core.tool.entity.CategoryInfo;
import app.watermark.render.PackEntry;
import app.watermark.render.TemplateLoader;
import app.watermark.render.WatermarkTemplateMeta;
import app.watermark.view.WatermarkItemView;

public class WatermarkSelectFragment extends BaseWatermarkItemFragment<WatermarkCategoryPresenter> implements WatermarkItemView {

    /**
     * Argument key under which the pager stores this tab's index (0, 1 or 2) before calling
     * initArguments.
     */
    public static final String TAB_KEY = "watermark_tab";

    private ExpandableFilterView filterView;
    private SelectListener listener;

    public interface SelectListener {
        void onSearchRequested();

        void onWatermarkApplied(WatermarkItemBean data, WatermarkNewBean bean, PackEntry template);

        void onReset();
    }

    /**
     * setCategory must come before loadPage2 so that the page-1 request is made for the newly
     * chosen category.
     */
    private void handleFilterItemSelected(CategoryInfo category, int position) {
        presenter.setCategory(category);
        presenter.loadPage2(1);
    }

    /**
     * The typed text is not passed on; the listener is asked to open the search screen, and its
     * result returns through onActivityResult.
     */
    private void handleQueryChanged(String keyword) {
        listener.onSearchRequested();
    }

    /**
     * Runs on a worker thread, so the listener is called off the UI thread. A null template ends
     * the call before anything is saved. Any exception is printed and swallowed, so a failed load
     * reports nothing.
     */
    private void applyWatermarkItem(WatermarkItemBean data) {
        try {
            WatermarkTemplateMeta template = data.toTemplateMeta();
            if (template == null) {
                return;
            }
            // Loading comes before saving, so a template that fails to load is never stored as the
            // last item.
            PackEntry selection = TemplateLoader.load(activity, template);
            WatermarkStore.saveLastItem(activity, data);
            WatermarkNewBean bean = new WatermarkNewBean();
            bean.templateId = data.id;
            bean.type = data.type;
            listener.onWatermarkApplied(data, bean, selection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyWatermarkItemAsync(WatermarkItemBean data) {
        ThreadPool.getInstance().execute(() -> {
            applyWatermarkItem(data);
        });
    }

    @Override
    public void onItemClick(View item, int position, WatermarkItemBean data) {
        super.onItemClick(item, position, data);
        ((WatermarkAdapter) adapter).setSelectedPosition(position);
        applyWatermarkItemAsync(data);
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindView(LayoutInflater inflater, View view) {
        super.onBindView(inflater, view);
        filterView = (ExpandableFilterView) view.findViewById(R.id.M9);
        filterView.setItems(((WatermarkCategoryPresenter) presenter).getCategories());
        // The first category is preselected when the view is bound.
        filterView.setSelectPosition(0);
        filterView.setOnItemSelectedListener(this::handleFilterItemSelected);
        filterView.setOnQueryChangedListener(this::handleQueryChanged);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the search screen is used; its picked item goes through the same
        // async apply path as a list click.
        if (requestCode == WatermarkSearchActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            WatermarkItemBean item = data.getParcelableExtra("data");
            if (item != null) {
                applyWatermarkItemAsync(item);
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.o1;
    }

    @Override
    public String getPageName() {
        return "WatermarkSelectFragment";
    }
}
