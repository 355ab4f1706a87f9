/*
 * Builds rounded-rectangle paths whose corners are picked one by one through a four-bit mask, and
 * uses them, or an oval, as alpha masks to cut bitmaps into rounded or circular shapes. Each
 * shaping method paints an opaque mask into a new ARGB_8888 bitmap of the source size. It then
 * draws the source over that mask with a Porter-Duff mode, so only pixels inside the shape
 * survive. The roundBitmap overloads chain down to roundBitmapWithAlpha, each one filling in a
 * single default. A center-crop helper and two Drawable tint helpers round out the set.
 */
package app.bitmap;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

public class BitmapShapes {
    // 圆角位掩码: 8 左上, 4 右上, 2 左下, 1 右下
    public static final int ROUND_TYPE_1 = 0b0001;
    public static final int ROUND_TYPE_2 = 0b0010;
    public static final int ROUND_TYPE_3 = 0b0011;
    public static final int ROUND_TYPE_4 = 0b0100;
    public static final int ROUND_TYPE_5 = 0b0101;
    public static final int ROUND_TYPE_6 = 0b0110;
    public static final int ROUND_TYPE_7 = 0b0111;
    public static final int ROUND_TYPE_8 = 0b1000;
    public static final int ROUND_TYPE_9 = 0b1001;
    public static final int ROUND_TYPE_10 = 0b1010;
    public static final int ROUND_TYPE_11 = 0b1011;
    public static final int ROUND_TYPE_12 = 0b1100;
    public static final int ROUND_TYPE_13 = 0b1101;
    public static final int ROUND_TYPE_14 = 0b1110;
    public static final int ROUND_TYPE_15 = 0b1111;

    /**
     * The rectangle starts at the origin, so w and h serve as both the size and the right and
     * bottom edges.
     */
    public static Path createRoundPathSized(int w, int h, float ro, int type) {
        return createRoundPath(0, 0, w, h, ro, type);
    }

    /**
     * 未在 type 中置位的角用直角矩形补齐
     */
    public static Path createRoundRectPath(int x1, int y1, int x2, int y2, float rx, float ry, int type) {
        Path np = new Path();
        float x = x1;
        float y = y1;
        // w and h hold the right and bottom edges here, not a width and height.
        float w = x2;
        float h = y2;
        // The whole rectangle is rounded first. A square is then added over each corner whose bit
        // is clear. All contours share one direction, so under the default winding fill the
        // overlaps add up and that corner is squared off again.
        np.addRoundRect(new RectF(x, y, w, h), rx, ry, Path.Direction.CCW);
        if ((type & ROUND_TYPE_8) == 0) {
            // The square is offset by rx and ry from x and y, so it lines up with the corner for
            // any origin.
            np.addRect(x, y, x + rx, y + ry, Path.Direction.CCW);
        }
        if ((type & ROUND_TYPE_4) == 0) {
            np.addRect(w - rx, y, w, y + ry, Path.Direction.CCW);
        }
        if ((type & ROUND_TYPE_2) == 0) {
            np.addRect(x, h - ry, x + rx, h, Path.Direction.CCW);
        }
        // With type 0 every bit is clear, so all four corners get a square and the path covers a
        // plain rectangle.
        if ((type & ROUND_TYPE_1) == 0) {
            np.addRect(w - rx, h - ry, w, h, Path.Direction.CCW);
        }
        return np;
    }

    /**
     * One radius is used on both axes, so each rounded corner is a circular arc.
     */
    public static Path createRoundPath(int x1, int y1, int x2, int y2, float ro, int type) {
        return createRoundRectPath(x1, y1, x2, y2, ro, ro, type);
    }

    public static Bitmap centerCropBitmap(Bitmap b, int dw, int dh) {
        int w = b.getWidth();
        int h = b.getHeight();

        int x, y, sw, sh;
        // Cross-multiplying compares aspect ratios without division. The test is true when the
        // source is relatively taller than the target, so the full width is kept and a centered
        // band is cut. For a 400x300 source and a 100x100 target, 40000 < 30000 fails, so sh =
        // 300, sw = 300 and x = 50.
        if (w * dh < h * dw) {
            sw = w;
            sh = dh * w / dw;
            x = 0;
            y = (h - sh) / 2;
        } else {
            sh = h;
            sw = dw * h / dh;
            y = 0;
            x = (w - sw) / 2;
        }
        Matrix matrix = new Matrix();
        // The scale is taken against the target size, so the output is dw by dh. With
        // 100/300 on both axes, that 300x300 crop becomes 100x100.
        float scalex = dw * 1.0f / sw;
        float scaley = dh * 1.0f / sh;
        matrix.setScale(scalex, scaley);
        // The filter flag smooths pixels while they are scaled.
        return Bitmap.createBitmap(b, x, y, sw, sh, matrix, true);
    }

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        // ARGB_8888 gives the output an alpha channel, so the area outside the oval can stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The oval fills the full bounds, so a non-square bitmap yields an ellipse rather than a
        // circle.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the bitmap's colour only where the oval already has alpha, and takes its
        // alpha from the oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static Bitmap roundBitmap(Bitmap bitmap, int radius, int type) {
        return roundBitmapWithMode(bitmap, radius, type, PorterDuff.Mode.SRC_IN);
    }

    public static Bitmap roundBitmapWithMode(Bitmap bitmap, int radius, int type, PorterDuff.Mode mode) {
        // With SRC_IN only the mask's alpha counts, so an opaque mask lets the source keep full
        // opacity inside the path.
        return roundBitmapWithColor(bitmap, radius, type, mode, 0xff000000);
    }

    public static Bitmap roundBitmapWithColor(Bitmap bitmap, int radius, int type, PorterDuff.Mode mode, int color) {
        return roundBitmapWithAlpha(bitmap, radius, type, mode, color, 0xffffffff);
    }

    public static Bitmap roundBitmapWithAlpha(Bitmap bitmap, int radius, int type, PorterDuff.Mode mode, int color, int alpha) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Path path = createRoundPathSized(w, h, radius, type);
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(color);
        // The path drawn in the caller's colour becomes the destination. With SRC_IN, a colour
        // that is half transparent would fade the bitmap by the same half.
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(mode));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

    public static Drawable tintDrawable(@NonNull Drawable drawable, int color) {
        // The tint is set on the wrapper, so callers must use the returned drawable, not the one
        // they passed in.
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable tintDrawableList(@NonNull Drawable drawable, ColorStateList tint) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }
}
