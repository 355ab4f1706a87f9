package androidx.camera.core;

/** Stand-in for CameraX's captured image; the app reads nothing from it. */
public interface ImageProxy {
}
