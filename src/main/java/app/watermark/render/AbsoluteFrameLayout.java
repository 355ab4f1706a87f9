package app.watermark.render;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a container's flow layout and its absolutely positioned children.
 */
public class AbsoluteFrameLayout extends FrameLayout {

    public AbsoluteFrameLayout(Context context) {
        super(context);
    }

    public static class AbsoluteLayoutParams extends FrameLayout.LayoutParams {
        /** true for a positioned child, false for the flow layout. */
        public final boolean positioned;

        /**
         * positioned is fixed here. false marks the flow layout child, true an absolutely placed
         * child.
         */
        public AbsoluteLayoutParams(int width, int height, int gravity, boolean positioned) {
            super(width, height, gravity);
            this.positioned = positioned;
        }
    }
}
