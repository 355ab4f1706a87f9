package com.velretra.tool.widget.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;

import java.util.ArrayList;

import app.watermark.WatermarkPresenter;
import app.watermark.model.WatermarkTemplate;
import app.watermark.render.PackEntry;

/**
 * The watermark over a preview: shows the rendered watermark at its bounds, with the user's
 * opacity, and keeps the template and settings it was rendered from. Its presenter opens the
 * item editor.
 */
public class YishanWatermarkView extends FrameLayout {
    private final WatermarkPresenter presenter;
    private final ImageView imageView;
    private int templateId;
    private PackEntry template;
    private WatermarkItemBean watermarkItemBean;
    private WatermarkNewBean watermarkNewBean;

    public YishanWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new WatermarkPresenter(context, this);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(0, 0));
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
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

    /** Shows the rendered watermark at its bounds (ratios of this view), at the settings' opacity. */
    public void setWatermark(WatermarkTemplate watermark) {
        imageView.setImageBitmap(watermark.bitmap);
        LayoutParams params = new LayoutParams(watermark.bitmap.getWidth(), watermark.bitmap.getHeight());
        if (watermark.bounds != null) {
            params.leftMargin = (int) (watermark.bounds.x * getWidth());
            params.topMargin = (int) (watermark.bounds.y * getHeight());
        }
        imageView.setLayoutParams(params);
        imageView.setAlpha(watermarkNewBean == null ? 1f : (float) watermarkNewBean.alpha);
    }

    public void resetWatermark() {
        imageView.setImageDrawable(null);
        template = null;
        watermarkNewBean = null;
    }

    public void addItems(Fragment fragment, PackEntry template, ArrayList<MarkItemBean> items, WatermarkNewBean bean) {
        presenter.addItems(fragment, template, items, bean);
    }

    public void attachFragment(Fragment fragment, int templateId, PackEntry template) {
        presenter.attachFragment(fragment, templateId, template);
    }
}
