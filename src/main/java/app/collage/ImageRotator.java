package app.collage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Turns a bitmap clockwise by the given degrees, and measures where an image view shows its image.
 */
public final class ImageRotator {

    private ImageRotator() {
    }

    /**
     * Gives the same bitmap back when the turn is a whole number of full circles.
     */
    public static Bitmap rotate(Bitmap bitmap, float degree) {
        if (degree % 360f == 0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The empty band below the image as the view shows it (px); 0 without an image. */
    public static float getBottomMargin(ImageView view) {
        if (view.getDrawable() == null) {
            return 0;
        }
        RectF shown = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(shown);
        return Math.max(0, view.getHeight() - view.getPaddingTop() - shown.bottom);
    }
}
