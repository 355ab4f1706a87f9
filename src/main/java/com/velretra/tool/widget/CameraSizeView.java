/*
 * A frame layout offering four mutually exclusive size options, numbered 0 to 3, each made of a
 * label, an indicator and a separate click target. Views are bound in onFinishInflate, so setSize
 * only works after inflation. A click either selects its option and reports true, or, if that
 * option is already selected, leaves the selection as it is and reports false.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velretra.tool.R;

public class CameraSizeView extends FrameLayout {
    private TextView size2Text;
    private TextView size3Text;
    private TextView size0Text;
    private TextView size1Text;
    private View size0Indicator;
    private View size1Indicator;
    private View size2Indicator;
    private View size3Indicator;
    private SizeListener sizeListener;

    public interface SizeListener {
        void onSizeSelected(int sizeType, boolean selected);
    }

    public CameraSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        size0Text = findViewById(R.id.Wp);
        size1Text = findViewById(R.id.Zp);
        size2Text = findViewById(R.id.Tp);
        size3Text = findViewById(R.id.cq);
        size0Indicator = findViewById(R.id.Vp);
        size1Indicator = findViewById(R.id.Yp);
        size2Indicator = findViewById(R.id.Sp);
        size3Indicator = findViewById(R.id.bq);
        // The index each handler passes becomes the sizeType used by setSize and reported to the
        // listener.
        findViewById(R.id.Up).setOnClickListener(this::onSize0Clicked);
        findViewById(R.id.Xp).setOnClickListener(this::onSize1Clicked);
        findViewById(R.id.Rp).setOnClickListener(this::onSize2Clicked);
        findViewById(R.id.aq).setOnClickListener(this::onSize3Clicked);
    }

    private void onSize0Clicked(View view) {
        handleSizeClick(view, 0);
    }

    private void onSize1Clicked(View view) {
        handleSizeClick(view, 1);
    }

    private void onSize2Clicked(View view) {
        handleSizeClick(view, 2);
    }

    private void onSize3Clicked(View view) {
        handleSizeClick(view, 3);
    }

    private void handleSizeClick(View view, int size) {
        // The label's selected flag is the current state: clicking option 2 while it is selected
        // gives false, so setSize is skipped and the listener gets (2, false); clicking it while
        // unselected gives true, selects it and reports (2, true).
        boolean selected = !(size == 0 ? size0Text : size == 1 ? size1Text : size == 2 ? size2Text : size3Text).isSelected();
        if (selected) {
            setSize(size);
        }
        if (sizeListener != null) {
            sizeListener.onSizeSelected(size, selected);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Exactly one label and one indicator end up selected for 0 to 3; any other value clears all
     * eight.
     */
    public void setSize(int sizeType) {
        size0Text.setSelected(sizeType == 0);
        size2Text.setSelected(sizeType == 2);
        size1Text.setSelected(sizeType == 1);
        size3Text.setSelected(sizeType == 3);
        size0Indicator.setSelected(sizeType == 0);
        size2Indicator.setSelected(sizeType == 2);
        size1Indicator.setSelected(sizeType == 1);
        size3Indicator.setSelected(sizeType == 3);
    }

    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }
}
