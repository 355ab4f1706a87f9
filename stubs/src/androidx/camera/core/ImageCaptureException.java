package androidx.camera.core;

/** Stand-in for CameraX's capture error. */
public class ImageCaptureException extends Exception {
    ImageCaptureException(String message) {
        super(message);
    }
}
