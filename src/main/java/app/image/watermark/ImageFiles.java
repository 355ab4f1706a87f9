package app.image.watermark;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a picture to a file.
 */
public final class ImageFiles {

    private ImageFiles() {
    }

    /** Writes the bitmap to the path in the format; false when it could not be written. */
    public static boolean save(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 95, out);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
