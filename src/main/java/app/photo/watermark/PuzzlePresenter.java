/*
 * Builds a photo collage from a list of photos and a chosen layout template, then saves it as a
 * JPEG. restoreState must run first: it fills the photo list from the "data" bundle entry, appends
 * one empty placeholder photo, loads the templates from an asset JSON file and picks a starting
 * template. The view then edits photos in the shared list by replacing, rotating or removing them,
 * and each edit is reported back to the view. composeAndSave renders and saves on a worker thread
 * and posts the resulting Uri to the view.
 */
package app.photo.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;

import app.base.presenter.TitlePresenter;
import app.bitmap.BitmapPool;
import app.bitmap.ImageSaver;
import app.collage.CategoryManager;
import app.collage.CollageRenderer;
import app.collage.CollageTemplate;
import app.image.watermark.JsonAssetLoader;
import app.image.watermark.Logger;
import app.image.watermark.ThreadPool;
import app.common.photo.view.edit.PhotoEditPuzzleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图Presenter
 */

public class PuzzlePresenter extends TitlePresenter<PhotoEditPuzzleView> {

    /**
     * Loaded in restoreState from the puzzle template asset, and null before that.
     */
    private List<CollageTemplate> templates;
    /**
     * getPhotos returns this same list, so its removals and edits are seen by every holder of it.
     */
    private ArrayList<PhotoBean> photos;

    private CollageTemplate template;


    /**
     * 后台保存图片
     */
    private void composePuzzle(boolean withBackground, final CollageTemplate template) {

        // The background image is decoded only when requested; the finally block releases it
        // whether rendering succeeds or throws.
        Bitmap watermark = null;
        if (withBackground) {
            watermark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.R7);
        }

        try {
            Bitmap bitmap = CollageRenderer.renderCollage(activity, photos, template, watermark);
            if (bitmap != null) {
                //保存本地
                String fileName = String.format("snapmark_%s.jpeg", "puzzle_" + System.currentTimeMillis());
                Uri uri = ImageSaver.saveBitmap(bitmap, activity,
                        fileName,
                        CategoryManager.getInstance().getConfig().saveDir);
                //释放bitmap
                BitmapPool.recycle(bitmap);
                post(() -> onImageSaved(uri));
            }

        } catch (Exception e) {
            Logger.logWithTag("LoggerUtilsR",e.getMessage(),e);
            // Any failure still reports to the view, with a null Uri, so onSaveSuccess must accept
            // null.
            post(() -> onImageSaved(null));
        } finally {

            BitmapPool.recycle(watermark);
        }
    }

    private void onImageSaved(Uri uri) {
        getView().onSaveSuccess(uri);
    }


    public void setPhoto(PhotoBean photoBean, int position) {
        // Fields are copied into the existing bean rather than replacing it, so the slot's degree
        // is kept.
        PhotoBean bean = getPhotos().get(position);
        bean.uri = photoBean.uri;
        bean.id = photoBean.id;
        bean.bucketId = photoBean.bucketId;
        bean.bucketName = photoBean.bucketName;
        bean.selectPosition = photoBean.selectPosition;
        bean.note = photoBean.note;

        getView().onPhotoChanged(bean, position);
    }

    public void removePhoto(int position) {


        getPhotos().remove(position);

        getView().onPhotoRemoved(position);
    }

    @Override
    public void onStart2() {
        super.onStart2();
    }


    public CollageTemplate getTemplate() {
        return template;
    }

    public List<CollageTemplate> getTemplates() {
        return templates;
    }

    public ArrayList<PhotoBean> getPhotos() {
        return photos;
    }


    public void rotatePhoto(int position) {
        PhotoBean bean = getPhotos().get(position);
        // The angle is not wrapped: successive calls give 90, 180, 270, 360.
        bean.degree += 90;

        getView().onPhotoChanged(bean, position);
    }


    public void composeAndSave() {
        getView().showLoading();
        // Template and background flag are read on the calling thread before queuing, so a later
        // setTemplate does not affect a composition already running.
        CollageTemplate selectTemplate = getTemplate();
        boolean background = CategoryManager.getInstance().getConfig().withBackground;

        //创建一个新的后台任务
        ThreadPool.getInstance().execute(() -> composePuzzle(background, selectTemplate));
    }

    //=========================  getter  setter method  ================================

    public void setTemplate(CollageTemplate template) {
        // A null argument is ignored and the previous template stays selected.
        if (template != null) {
            this.template = template;
        }
    }


    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);

        photos = bundle.getParcelableArrayList("data");

        // With no "data" entry, photos stays null and no placeholder is added.
        if (photos != null) {
            // Placeholder with id 0 and an empty Uri, so the list holds one more entry than the
            // photos passed in.
            PhotoBean data = new PhotoBean(0L, Uri.EMPTY, "", "");
            photos.add(data);
        }
        //puzzle_template
        templates = JsonAssetLoader.loadList(activity,"puzzle/puzzle_template.json", CollageTemplate.class);
        template = CategoryManager.getInstance().getConfig().defaultTemplate;
        // Without a configured default the first template is used, as after adding photos.
        if (template == null && !templates.isEmpty()) {
            template = templates.get(0);
        }
    }
}
