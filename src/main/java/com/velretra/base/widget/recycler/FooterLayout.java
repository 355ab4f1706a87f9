/*
 * LinearLayout used as the footer wrapper: it measures to the exact width it is offered and
 * reports each size change to an optional listener.
 */
package com.velretra.base.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FooterLayout extends LinearLayout {
    private OnSizeChangedListener listener;

    public FooterLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever width mode the parent passes becomes EXACTLY at the same size, so the footer
        // fills the offered width; height is measured as given.
        int widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (null != listener) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setFooterLayoutListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public FooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
