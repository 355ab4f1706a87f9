package app.main.tool.view.watermark;

import app.common.mvp.IBaseModel;

/**
 * The watermark item editor: its list of items and its title.
 */
public interface WatermarkEditView extends IBaseModel {
    void refresh();

    /**
     * Redraws one row; refresh redraws the whole list.
     */
    void refreshItem(int position);

    void setTitleText(String title);
}
