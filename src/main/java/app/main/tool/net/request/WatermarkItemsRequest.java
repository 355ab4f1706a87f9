package app.main.tool.net.request;

import com.velretra.tool.bean.watermark.WatermarkItemBean;

import java.util.List;

import app.main.core.net.base.BaseRequest;

/** Asks the backend for templates by their ids, comma-joined. */
public class WatermarkItemsRequest extends BaseRequest<List<WatermarkItemBean>> {
    /**
     * Several ids in one field, e.g. "3,7,12", ask for all three templates in one request.
     */
    public String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getScriptPath() {
        return "watermark/items";
    }
}
