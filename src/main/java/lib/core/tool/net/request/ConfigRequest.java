package lib.core.tool.net.request;

import app.main.core.net.base.BaseRequest;
import lib.core.tool.entity.AppConfigInfo;

/** Asks the backend for the app's config. */
public class ConfigRequest extends BaseRequest<AppConfigInfo> {
    @Override
    public String getScriptPath() {
        // The type argument gives the reply as AppConfigInfo.
        return "app/config";
    }
}
