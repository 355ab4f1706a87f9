package app.collage;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touches on a camera preview: a pinch zooms, every touch also goes to the focus listener.
 */
public final class TouchZoomHelper {

    private TouchZoomHelper() {
    }

    public interface ZoomChangeListener {
        void onZoomChanged(float zoom);
    }

    public interface FocusTouchListener {
        boolean onFocusTouch(MotionEvent event);
    }

    /** A touch listener for the view whose pinch zooms from start, kept between min and max. */
    public static View.OnTouchListener attach(View view, float min, float max, float start, ZoomChangeListener zoomListener,
                                              FocusTouchListener focusListener) {
        float[] zoom = {start};
        ScaleGestureDetector detector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scale) {
                zoom[0] = Math.max(min, Math.min(max, zoom[0] * scale.getScaleFactor()));
                zoomListener.onZoomChanged(zoom[0]);
                return true;
            }
        });
        return (v, event) -> {
            detector.onTouchEvent(event);
            return focusListener.onFocusTouch(event);
        };
    }
}
