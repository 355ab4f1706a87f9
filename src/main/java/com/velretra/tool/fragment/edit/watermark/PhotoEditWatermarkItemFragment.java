/*
 * Shows one photo with a watermark overlay as a single page of the watermark editor pager. The
 * photo arrives as the "data" argument and Glide loads it into the edit view, after which the
 * watermark view is laid over it. applyTemplate lets the host swap the template, and saveImage
 * captures the composed view to a file. Tapping the watermark opens its editor, but only for
 * logged-in users.
 */
package com.velretra.tool.fragment.edit.watermark;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.velretra.base.fragment.TitleFragment;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.LoginFragment;
import com.velretra.tool.widget.edit.YishanPhotoEditView;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import app.common.util.UserManager;
import app.base.presenter.TitlePresenter;
import app.bitmap.BitmapPool;
import app.bitmap.ImageSaver;
import app.watermark.model.WatermarkTemplate;
import app.collage.CategoryManager;
import app.image.watermark.ToastHelper;
import app.watermark.render.PackEntry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class PhotoEditWatermarkItemFragment extends TitleFragment<TitlePresenter> {

    private PhotoBean photo;
    private YishanWatermarkView watermarkView;
    private WatermarkTemplate watermark;

    /**
     * Sets the template id and entry on the view first. It then reuses the view's current bean, or
     * makes a new one when there is none, overwrites its templateId and binds it together with the
     * entry.
     */
    public void applyTemplate(int templateId, PackEntry entry) {
        watermarkView.setTemplateId(templateId);
        watermarkView.setTemplate(entry);
        WatermarkNewBean watermarkBean = watermarkView.getWatermarkNewBean();
        if (watermarkBean == null) watermarkBean = new WatermarkNewBean();
        watermarkBean.templateId = templateId;
        watermarkView.bindTemplate(entry, watermarkBean);
    }

    /**
     * Without a login, the login screen opens and nothing else happens. If the view reports that
     * no editor could be opened, a toast tells the user there is no editable watermark.
     */
    private void onEditTapped() {
        if (!UserManager.getInstance().isLogin()) {
            LoginFragment.startLogin(activity);
            return;
        }
        boolean success = watermarkView.openEditor(this);
        if (success) return;
        ToastHelper.getInstance().show(activity, "暂无可编辑水印");
    }

    public YishanWatermarkView getWatermarkView() {
        return watermarkView;
    }

    @Override
    public String getFragmentName() {
        return "PhotoEditWatermarkItemFragment";
    }

    @Override
    public int getLayoutId() {
        return R.layout.j6;
    }

    @Override
    public void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        // The photo comes from the "data" argument set by PhotoEditWatermarkFragment; whenever
        // arguments exist, this replaces any photo given through setPhoto.
        if (getArguments() != null) photo = getArguments().getParcelable("data");
        final YishanPhotoEditView editView = (YishanPhotoEditView) rootView.findViewById(R.id.az);
        watermarkView = (YishanWatermarkView) rootView.findViewById(R.id.dz);
        watermarkView.setOnWatermarkTapListener(this::onEditTapped);
        if (photo != null) {
            Glide imageLoader = null;
            // Glide loads the photo URI as a bitmap asynchronously; without a photo the page stays
            // empty.
            imageLoader.with(this)
                    .asBitmap()
                    .load(photo.uri).into((new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable drawable) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                            editView.setBaseBitmap(bitmap);
                            // The base bitmap is set first, then coverPhoto with the watermark
                            // view is posted so it runs on a later pass of the UI thread, after
                            // that bitmap is in place.
                            editView.post(() -> editView.coverPhoto(watermarkView));
                        }
                    }));
        }
    }

    /**
     * Only stores the photo; initView overwrites it whenever the fragment has arguments.
     */
    public void setPhoto(PhotoBean photo) {
        this.photo = photo;
    }

    /**
     * Renders the whole content view, photo plus watermark overlay, to a bitmap and saves it to
     * path. The save uses the DCIM folder name from the shared setting.
     */
    public void saveImage(String path) {
        Bitmap saveBitmap = BitmapPool.fromView(contentView);
        ImageSaver.saveBitmap(saveBitmap, activity, path, CategoryManager.getInstance().getSetting().dcimFolder);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (watermark == null || watermarkView == null) return;
        watermarkView.setWatermark(watermark);
    }
}
