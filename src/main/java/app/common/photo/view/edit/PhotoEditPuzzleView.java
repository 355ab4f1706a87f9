package app.common.photo.view.edit;

import android.net.Uri;

import com.velretra.tool.bean.album.PhotoBean;

import app.common.mvp.IBaseModel;

/**
 * The collage screen as its presenter sees it.
 */
public interface PhotoEditPuzzleView extends IBaseModel {

    void onPhotoChanged(PhotoBean photo, int position);

    void onPhotoRemoved(int position);

    void onSaveSuccess(Uri uri);

    void showPhotoSetting(int position);

    void showNoteInput(int position);
}
