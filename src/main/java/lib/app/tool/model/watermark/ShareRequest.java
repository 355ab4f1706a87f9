package lib.app.tool.model.watermark;

/**
 * What goes with a reviewed photo when it is saved or shared: the width its watermark and logo
 * were drawn at, the watermark's settings (the payload) and template data, and the security code;
 * for a camera shot (captured), the watermark's offset (px) from the photo's corner of position
 * (0 top-left, 1 bottom-left).
 */
public class ShareRequest {
    public int viewWidth;
    public String watermarkJson;
    public String templateData;
    public String securityCode;
    /**
     * When this is false, offsetX, offsetY and position do not apply.
     */
    public boolean captured;
    /**
     * Measured in px from the corner given by position.
     */
    public int offsetX;
    public int offsetY;
    public int position;
}
