/*
 * Lays tab items out at their measured text widths plus spacing rather than in equal shares, and
 * falls back to the equal-width layout it inherits when the summed width fits inside the parent
 * view. TabWidget.setStringArray calls accumulateWidth once per label to build totalWidth, after
 * calling reset to clear it. onMeasure uses that total as the exact width whenever the width spec
 * is not EXACTLY. layoutItems then places the items side by side from startOffset and gives each
 * item the distance to its neighbour.
 */
package com.velretra.base.widget.tabwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自动测量宽度
 */

public class ItemMeasureWidget extends ItemWeightWidget {
    public float totalWidth;
    public ItemMeasureWidget(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    private int getParentWidth(){
        View parent = (View)getParent();
        if(parent!=null)
            return parent.getWidth();
        return 0;
    }
    @Override
    public void accumulateWidth(float width) {
        // Each item adds its text width plus the doubled itemSpacing; labels of 40 and 60 px with
        // itemSpacing 16 give 56 + 76 = 132.
        totalWidth = totalWidth+(width+itemSpacing);
    }

    @Override
    public void layoutItems() {
        // With no parent the parent width is 0, so any positive total takes this branch.
        if(totalWidth>getParentWidth()){
            if(getWidth()>0&&!laidOut&&!items.isEmpty()){
                laidOut = true;
                // Half of any leftover measured width goes to the left; with a measured width of
                // 150 and a total of 132 the row starts at 9.
                startOffset=(getMeasuredWidth()-totalWidth)/2;
                float top = 0;
                float end = startOffset;
                float bottom = getHeight();
                for (int i = 0; i < items.size(); i++) {
                    TabItem bean = items.get(i);
                    // The spacing sits at the left of each item's bounds, so a bounds width is
                    // itemSpacing plus the text width.
                    float beanEnd = end + itemSpacing + bean.width;
                    bean.bounds.set(end, top, beanEnd, bottom);
                    end = beanEnd;
                }
            }
            // Runs on every draw, including draws after the bounds were set; each spacing is the
            // distance between this item's center and the next one's.
            for (int i = 0; i < items.size() - 1; i++) {
                TabItem frontItem = items.get(i);
                TabItem afterItem = items.get(i + 1);
                frontItem.spacing = frontItem.bounds.width() / 2 + afterItem.bounds.width() / 2;
            }
        } else {
            super.layoutItems();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Cleared so that widths from a new array do not add onto the previous total.
        totalWidth = 0;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // AT_MOST and UNSPECIFIED are both replaced by the summed item width, truncated to int.
        if(widthMode!=MeasureSpec.EXACTLY){
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)totalWidth,MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
