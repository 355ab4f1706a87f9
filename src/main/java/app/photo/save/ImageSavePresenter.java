/*
 * Burns a watermark into the chosen media item and saves the result as a new mp4. share blocks
 * overlapping saves, disables the save button and moves the work to a pool thread.
 * saveWatermarkedImage writes the mark and logo bitmaps as PNG files, copies the item's uri into a
 * temporary mp4 and passes all the paths to WatermarkVideoHelper.addWatermark. Both the export
 * callback and the exception path delete the temporary files, clear the saving flag, re-enable the
 * button, show a toast and dismiss the message dialog.
 */
package app.photo.save;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;

import app.ui.dialog.SimpleMessageDialog;
import app.common.util.DialogManager;
import app.base.presenter.TitlePresenter;
import app.bitmap.MediaStorage;
import app.main.tool.manager.video.WatermarkVideoHelper;
import app.core.tool.effect.filter.FilterPreset;
import app.main.tool.util.ImageFileHelper;
import app.image.watermark.ThreadPool;
import app.image.watermark.ToastHelper;
import app.core.tool.watermark.edit.WatermarkCallback;

public class ImageSavePresenter extends TitlePresenter<WatermarkCallback> {
    public static final int TYPE_NONE = -1;
    public static final int SAVE_TYPE_BOTH = 3;
    private PhotoBean photo;
    private int type;
    /**
     * Set from share until the export succeeds, fails or throws. While it is set, further share
     * calls return at once.
     */
    private boolean saving;
    private FilterPreset preset = FilterPreset.DEFAULT;

    /**
     * Dismisses any SimpleMessageDialog on the activity. It is used only on the exception path.
     */
    private void openResultPage() {
        DialogManager.getInstance().dismissByClass(activity, SimpleMessageDialog.class);
    }

    private void saveWatermarkedImage(Bitmap mark, Bitmap official, View saveView) {
        String videoInPath = null;
        String markPath = null;
        String logoPath = null;
        try {
            // One timestamp names both PNG files, so the mark and logo of a single save share a
            // suffix.
            long currentTimeMillis = System.currentTimeMillis();
            // A null or recycled bitmap is not written, and its path stays null when it is passed
            // to addWatermark.
            if (mark != null && !mark.isRecycled()) {
                markPath = MediaStorage.getVmarkFilePath(String.format("mark_%d.png", currentTimeMillis));
                ImageFileHelper.saveBitmap(markPath, mark, Bitmap.CompressFormat.PNG);
            }
            if (official != null && !official.isRecycled()) {
                logoPath = MediaStorage.getVmarkFilePath(String.format("logo_%d.png", currentTimeMillis));
                ImageFileHelper.saveBitmap(logoPath, official, Bitmap.CompressFormat.PNG);
            }
            String inName = "filter_in_" + System.currentTimeMillis() + ".mp4";
            videoInPath = WatermarkVideoHelper.copyUriToFile(activity, photo.uri, inName);
            String outName = String.format("yishan_%s.mp4", "ed_" + System.currentTimeMillis());
            String videoFilePath = MediaStorage.getVideoFilePath(outName);
            // Final copies are needed because the three paths are reassigned above, and a Java
            // anonymous class can only capture effectively final locals.
            final String finalLogoPath = logoPath;
            final String finalMarkPath = markPath;
            final String finalVideoInPath = videoInPath;
            WatermarkVideoHelper.addWatermark(activity, videoInPath, videoFilePath, outName, preset, markPath, logoPath, 0, 0, new WatermarkVideoHelper.ExportCallback() {
                @Override
                public void onSuccess() {
                    // The temporary inputs are deleted on both success and error. The output at
                    // videoFilePath is left in place.
                    ImageFileHelper.delete(finalLogoPath, finalMarkPath, finalVideoInPath);
                    saving = false;
                    saveView.setEnabled(true);
                    ToastHelper.getInstance().show(activity, "已保存到相册");
                    ImageSavePresenter.this.post(() -> dismissSuccessDialog());
                }

                @Override
                public void onError(String message) {
                    ImageFileHelper.delete(finalLogoPath, finalMarkPath, finalVideoInPath);
                    saving = false;
                    saveView.setEnabled(true);
                    ToastHelper.getInstance().show(activity, message == null ? "保存失败" : message);
                    ImageSavePresenter.this.post(() -> dismissErrorDialog());
                }

                private void dismissSuccessDialog() {
                    DialogManager.getInstance().dismissByClass(activity, SimpleMessageDialog.class);
                }

                private void dismissErrorDialog() {
                    DialogManager.getInstance().dismissByClass(activity, SimpleMessageDialog.class);
                }
            });
            // Because of this return, the cleanup below runs only when a step inside the try
            // threw.
            return;
        } catch (Exception e) {
            // 失败时清理已生成的临时文件
        }
        saving = false;
        post(() -> saveView.setEnabled(true));
        // Only the paths assigned before the failure hold values here; the later ones are still
        // null.
        ImageFileHelper.delete(videoInPath, markPath, logoPath);
        ToastHelper.getInstance().show(activity, "保存失败");
        post(() -> openResultPage());
    }

    public PhotoBean getPhotoBean() {
        return photo;
    }

    public FilterPreset getFilterPreset() {
        return preset;
    }

    public int getOpenType() {
        return type;
    }

    public void share(View saveView, Bitmap bitmap, Bitmap logoBitmap) {
        if (saving) {
            return;
        }
        showMessage(R.string.X6);
        saving = true;
        saveView.setEnabled(false);
        // The save runs off the calling thread, and the button stays disabled until one of the
        // finishing paths re-enables it.
        ThreadPool.getInstance().execute(() -> saveWatermarkedImage(bitmap, logoBitmap, saveView));
    }

    public void setPreset(FilterPreset exportPreset) {
        preset = exportPreset;
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        // Defaults to TYPE_NONE when the saved state has no type.
        type = savedState.getInt("type", TYPE_NONE);
        photo = savedState.getParcelable("data");
    }
}
