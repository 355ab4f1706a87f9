package androidx.camera.core;

/** Stand-in for CameraX's camera control: zoom changes at once. */
public class CameraControl {
    private final Camera camera;

    CameraControl(Camera camera) {
        this.camera = camera;
    }

    public void setZoomRatio(float zoomRatio) {
        camera.setZoomRatio(zoomRatio);
    }

    /** 0 is the lowest zoom ratio, 1 the highest. */
    public void setLinearZoom(float linearZoom) {
        camera.setZoomRatio(ZoomState.MIN + linearZoom * (ZoomState.MAX - ZoomState.MIN));
    }
}
