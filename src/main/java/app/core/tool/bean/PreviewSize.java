package app.core.tool.bean;

/**
 * A capture resolution preset: its width, and a height that follows the frame format.
 */
public class PreviewSize {
    public int width;
    public int height;
    public String name;
    /** 1 low, 2 normal, 3 high, 4 the device's largest size. */
    public int level;

    public PreviewSize() {
    }

    public PreviewSize(int width, String name, int level) {
        this.width = width;
        this.name = name;
        this.level = level;
    }

    /** The device's largest size (level 4): its shorter side as the width, named by its size. */
    public static PreviewSize of(int width, int height) {
        // The height only goes into the name; heightFor works the height out from width and frame
        // format.
        return new PreviewSize(width, width + "×" + height, 4);
    }

    /** The height for frame format sizeType: 3:4, 1:1, or 9:16 for the tall formats. */
    public int heightFor(int sizeType) {
        if (sizeType == 0) {
            // Integer maths rounds down: width 1080 gives 1440, width 1000 gives 1333.
            return width * 4 / 3;
        }
        if (sizeType == 2) {
            return width;
        }
        // Every sizeType other than 0 and 2 lands here: width 1080 gives 1920.
        return width * 16 / 9;
    }
}
