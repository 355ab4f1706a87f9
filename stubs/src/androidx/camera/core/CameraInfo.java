package androidx.camera.core;

import androidx.lifecycle.LiveData;

/** Stand-in for CameraX's camera info: the camera's zoom state. */
public class CameraInfo {
    private final LiveData<ZoomState> zoomState;

    CameraInfo(LiveData<ZoomState> zoomState) {
        this.zoomState = zoomState;
    }

    public LiveData<ZoomState> getZoomState() {
        return zoomState;
    }
}
