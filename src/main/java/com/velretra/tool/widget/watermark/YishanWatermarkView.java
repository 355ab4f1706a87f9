package com.velretra.tool.widget.watermark;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.talrora.watermark.template.TemplateItemSpec;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;

import java.util.ArrayList;

import com.velretra.base.app.BaseApplication;
import com.velretra.base.bean.WeatherBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.bean.CameraScreenTypes;
import app.image.watermark.JsonUtils;
import app.main.base.model.LocationEvent;
import app.watermark.WatermarkPresenter;
import app.watermark.model.WatermarkBounds;
import app.watermark.model.WatermarkTemplate;
import app.watermark.render.PackEntry;
import app.watermark.view.WatermarkExportView;

/**
 * The watermark over a preview: shows the rendered watermark's views at its bounds, with the
 * user's opacity, and keeps the template and settings it was rendered from. While attached it
 * hears the place and the weather, as the item editor does. Its presenter opens the template
 * picker and the item editor. The user drags the watermark (unless moving is off) and taps it.
 */
public class YishanWatermarkView extends FrameLayout {
    private final WatermarkPresenter presenter;
    /** Holds the rendered watermark's views. */
    private final FrameLayout contentView;
    private int templateId;
    private PackEntry template;
    private WatermarkItemBean watermarkItemBean;
    private WatermarkNewBean watermarkNewBean;
    private WatermarkTemplate watermark;
    private boolean disableMove;
    private boolean cacheTemplateId;
    private OnWatermarkTapListener tapListener;
    private float downX, downY, startX, startY;
    /**
     * Bounds are ratios of this view until another reference is set.
     */
    private View sizeReference = this;
    /** Whether the watermark shown was placed in the turned frame, and the frame's height then. */
    private boolean placedSideways;
    private int placedHeight;
    private WatermarkExportView exportListener;

    public interface OnWatermarkTapListener {
        void onWatermarkTap();
    }

