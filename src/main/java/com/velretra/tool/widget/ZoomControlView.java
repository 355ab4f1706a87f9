/*
 * Ties three quick-zoom buttons and a hidden touch scale to one zoom value, kept between 1x and
 * MAX_ZOOM. Clicks, drags on the scale and setZoomValue all pass through applyZoom. applyZoom
 * clamps the value and skips repeats, then refreshes the labels, button sizes and tick colors and
 * tells the listener. A long press shows the scale. While the scale is visible, each refresh
 * restarts a 3-second timer that hides it again.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velretra.base.app.BaseApplication;
import com.velretra.tool.R;

import app.image.watermark.BannerManager;
import app.image.watermark.DensityUtils;

/**
 * 缩放控制视图
 * <p>
 * 提供缩放功能的UI组件，包括：
 * 1. 三个快捷缩放按钮（1x, 2x, 10x）
 * 2. 可拖动的缩放比例尺
 * 3. 缩放比例显示
 */
public class ZoomControlView extends FrameLayout {

    // ==================== 常量 ====================

    // 最大缩放倍数
    public static final float MAX_ZOOM = 10.0F;

    // 比例尺刻度视图ID数组
    private static final int[] zoomButtonIds = {
            R.id.Jq, R.id.Kq, R.id.Mq, R.id.Nq, R.id.Oq,
            R.id.Pq, R.id.Qq, R.id.Rq, R.id.Sq, R.id.Tq, R.id.Lq
    };

    // ==================== 变量 ====================

    private ViewGroup scalePanel;           // 缩放比例尺面板
    private TextView zoomOneButton;         // 1x缩放按钮
    private TextView zoomTenButton;         // 10x缩放按钮
    private TextView zoomTwoButton;         // 2x缩放按钮
    private View rootView;                  // 根视图
    private ZoomListener zoomListener;      // 缩放变化监听器
    private float zoomValue = 1.0F;         // 当前缩放值

    // 隐藏比例尺的延迟任务
    private Runnable hideScalePanelRunnable;

    // ==================== 构造方法 ====================

    public ZoomControlView(Context context) {
        this(context, null);
    }

    public ZoomControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 加载布局
        rootView = LayoutInflater.from(context).inflate(R.layout.I5, this, true);

        // 初始化View
        scalePanel = rootView.findViewById(R.id.Uq);
        zoomOneButton = rootView.findViewById(R.id.Gq);
        zoomTenButton = rootView.findViewById(R.id.Hq);
        zoomTwoButton = rootView.findViewById(R.id.Iq);

        // 设置最大缩放按钮的文字
        zoomTenButton.setText(String.valueOf(Math.round(MAX_ZOOM)));

        // 初始隐藏比例尺
        scalePanel.setVisibility(View.GONE);

        // 初始化隐藏任务
        hideScalePanelRunnable = this::hideScalePanel;

