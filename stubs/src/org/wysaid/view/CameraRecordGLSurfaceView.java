package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the GPU camera view (android-gpuimage-plus's CameraRecordGLSurfaceView) as a
 * device: a back (green) and a front (blue) lens whose plain frame has a white square in the
 * middle, a quarter of the shorter side, that zoom enlarges. While resumed the view shows the
 * frame; a shot delivers it upright at the picture size asked (else at the preview's size). Flash,
 * lens, zoom and focus mode keep what they are set to; focusing succeeds. Each recording is a
 * segment file: when it ends, the frame at the recording size is written into it as a JPEG.
 */
public class CameraRecordGLSurfaceView extends View {

    /** Takes the shot. */
    public interface f_2 {
        void k(Bitmap bitmap);
    }

    /** Hears that recording has ended. */
    public interface d_2 {
        void B();
    }

    /** Hears whether recording has started. */
    public interface e_2 {
        void a(boolean success);
    }

    private final CameraInstance camera = new CameraInstance();
    private boolean back = true;
    private boolean resumed;
    private boolean recording;
    private String recordingFile;
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private int previewWidth;
    private int previewHeight;
    private int pictureWidth;
    private int pictureHeight;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
        invalidate();
    }

    /** Releases the camera; the callback, if any, runs once it is released. */
    public void i(Runnable callback) {
        resumed = false;
        if (callback != null) {
            callback.run();
        }
    }

    /** The size the preview is made at. */
    public void h(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** The size pictures are taken at, in the lens's landscape terms. */
    public void m(int width, int height, boolean bigger) {
        pictureWidth = width;
        pictureHeight = height;
    }

    /** The flash mode: Camera.Parameters' off, on, auto or torch. */
    public void k(String mode) {
        flashMode = mode;
    }

    /** Takes a picture; the callback gets it on the main thread. */
    public void p(f_2 callback) {
        int width = pictureWidth > 0 ? Math.min(pictureWidth, pictureHeight) : previewWidth > 0 ? previewWidth : getWidth();
        int height = pictureWidth > 0 ? Math.max(pictureWidth, pictureHeight) : previewWidth > 0 ? previewHeight : getHeight();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(picture), width, height);
        post(() -> callback.k(picture));
    }

    /** Switches between the back and the front lens. */
    public void o() {
        back = !back;
        invalidate();
    }

    /** Whether the back lens is in use. */
    public boolean d() {
        return back;
    }

    /** Focuses at the point (fractions of the view); the callback hears it succeeded. */
    public void c(float x, float y, Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, null);
    }

    public CameraInstance b() {
        return camera;
    }

    public boolean B() {
        return recording;
    }

    /** Starts recording a segment into the file; it fails, and does not start, if the file can't be created. */
    public void E(String file, e_2 callback) {
        try {
            new FileOutputStream(file).close();
        } catch (IOException e) {
            callback.a(false);
            return;
        }
        recordingFile = file;
        recording = true;
        callback.a(true);
    }

    /** Ends the segment being recorded, if any: its file is written. */
    public void y() {
        if (!recording) {
            return;
        }
        recording = false;
        int width = previewWidth > 0 ? previewWidth : getWidth();
        int height = previewWidth > 0 ? previewHeight : getHeight();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(frame), width, height);
        try (FileOutputStream out = new FileOutputStream(recordingFile)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Ends the segment being recorded, if any; the callback hears recording has ended. */
    public void z(d_2 callback) {
        y();
        callback.B();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (resumed) {
            drawFrame(canvas, getWidth(), getHeight());
        }
    }

    private void drawFrame(Canvas canvas, int width, int height) {
        canvas.drawColor(back ? Color.GREEN : Color.BLUE);
        Camera.Parameters parameters = camera.parameters;
        float zoom = 1 + 9f * parameters.getZoom() / parameters.getMaxZoom();
        float half = Math.min(width, height) / 8f * zoom;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(width / 2f - half, height / 2f - half, width / 2f + half, height / 2f + half, paint);
    }

    /** The lens in use: its settings, zoom from 0 to 30 (1x to 10x). */
    public class CameraInstance {
        private Camera.Parameters parameters = Camera.getEmptyParameters();

        CameraInstance() {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", 30);
            parameters.set("zoom", 0);
            parameters.set("picture-size-values", "1280x960,1280x720,640x480");
        }

        public Camera.Parameters f() {
            return parameters;
        }

        public void o(Camera.Parameters parameters) {
            this.parameters = parameters;
            invalidate();
        }

        public void n(String focusMode) {
            parameters.setFocusMode(focusMode);
        }

        /** Whether the lens can zoom. */
        public boolean h() {
            return parameters.isZoomSupported();
        }
    }
}
