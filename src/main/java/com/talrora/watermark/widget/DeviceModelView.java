/*
 * A text view that shows the device's Build.PRODUCT value and falls back to a configurable
 * placeholder when that value is missing or blank. The text is recomputed both when the fallback
 * changes and each time the view is attached to a window.
 */
package com.talrora.watermark.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.text.StringsKt;

public final class DeviceModelView extends AppCompatTextView {

    private String fallbackText = "--";

    public DeviceModelView(Context context) {
        this(context, null);
    }

    public DeviceModelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void bindFallback(String fallback) {
        String value = fallback;
        // A null value, or one blank, is replaced by the default "--".
        if (value == null || StringsKt.isBlank(value)) {
            value = "--";
        }
        fallbackText = value;
        // The new fallback takes effect at once instead of waiting for the next attach.
        updateText();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateText();
    }

    private void updateText() {
        String model = null;
        // Any Throwable while reading the build field is swallowed, and model stays null, which
        // leads to the fallback.
        try {
            model = Build.PRODUCT;
        } catch (Throwable ignored) {
        }
        String text = model;
        // Whitespace-only product names count as missing, the same as null.
        if (text == null || StringsKt.isBlank(text)) {
            text = null;
        }
        String resolved = text;
        if (resolved == null) {
            resolved = fallbackText;
        }
        setText(resolved);
    }
}
