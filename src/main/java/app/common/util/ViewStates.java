package app.common.util;

/**
 * Drawable state sets; STATE_EMPTY matches any state, so it fits a default entry.
 */
public class ViewStates {

    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_ENABLED_PRESSED = {android.R.attr.state_enabled, android.R.attr.state_pressed};
    public static final int[] STATE_EMPTY = new int[]{};

}
