/*
 * Places a watermark bitmap as fractions of a reference area, which is the measured preview root
 * when given and otherwise the screen. Width and height become the bitmap's size over that area,
 * filled only when unset. x comes from a left margin, and y puts the bitmap's bottom a bottom
 * margin above the area's bottom. Margins are read in dp from the RenderSpec root, defaulting to 8
 * and 12.
 */
package app.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.talrora.watermark.template.TemplateNode;

import app.image.watermark.DensityUtils;
import app.watermark.model.WatermarkBounds;
import app.watermark.model.WatermarkTemplate;
import app.watermark.render.RenderSpec;

public final class WatermarkLayoutHelper {

    private WatermarkLayoutHelper() {}

    private static String firstNonBlank(String a, String b) {
        if (a != null && !a.trim().isEmpty()) return a;
        return b;
    }

    private static float parseFloatOrZero(String raw) {
        if (raw == null) return 0f;
        try { return Float.parseFloat(raw.trim()); } catch (Exception ignore) { return 0f; }
    }

    /**
     * Parses as a float and truncates toward zero, so "12.7" gives 12 and "-3.9" gives -3; null or
     * unparsable text gives 0.
     */
    public static int parseIntOrZero(String raw) {
        if (raw == null) return 0;
        try { return (int) Float.parseFloat(raw.trim()); } catch (Exception ignore) { return 0; }
    }

    public static void applyLayout(Context context, WatermarkTemplate watermark, Bitmap baseBitmap, RenderSpec spec) {
        computeLayout(context, watermark, baseBitmap, spec, null, false);
    }

    public static void computeLayout(Context context, WatermarkTemplate watermark, Bitmap baseBitmap, RenderSpec spec, ViewGroup previewRoot, boolean preserveNormalizedPosition) {
        if (watermark == null || baseBitmap == null || context == null) return;

        // A preview root must already be measured; one that reports 0 makes the method return
        // without touching the bounds.
        int screenWidth = previewRoot == null ? DensityUtils.getScreenWidth(context) : previewRoot.getMeasuredWidth();
        int screenHeight = previewRoot == null ? DensityUtils.getScreenHeight(context) : previewRoot.getMeasuredHeight();
        if (screenWidth <= 0 || screenHeight <= 0) return;

        if (watermark.bounds == null) watermark.bounds = new WatermarkBounds();

        double imageWidthRatio = (double) baseBitmap.getWidth() / screenWidth;
        double imageHeightRatio = (double) baseBitmap.getHeight() / screenHeight;
        // Sizes the caller already set are kept; only zero or negative values are replaced.
        if (watermark.bounds.width <= 0) watermark.bounds.width = imageWidthRatio;
        if (watermark.bounds.height <= 0) watermark.bounds.height = imageHeightRatio;

        if (preserveNormalizedPosition) return;

        float paddingLeftDp = 8f;
        float paddingBottomDp = 12f;
        boolean hasTemplateMargin = false;
        if (spec != null && spec.root != null) {
            hasTemplateMargin = spec.root.hasAttr("margin")
                    || spec.root.hasAttr("marginStart")
                    || spec.root.hasAttr("marginEnd")
                    || spec.root.hasAttr("marginTop")
                    || spec.root.hasAttr("marginBottom")
                    || spec.root.hasAttr("marginLeft")
                    || spec.root.hasAttr("marginRight");
        }
        // Any margin attribute replaces both defaults. "margin" sets left and bottom alike;
        // otherwise start or left and bottom are read, so a root with only marginTop gets zero
        // margins.
        if (hasTemplateMargin) {
            if (spec.root.hasAttr("margin")) {
                float m = parseFloatOrZero(spec.root.getAttr("margin"));
                paddingLeftDp = m;
                paddingBottomDp = m;
            } else {
                float ms = parseFloatOrZero(firstNonBlank(spec.root.getAttr("marginStart"), spec.root.getAttr("marginLeft")));
                paddingLeftDp = ms;
                float mb = parseFloatOrZero(firstNonBlank(spec.root.getAttr("marginBottom"), spec.root.getAttr("margin")));
                paddingBottomDp = mb;
            }
        }
        int leftMarginPx = DensityUtils.dp2px(context, paddingLeftDp);
        int bottomMarginPx = DensityUtils.dp2px(context, paddingBottomDp);
        watermark.bounds.x = leftMarginPx <= 0 ? 0.0 : (leftMarginPx / (double) screenWidth);
        // For a 1080x1920 area, a 540x480 bitmap and margins of 24 and 36 px, x is 24/1080 ≈ 0.022
        // and y is 1 - 0.25 - 36/1920 ≈ 0.731. This uses the bitmap ratio, not a preset
        // bounds.height, and a result below 0 clamps to 0.
        double topRatio = 1.0 - imageHeightRatio - (bottomMarginPx <= 0 ? 0.0 : (bottomMarginPx / (double) screenHeight));
        if (topRatio < 0) topRatio = 0.0;
        watermark.bounds.bottomMarginPx = bottomMarginPx;
        watermark.bounds.leftMarginPx = leftMarginPx;
        watermark.bounds.y = topRatio;
    }
}
