package app.watermark.view;

import app.common.mvp.IBaseModel;
import app.bean.CameraScreenTypes;

/**
 * 水印保存与导出层。
 */
public interface WatermarkExportView extends IBaseModel {
    /** 设置时长 */
    void setTime(long duration);
    /** 屏幕方向改变 */
    void addExportOption(CameraScreenTypes.ScreenOrientation option);
    /** 显示加载状态 */
    void showLoading();
}
