package app.main.tool.view.watermark;

import app.common.mvp.IBaseModel;

/**
 * The image picker of a watermark item: shows the chosen image, or none for null.
 */
public interface ImageSelectView extends IBaseModel {
    /**
     * Null means no image is chosen.
     */
    void showImage(String image);
}
