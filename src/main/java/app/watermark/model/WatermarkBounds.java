package app.watermark.model;

/**
 * Where a rendered watermark sits on the preview: its size and offsets as ratios of the preview.
 */
public class WatermarkBounds {
    public double widthRatio;
    public double heightRatio;
    public double marginLeftRatio;
    public double topRatio;
    public int leftMarginPx;
    public int bottomMarginPx;
}
