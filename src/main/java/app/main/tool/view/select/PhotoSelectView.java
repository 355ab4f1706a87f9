package app.main.tool.view.select;

import app.common.mvp.IListModel;

/**
 * The list of shots taken for a collage, titled with their count.
 */
public interface PhotoSelectView extends IListModel<String> {
    /**
     * A CharSequence, so the title with the count may carry styled text.
     */
    void setTitle(CharSequence title);
}
