/*
 * Holds a bar of five TextView buttons that are looked up by id after inflation. Each button's
 * click is passed to its own method on the ToolClickListener set through setClick. setEnabled
 * turns all five buttons and the bar on or off together.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velretra.tool.R;

public class YishanPhotoSelectBottomToolView extends LinearLayout {

    private TextView firstButton,secondButton,thirdButton,fourthButton,fifthButton;
    /**
     * Called with no null check, so setClick must run before any button can be tapped.
     */
    private ToolClickListener clickListener;

    public YishanPhotoSelectBottomToolView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void onFirstButtonClick(View view) {
        clickListener.onFirstAction();
    }

    private void onSecondButtonClick(View view) {
        clickListener.onSecondAction();
    }

    private void onThirdButtonClick(View view) {
        clickListener.onThirdAction();
    }
    private void onFourthButtonClick(View view) {
        clickListener.onFourthAction();
    }
    private void onFifthButtonClick(View view) {
        clickListener.onFifthAction();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The buttons must be children of the inflated layout. Until this method runs the fields
        // are null, so setEnabled only works after inflation.
        firstButton = (TextView) findViewById(R.id.Ep);
        secondButton = (TextView) findViewById(R.id.Dp);
        thirdButton = (TextView) findViewById(R.id.Ap);
        fourthButton = (TextView) findViewById(R.id.Cp);
        fifthButton = (TextView) findViewById(R.id.Bp);
        // Method references keep each button tied to one listener callback, whatever order the
        // interface declares them in.
        firstButton.setOnClickListener(this::onFirstButtonClick);
        secondButton.setOnClickListener(this::onSecondButtonClick);
        thirdButton.setOnClickListener(this::onThirdButtonClick);
        fourthButton.setOnClickListener(this::onFourthButtonClick);
        fifthButton.setOnClickListener(this::onFifthButtonClick);

    }

    public void setClick(ToolClickListener mClick) {
        this.clickListener = mClick;
    }

    @Override
    public void setEnabled(boolean b) {
        // The children are turned on or off one by one, because disabling the parent alone does
        // not stop its children from getting clicks.
        firstButton.setEnabled(b);
        secondButton.setEnabled(b);
        thirdButton.setEnabled(b);
        fourthButton.setEnabled(b);
        fifthButton.setEnabled(b);
        super.setEnabled(b);
    }

    public interface ToolClickListener {
        void onFirstAction();

        void onFifthAction();

        void onFourthAction();

        void onSecondAction();

        void onThirdAction();
    }
}
