/*
 * Turns pinch gestures on a camera preview into zoom ratios for a listener. The constructor wires
 * a scale detector to the preview's touches. Each scale step reads the camera's zoom state and
 * reports a clamped ratio, but never applies it to the camera.
 */
package lib.camera.util;

import android.view.ScaleGestureDetector;

import androidx.camera.core.Camera;
import androidx.camera.core.ZoomState;
import androidx.camera.view.PreviewView;

import com.velretra.tool.widget.ZoomControlView.ZoomListener;

/**
 * Pinch zoom on the preview: the camera's zoom ratio times the pinch's scale, within the camera's
 * range, goes to the zoom listener.
 */
public class ZoomController {
    private ZoomListener zoomListener;

    public ZoomController(Camera camera, PreviewView previewView) {
        ScaleGestureDetector detector = new ScaleGestureDetector(previewView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                ZoomState state = camera.getCameraInfo().getZoomState().getValue();
                // The current ratio times this step's scale, kept inside the camera's range: 2.0 ×
                // 1.5 = 3.0 becomes 2.5 when the maximum is 2.5.
                float zoom = Math.max(state.getMinZoomRatio(), Math.min(state.getMaxZoomRatio(), state.getZoomRatio() * gesture.getScaleFactor()));
                if (zoomListener != null) {
                    zoomListener.onZoomChanged(zoom);
                }
                return true;
            }
        });
        previewView.setOnTouchListener((view, event) -> detector.onTouchEvent(event));
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }
}
