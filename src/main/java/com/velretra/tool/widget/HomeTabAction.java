/*
 * A tab bar of five labels numbered 0 to 4: clicks report a tab index to the listener, while
 * setSelectTab moves the highlight, so the highlight follows a click only when the listener's
 * owner calls it. Only tabs 1, 2 and 3 can be highlighted and tracked in currentTab; tabs 0 and 4
 * report on every click but never change the highlight. setGray switches the text colours and the
 * bottom drawable between a gray style and the normal one.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velretra.base.app.BaseApplication;
import com.velretra.tool.R;

import app.image.watermark.DensityUtils;

public class HomeTabAction extends LinearLayout {
    public static final int TAB_INDEX_0 = 0;
    public static final int TAB_INDEX_1 = 1;
    public static final int TAB_INDEX_2 = 2;
    public static final int TAB_INDEX_3 = 3;
    public static final int TAB_INDEX_4 = 4;

    private TabSelectedListener tabListener;
    /**
     * Starts at 0 and is set to 2 by onFinishInflate; after that it only ever holds 1, 2 or 3.
     */
    private int currentTab;
    private TextView tab2Text;
    private TextView tab0Text;
    private TextView tab1Text;
    private TextView tab3Text;
    private TextView tab4Text;
    /**
     * Chooses the drawable highlightTab puts under the selected tab.
     */
    private boolean gray = false;

    public interface TabSelectedListener {
        void onTabSelected(int tabIndex);
    }

    public HomeTabAction(Context context) {
        this(context, null);
    }

    public HomeTabAction(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTabAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onTab2Clicked(View view) {
        // A click on the tab already current is not reported; tabs 0 and 4 have no such check.
        if (currentTab == TAB_INDEX_2) {
            return;
        }
        if (tabListener != null) {
            tabListener.onTabSelected(TAB_INDEX_2);
        }
    }

    private void onTab1Clicked(View view) {
        if (currentTab == TAB_INDEX_1) {
            return;
        }
        if (tabListener != null) {
            tabListener.onTabSelected(TAB_INDEX_1);
        }
    }

    private void onTab3Clicked(View view) {
        if (currentTab == TAB_INDEX_3) {
            return;
        }
        if (tabListener != null) {
            tabListener.onTabSelected(TAB_INDEX_3);
        }
    }

    private void onTab0Clicked(View view) {
        if (tabListener != null) {
            tabListener.onTabSelected(TAB_INDEX_0);
        }
    }

    private void onTab4Clicked(View view) {
        if (tabListener != null) {
            tabListener.onTabSelected(TAB_INDEX_4);
        }
    }

    /**
     * Clears the selected flag, bold font, padding and bottom drawable of the others, then sets
     * them on the target, with 3dp padding and a drawable picked by gray. A null target, such as
     * before inflation, changes nothing.
     */
    private void highlightTab(TextView target, TextView... others) {
        if (target == null) {
            return;
        }
        for (TextView textView : others) {
            textView.setSelected(false);
            textView.setTypeface(Typeface.DEFAULT);
            textView.setCompoundDrawablePadding(0);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        target.setSelected(true);
        target.setCompoundDrawablePadding(DensityUtils.dpToPx(BaseApplication.appContext, 3.0f));
        target.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, gray ? R.drawable.Yf : R.drawable.se);
        target.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void setItemColor(boolean gray) {
        Context context = BaseApplication.appContext;
        if (gray) {
            // Gray mode uses one colour for every state, so selected and unselected tabs share a
            // colour; otherwise a colour state list is used, which can vary with the selected
            // flag.
            int color = context.getResources().getColor(R.color.D0);
            tab0Text.setTextColor(color);
            tab4Text.setTextColor(color);
            tab2Text.setTextColor(color);
            tab3Text.setTextColor(color);
            tab1Text.setTextColor(color);
        } else {
            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.c1);
            tab0Text.setTextColor(colorStateList);
            tab4Text.setTextColor(colorStateList);
            tab2Text.setTextColor(colorStateList);
            tab3Text.setTextColor(colorStateList);
            tab1Text.setTextColor(colorStateList);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void selectDefaultTab() {
        // Goes through onTab2Clicked, so it reports tab 2 only when another tab is current: right
        // after inflation currentTab is 2 and nothing happens.
        tab2Text.callOnClick();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        tab2Text = findViewById(R.id.Uo);
        tab0Text = findViewById(R.id.To);
        tab1Text = findViewById(R.id.Xo);
        tab3Text = findViewById(R.id.Wo);
        tab4Text = findViewById(R.id.Vo);
        tab2Text.setOnClickListener(this::onTab2Clicked);
        tab1Text.setOnClickListener(this::onTab1Clicked);
        tab3Text.setOnClickListener(this::onTab3Clicked);
        tab0Text.setOnClickListener(this::onTab0Clicked);
        tab4Text.setOnClickListener(this::onTab4Clicked);
        // Highlights tab 2 and makes it current before any click, which is why the first click on
        // tab 2 is not reported.
        setSelectTab(TAB_INDEX_2);
    }

    public void setGray(boolean gray) {
        this.gray = gray;
        this.setItemColor(gray);
        // Re-highlighting the current tab swaps its bottom drawable for the one matching the new
        // gray setting.
        if (currentTab == TAB_INDEX_3) {
            highlightTab(tab3Text, tab2Text, tab1Text);
        } else if (currentTab == TAB_INDEX_1) {
            highlightTab(tab1Text, tab2Text, tab3Text);
        } else if (currentTab == TAB_INDEX_2) {
            highlightTab(tab2Text, tab1Text, tab3Text);
        }
    }

    public void setOnTabSelectedListener(TabSelectedListener listener) {
        tabListener = listener;
    }

    public void setSelectTab(int index) {
        // Indexes 0, 4 and any other value change neither the highlight nor currentTab.
        if (index == TAB_INDEX_3) {
            highlightTab(tab3Text, tab2Text, tab1Text);
            currentTab = TAB_INDEX_3;
        } else if (index == TAB_INDEX_1) {
            highlightTab(tab1Text, tab2Text, tab3Text);
            currentTab = TAB_INDEX_1;
        } else if (index == TAB_INDEX_2) {
            highlightTab(tab2Text, tab1Text, tab3Text);
            currentTab = TAB_INDEX_2;
        }
    }
}
