/*
 * Coordinates a pager of per-photo watermark pages. applyTemplateToItems pushes one template
 * either to every created page or only to the current one. saveWatermarks either shows an upgrade
 * dialog or, on a worker thread, asks each page to save itself under a shared minute-stamp name.
 * It then toasts one overall result on the main thread. The photo list comes from the "data"
 * bundle entry in restoreState.
 */
package app.photo.watermark;

import android.os.Bundle;

import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.edit.watermark.PhotoEditWatermarkItemFragment;
import com.velretra.tool.model.edit.PhotoEditWatermarkModel;

import app.base.presenter.ViewPagerPresenter;
import app.collage.CategoryManager;
import app.core.tool.dialog.QuotaDialog;
import app.common.util.DialogManager;
import app.image.watermark.ThreadPool;
import app.image.watermark.ToastHelper;
import app.watermark.render.PackEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WatermarkEditPresenter extends ViewPagerPresenter<PhotoEditWatermarkModel> {

    private ArrayList<PhotoBean> photos;


    @Override
    public void onStart2() {
        super.onStart2();

    }


    public void applyTemplateToItems(boolean applyAll, int id, PackEntry entity) {
        if (applyAll) {
            // The loop stops at the number of pages actually created, which may be smaller than
            // getFragmentCount. A failure on one page is ignored, so the remaining pages still get
            // the template.
            for (int i = 0; i < getFragmentCount(); i++) {
                try {
                    if (i >= getFragments().size()) {
                        break;
                    }
                    if (getFragments().get(i) instanceof PhotoEditWatermarkItemFragment) {
                        ((PhotoEditWatermarkItemFragment) getFragments().get(i)).applyTemplate(id, entity);
                    }
                } catch (Exception ignored) {

                }
            }
        } else {
            // Only the page currently shown receives the template.
            int index = getCurrentIndex();
            if (getFragments().get(index) instanceof PhotoEditWatermarkItemFragment) {
                ((PhotoEditWatermarkItemFragment) getFragments().get(index)).applyTemplate(id, entity);
            }
        }

    }


    public ArrayList<PhotoBean> getPhotos() {
        return photos;
    }

    public void saveWatermarks() {
        // When an upgrade is needed, only the dialog is queued and nothing is saved.
        if (CategoryManager.getInstance().needsUpgrade()) {
            //弹窗
            QuotaDialog upgradeDialog = new QuotaDialog(activity);
            DialogManager.getInstance().addDialog(activity, upgradeDialog);
        } else {
            // Minute resolution, so two saves within the same minute produce the same names.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.CHINA);
            final String date = sdf.format(System.currentTimeMillis());
            ThreadPool.getInstance().execute(() -> saveAllItems(date));
        }
    }

    /**
     * Runs on a worker thread. A failure on one page does not stop the rest, and the success toast
     * shows after the loop only when every page was saved.
     */
    private void saveAllItems(String date) {
        boolean failed = false;
        for (int i = 0; i < getFragmentCount(); i++) {
            try {
                if (i >= getFragments().size()) {
                    break;
                }
                if (getFragments().get(i) instanceof PhotoEditWatermarkItemFragment) {
                    PhotoEditWatermarkItemFragment fragment =
                            ((PhotoEditWatermarkItemFragment) getFragments().get(i));
                    // The page index suffix keeps names distinct within one run, e.g.
                    // snapmark_<date>_0.jpeg and snapmark_<date>_1.jpeg.
                    fragment.saveImage(String.format("snapmark_%s.jpeg", date + "_" + i));

                }

            } catch (Exception ignored) {
                // Only a thrown exception counts as failure; pages that are not watermark item
                // pages are skipped without affecting the result.
                failed = true;
            }
        }
        if (failed) {
            // Toasts are posted because this method runs off the main thread.
            post(() -> ToastHelper.getInstance().show(activity, "保存失败"));
        } else {
            post(() -> showSaveSuccess());
        }
    }

    private void showSaveSuccess() {
        ToastHelper.getInstance().show(activity, "保存成功");
    }

    public void finishEditing() {
        getView().finish();
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        photos = bundle.getParcelableArrayList("data");
    }
}
