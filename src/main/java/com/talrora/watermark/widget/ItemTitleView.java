/*
 * A single-line text view that can justify its text by spreading the spare horizontal space evenly
 * between characters, then drawing each character itself. When justification is off, or the text
 * is empty, multi-line, a single character, too wide, or the view has no usable width or baseline,
 * the view uses normal TextView drawing. The last text set is kept so onDraw can measure it.
 */
package com.talrora.watermark.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.text.StringsKt;

public final class ItemTitleView extends AppCompatTextView {

    private boolean autoFillSpacingEnabled;
    private CharSequence originalText;

    public ItemTitleView(Context context) {
        this(context, null);
    }

    public ItemTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setAutoFillSpacingEnabled(boolean enabled) {
        if (autoFillSpacingEnabled == enabled) {
            return;
        }
        autoFillSpacingEnabled = enabled;
        invalidate();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // The text passed in is kept, since onDraw measures and draws from it rather than from
        // getText.
        originalText = text;
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The spacing depends on the width, so a size change needs a redraw.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!autoFillSpacingEnabled) {
            super.onDraw(canvas);
            return;
        }

        CharSequence text = originalText;
        String rawText = text == null ? "" : text.toString();
        if (TextUtils.isEmpty(rawText)) {
            super.onDraw(canvas);
            return;
        }
        if (StringsKt.contains(rawText, '\n', false)) {
            super.onDraw(canvas);
            return;
        }
        if (getWidth() <= 0) {
            super.onDraw(canvas);
            return;
        }

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (availableWidth <= 0) {
            super.onDraw(canvas);
            return;
        }

        char[] chars = rawText.toCharArray();
        if (chars.length <= 1) {
            super.onDraw(canvas);
            return;
        }

        TextPaint paint = getPaint();
        // Drawing straight to the canvas bypasses TextView's colour handling, so the default text
        // colour is applied to the paint by hand.
        paint.setColor(getTextColors().getDefaultColor());

        float[] advances = new float[chars.length];
        paint.getTextWidths(chars, 0, chars.length, advances);

        float charsWidth = 0f;
        for (float advance : advances) {
            charsWidth += advance;
        }

        if (charsWidth <= 0f) {
            super.onDraw(canvas);
            return;
        }

        float remaining = availableWidth - charsWidth;
        // A half-pixel tolerance sends text that already fills the line, or overflows it, to
        // normal drawing.
        if (charsWidth >= availableWidth - 0.5f) {
            super.onDraw(canvas);
            return;
        }

        // The spare space is split across the gaps between characters. For example, a width of 200
        // with 4 characters totalling 120 leaves 80, which gives 80/3 ≈ 26.67 per gap.
        float extraSpacing = remaining / (chars.length - 1);
        int baseline = getBaseline();
        if (baseline <= 0) {
            super.onDraw(canvas);
            return;
        }

        float x = getPaddingLeft();
        float y = baseline;
        for (int i = 0; i < chars.length; i++) {
            // Each character is drawn alone at x, and x then moves by that character's own advance
            // plus the shared extra spacing.
            canvas.drawText(rawText, i, i + 1, x, y, paint);
            x += advances[i] + extraSpacing;
        }
    }
}
