package app.watermark.view;

import app.common.mvp.IBaseModel;

/**
 * 水印列表选择界面接口。
 */
public interface WatermarkPickerView extends IBaseModel {
}
