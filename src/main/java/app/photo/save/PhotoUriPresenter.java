/*
 * Shows a cover for the photo restored from saved state. The photo's uri is turned into a
 * thumbnail uri on a pool thread, and the result is kept so later calls show it without repeating
 * the work.
 */
package app.photo.save;

import android.net.Uri;
import android.os.Bundle;

import com.velretra.tool.bean.album.PhotoBean;

import app.base.presenter.TitlePresenter;
import app.collage.ffmpeg.VideoFileHelper;
import app.image.watermark.ThreadPool;
import app.image.watermark.ui.view.WatermarkView;

public class PhotoUriPresenter extends TitlePresenter<WatermarkView> {
    private PhotoBean photo;
    private Uri photoUri;
    private Uri resolvedUri;

    public PhotoBean getPhoto() {
        return photo;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    private void notifyUriReady() {
        model.showCover(resolvedUri);
    }

    /**
     * There are three outcomes: no uri shows an empty cover, a cached result is shown at once, and
     * otherwise the uri is resolved in the background and the view is updated when that work posts
     * back.
     */
    public void loadUri() {
        if (photoUri == null) {
            model.showCover(null);
            return;
        }
        if (resolvedUri != null) {
            model.showCover(resolvedUri);
            return;
        }
        ThreadPool.getInstance().execute(() -> resolveUri());
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        PhotoBean parcelable = savedState.getParcelable("data");
        photo = parcelable;
        photoUri = parcelable != null ? parcelable.uri : null;
    }

    private void resolveUri() {
        try {
            resolvedUri = VideoFileHelper.getThumbnailUri(activity, photoUri);
        } catch (Throwable th) {
        }
        post(() -> notifyUriReady());
    }
}
