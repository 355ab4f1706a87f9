package app.core.tool.view.album;

import com.velretra.tool.bean.album.PhotoBean;

import java.util.List;

import app.common.mvp.IBaseModel;

/**
 * The all-photos grid: its photos, and a photo whose selection changed.
 */
public interface PhotoSelectView2 extends IBaseModel {
    int getPageType();

    void showPhotos(List<PhotoBean> photos);

    /**
     * position is the photo's index in its list. notifySelection always sends 0.
     */
    void onPhotoUpdated(PhotoBean photo, int position);
}
