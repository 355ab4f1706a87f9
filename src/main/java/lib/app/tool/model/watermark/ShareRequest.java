package lib.app.tool.model.watermark;

/**
 * What goes with a reviewed photo when it is saved or shared: the width its watermark and logo
 * were drawn at, the watermark's settings (the payload) and template data, and the security code.
 */
public class ShareRequest {
    public int viewWidth;
    public String watermarkJson;
    public String templateData;
    public String securityCode;
}
