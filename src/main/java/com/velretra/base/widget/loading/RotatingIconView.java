/*
 * An ImageView that spins its drawable. Each onDraw rotates the canvas 30 degrees about the view
 * centre and draws the drawable centred at its intrinsic size. While the view is attached, it
 * schedules another redraw 40 ms later, which gives about 25 frames a second and one full turn
 * every 12 frames, or 480 ms.
 */
package com.velretra.base.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velretra.base.R;

public class RotatingIconView extends ImageView {
    private static final long FRAME_DELAY_MS = 40;

    private int rotationAngle = 0;
    /**
     * This flag ends the redraw loop once the view leaves the window. onAttachedToWindow starts
     * the loop again.
     */
    private boolean attached = false;

    public RotatingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needs a drawable set from XML; a null getDrawable() here would throw.
        getDrawable().setColorFilter(getResources().getColor(R.color.x), PorterDuff.Mode.SRC_IN);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        postInvalidateDelayed(FRAME_DELAY_MS);
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * super.onDraw is not called. The drawable is positioned and drawn by hand so that the
     * rotation applies to it.
     */
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotationAngle, getWidth() / 2, getHeight() / 2);
        if (getDrawable() != null) {
            int l = (getWidth() - getDrawable().getIntrinsicWidth()) / 2;
            int t = (getHeight() - getDrawable().getIntrinsicHeight()) / 2;
            int r = l + getDrawable().getIntrinsicWidth();
            int b = t + getDrawable().getIntrinsicHeight();
            getDrawable().setBounds(l, t, r, b);
            getDrawable().draw(canvas);
        }
        canvas.restore();
        // The angle runs through 0, 30, and so on up to 330, then wraps to 0.
        rotationAngle = (rotationAngle + 30) % 360;
        if (attached)
            postInvalidateDelayed(FRAME_DELAY_MS);
    }
}
