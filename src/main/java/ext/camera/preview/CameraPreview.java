package ext.camera.preview;

import android.graphics.Bitmap;

import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * The camera preview's callbacks.
 */
public interface CameraPreview {

    /** Gets the picture the camera took: the camera view's shot callback, under this name. */
    interface PreviewListener extends CameraRecordGLSurfaceView.f_2 {
        void onPhotoCaptured(Bitmap bitmap);

        /**
         * Implementers write only onPhotoCaptured; the camera view's callback forwards to it.
         */
        @Override
        default void k(Bitmap bitmap) {
            onPhotoCaptured(bitmap);
        }
    }
}
