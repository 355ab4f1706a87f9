package app.bitmap;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Frees bitmaps that are no longer drawn.
 */
public final class BitmapPool {

    private BitmapPool() {
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleAll(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            recycle(bitmap);
        }
    }
}
