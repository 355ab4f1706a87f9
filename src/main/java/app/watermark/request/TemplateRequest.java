package app.watermark.request;

import com.velretra.tool.bean.watermark.WatermarkItemBean;

import app.main.core.net.base.BaseRequest;

/** Asks the backend for one template by its id. */
public class TemplateRequest extends BaseRequest<WatermarkItemBean> {
    public String templateId;

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public String getScriptPath() {
        return "watermark/template";
    }
}
