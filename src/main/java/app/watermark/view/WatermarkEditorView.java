package app.watermark.view;

import app.common.mvp.IBaseModel;
import app.core.tool.bean.AnnouncementBean;

/** 水印编辑 */
public interface WatermarkEditorView extends IBaseModel {
    /**
     * 展示公告数据。
     *
     * @param entity 公告数据
     */
    void showTemplate(AnnouncementBean entity);
}
