/*
 * A view group that places children left to right and starts a new line when the next child, with
 * its margins, would pass the right padding. onMeasure and onLayout walk the children, skipping
 * GONE ones, with the same wrapping rule, so lines break in the same places; item spacing
 * separates children on a line, line spacing separates lines, and each line is as tall as its
 * tallest child including vertical margins. The layout-params overrides make every child carry
 * MarginLayoutParams, which both passes cast to.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class FlowLayout extends ViewGroup {
    private int lineSpacingPx = 0;
    private int itemSpacingPx = 0;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean checkLayoutParams(LayoutParams lp) {
        return lp instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(this.getContext(), attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(LayoutParams layoutParams) {
        // The copy constructor keeps only the source's width and height, so margins start at zero.
        return new MarginLayoutParams(layoutParams);
    }

    @Override
    public void onLayout(boolean b, int l, int t, int r, int b1) {
        int width = r - l;
        int limitRight = width - this.getPaddingRight();
        int currentLeft = this.getPaddingLeft();
        int currentTop = this.getPaddingTop();
        int count = this.getChildCount();
        int lineMaxHeight = 0;
        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = currentLeft + childLp.leftMargin;
            int childTop = currentTop + childLp.topMargin;
            int childRight = childLeft + childWidth;
            int childBottom = childTop + childHeight;
            // With width 300, 10px padding each side, 100px children, no margins and 10px item
            // spacing, limitRight is 290: the first two children end at 110 and 220, and the third
            // would end at 330, so it wraps to the left padding on the next line.
            int neededWidth = childLeft + childWidth + childLp.rightMargin;
            // Wrap to the next line when the child does not fit.
            if (neededWidth > limitRight) {
                currentLeft = this.getPaddingLeft();
                // The next line starts below the tallest child of the line just finished plus the
                // line spacing.
                currentTop += lineMaxHeight + this.lineSpacingPx;
                childLeft = currentLeft + childLp.leftMargin;
                childTop = currentTop + childLp.topMargin;
                childRight = childLeft + childWidth;
                childBottom = childTop + childHeight;
                lineMaxHeight = 0;
            }
            child.layout(childLeft, childTop, childRight, childBottom);
            currentLeft += childLp.leftMargin + childWidth + childLp.rightMargin + this.itemSpacingPx;
            lineMaxHeight = Math.max(lineMaxHeight, childLp.topMargin + childHeight + childLp.bottomMargin);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED width puts no limit on line length, so every child stays on the first
        // line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize;
        int currentLeft = this.getPaddingLeft();
        int currentTop = this.getPaddingTop();
        int maxLineWidth = 0;
        int lineMaxHeight = 0;
        int count = this.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Children are measured against the full spec with nothing marked as used, so each may
            // take up to the whole width minus padding and its own margins.
            this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams childLp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int estimatedChildLeft = currentLeft + childWidth + childLp.leftMargin + childLp.rightMargin;
            // Same test as in onLayout: the child's full width and margins added to currentLeft,
            // plus the right padding, against the available width.
            if (estimatedChildLeft + this.getPaddingRight() > maxWidth) {
                currentLeft = this.getPaddingLeft();
                currentTop += lineMaxHeight + this.lineSpacingPx;
                lineMaxHeight = 0;
            }
            currentLeft += childWidth + childLp.leftMargin + childLp.rightMargin + this.itemSpacingPx;
            lineMaxHeight = Math.max(lineMaxHeight, childHeight + childLp.topMargin + childLp.bottomMargin);
            // currentLeft here already includes the left padding and the spacing added after this
            // child.
            maxLineWidth = Math.max(maxLineWidth, currentLeft);
        }
        maxLineWidth = Math.max(maxLineWidth, this.getPaddingLeft() + this.getPaddingRight());
        // The widest line is kept at least as wide as the horizontal padding and at most as wide
        // as the available width.
        maxLineWidth = Math.min(maxWidth, maxLineWidth);
        int totalHeight = currentTop + lineMaxHeight + this.getPaddingBottom();
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : maxLineWidth;
        // EXACTLY uses the given height, AT_MOST caps the content height at it, and UNSPECIFIED
        // uses the content height.
        int measuredHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : (heightMode == MeasureSpec.AT_MOST ? Math.min(heightSize, totalHeight) : totalHeight);
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setItemSpacingPx(int px) {
        // Negative values are clamped to 0, and layout is requested again so the new spacing takes
        // effect.
        this.itemSpacingPx = Math.max(0, px);
        this.requestLayout();
    }

    public void setLineSpacingPx(int px) {
        this.lineSpacingPx = Math.max(0, px);
        this.requestLayout();
    }
}
