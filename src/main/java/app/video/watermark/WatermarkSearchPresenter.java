package app.video.watermark;

import android.text.TextUtils;

import com.velretra.tool.fragment.watermark.WatermarkSearchItemFragment;
import com.velretra.tool.model.WatermarkSearchModel;

import app.base.presenter.ViewPagerPresenter;

/**
 * The template search screen: a keyword is searched in the category page shown.
 */
public class WatermarkSearchPresenter extends ViewPagerPresenter<WatermarkSearchModel> {

    /** An empty keyword searches nothing. */
    public void search(String keyword) {
        WatermarkSearchItemFragment page = getCurrentFragment();
        // keyword must not be null. Whitespace alone counts as empty, and nothing is searched
        // until a page exists.
        if (!TextUtils.isEmpty(keyword.trim()) && page != null) {
            page.search(keyword.trim());
        }
    }
}
