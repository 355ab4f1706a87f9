package app.watermark.render;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds full-bleed underlay children beneath a container's flow layout.
 */
public class FlowFrameLayout extends FrameLayout {

    /**
     * Lays children out exactly as FrameLayout does; nothing here overrides it.
     */
    public FlowFrameLayout(Context context) {
        super(context);
    }
}
