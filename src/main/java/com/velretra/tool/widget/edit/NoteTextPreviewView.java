/*
 * Draws a centred preview of note text in the chosen TextStyle and color, using drawing helpers
 * inherited from StyledNoteView. updateLayout measures the widest line, caps it by the screen
 * width minus a margin and a per-style reserve, and builds a centred StaticLayout. onMeasure and
 * onDraw both rebuild that layout, so the setters only store values and request layout or redraw.
 * onMeasure adds style-specific extents and padding. onDraw translates to the centred block, draws
 * the background, label or arrow, then draws the text.
 */
package com.velretra.tool.widget.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.image.note.widget.draw.StyledNoteView;

public class NoteTextPreviewView extends StyledNoteView {
    private final TextPaint textPaint;
    private StaticLayout textLayout;
    private CharSequence text;
    private YishanPhotoEditView.TextStyle previewMode;
    private int previewColor;
    /**
     * Starts white; once STROKE mode finds white fill text, it becomes black and stays black,
     * because nothing resets it.
     */
    private int strokeColor;
    private float textWidth;
    private float textHeight;

    public NoteTextPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        text = "";
        previewMode = YishanPhotoEditView.TextStyle.PLAIN;
        previewColor = Color.RED;
        strokeColor = Color.WHITE;
        textPaint.setTextSize(toPx(15f));
        textPaint.setColor(previewColor);
    }

    /**
     * Rebuilds textLayout and caches its width and height for onMeasure and onDraw.
     */
    private void updateLayout() {
        CharSequence layoutText = text != null ? text : "";
        String raw = layoutText.toString();
        float naturalTextWidth = 0f;
        if (!raw.isEmpty()) {
            // Only the widest line matters, because it sets the wrap width; lines from split that
            // measure zero cannot raise the maximum.
            String[] lines = raw.split("\n");
            for (String line : lines) {
                float w = textPaint.measureText(line);
                if (w > naturalTextWidth) naturalTextWidth = w;
            }
        }

        // Stays 1 when resources are unavailable, giving a one-pixel wrap width.
        int layoutTextWidth = 1;
        if (getContext() != null && getContext().getResources() != null) {
            float density = getContext().getResources().getDisplayMetrics().density;
            float availableWidth = getContext().getResources().getDisplayMetrics().widthPixels - 40f * density;
            if (availableWidth < 1f) availableWidth = 1f;
            float contentReserved = 0f;
            // The reserve depends on the style: BOX_ARROW takes toPx(8) plus toPx(20) on each
            // side, ARROW_TEXT takes toPx(24), and LABEL takes toPx of 12, 8 and 14 plus twice
            // toPx(15). Other styles reserve nothing.
            if (previewMode == YishanPhotoEditView.TextStyle.BOX_ARROW) {
                contentReserved = (toPx(8f) + toPx(20f)) * 2f;
            } else if (previewMode == YishanPhotoEditView.TextStyle.ARROW_TEXT) {
                contentReserved = toPx(24f);
            } else if (previewMode == YishanPhotoEditView.TextStyle.LABEL) {
                contentReserved = toPx(12f) + toPx(8f) + toPx(14f) + toPx(15f) * 2f;
            }
            float maxTextWidth = availableWidth - contentReserved;
            float minTextWidth = toPx(50f);
            // The toPx(50) floor wins over the width cap, so on a very narrow screen the wrap
            // width can exceed the available width.
            if (maxTextWidth < minTextWidth) maxTextWidth = minTextWidth;
            if (naturalTextWidth > maxTextWidth) naturalTextWidth = maxTextWidth;
            // Rounds up to whole pixels with a minimum of 1. For example, a widest line of 123.4
            // gives 124, and empty text gives 1.
            layoutTextWidth = Math.max(1, (int) Math.ceil(naturalTextWidth));
        }

        // The wrap width equals the clamped widest line, so lines wrap only when that line was
        // clamped; ALIGN_CENTER centres the shorter lines within it.
        textLayout = StaticLayout.Builder.obtain(layoutText, 0, layoutText.length(), textPaint, layoutTextWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
        textWidth = textLayout.getWidth();
        textHeight = textLayout.getHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt on every draw so the wrap width matches the current text and previewMode.
        updateLayout();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float textBlockW = textWidth;
        float textBlockH = textHeight;
        float drawW = textWidth;
        float drawH = textHeight;
        float labelRectLeft = 0;
        float labelRectTop = 0;
        StyledNoteView.LabelMetrics labelLayout = null;
        float scale = 1f;

        if (previewMode == YishanPhotoEditView.TextStyle.LABEL) {
            // In LABEL mode the measured label size replaces the draw box, and the text is offset
            // to the label's text origin.
            labelLayout = measureLabel(textBlockW, textBlockH, scale);
            drawW = labelLayout.width;
            drawH = labelLayout.height;
            labelRectLeft = labelLayout.textLeft;
            labelRectTop = labelLayout.textTop;
        } else if (previewMode == YishanPhotoEditView.TextStyle.ARROW_TEXT) {
            // ARROW_TEXT is widened to at least toPx(50); its height is not enlarged here, unlike
            // in onMeasure.
            drawW = Math.max(toPx(50f), textWidth);
        }

        canvas.save();
        // Moves the origin so the draw box is centred in the view.
        canvas.translate(centerX - drawW / 2f, centerY - drawH / 2f);

        YishanPhotoEditView.TextStyle bgStyle = previewMode == null ? YishanPhotoEditView.TextStyle.PLAIN : previewMode;
        drawBackground(canvas, bgStyle, previewColor, textBlockW, textBlockH, toPx(8f), scale);
        if (bgStyle == YishanPhotoEditView.TextStyle.LABEL) {
            drawLabel(canvas, previewColor, labelLayout, scale);
        }

        CharSequence drawText = text != null ? text : "";
        // Filled styles draw white text; the other styles draw the text in the preview color.
        if (bgStyle == YishanPhotoEditView.TextStyle.BG_COLOR || bgStyle == YishanPhotoEditView.TextStyle.LABEL) {
            textPaint.setColor(Color.WHITE);
        } else {
            textPaint.setColor(previewColor);
        }

        canvas.save();
        // The inner save limits the label offset to the text, so the arrow below is drawn in the
        // block's own coordinates.
        if (bgStyle == YishanPhotoEditView.TextStyle.LABEL) {
            canvas.translate(labelRectLeft, labelRectTop);
        }

        // The outline is drawn first, under the fill text. It uses the same width, so its lines
        // break exactly like textLayout.
        if (bgStyle == YishanPhotoEditView.TextStyle.STROKE) {
            TextPaint strokePaint = new TextPaint(textPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(toPx(1.5f));
            if (textPaint.getColor() == Color.WHITE) strokeColor = Color.BLACK;
            strokePaint.setColor(strokeColor);
            StaticLayout strokeLayout = StaticLayout.Builder.obtain(
                            drawText, 0, drawText.length(), strokePaint,
                            (int) Math.ceil(textWidth))
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();
            strokeLayout.draw(canvas);
        }

        textLayout.draw(canvas);
        canvas.restore();

        // Drawn after the inner restore, using the widened drawW and the text height.
        if (previewMode == YishanPhotoEditView.TextStyle.ARROW_TEXT) {
            drawArrow(canvas, previewColor, drawW, textBlockH, scale);
        }
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout is rebuilt here because the cached textWidth could be stale after a text or
        // mode change.
        updateLayout();
        float width = textWidth;
        float height = textHeight;
        if (previewMode == YishanPhotoEditView.TextStyle.LABEL) {
            StyledNoteView.LabelMetrics labelLayout = measureLabel(textWidth, textHeight, 1f);
            width = labelLayout.width;
            height = labelLayout.height;
        } else if (previewMode == YishanPhotoEditView.TextStyle.ARROW_TEXT) {
            width = Math.max(toPx(50f), textWidth);
            // ARROW_TEXT adds toPx(13) and toPx(24) below the text for the arrow.
            height = textHeight + toPx(13f) + toPx(24f);
        } else if (previewMode == YishanPhotoEditView.TextStyle.BOX_ARROW) {
            // BOX_ARROW adds toPx(20) on each side but keeps the text height.
            width = textWidth + toPx(20f) * 2f;
        }
        // Both dimensions get toPx(24) of padding, and resolveSize then fits the result to the
        // parent's measure spec.
        int measuredWidth = View.resolveSize((int) Math.ceil(width + toPx(24f)), widthMeasureSpec);
        int measuredHeight = View.resolveSize((int) Math.ceil(height + toPx(24f)), heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setPreviewColor(int color) {
        previewColor = color;
        // Color does not affect size, so a redraw is enough and no layout pass is requested.
        invalidate();
    }

    public void setPreviewMode(YishanPhotoEditView.TextStyle mode) {
        previewMode = mode != null ? mode : YishanPhotoEditView.TextStyle.PLAIN;
        requestLayout();
        invalidate();
    }

    public void setPreviewText(String value) {
        // Null or empty input shows a fixed placeholder, so this setter never leaves the text
        // empty.
        text = (value == null || TextUtils.isEmpty(value)) ? "请输入..." : value;
        requestLayout();
        invalidate();
    }
}
