package app.collage;

import android.graphics.ColorMatrix;

import java.util.LinkedHashMap;
import java.util.Map;

/** The photo filters the editors offer, by name, as colour matrices. */
public final class FilterPresets {

    public static final Map<String, ColorMatrix> FILTERS = new LinkedHashMap<>();

    static {
        FILTERS.put("原图", new ColorMatrix());
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        FILTERS.put("黑白", grey);
        FILTERS.put("怀旧", new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0}));
        ColorMatrix vivid = new ColorMatrix();
        vivid.setSaturation(1.6f);
        FILTERS.put("鲜艳", vivid);
        FILTERS.put("冷色", new ColorMatrix(new float[]{
                0.9f, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1.2f, 0, 20,
                0, 0, 0, 1, 0}));
    }

    private FilterPresets() {
    }
}
