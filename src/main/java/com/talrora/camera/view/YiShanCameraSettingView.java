/*
 * A horizontal or vertical settings bar that finds a settings control, an aspect-ratio label and a
 * flash label when inflated. The host attaches a separate click handler to each control and pushes
 * display strings into the two labels. Every setter reads a field that is assigned in
 * onFinishInflate, so the setters only work after inflation.
 */
package com.talrora.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrora.camera.R;

public class YiShanCameraSettingView extends LinearLayout {
    private View settingsView;
    private TextView ratioText;
    private TextView flashText;
    private int displayState;

    public YiShanCameraSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * settingsView is null until onFinishInflate has run, and calling this earlier throws a
     * NullPointerException.
     */
    public void setSettingsListener(OnClickListener clickListener) {
        settingsView.setOnClickListener(clickListener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        settingsView = findViewById(R.id.ratioButtonId);
        // The ratio label is a TextView, so setRatioStrategy can show text on it and
        // setAspectRatioStrategyListener can attach a click handler to it.
        ratioText = findViewById(R.id.captureButtonId);
        flashText = findViewById(R.id.switchButtonId);
    }

    public void setAspectRatioStrategyListener(OnClickListener listener) {
        ratioText.setOnClickListener(listener);
    }

    /**
     * Only the label text changes here; this class keeps no flash state of its own.
     */
    public void setFlashMode(String mode) {
        flashText.setText(mode);
    }
    public void setFlashModeListener(OnClickListener listener) {
        flashText.setOnClickListener(listener);
    }
    public void setRatioStrategy(String stategy) {
        ratioText.setText(stategy);
    }
}
