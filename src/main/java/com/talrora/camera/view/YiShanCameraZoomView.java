/*
 * Draws a vertical column of circled zoom labels such as "1x" or "2x", with one item marked as
 * selected, and reports taps on an item. setZoomList sets the items and setZoomRatio sets the
 * selection. onDraw derives the centre and radius from the view size and stores them, and
 * onTouchEvent hit-tests with those stored values. A tap on an item selects it, redraws the view
 * and passes its ratio to the ZoomListener.
 */
package com.talrora.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velretra.tool.widget.ZoomControlView.ZoomListener;

import java.util.ArrayList;
import java.util.List;

public class YiShanCameraZoomView extends View {

    private Paint circlePaint;
    private Paint textPaint;
    private float strokeWidth = 3f; // 普通项描边宽度
    private float selectedStrokeWidth = 8f; // 选中项描边宽度
    private float circleRadius;
    private float centerX;
    private float centerY;

    /**
     * This is a private copy that setZoomList refills, so later changes to the caller's list do
     * not affect the view.
     */
    private List<Float> zoomList = new ArrayList<>();
    private int selectedIndex = 0; // 默认选中第一项
    private ZoomListener zoomListener;
    /**
     * Field initializers run after the View constructor, so getResources is already available
     * here.
     */
    private float itemSpacing = dpToPx(20); // 每个圆形之间的间距

    public YiShanCameraZoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    private void initPaints() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dpToPx(14)); // 设置字体大小
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // 获取视图的尺寸
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // The base radius is half the width minus 10 px. For example, a width of 100 gives a
        // radius of 40.
        circleRadius = getWidth() / 2f - 10; // 基准圆半径

        // 绘制倍率列表
        for (int i = 0; i < zoomList.size(); i++) {
            // Items are stacked evenly around the centre, one step apart, where a step is the
            // diameter plus spacing.
            float y = centerY + (i - (zoomList.size() - 1) / 2f) * (circleRadius * 2 + itemSpacing);
            // Unselected circles are drawn 10 px smaller. With a step of 2*40 + 40 = 120 and three
            // items, the circles sit at centerY-120, centerY and centerY+120.
            float currentRadius = circleRadius - (selectedIndex == i ? 0 : 10); // 非选中项缩小半径
            boolean isSelected = i == selectedIndex;
            drawZoomItem(canvas, centerX, y, currentRadius, formatZoom(zoomList.get(i)), isSelected);
        }
    }

    private String formatZoom(float zoom) {
        // Whole values drop the decimal, so 2.0 shows "2x", while 0.5 shows "0.5x".
        return zoom == (int)zoom ? (int)zoom + "x" : zoom + "x";
    }

    private void drawZoomItem(Canvas canvas, float x, float y, float radius, String text, boolean isSelected) {
        float stroke = isSelected ? selectedStrokeWidth : strokeWidth;
        // setColor resets alpha to opaque, so setAlpha must come after it.
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAlpha(isSelected ? 255 : 200);
        circlePaint.setStrokeWidth(stroke);
        canvas.drawCircle(x, y, radius, circlePaint);

        textPaint.setAlpha(isSelected ? 255 : 200);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so this centres the glyphs on y. With ascent
        // -20 and descent 5, the baseline is y+7.5.
        float baseline = y - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, x, baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is hit-tested, and the method returns true in every case, so the view
        // consumes each gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < zoomList.size(); i++) {
                // The geometry comes from fields that onDraw stores, so before the first draw
                // every item collapses toward the origin.
                float y = centerY + (i - (zoomList.size() - 1) / 2f) * (circleRadius * 2 + itemSpacing);
                float currentRadius = circleRadius - (selectedIndex == i ? 0 : 10);
                float currentStroke = i == selectedIndex ? selectedStrokeWidth : strokeWidth;

                if (isTouchInside(event.getX(), event.getY(), centerX, y, currentRadius, currentStroke)) {
                    selectedIndex = i;
                    invalidate();
                    if (zoomListener != null) {
                        zoomListener.onZoomChanged(zoomList.get(i));
                    }
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * This is a square bounding-box test, not a circle test, and it grows the radius by half the
     * stroke width.
     */
    private boolean isTouchInside(float touchX, float touchY, float centerX, float centerY, float radius, float strokeWidth) {
        float effectiveRadius = radius + strokeWidth / 2;
        return touchX <= (centerX + effectiveRadius) && touchX >= (centerX - effectiveRadius) &&
                touchY <= (centerY + effectiveRadius) && touchY >= (centerY - effectiveRadius);
    }

    public void setOnZoomSelectedListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setZoomList(List<Float> zoomList) {
        this.zoomList.clear();
        this.zoomList.addAll(zoomList);
        invalidate();
    }

    public void setZoomRatio(float zoomRatio) {
        // indexOf compares boxed Float values for equality. A ratio that is not in the list gives
        // -1, and then no item is drawn as selected.
        this.selectedIndex = zoomList.indexOf(zoomRatio);
        invalidate();
    }

}
