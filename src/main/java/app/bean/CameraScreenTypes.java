package app.bean;

/**
 * Types of the camera screen.
 */
public class CameraScreenTypes {

    /** A way to pay that an export screen offers. */
    public static class PayOption {
    }
}
