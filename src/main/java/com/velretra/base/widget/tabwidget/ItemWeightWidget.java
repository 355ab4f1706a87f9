/*
 * Gives every tab item an equal share of the view's width. The share is computed once per item
 * list, and each item's spacing to its neighbour is then set on every call, for
 * TabWidget.drawItems to use when it moves the indicator.
 */
package com.velretra.base.widget.tabwidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 占宽相同
 */
public class ItemWeightWidget extends TabWidget {

    public ItemWeightWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void layoutItems() {
        // Skipped until the view has a width, then done once until setStringArray clears laidOut.
        if (getWidth() > 0 && !laidOut && !items.isEmpty()) {
            laidOut = true;
            // Integer division: a width of 1000 with 3 items gives 333 each, which leaves 1 px
            // unused on the right.
            int itemWidth = getWidth() / items.size();
            float start = 0;
            float top = getPaddingTop();
            float end = start + itemWidth;
            float bottom = getHeight();
            for (TabItem bean : items) {
                bean.bounds.set(start, top, end, bottom);
                start = end;
                end += itemWidth;
            }
            startOffset = 0;
        }
        // The spacing is half of this item's width plus half of the next one's, which is the
        // distance between their centers.
        for (int i = 0; i < itemCount - 1; i++) {
            TabItem frontItem = items.get(i);
            TabItem afterItem = items.get(i + 1);
            frontItem.spacing = frontItem.bounds.width() / 2 + afterItem.bounds.width() / 2;
        }
    }
}
