/*
 * Combines a main-axis and a cross-axis gravity into one Android gravity value. For each axis, the
 * flex property (justifyContent or alignItems) is tried first through TemplateLayoutBuilder. Only
 * when that yields nothing is the plain gravity string read. Null comes back when neither axis
 * resolves.
 */
package app.watermark.render;

import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * Turns a container's flex alignment (alignItems/justifyContent, or mainGravity/crossGravity) into
 * an Android gravity.
 */
public final class GravityResolver {

    private GravityResolver() {}

    public static Integer resolve(String alignItems, String justifyContent, String mainGravity,
                                  String crossGravity, String flexDirection) {
        // A row direction means horizontal; every other direction is treated as vertical.
        int orientation = TemplateLayoutBuilder.isRowDirection(flexDirection)
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
        return resolve(alignItems, justifyContent, mainGravity, crossGravity, flexDirection, orientation);
    }

    public static Integer resolve(String alignItems, String justifyContent, String mainGravity,
                                  String crossGravity, String flexDirection, int orientation) {
        boolean row = orientation == LinearLayout.HORIZONTAL;
        Integer main = TemplateLayoutBuilder.resolveJustifyContent(justifyContent, orientation, flexDirection);
        // mainGravity runs along the orientation: horizontal for a row, vertical otherwise.
        if (main == null) main = axisGravity(mainGravity, row);
        Integer cross = TemplateLayoutBuilder.resolveAlignItems(alignItems, orientation);
        // The cross axis is the other one, hence !row.
        if (cross == null) cross = axisGravity(crossGravity, !row);
        if (main == null && cross == null) return null;
        // A missing axis adds 0. For example, main END with no cross gives just Gravity.END.
        return (main == null ? 0 : main) | (cross == null ? 0 : cross);
    }

    private static Integer axisGravity(String value, boolean horizontal) {
        if (value == null || value.trim().isEmpty()) return null;
        String v = value.trim().toUpperCase(Locale.ROOT);
        // Matching is by substring in this order, so "CENTER_END" counts as END. Anything
        // unrecognised, such as "LEFT" or "foo", falls through to the start side.
        if (v.contains("END") || v.contains("RIGHT") || v.contains("BOTTOM")) {
            return horizontal ? Gravity.END : Gravity.BOTTOM;
        }
        if (v.contains("CENTER")) return horizontal ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL;
        return horizontal ? Gravity.START : Gravity.TOP;
    }
}
