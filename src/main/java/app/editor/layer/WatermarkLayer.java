package app.editor.layer;

import android.view.View;

/**
 * One extra layer XML of a template, rendered and placed over the main watermark.
 */
public class WatermarkLayer {
    /**
     * Until set, view is null, sizes and margins are 0, and visible and movable are false.
     */
    public View view;
    public boolean visible;
    public int zOrder;
    public int gravity;
    public int leftMargin;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;
    public int width;
    public int height;
    public boolean movable;
}
