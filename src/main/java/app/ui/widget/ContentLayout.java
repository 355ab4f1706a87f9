package app.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Dialog content holder measured at the width and height it is given; -1 leaves that side to the
 * content.
 */
public class ContentLayout extends FrameLayout {
    private final int contentWidth;
    private final int contentHeight;

    public ContentLayout(Context context, int width, int height) {
        super(context);
        contentWidth = width;
        contentHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a positive size is forced. For -1 or 0 the parent's spec stands. EXACTLY also
        // ignores the parent's limit: 300 stays 300 inside a 200 px parent.
        if (contentWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        }
        if (contentHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
