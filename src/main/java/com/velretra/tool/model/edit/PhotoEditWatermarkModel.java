package com.velretra.tool.model.edit;

import com.velretra.base.model.IViewPagerModel;
import com.velretra.tool.bean.album.PhotoBean;

/**
 * Watermark edit pager contract: reset and apply on top of IViewPagerModel.
 */
public interface PhotoEditWatermarkModel extends IViewPagerModel {
    void resetWatermark();

    void applyWatermark(PhotoBean photoBean, int currentTemplateId);
}
