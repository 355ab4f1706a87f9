package com.velretra.base.widget.actionbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The title text that a screen puts into its own action bar.
 */
public class ActionBarTitleView extends AppCompatTextView {
    /**
     * With only the two-argument constructor, it is built from XML layouts.
     */
    public ActionBarTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
