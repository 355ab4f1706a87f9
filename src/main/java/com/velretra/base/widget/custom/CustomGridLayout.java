package com.velretra.base.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays its children out one under another and shows at most maxRow of them.
 */
public class CustomGridLayout extends LinearLayout {
    /**
     * Unlimited until setMaxRow is called.
     */
    private int maxRow = Integer.MAX_VALUE;

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the child just added is judged: with maxRow 3, the fourth child and later are GONE.
        // A later setMaxRow leaves children already added as they are.
        child.setVisibility(getChildCount() > maxRow ? GONE : VISIBLE);
    }
}
