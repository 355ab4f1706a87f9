/*
 * Draws a round check badge: an unchecked state shows a white outline ring with no text, and the
 * checked state shows a filled blue disc with its number as centered white text. setChecked sets
 * both the state and the number, then repaints.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class YishanCheckView extends AppCompatTextView {

    private Paint strokePaint, fillPaint;

    public YishanCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(16);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A 3-pixel stroke centered at radius - 2 reaches out to radius - 0.5, so the ring stays
        // inside the view edge.
        strokePaint.setStrokeWidth(3);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#3D7EFF"));
    }

    private boolean checked = false;
    private int number = 0;

    /**
     * The number is shown only while checked; unchecking clears the text but keeps the number
     * field.
     */
    public void setChecked(boolean checked, int numberIndex) {
        this.checked = checked;
        this.number = numberIndex;
        if (this.checked) {
            setText(String.valueOf(this.number));
        } else {
            setText("");
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both the center and the radius come from half the width, so the circle fits a view that
        // is as tall as it is wide.
        int radius = getWidth() / 2;
        if (checked) {
            canvas.drawCircle(radius, radius, radius, fillPaint);
        } else {
            canvas.drawCircle(radius, radius, radius - 2, strokePaint);
        }
        // Drawn after the circle so the number text appears on top of the filled disc.
        super.onDraw(canvas);
    }
}
