package lib.core.tool.net.request;

import java.util.List;

import app.main.core.net.base.BaseRequest;
import lib.core.tool.entity.CategoryInfo;

/** Asks the backend for the category list. */
public class AdListRequest extends BaseRequest<List<CategoryInfo>> {
    @Override
    public String getScriptPath() {
        // The script path for this request; the reply is typed as a list of CategoryInfo.
        return "app/adList";
    }
}
