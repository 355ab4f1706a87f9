package app.main.tool.net.request;

import com.velretra.tool.bean.watermark.WatermarkItemBean;

import java.util.List;

import app.main.core.net.base.BaseRequest;

/** Asks the backend for one page of the templates of a category whose name has the keyword. */
public class WatermarkSearchRequest extends BaseRequest<List<WatermarkItemBean>> {
    /**
     * All fields are final, so each new keyword or page needs a new request.
     */
    public final String keyword;
    public final int page;
    /** The category id. */
    public final String id;

    public WatermarkSearchRequest(String keyword, int page, String id) {
        this.keyword = keyword;
        this.page = page;
        this.id = id;
    }

    @Override
    public String getScriptPath() {
        return "watermark/search";
    }
}
