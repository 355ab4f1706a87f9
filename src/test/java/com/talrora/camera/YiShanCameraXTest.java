/*
 * Drives the camera view on a Robolectric screen through preview, capture, flash, aspect ratio,
 * lens switch and zoom. Each check reads pixels from the drawn view or from the newest saved
 * photo. It sorts them into the green back lens, the blue front lens or the white centre square.
 * Photos land in the DCIM save folder and must be handed to the media scanner. The main looper is
 * idled after each action so posted work finishes first.
 */
package com.talrora.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.collage.CategoryManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YiShanCameraXTest {
    /**
     * Draws the view at its laid-out size into a new bitmap, so the view must already be measured.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Takes a photo as the host would, a second after the last, and reads the newest file in the save folder. */
    private static Bitmap photo(YiShanCameraX camera) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        camera.takePhotoToFile();
        shadowOf(Looper.getMainLooper()).idle();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                CategoryManager.getInstance().getConfig().saveDir);
        // Sorts the names and takes the last as the newest, so file names must sort in save order.
        String[] names = folder.list();
        Arrays.sort(names);
        File file = new File(folder, names[names.length - 1]);
        // The saved file must also have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Green for the back lens, blue for the front, white for the square in the middle. */
    private static int color(int pixel) {
        // A high red channel means white, since green and blue carry little red; otherwise the
        // larger of green and blue decides.
        return Color.red(pixel) > 200 ? Color.WHITE : Color.green(pixel) > Color.blue(pixel) ? Color.GREEN : Color.BLUE;
    }

    private static void tapZoom(View zoomView, int index) {
        // For a 100 px wide control at density 1, each circle has radius 40 and diameter 80, and
        // the spacing is 20. So index 0 is tapped 50 px above the centre and index 1 is tapped 50
        // px below it.
        float spacing = 20 * zoomView.getResources().getDisplayMetrics().density;
        // Two items stand one diameter plus spacing apart, about the centre.
        float y = zoomView.getHeight() / 2f + (index - 0.5f) * (2 * (zoomView.getWidth() / 2f - 10) + spacing);
        zoomView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, zoomView.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewCaptureFlashRatioLensAndZoom() throws Exception {
        // The host starts the camera while it creates its screen, before the view is laid out.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = host.get();
        activity.setContentView(R.layout.activityCameraLayout);
        YiShanCameraX camera = (YiShanCameraX) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        camera.setActivity(activity);
        camera.initCamera();
        host.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        // The preview shows the back lens's 16:9 frame, fitted across the width, its square in the middle.
        Bitmap screen = draw(camera);
        assertEquals(Color.GREEN, color(screen.getPixel(10, screen.getHeight() / 2)));
        assertEquals(Color.WHITE, color(screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2)));

        Bitmap photo = photo(camera);
        // 640 by 360 is the 16:9 frame. Row 36 lies above the square, so the top centre stays
        // green.
        assertEquals(640, photo.getWidth());
        assertEquals(360, photo.getHeight());
        assertEquals(Color.GREEN, color(photo.getPixel(10, 10)));
        assertEquals(Color.GREEN, color(photo.getPixel(320, 36)));
        ImageView thumbnail = camera.findViewById(R.id.zoomBarId);
        // The thumbnail loads asynchronously, so this polls for up to about four seconds, idling
        // the main looper each round.
        for (int i = 0; i < 200 && !(thumbnail.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);

        List<ImageProxy> captured = new ArrayList<>();
        camera.setImageCaptureCallback(new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(ImageProxy image) {
                captured.add(image);
            }
        });
        // With a capture callback set, this click must deliver exactly one image to it.
        camera.findViewById(R.id.thumbnailViewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, captured.size());
        assertNotNull(captured.get(0));

        TextView flash = camera.findViewById(R.id.switchButtonId);
        // Each click steps the flash mode, cycling through auto, on and off.
        for (String label : new String[]{"闪光灯 自动", "闪光灯 开", "闪光灯 关"}) {
            flash.performClick();
            assertEquals(label, flash.getText().toString());
        }

        TextView ratio = camera.findViewById(R.id.captureButtonId);
        ratio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("比例： 4:3", ratio.getText().toString());
        // At 4:3, the 640-wide photo becomes 480 high.
        assertEquals(480, photo(camera).getHeight());

        // This click switches to the front lens, whose photo is 480 by 360 and blue above the
        // square.
        camera.findViewById(R.id.ratioButtonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        photo = photo(camera);
        assertEquals(480, photo.getWidth());
        assertEquals(360, photo.getHeight());
        assertEquals(Color.BLUE, color(photo.getPixel(240, 36)));

        // 2x doubles the square, which then reaches the top and bottom edges; 1x brings it back.
        View zoomView = camera.findViewById(R.id.zoomViewId);
        draw(camera);
        tapZoom(zoomView, 1);
        // Index 1 selects 2x and index 0 selects 1x, as the expected colours show.
        assertEquals(Color.WHITE, color(photo(camera).getPixel(240, 36)));
        tapZoom(zoomView, 0);
        assertEquals(Color.BLUE, color(photo(camera).getPixel(240, 36)));

        // A second click switches back to the back lens, whose photo is 640 wide again.
        camera.findViewById(R.id.ratioButtonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(640, photo(camera).getWidth());
    }
}
