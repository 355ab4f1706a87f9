package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

/** Stand-in for CameraX's preview view: shows the bound preview's last frame, fitted and centred. */
public class PreviewView extends FrameLayout {
    public enum ScaleType {
        FIT_CENTER
    }

    public enum ImplementationMode {
        COMPATIBLE
    }

    private Bitmap frame;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return frame -> {
            this.frame = frame;
            invalidate();
        };
    }

    /** FIT_CENTER is the only scale type here, and the one the frame is drawn with. */
    public void setScaleType(ScaleType scaleType) {
    }

    /** The frame is drawn on this view's canvas whatever the mode. */
    public void setImplementationMode(ImplementationMode implementationMode) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null) {
            return;
        }
        float scale = Math.min(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
        float left = (getWidth() - frame.getWidth() * scale) / 2;
        float top = (getHeight() - frame.getHeight() * scale) / 2;
        canvas.drawBitmap(frame, null, new RectF(left, top, getWidth() - left, getHeight() - top), null);
    }
}
