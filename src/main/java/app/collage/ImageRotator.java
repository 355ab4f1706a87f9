package app.collage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns a bitmap clockwise by the given degrees.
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
}
