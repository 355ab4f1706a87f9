package app.watermark.render;

import android.view.View;

import java.util.Map;

/**
 * A rendered template: its root view and the content view of each item id.
 */
public class RenderResult {
    public final View view;
    /**
     * Keyed by item id, as in RenderSpec.items.
     */
    public final Map<Integer, View> viewMap;

    public RenderResult(View view, Map<Integer, View> viewMap) {
        this.view = view;
        this.viewMap = viewMap;
    }
}
