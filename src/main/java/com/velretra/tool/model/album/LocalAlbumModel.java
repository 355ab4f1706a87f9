package com.velretra.tool.model.album;

import com.velretra.base.model.IViewPagerModel;
import com.velretra.tool.bean.album.PhotoBean;

import java.util.List;

/**
 * Album pager contract: three calls on top of IViewPagerModel.
 */
public interface LocalAlbumModel extends IViewPagerModel {
    void showPhotos(List<PhotoBean> photoBeans, int position);

    void setCurrentPosition(int position);

    void setItemChecked(int position, boolean checked);
}
