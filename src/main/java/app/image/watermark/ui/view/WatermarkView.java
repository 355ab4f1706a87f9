package app.image.watermark.ui.view;

import android.net.Uri;

import app.common.mvp.IBaseModel;

/**
 * The video preview page: shows the video's cover picture.
 */
public interface WatermarkView extends IBaseModel {
    /**
     * This is the page's only own call. All else comes from IBaseModel.
     */
    void showCover(Uri coverUri);
}
