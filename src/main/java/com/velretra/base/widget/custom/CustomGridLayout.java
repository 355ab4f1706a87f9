package com.velretra.base.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays its children out one under another and shows at most maxRow of them.
 */
public class CustomGridLayout extends LinearLayout {
    private int maxRow = Integer.MAX_VALUE;

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
        showRows(null);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showRows(null);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        showRows(child);
    }

    /** Shows the first maxRow children, leaving out one that is being removed, and hides the rest. */
    private void showRows(View removed) {
        int row = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != removed) {
                child.setVisibility(row++ < maxRow ? VISIBLE : GONE);
            }
        }
    }
}
