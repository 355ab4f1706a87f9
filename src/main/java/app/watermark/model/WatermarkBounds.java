package app.watermark.model;

/**
 * Where a rendered watermark sits on the preview: its left (x), top (y), width and height as
 * ratios of the preview, and its margins in pixels.
 */
public class WatermarkBounds {
    /**
     * extractPosition fills only x, y, width and height; the margins stay 0.
     */
    public double x;
    public double y;
    public double width;
    public double height;
    public int leftMarginPx;
    public int bottomMarginPx;
}