    public YishanWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new WatermarkPresenter(context, this);
        contentView = new FrameLayout(context);
        // Zero size until a watermark is set; setWatermark replaces these params.
        addView(contentView, new LayoutParams(0, 0));
        // Only touches on the watermark itself start a drag or a tap.
        contentView.setOnTouchListener(this::onWatermarkTouch);
    }

    /** Caching, the chosen template becomes the app's current one ("template_id"). */
    public void setTemplateId(int templateId) {
        this.templateId = templateId;
        if (cacheTemplateId) {
            BaseApplication.instance.getPreferences().edit().putInt("template_id", templateId).apply();
        }
    }

    public void setCacheTemplateId(boolean cacheTemplateId) {
        this.cacheTemplateId = cacheTemplateId;
    }

    public void setDisableMove(boolean disableMove) {
        this.disableMove = disableMove;
    }

    public void setOnWatermarkTapListener(OnWatermarkTapListener listener) {
        tapListener = listener;
    }

    /** Runs before a template chosen in the picker or editor is rendered. */
    public void setMarkRenderAction(WatermarkPresenter.OnWaterMarkRenderAction action) {
        presenter.setRenderAction(action);
    }

    /** Opens the template picker; the chosen template is drawn here. */
    public void showTemplatePicker(Fragment fragment) {
        presenter.detachFragment(fragment);
    }

    /** Opens the item editor for the watermark shown; false when none is shown. */
    public boolean openEditor(Fragment fragment) {
        return presenter.resumeEdit(fragment);
    }

    /** The view whose size the watermark's bounds are ratios of; this view until one is set. */
    public void setLayoutSizeReference(View reference) {
        sizeReference = reference;
    }

    /** The screen that exports what this view shows. */
    public void setExportListener(WatermarkExportView listener) {
        exportListener = listener;
    }

    /**
     * Turns the view as a whole so that the watermark reads upright however the device is held.
     * Sideways, the view takes its frame turned (width and height swapped, centred on the frame),
     * so that a picture of it is the turned frame.
     */
    public void setCameraScreenOrientation(CameraScreenTypes.ScreenOrientation orientation) {
        // Indexed by ordinal, so the array must follow the constants' order; a fifth constant
        // would throw here.
        float[] rotations = {0f, -90f, 90f, 180f};
        setRotation(orientation == null ? 0f : rotations[orientation.ordinal()]);
        // The measure specs swap with the rotation, so a new layout is needed.
        requestLayout();
    }

    private boolean isSideways() {
        // -90 % 180 is -90 and 180 % 180 is 0, so only the quarter turns count as sideways.
        return getRotation() % 180 != 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a 1080x1920 frame the view is measured 1920x1080.
        super.onMeasure(isSideways() ? heightMeasureSpec : widthMeasureSpec, isSideways() ? widthMeasureSpec : heightMeasureSpec);
    }

    /**
     * Sideways, the view is centred on its frame. Turned since the watermark was placed, it keeps
     * the watermark's distance from the bottom edge of the frame it was placed in.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isSideways()) {
            // Moves the box's centre onto the frame's. For a 1080x1920 frame the view is
            // 1920x1080, so this is -420 across and +420 down.
            setTranslationX((getHeight() - getWidth()) / 2f);
            setTranslationY((getWidth() - getHeight()) / 2f);
        }
        // super.onLayout has just placed the children, so this offset applies once per layout, not
        // on top of the last one.
        if (isSideways() != placedSideways) {
            for (int i = 0; i < getChildCount(); i++) {
                // Placed at height 1920 and now 1080, the children move up 840 px.
                getChildAt(i).offsetTopAndBottom(getHeight() - placedHeight);
            }
        }
    }

    /**
     * Renders the template with the settings here. Settings without items (the template stored at
     * an earlier start) take the template's, with the current place and weather.
     */
    public void bindTemplate(PackEntry template, WatermarkNewBean bean) {
        // Only a bean with no items is filled; one that already has items is rendered as it
        // stands.
        if (bean.items.isEmpty() && template.spec != null && template.spec.items != null) {
            for (TemplateItemSpec spec : template.spec.items.values()) {
                MarkItemBean item = new MarkItemBean(spec);
                item.update(template);
                bean.items.add(item);
            }
            // Place and weather are filled only for a freshly filled bean.
            takeCurrentPlace(bean);
        }
        presenter.bindWatermark(template, bean);
    }

    /** The rendered watermark. */
    public View getContentView() {
        return contentView;
    }

    /** Where the watermark is now (ratios of this view); null when none is shown. */
    public WatermarkBounds getPositionBean() {
        if (watermarkNewBean == null) {
            return null;
        }
        WatermarkBounds bounds = new WatermarkBounds();
        // A drag is in px, so it is divided by the size: 108 px across a 1080 px view adds 0.1. A
        // zero size adds nothing.
        bounds.x = watermarkNewBean.x + (getWidth() > 0 ? contentView.getTranslationX() / getWidth() : 0);
        bounds.y = watermarkNewBean.y + (getHeight() > 0 ? contentView.getTranslationY() / getHeight() : 0);
        bounds.width = watermarkNewBean.w;
        bounds.height = watermarkNewBean.h;
        return bounds;
    }

    /** Puts a dragged watermark back where it was rendered. */
    public void reset() {
        contentView.setTranslationX(0);
        contentView.setTranslationY(0);
    }

    private boolean onWatermarkTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are on the screen, so they do not shift as the dragged view
                // moves or with the view's rotation.
                startX = event.getRawX();
                startY = event.getRawY();
                // The current offset is subtracted, so a new drag carries on from where the last
                // one left the watermark.
                downX = event.getRawX() - contentView.getTranslationX();
                downY = event.getRawY() - contentView.getTranslationY();
                // Taking the down event is what makes the moves and the up come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!disableMove) {
                    contentView.setTranslationX(event.getRawX() - downX);
                    contentView.setTranslationY(event.getRawY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The distance is across plus down, in px. For example 6 and 3 make 9, which still
                // counts as a tap. With moving off, every lift counts as a tap.
                float moved = Math.abs(event.getRawX() - startX) + Math.abs(event.getRawY() - startY);
                if ((disableMove || moved < 10) && tapListener != null) {
                    tapListener.onWatermarkTap();
                }
                return true;
            default:
                // Other actions, cancel among them, are not taken.
                return false;
        }
    }

    public void setTemplate(PackEntry template) {
        this.template = template;
    }

    public PackEntry getTemplate() {
        return template;
    }

    public void setWatermarkItemBean(WatermarkItemBean watermarkItemBean) {
        this.watermarkItemBean = watermarkItemBean;
    }

    public void setWatermarkNewBean(WatermarkNewBean watermarkNewBean) {
        this.watermarkNewBean = watermarkNewBean;
    }

    public WatermarkNewBean getWatermarkNewBean() {
        return watermarkNewBean;
    }

    public WatermarkItemBean getWatermarkItemBean() {
        return watermarkItemBean;
    }

    /** The rendered watermark shown; null when none is. */
    public WatermarkTemplate getCurrentWatermarkBean() {
        return watermark;
    }

    /**
     * Shows the rendered watermark's views, as the renderer composed them (the main view in its
     * layers), at its bounds (ratios of this view), at the settings' opacity. Shown, its time,
     * altitude and heading follow the clock and the sensors.
     */
    public void setWatermark(WatermarkTemplate watermark) {
        this.watermark = watermark;
        // What is shown is the parent of rootView, which holds the renderer's layers.
        View shown = (View) watermark.rootView.getParent();
        // A view can have only one parent, and addView throws otherwise.
        if (shown.getParent() != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        contentView.removeAllViews();
        contentView.addView(shown);
        LayoutParams params = new LayoutParams(watermark.bitmap.getWidth(), watermark.bitmap.getHeight());
        // Sideways, the presenter measured the bounds in this view's turned frame.
        placedSideways = isSideways();
        // Sideways, the presenter's bounds refer to this view's turned frame, not to the
        // reference.
        View frame = placedSideways ? this : sizeReference;
        // onLayout compares with this height when the view is turned later.
        placedHeight = frame.getHeight();
        if (watermark.bounds != null) {
            // Ratios become px: x 0.5 in a 1080 px frame gives a margin of 540, cut to a whole
            // number.
            params.leftMargin = (int) (watermark.bounds.x * frame.getWidth());
            params.topMargin = (int) (watermark.bounds.y * frame.getHeight());
        }
        contentView.setLayoutParams(params);
        // The settings must be set before this call for their opacity to show. Without them the
        // watermark is opaque.
        contentView.setAlpha(watermarkNewBean == null ? 1f : (float) watermarkNewBean.alpha);
    }

    /**
     * The item bean and the template id are kept.
     */
    public void resetWatermark() {
        contentView.removeAllViews();
        template = null;
        watermarkNewBean = null;
        watermark = null;
    }

    public void addItems(Fragment fragment, PackEntry template, ArrayList<MarkItemBean> items, WatermarkNewBean bean) {
        presenter.addItems(fragment, template, items, bean);
    }

    public void attachFragment(Fragment fragment, int templateId, PackEntry template) {
        presenter.attachFragment(fragment, templateId, template);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so a detached view gets no place or weather.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /** A template applied starts with the current place and weather. */
    public void takeCurrentPlace(WatermarkNewBean bean) {
        // Sticky events are the last ones posted; each is null until its first one is posted.
        LocationEvent place = EventBus.getDefault().getStickyEvent(LocationEvent.class);
        WeatherBean weather = EventBus.getDefault().getStickyEvent(WeatherBean.class);
        putContent(bean, "LOCATION", place == null ? null : place.address);
        putContent(bean, "WEATHER", weather == null ? null : JsonUtils.getInstance().toJson(weather));
    }

    @Subscribe
    public void onMessageEvent(LocationEvent event) {
        // Renders again only when a template is shown and its settings have a place item.
        if (template != null && putContent(watermarkNewBean, "LOCATION", event.address)) {
            bindTemplate(template, watermarkNewBean);
        }
    }

    @Subscribe
    public void onMessageEvent(WeatherBean event) {
        if (template != null && putContent(watermarkNewBean, "WEATHER", JsonUtils.getInstance().toJson(event))) {
            bindTemplate(template, watermarkNewBean);
        }
    }

    /** Puts the content into the bean's first item of the type; false when there is none to put or no such item. */
    private boolean putContent(WatermarkNewBean bean, String itemType, String content) {
        // A null content leaves the item as it was.
        if (bean == null || content == null) {
            return false;
        }
        for (MarkItemBean item : bean.items) {
            // Only the first item of the type is set.
            if (TextUtils.equals(itemType, item.itemType)) {
                item.content = content;
                return true;
            }
        }
        return false;
    }
}
