package app.watermark.entity;

/**
 * The outcome of saving a watermarked image, as LoadCallback hands it on.
 */
public class WatermarkSaveResult {
}
