/*
 * Declares the callbacks an album pager model receives for loaded photos, a reset of checks and a
 * single check result, each with a position.
 */
package com.velretra.tool.model.album;

import com.velretra.base.model.IViewPagerModel;
import com.velretra.tool.bean.album.PhotoBean;

import java.util.List;

public interface LocalAlbumModel extends IViewPagerModel {
    void onPhotosLoaded(List<PhotoBean> photoBeans, int position);

    void onCheckReset(int position);

    void onCheckResult(int position, boolean checked);
}
