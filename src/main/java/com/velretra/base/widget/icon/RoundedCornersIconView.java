/*
 * Extends RatioImageView so that its content is drawn inside a rounded-corner path. onLayout
 * rebuilds roundPath from the four bound getters, radius and roundType through
 * BitmapShapes.createRoundPath. draw then renders into an offscreen layer. On API 28 and later it
 * clips to the path before drawing; below 28 it masks the drawn pixels with the path afterwards
 * using DST_IN. Subclasses can change the path bounds, the rounding switch and the foreground
 * drawing by overriding the hooks.
 */
package com.velretra.base.widget.icon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.velretra.base.R;

import app.bitmap.BitmapShapes;
import app.common.util.DisplayUtils;

public class RoundedCornersIconView extends RatioImageView {
    /**
     * DST_IN keeps the pixels already drawn only where the black path covers them, which makes
     * everything outside the path transparent. A single instance is shared by all views.
     */
    private static PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    public int roundType = 0;
    public float radius = 0;

    private Paint paint = new Paint();
    public Path roundPath = new Path();

    public RoundedCornersIconView(Context context) {
        super(context);
    }

    public RoundedCornersIconView(Context context, int ratio_x, int ratio_y) {
        super(context, ratio_x, ratio_y);
    }

    public RoundedCornersIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.N);
        // Defaults from XML are a radius of 6 dp, converted to pixels below, and a roundType of
        // 15. The other two constructors leave both at 0, so their path is built with a zero
        // radius unless the setters run before layout.
        radius = a.getFloat(R.styleable.N_O, 6);
        roundType = a.getInt(R.styleable.N_P, 15);
        radius = DisplayUtils.dp2px(radius);
        a.recycle();

        clipEnabled = false;
        // The paint is black and anti-aliased so the DST_IN mask has a smooth edge. It is used
        // only for the mask.
        setLayerType(View.LAYER_TYPE_NONE, paint);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.BLACK);
    }

    /**
     * Because this returns true, draw always takes the layered branch. The radius, roundType and
     * BitmapDrawable test in draw only matters for a subclass that returns false here.
     */
    public boolean isRoundingEnabled() {
        return true;
    }

    /**
     * This must run before restoreToCount, while the offscreen layer is still current, so that the
     * mask affects only this view's pixels. The xfermode is cleared afterwards so the shared paint
     * does not keep it.
     */
    public void drawRoundMask(Canvas canvas, int saveCount) {
        // API level 28 之前的执行此分支逻辑
        if (android.os.Build.VERSION.SDK_INT < 28) {
            paint.setXfermode(dstInXfermode);
            canvas.drawPath(roundPath, paint);
            paint.setXfermode(null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (isRoundingEnabled() || (radius > 0 && roundType > 0 && getDrawable() != null &&
                getDrawable() instanceof BitmapDrawable)) {
            // The offscreen layer isolates the clip or mask from whatever lies behind the view.
            // restoreToCount then composites the finished result back.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            // API level 28 以后执行此分支逻辑
            if (Build.VERSION.SDK_INT >= 28) {
                canvas.clipPath(roundPath);
            }

            super.draw(canvas);
            drawRoundMask(canvas, saveCount);
            canvas.restoreToCount(saveCount);
        } else {
            super.draw(canvas);
        }
    }

    public void drawForeground(Canvas canvas) {
    }

    public void drawOverlay(Canvas canvas) {
    }

    /**
     * Together with the other three getters, this gives the full view bounds by default. onLayout
     * reads them, so an override shrinks or moves the rounded area.
     */
    public int getRoundPathBottom() {
        return getHeight();
    }

    public int getRoundPathLeft() {
        return 0;
    }

    public int getRoundPathRight() {
        return getWidth();
    }

    public int getRoundPathTop() {
        return 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // drawForeground runs inside draw's layer, after the image, so whatever it paints is
        // clipped or masked as well.
        super.onDraw(canvas);
        drawForeground(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The path is rebuilt on every layout, which means setRadius and setRoundType only show up
        // after the next layout pass.
        roundPath.reset();
        roundPath.set(BitmapShapes.createRoundPath(getRoundPathLeft(), getRoundPathTop(),
                getRoundPathRight(), getRoundPathBottom(), radius, roundType));
    }

    /**
     * The value is taken as pixels, with no dp conversion as the XML path does, and nothing is
     * invalidated here.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRoundType(int roundType) {
        this.roundType = roundType;
    }
}
