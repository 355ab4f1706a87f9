package app.watermark.render;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-item values of a loaded template: texts and visibility by item id, over the template's own.
 */
public class ItemState {
    /**
     * A missing id means the template's own value is used.
     */
    public final Map<Integer, String> itemTexts = new HashMap<>();
    public final Map<Integer, Boolean> itemVisibility = new HashMap<>();
}
