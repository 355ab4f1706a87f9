package app.photo.tool.view.album;

import com.velretra.tool.bean.album.PhotoBean;

import java.util.List;

import app.common.mvp.IBaseModel;
import app.photo.tool.bean.album.AlbumBean;

/**
 * A photo picker's grid: the albums once loaded, and the photos whose selection changed.
 */
public interface PhotoSelectView extends IBaseModel {
    /**
     * Called from a background thread.
     */
    void loadAlbums(List<AlbumBean> albums);

    /**
     * Also called when the pick was refused because the selection was full.
     */
    void updatePhoto(PhotoBean photo, int position);

    void onPhotosChanged();

    /** The selection is full: no more than maxSelectCount photos. */
    void showMaxSelectTip(int maxSelectCount);
}
