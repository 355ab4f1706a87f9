package app.main.tool.model.event;

/**
 * Posted when the camera settings change, so the camera applies them.
 */
public class CameraStateEvent {
    /**
     * The two flags are independent; either, both or neither may be set.
     */
    public boolean qualityChanged;
    public boolean resolutionChanged;
}
