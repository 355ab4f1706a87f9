package androidx.camera.core;

/** Stand-in for CameraX's zoom state: the stand-in device zooms from 1x to 10x. */
public final class ZoomState {
    static final float MIN = 1f;
    static final float MAX = 10f;
    private final float zoomRatio;

    ZoomState(float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public float getMinZoomRatio() {
        return MIN;
    }

    public float getMaxZoomRatio() {
        return MAX;
    }
}
