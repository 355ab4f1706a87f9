package app.core.tool.watermark.edit;

import app.common.mvp.IBaseModel;

/**
 * The video editor screen, as its save presenter sees it.
 */
public interface WatermarkCallback extends IBaseModel {
}
