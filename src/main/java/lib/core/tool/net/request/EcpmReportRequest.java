package lib.core.tool.net.request;

import app.main.core.net.base.BaseRequest;

/** Reports an ad impression and its eCPM to the backend. */
public class EcpmReportRequest extends BaseRequest<Object> {
    /**
     * RewardAdTest reads the report's parameters under the names adId and ecpm.
     */
    public String adId;
    public String ecpm;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    @Override
    public String getScriptPath() {
        return "report/ecpm";
    }
}
