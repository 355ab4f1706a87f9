/*
 * Lets the user pick and crop an image for one map item of a watermark and returns it through an
 * event. A photo picked under request 1025 goes to the cropper with CROP_SIZE for both sides, and
 * the crop result becomes imageUrl and is shown. submitWatermark then posts a MapUrlEvent with the
 * stored map id and that url, and closes the screen.
 */
package app.watermark.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velretra.base.R;
import com.velretra.tool.bean.album.PhotoBean;
import com.yalantis.ucrop.UCrop;
import com.talrora.watermark.template.TemplateNode;

import org.greenrobot.eventbus.EventBus;

import app.base.presenter.TitlePresenter;
import app.bitmap.MediaStorage;
import app.main.tool.manager.ImageCropHelper;
import app.main.tool.model.event.MapUrlEvent;
import app.image.watermark.DensityUtils;
import app.image.watermark.ToastHelper;
import app.main.tool.view.watermark.ImageSelectView;

public class WatermarkTemplatePresenter extends TitlePresenter<ImageSelectView> {
    private static final int CROP_SIZE = 800;
    private TemplateNode templateNode;
    private String imageUrl;
    private String mapId;

    public int getTemplateHeight() {
        // The fallback is 100dp converted to pixels, while a parsed attribute is used as it is.
        // For example, "240" returns 240, but "1", a missing attribute or non-numeric text returns
        // the fallback.
        int a = DensityUtils.dp2px(activity, 100.0F);
        if (templateNode == null) {
            return a;
        }
        try {
            int parseInt = Integer.parseInt(templateNode.getAttr("height"));
            if (parseInt > 1) {
                a = parseInt;
            }
            return a;
        } catch (Exception e) {
            return a;
        }
    }

    public int getTemplateWidth() {
        // Follows the same rule as getTemplateHeight, applied to the width attribute.
        int a = DensityUtils.dp2px(activity, 100.0F);
        if (templateNode == null) {
            return a;
        }
        try {
            int parseInt = Integer.parseInt(templateNode.getAttr("width"));
            if (parseInt > 1) {
                a = parseInt;
            }
            return a;
        } catch (Exception e) {
            return a;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for both request types.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (1025 == requestCode) {
            PhotoBean parcelableExtra = data.getParcelableExtra("data");
            if (parcelableExtra != null) {
                // Each crop is written to a new timestamped jpeg under the root media path.
                ImageCropHelper.startCrop(activity, CROP_SIZE, CROP_SIZE, getResources().getColor(R.color.s), parcelableExtra.uri, MediaStorage.getRootFilePath(String.format("yishan_%s.jpeg", "crop_" + System.currentTimeMillis())));
            }
        } else if (UCrop.REQUEST_CROP == requestCode) {
            // A null output keeps the current image, because setImageUri returns early.
            Uri output = UCrop.getOutput(data);
            setImageUri(output);
        }
    }

    @Override
    public void refresh2() {
        super.refresh2();
        model.showImage(imageUrl);
    }

    private void setImageUri(Uri uri) {
        if (uri == null) {
            return;
        }
        imageUrl = uri.toString();
        model.showImage(imageUrl);
    }

    public void clearImage() {
        imageUrl = null;
        model.showImage(imageUrl);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void submitWatermark() {
        // Without an image, a toast is shown and the screen stays open.
        if (TextUtils.isEmpty(imageUrl)) {
            ToastHelper.getInstance().show(activity, activity.getString(com.velretra.tool.R.string.s7));
            return;
        }
        EventBus.getDefault().post(new MapUrlEvent(mapId, imageUrl));
        finish();
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        //模板详情
        templateNode = savedState.getParcelable("data");
        // A saved url restores an image chosen earlier, which refresh2 then shows.
        imageUrl = savedState.getString("url");
        mapId = savedState.getString("map_id");
    }
}
