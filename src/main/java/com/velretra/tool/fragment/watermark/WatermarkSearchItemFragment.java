/*
 * Result tab for one category on the search page; each search asks the presenter for the query's
 * first page.
 */
package com.velretra.tool.fragment.watermark;

import app.video.watermark.WatermarkSearchItemPresenter;

public class WatermarkSearchItemFragment extends BaseWatermarkItemFragment<WatermarkSearchItemPresenter> {
    public void search(String query) {
        presenter.search(query, 1);
    }

    @Override
    public String getPageName() {
        return "WatermarkSearchItemFragment";
    }
}
