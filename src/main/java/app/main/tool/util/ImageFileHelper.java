package app.main.tool.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps written to files, and files removed.
 */
public class ImageFileHelper {

    /** Writes the bitmap to the path in the format; false when it can't be written. */
    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 is the highest for lossy formats; PNG ignores it. False also covers a
            // bitmap that compress refuses.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes the files at the paths; null paths are skipped. */
    public static void delete(String... paths) {
        for (String path : paths) {
            if (path != null) {
                // The result of delete is ignored, so a missing file or a failed delete passes
                // silently.
                new File(path).delete();
            }
        }
    }
}
