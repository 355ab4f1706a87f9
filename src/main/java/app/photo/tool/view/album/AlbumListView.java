package app.photo.tool.view.album;

import java.util.List;

import app.common.mvp.IBaseModel;
import app.photo.tool.bean.album.AlbumBean;

/**
 * The album browser: shows the gallery's albums when they are loaded.
 */
public interface AlbumListView extends IBaseModel {
    /**
     * Called from a background thread.
     */
    void onAlbumsLoaded(List<AlbumBean> albums);
}
