package lib.core.tool.net.request;

import app.main.core.net.base.BaseRequest;

/** Reports an app event type to the backend. */
public class TypeReportRequest extends BaseRequest<Object> {
    /**
     * The event type to report; set it before sending.
     */
    public String reportType;

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    @Override
    public String getScriptPath() {
        return "report/type";
    }
}
