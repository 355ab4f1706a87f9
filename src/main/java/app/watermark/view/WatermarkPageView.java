package app.watermark.view;

import app.common.mvp.IBaseModel;

/**
 * 水印页面控制接口。
 */
public interface WatermarkPageView extends IBaseModel {
    /**
     * 切换页面。
     *
     * @param pageType 页面类型，由调用方定义
     */
    void setPage(int pageType);

}
