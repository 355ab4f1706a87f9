/*
 * Checks where media paths resolve and that the image loader shows a local file. The paths must
 * fall in the vmark and video/temp folders under lumora in the app's files directory, and
 * video/temp must exist once its path has been asked for. A solid-colour bitmap is then written to
 * the vmark path and loaded into a view, and the view's centre pixel is compared with that colour.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.bitmap.MediaStorage;

/**
 * Native graphics mode gives bitmaps real pixels, so the written colour survives compress, decode
 * and getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void localFileShowsInItsFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(context.getFilesDir(), "lumora");
        File file = new File(MediaStorage.getVmarkFilePath("yishan_1.jpeg"));
        assertEquals(new File(root, "vmark"), file.getParentFile());
        assertEquals(new File(root, "video/temp"), new File(MediaStorage.getTempVideoFilePath("t.mp4")).getParentFile());
        assertTrue(new File(root, "video/temp").isDirectory());

        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        ImageLoader.loadFile(file, view, ImageLoader.defaultOptions());
        // Loading finishes off the test thread, so this polls up to 200 times at 20 ms, about four
        // seconds, idling the main looper each round to run posted results.
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0xFF3366CC, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(20, 20));
    }
}
