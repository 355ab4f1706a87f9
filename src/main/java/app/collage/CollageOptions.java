package app.collage;

/**
 * Sizes and colours of one collage render, in pixels and colour ints.
 */
public class CollageOptions {
    public int gap;
    public int cellWidth;
    public int cellHeight;
    public int cellBackground;
    public int noteBackground;
    public boolean cropCenter;
}