        // 设置事件监听
        setupButtonListeners();
        setupPanelTouch();
    }

    // ==================== 比例尺相关 ====================

    /**
     * 重置自动隐藏计时器
     */
    private void resetHideTimer() {
        if (!isScalePanelVisible()) {
            return;
        }

        // The pending hide task is removed and posted again with a 3000 ms delay through
        // BannerManager, so the scale hides 3 seconds after the last change.
        BannerManager.removeCallbacks(hideScalePanelRunnable);
        BannerManager.postDelayed(hideScalePanelRunnable, 3000L);
    }

    /**
     * 隐藏比例尺
     */
    private void hideScalePanel() {
        scalePanel.setVisibility(View.GONE);
    }

    /**
     * 设置比例尺可见性
     */
    public void setScalePanelVisible(boolean visible) {
        scalePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 检查比例尺是否可见
     */
    public boolean isScalePanelVisible() {
        return scalePanel.getVisibility() == View.VISIBLE;
    }

    // ==================== 事件处理 ====================

    /**
     * 设置按钮事件监听
     */
    private void setupButtonListeners() {
        zoomOneButton.setOnClickListener(this::onZoomOneClicked);
        zoomTwoButton.setOnClickListener(this::onZoomTwoClicked);
        zoomTenButton.setOnClickListener(this::onZoomTenClicked);
        View.OnLongClickListener longClickListener = this::onZoomLongClicked;
        zoomOneButton.setOnLongClickListener(longClickListener);
        zoomTwoButton.setOnLongClickListener(longClickListener);
        zoomTenButton.setOnLongClickListener(longClickListener);
    }

    /**
     * 1x按钮点击
     */
    private void onZoomOneClicked(View v) {
        applyZoom(1.0F, false);
    }

    /**
     * 2x按钮点击
     */
    private void onZoomTwoClicked(View v) {
        applyZoom(2.0F, false);
    }

    /**
     * 10x按钮点击
     */
    private void onZoomTenClicked(View v) {
        applyZoom(MAX_ZOOM, false);
    }

    /**
     * 缩放按钮长按 - 显示比例尺
     */
    private boolean onZoomLongClicked(View v) {
        // The panel must be visible before resetHideTimer, which returns early for a hidden panel
        // and would not start the hide timer.
        scalePanel.setVisibility(View.VISIBLE);
        resetHideTimer();
        return true;
    }

    /**
     * 设置面板触摸监听
     */
    private void setupPanelTouch() {
        scalePanel.setOnTouchListener(this::onPanelTouch);
    }

    /**
     * 面板触摸处理
     */
    private boolean onPanelTouch(View v, MotionEvent e) {
        int action = e.getAction();
        // Returning true on ACTION_DOWN keeps the following ACTION_MOVE events coming to this
        // listener; ACTION_UP falls through and returns false.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float y = e.getY();
            float value = yToZoom(y);
            // The y position becomes a scale index from 0 to 10, then a zoom value, then goes
            // through setZoomValue, which keeps the panel visible.
            setZoomValue(indexToZoom(value));
            return true;
        }
        return false;
    }

    // ==================== 缩放核心逻辑 ====================

    /**
     * 应用缩放值
     *
     * @param targetZoom 目标缩放值
     * @param showScale  是否显示比例尺
     */
    private void applyZoom(float targetZoom, boolean showScale) {
        // 限制范围
        float clampedZoom = Math.max(1.0F, Math.min(MAX_ZOOM, targetZoom));

        // Equal values return early, so repeated touches on the same tick neither redraw the views
        // nor call the listener again. setZoomValue(12) is clamped to 10.
        if (zoomValue != clampedZoom) {
            if (showScale) {
                // Shown before refreshZoomViews so its resetHideTimer call sees the panel visible
                // and starts the timer.
                scalePanel.setVisibility(View.VISIBLE);
            }
            zoomValue = clampedZoom;
            refreshZoomViews();

            if (zoomListener != null) {
                zoomListener.onZoomChanged(clampedZoom);
            }
        }
    }

    /**
     * 刷新缩放相关UI
     */
    private void refreshZoomViews() {
        updateZoomLabels();
        updateIndicatorColors();
    }

    /**
     * 更新缩放标签
     */
    private void updateZoomLabels() {
        // Only restarts the timer when the scale is already visible; button clicks with the panel
        // hidden do not open it.
        resetHideTimer();
        // One decimal place, so 1.5F reads "1.5X". The default locale picks the decimal separator.
        String zoomText = String.format("%.1fX", zoomValue);

        // 根据缩放范围更新按钮
        if (zoomValue < 2.0F) {
            // 1x - 2x 区间
            zoomOneButton.setText(zoomText);
            zoomTwoButton.setText("2");
            zoomTenButton.setText(String.valueOf(MAX_ZOOM));

            zoomOneButton.setBackgroundResource(R.drawable.cg);
            applyButtonSize(zoomOneButton, zoomTwoButton, zoomTenButton);
            zoomTenButton.setBackgroundResource(R.drawable.bg);
            zoomTwoButton.setBackgroundResource(R.drawable.bg);
        } else if (zoomValue >= 2.0F && zoomValue < 6.0F) {
            // 2x - 6x 区间
            zoomTwoButton.setText(zoomText);
            zoomOneButton.setText("1");
            zoomTenButton.setText(String.valueOf(MAX_ZOOM));

            zoomTwoButton.setBackgroundResource(R.drawable.cg);
            applyButtonSize(zoomTwoButton, zoomOneButton, zoomTenButton);
            zoomTenButton.setBackgroundResource(R.drawable.bg);
            zoomOneButton.setBackgroundResource(R.drawable.bg);
        } else {
            // 6x - 10x 区间
            zoomTenButton.setText(zoomText);
            zoomTwoButton.setText("2");
            zoomOneButton.setText("1");

            zoomTenButton.setBackgroundResource(R.drawable.cg);
            applyButtonSize(zoomTenButton, zoomTwoButton, zoomOneButton);
            zoomOneButton.setBackgroundResource(R.drawable.bg);
            zoomTwoButton.setBackgroundResource(R.drawable.bg);
        }
    }

    /**
     * 应用按钮大小
     *
     * @param highlightButton 高亮按钮
     * @param buttons         其他按钮
     */
    private void applyButtonSize(View highlightButton, View... buttons) {
        // The active button is 26 dp and the other two are 24 dp, both turned into pixels here.
        int bigSize = DensityUtils.dpToPx(BaseApplication.instance, 26F);
        int smallSize = DensityUtils.dpToPx(BaseApplication.instance, 24F);

        // 设置高亮按钮为大尺寸
        ViewGroup.LayoutParams p = highlightButton.getLayoutParams();
        // Changes the existing LayoutParams and sets them back so the new size is laid out again.
        p.height = bigSize;
        p.width = bigSize;
        highlightButton.setLayoutParams(p);

        // 设置其他按钮为小尺寸
        if (buttons != null)
            for (View button : buttons) {
                if (button != null) {
                    p = button.getLayoutParams();
                    p.height = smallSize;
                    p.width = smallSize;
                    button.setLayoutParams(p);
                }
            }
    }

    /**
     * 更新指示器颜色
     */
    private void updateIndicatorColors() {
        // 找出当前选中的指示器
        int currentIndex = zoomToIndex(zoomValue);

        // 更新所有指示器颜色
        for (int i = 0; i < zoomButtonIds.length; i++) {
            View item = rootView.findViewById(zoomButtonIds[i]);
            item.setBackgroundResource(i == currentIndex ? R.color.Y : R.color.D0);
        }
    }

    // ==================== 坐标转换 ====================

    /**
     * Y坐标转换为比例尺索引
     *
     * @param y 触摸Y坐标
     * @return 索引值（0 ~ 10）
     */
    private float yToZoom(float y) {
        float panelHeight = scalePanel.getHeight();
        // A panel that hasn't been laid out has a height of 0. Index 10 is returned, which
        // indexToZoom turns into 1x.
        if (panelHeight <= 0) {
            return MAX_ZOOM;
        }

        // 计算百分比
        float percent1 = y / panelHeight;
        // Touches above or below the panel are clamped so the index stays within 0 to 10.
        float percent = Math.max(0.0F, Math.min(1.0F, percent1));

        // 转换为索引
        float raw = percent * MAX_ZOOM;
        return Math.max(0.0F, Math.min(MAX_ZOOM, raw));
    }

    /**
     * 缩放值转换为索引
     *
     * @param zoom 缩放值
     * @return 索引值
     */
    private int zoomToIndex(float zoom) {
        // 1x ~ 2x 映射到索引 0 ~ 5
        if (zoom <= 2.0F) {
            // 1.5x gives (int)(0.5 * 5) = 2, and 2x gives 5.
            return (int) ((zoom - 1.0F) * 5.0F);
        }

        // 2x ~ 10x 映射到索引 5 ~ 10
        float relative = zoom - 2.0F;
        // 6x gives (int)(4 * 5 / 8) + 5 = (int) 2.5 + 5 = 7, and 10x gives 10.
        return (int) (relative * 5.0F / 8.0F) + 5;
    }

    /**
     * 索引转换为缩放值
     *
     * @param index 索引值
     * @return 缩放值
     */
    private float indexToZoom(float index) {
        // 索引 5 ~ 10 映射到 2x ~ 1x
        if (index >= 5.0F) {
            // Index 7.5 gives 1 + 2.5 * 0.2 = 1.5x.
            return 1.0F + (MAX_ZOOM - index) * 0.2F;
        }

        // 索引 0 ~ 5 映射到 10x ~ 2x
        return MAX_ZOOM - index * (8.0F) / (5.0F);
    }

    // ==================== Public API ====================

    /**
     * 设置缩放变化监听
     */
    public void setOnZoomChangedListener(ZoomListener listener) {
        zoomListener = listener;
    }

    /**
     * 设置缩放值（显示比例尺）
     */
    public void setZoomValue(float zoom) {
        // Runs the same clamp and repeat check as the buttons, but also shows the scale.
        applyZoom(zoom, true);
    }

    /**
     * 获取当前缩放值
     */
    public float getZoomValue() {
        return zoomValue;
    }

    // ==================== Listener ====================

    /**
     * 缩放变化监听器
     */
    public interface ZoomListener {
        void onZoomChanged(float zoom);
    }
}
