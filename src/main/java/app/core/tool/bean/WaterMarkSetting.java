package app.core.tool.bean;

/**
 * The camera settings that the setting screens edit; CategoryManager stores them.
 */
public class WaterMarkSetting {
    /** JPEG quality option: 0 or 2. */
    public int quality;
    /** Capture resolution preset; null until one is chosen. */
    public PreviewSize resolution;
    /** Frame format: 0 = 3:4, 1 = 9:16, 2 = 1:1, 3 = full screen. */
    public int sizeType;
    /** Folder under public DCIM that photos are saved in. */
    public String dcimFolder = "Camera";
    public boolean firstToggle;
    public boolean secondToggle;
    public boolean thirdToggle;
    public boolean fourthToggle;
    /**
     * A new setting shows the watermark; every other flag starts false.
     */
    public boolean showWatermark = true;
    public boolean hideLogo;
    public boolean hideTime;
    /** The home camera's self-timer (s), video quality (0 = 720p, 1 = 540p, 2 = 1080p) and grid. */
    public int delayTime;
    /**
     * Not in resolution order: 1 is the lowest, 2 the highest.
     */
    public int videoQuality;
    public boolean gridEnabled;
}
