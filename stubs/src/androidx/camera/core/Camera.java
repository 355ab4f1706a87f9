package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

/**
 * Stand-in for a CameraX camera: one lens of a stand-in device. Its scene is a plain frame in the
 * lens's colour (green at the back, blue at the front) with a white square in the middle, half
 * of the shorter side at 1x; zoom enlarges the square. Pictures are 640 px wide on the
 * back lens and 480 px on the front, 4:3 or 16:9 as the use case's resolution selector asks.
 */
public class Camera {
    private final CameraSelector lens;
    private final List<UseCase> useCases;
    private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(new ZoomState(ZoomState.MIN));
    private final CameraControl cameraControl = new CameraControl(this);
    private final CameraInfo cameraInfo = new CameraInfo(zoomState);

    /** Binds the group's use cases to the lens; ProcessCameraProvider calls it. */
    public Camera(CameraSelector lens, UseCaseGroup group) {
        this.lens = lens;
        this.useCases = group.useCases;
        for (UseCase useCase : useCases) {
            useCase.camera = this;
        }
        showPreview();
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /** Unbinds the use cases; ProcessCameraProvider calls it. */
    public void close() {
        for (UseCase useCase : useCases) {
            useCase.camera = null;
        }
    }

    void setZoomRatio(float zoomRatio) {
        zoomState.setValue(new ZoomState(Math.max(ZoomState.MIN, Math.min(ZoomState.MAX, zoomRatio))));
        showPreview();
    }

    private void showPreview() {
        for (UseCase useCase : useCases) {
            if (useCase instanceof Preview) {
                ((Preview) useCase).show(picture(useCase.resolutionSelector));
            }
        }
    }

    Bitmap picture(ResolutionSelector selector) {
        int width = lens.pictureWidth;
        boolean wide = selector.getAspectRatioStrategy().getPreferredAspectRatio() == AspectRatio.RATIO_16_9;
        int height = wide ? width * 9 / 16 : width * 3 / 4;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(lens.sceneColor);
        float half = Math.min(width, height) / 4f * zoomState.getValue().getZoomRatio();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new Canvas(bitmap).drawRect(width / 2f - half, height / 2f - half, width / 2f + half, height / 2f + half, paint);
        return bitmap;
    }
}
