package com.velretra.tool.model.edit;

import com.velretra.base.model.IViewPagerModel;
import com.velretra.tool.bean.album.PhotoBean;

/**
 * Watermark edit pager contract: pick the template, a photo chosen, and closing, on top of
 * IViewPagerModel.
 */
public interface PhotoEditWatermarkModel extends IViewPagerModel {
    void showTemplatePicker();

    void onPhotoSelected(PhotoBean photoBean, int currentTemplateId);

    void finish();
}
