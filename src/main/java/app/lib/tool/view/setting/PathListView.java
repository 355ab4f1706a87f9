package app.lib.tool.view.setting;

import app.common.mvp.IListModel;
import app.watermark.callback.WatermarkFilter;

/**
 * The save-folder list: a folder row is marked when it is the chosen one.
 */
public interface PathListView extends IListModel<String>, WatermarkFilter<String> {
    boolean isValidPath(String path);

    @Override
    default boolean accept(String path) {
        return isValidPath(path);
    }
}
