package app.main.tool.net.request;

import com.velretra.tool.bean.watermark.WatermarkItemBean;

import java.util.List;

import app.main.core.net.base.BaseRequest;

/** Asks the backend for one page of a category's templates. */
public class WatermarkPageRequest extends BaseRequest<List<WatermarkItemBean>> {
    public int page;
    /** The category id. */
    public String id;

    /**
     * The setters let one request serve the next page by changing only page.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getScriptPath() {
        return "watermark/page";
    }
}
