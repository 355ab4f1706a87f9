package app.core.tool.effect.filter;

import android.content.Context;

import com.velretra.tool.R;

import java.util.Arrays;
import java.util.List;

/**
 * A video filter: its name and icon in the filter list, its setting for the GPU player (config) and
 * the FFmpeg filter that an export applies (null for none).
 */
public class FilterPreset {
    /**
     * DEFAULT has an empty player config and a null export filter.
     */
    public static final FilterPreset DEFAULT = new FilterPreset("原图", R.drawable.filter_none, "", null);
    /**
     * Arrays.asList gives a fixed-size list. FilterDialog checks by identity, so use these
     * instances.
     */
    public static final List<FilterPreset> PRESETS = Arrays.asList(DEFAULT,
            new FilterPreset("黑白", R.drawable.filter_grey, "@adjust saturation 0", "hue=s=0"),
            new FilterPreset("鲜艳", R.drawable.filter_vivid, "@adjust saturation 1.6", "eq=saturation=1.6"));

    public final String title;
    public final String config;
    public final String filter;
    private final int iconRes;

    private FilterPreset(String title, int iconRes, String config, String filter) {
        this.title = title;
        this.iconRes = iconRes;
        this.config = config;
        this.filter = filter;
    }

    public int getIconRes(Context context) {
        return iconRes;
    }
}
