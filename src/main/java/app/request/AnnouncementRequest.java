package app.request;

import app.core.tool.bean.AnnouncementBean;
import app.main.core.net.base.BaseRequest;

/** Asks the backend for the current announcement. */
public class AnnouncementRequest extends BaseRequest<AnnouncementBean> {
    @Override
    public String getScriptPath() {
        // Carries no fields; the path alone says what is asked.
        return "app/announcement";
    }
}
