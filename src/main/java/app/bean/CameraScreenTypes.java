package app.bean;

/**
 * Types of the camera screen.
 */
public class CameraScreenTypes {

    /** How the device is held: upright, turned left, turned right or upside down. */
    public enum ScreenOrientation {
        Port, Land, ReverseLand, ReversePort
    }
}
