package app.watermark.model;

import android.graphics.Bitmap;
import android.view.View;

import app.editor.layer.WatermarkLayer;

import java.util.List;
import java.util.Map;

/**
 * A rendered watermark: its bitmap, views, layers and placement, and the template data it saves.
 */
public class WatermarkTemplate {
    public Bitmap bitmap;
    public View rootView;
    /**
     * Content view of each item id, like RenderResult.viewMap.
     */
    public Map<Integer, View> viewMap;
    public List<WatermarkLayer> layers;
    public int zOrder;
    public boolean movable;
    public String templateData;
    public WatermarkBounds bounds;
}
