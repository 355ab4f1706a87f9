package androidx.camera.core;

import android.graphics.Color;

/** Stand-in for CameraX's camera selector: the back or the front lens of the stand-in device. */
public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(640, Color.rgb(46, 125, 50));
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(480, Color.rgb(21, 101, 192));

    final int pictureWidth;
    final int sceneColor;

    private CameraSelector(int pictureWidth, int sceneColor) {
        this.pictureWidth = pictureWidth;
        this.sceneColor = sceneColor;
    }
}
