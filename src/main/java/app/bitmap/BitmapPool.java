package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Bitmap helpers shared by the screens: decoding a sent picture, drawing a view, laying a watermark
 * over a photo, encoding a JPEG, freeing bitmaps no longer drawn.
 */
public final class BitmapPool {

    /** The format of the photos the camera keeps. */
    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    private BitmapPool() {
    }

    /** A picture sent as Base64 text, with or without a "data:image/...;base64," prefix; null if it is no picture. */
    public static Bitmap decodeBase64(String base64) {
        try {
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void recycle(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** The bitmap turned left to right. */
    public static Bitmap mirror(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * A copy of base with mark drawn over it at base's width, (x, y) px from base's corner of
     * position (0 top-left, 1 bottom-left), and logo (if any) in the bottom-right corner.
     */
    public static Bitmap overlay(Bitmap base, Bitmap mark, Bitmap logo, int x, int y, int position) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (mark != null) {
            float scale = base.getWidth() / (float) mark.getWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(x, position == 1 ? base.getHeight() - mark.getHeight() * scale - y : y);
            canvas.drawBitmap(mark, matrix, paint);
        }
        if (logo != null) {
            canvas.drawBitmap(logo, base.getWidth() - logo.getWidth(), base.getHeight() - logo.getHeight(), paint);
        }
        return result;
    }

    public static void recycleAll(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            recycle(bitmap);
        }
    }

    /** What the view shows, at its laid-out size; null while it has no size. */
    public static Bitmap fromView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The bitmap scaled by the factor. */
    public static Bitmap scale(Bitmap bitmap, float scale) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** A copy of base with overlay at (x, y) in the given alpha (0-255) and corner at (cornerX, cornerY). */
    public static Bitmap overlayBitmap(Bitmap base, Bitmap overlay, Bitmap corner, int x, int y, int cornerX, int cornerY, int alpha) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        if (overlay != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(alpha);
            canvas.drawBitmap(overlay, x, y, paint);
        }
        if (corner != null) {
            canvas.drawBitmap(corner, cornerX, cornerY, null);
        }
        return result;
    }

    /** The bitmap as JPEG bytes. */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The picture the uri holds; null when it can't be read. */
    public static Bitmap getBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
