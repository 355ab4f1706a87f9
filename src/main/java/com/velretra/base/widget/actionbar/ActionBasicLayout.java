package com.velretra.base.widget.actionbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The title bar that screens with their own layout put at the top: the fragment's action bar.
 */
public class ActionBasicLayout extends Toolbar {
    /**
     * With only the two-argument constructor, it is built from XML layouts.
     */
    public ActionBasicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
