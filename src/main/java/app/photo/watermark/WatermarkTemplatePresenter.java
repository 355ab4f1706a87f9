/*
 * Edits and exports one photo's watermark, built from a template. The template state lives in four
 * fields, layout, specs, contents and meta, with the entry that bundles them. setTemplate fills
 * these directly. Otherwise ensureTemplate rebuilds them from the photo: a worker reads the
 * photo's EXIF payload, fetchTemplate derives a template id and requests it, and applyMeta parses
 * the stored watermark JSON and loads the template from cache or assets. Export goes through
 * exportWithPosition, which assembles the item JSON, the metadata string and the alpha, and then
 * drawAndSave. drawAndSave composites the bitmaps on a worker, embeds the watermark data, saves
 * the file and shows the result dialog. Results from worker threads reach the view through post.
 */
package app.photo.watermark;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velretra.base.app.BaseApplication;
import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.widget.edit.YishanPhotoEditView;
import com.google.gson.Gson;
import com.talrora.watermark.template.TemplateItemSpec;

import app.base.presenter.TitlePresenter;
import app.bitmap.BitmapPool;
import app.bitmap.ImageSaver;
import app.collage.AppSettings;
import app.collage.CategoryManager;
import app.collage.UriReader;
import app.common.dialog.ProgressDialog;
import app.common.util.DialogManager;
import app.image.watermark.ExifWatermark;
import app.image.watermark.ThreadPool;
import app.image.watermark.ToastHelper;
import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import app.watermark.TemplateItemHelper;
import app.watermark.WatermarkCodec;
import app.watermark.render.ItemState;
import app.watermark.render.PackEntry;
import app.watermark.render.RenderSpec;
import app.watermark.render.TemplateLoader;
import app.watermark.render.TemplatePackage;
import app.watermark.render.WatermarkTemplateMeta;
import app.watermark.request.TemplateRequest;
import app.watermark.model.WatermarkBounds;
import app.watermark.model.WatermarkTemplate;
import app.core.tool.contract.edit.PhotoEditView;

import java.util.ArrayList;

public class WatermarkTemplatePresenter extends TitlePresenter<PhotoEditView> {

    //水印 相册选择的图片
    public static final int TYPE_PHOTO = 1;

    //从模板进来
    public static final int TYPE_TEMPLATE = 2;

    //从拼图 进来
    public static final int TYPE_PUZZLE = 3;


    /**
     * Equals the default that restoreState uses when the bundle has no "type".
     */
    public static final int TYPE_NONE = -1;// 不知道从哪里进来的 ，无效页面笔

    /**
     * Created only inside fetchTemplate; holds the watermark JSON taken from EXIF and the bounds
     * parsed from it.
     */
    private WatermarkTemplate templateBean;
    private PhotoBean photoBean;
    private int type;

    private PackEntry template;

    /**
     * ensureTemplate treats the template as ready only when specs, contents, layout and meta are
     * all non-null.
     */
    private RenderSpec specs;
    private ItemState contents;
    private TemplatePackage layout;
    private WatermarkTemplateMeta meta;

    private WatermarkNewBean watermarkBean;

    /**
     * Set by loadPhotoThen on a worker thread; null until a photo has been read.
     */
    private ExifWatermark.ExifPayload photoTemplate;//上次编辑的  exif 数据

    public void setTemplate(PackEntry entity) {
        // entity must be non-null. meta is not set here, so ensureTemplate still fetches when meta
        // is missing.
        this.template = entity;
        layout = entity.pack;
        specs = entity.spec;
        contents = entity.state;
    }

    public interface ApplyCallback {

        void apply(PackEntry bean, ArrayList<MarkItemBean> mTextItems,
                   WatermarkNewBean watermarkBean);
    }


    private void applyPhotoSelection() {
        getView().onPayloadLoaded(photoTemplate);
    }


    private void runWithProgressHide(boolean showLoading, Runnable task) {
        if (showLoading) {
            // The loading indicator is hidden only when it was requested, and then the task runs.
            getView().hideLoading();
        }
        task.run();
    }


    public void checkPermissionThen(boolean showLoading,
                                    Runnable onSuccess,
                                    Runnable onFailure) {
        // Reading the photo happens on the pool; both outcomes are posted back to the main thread.
        ThreadPool.getInstance().execute(() ->
                loadPhotoThen(onSuccess, showLoading, onFailure)
        );
    }

    private void loadPhotoThen(Runnable onSuccess,
                               boolean showLoading,
                               Runnable onFailure) {
        try {
            // Reads the whole image file, so restoreState must already have set photoBean.
            byte[] bytes = UriReader.readBytes(BaseApplication.instance, getPhoto().uri);
            photoTemplate = ExifWatermark.extractWatermark(bytes);
            if (photoTemplate == null) {
                // A missing payload takes the same failure path as an I/O error.
                throw new Exception();
            }
            post(onSuccess);
        } catch (Exception e) {
            post(() -> runWithProgressHide(showLoading, onFailure));
        }
    }

    private ArrayList<MarkItemBean> buildMarkItems(boolean ignoreVisibility) {
        ArrayList<MarkItemBean> items = new ArrayList<>();
        if (specs == null) {
            return items;
        }
        if (specs.items == null) {
            return items;
        }

        // The spec's items are visited in the iteration order of its values, and null specs are
        // skipped.
        ArrayList<TemplateItemSpec> list = new ArrayList<>(specs.items.values());
        for (TemplateItemSpec itemSpec : list) {
            if (itemSpec == null) {
                continue;
            }
            // 获取 模板 ，根据模板里面的数据  更新items中的每一项
            MarkItemBean item = new MarkItemBean(itemSpec);
            // Each item gets its own entry wrapping the current layout, specs and contents.
            PackEntry template = new PackEntry(layout, specs, contents);
            // Passes the inverse of ignoreVisibility: buildMarkItems(true) passes false, and
            // buildMarkItems(false) passes true.
            item.update(template, ignoreVisibility ? false : true);

            items.add(item);
        }
        return items;
    }

    private void loadTemplate(String tLast, ResponseCallback<WatermarkItemBean> callback) {
        TemplateRequest request = new TemplateRequest();
        request.setTemplateId(tLast);
        request.setCallback(callback);
        request.execute();
    }

    private ArrayList<MarkItemBean> fillContents(ArrayList<MarkItemBean> items) {
        ArrayList<MarkItemBean> filled = new ArrayList<>();
        // Without contents or item texts, no items are returned at all, so the exported item list
        // would be empty.
        if (contents == null) {
            return filled;
        }
        if (contents.itemTexts == null) {
            return filled;
        }

        for (MarkItemBean item : items) {
            if (item == null) {
                continue;
            }
            if (item.id == null) {
                continue;
            }
            try {
                // Ids are numeric text, so " 3 " gives key 3. A non-numeric id throws, and the
                // item is kept with its own content and visibility.
                int key = Integer.parseInt(item.id.trim());

                String text = contents.itemTexts.get(key);
                // A null text keeps the item's existing content, while visibility is always
                // overwritten from contents.
                if (text != null) {
                    item.content = text;
                }
                item.visibility = contents.itemVisibility.get(key);
            } catch (Exception ignored) {
            }

            filled.add(item);
        }

        return filled;
    }


    private void fetchTemplate(ProgressDialog progressDialog, Runnable onSuccess) {
        String last = ExifWatermark.readWatermarkFromUri(activity, getPhoto().uri);
        // No watermark string on the photo ends the chain: both indicators close and onSuccess
        // never runs.
        if (last == null) {
            progressDialog.dismiss();
            getView().hideLoading();
            return;
        }

        // The numeric id is taken from the watermark string and sent as text.
        int tLast = WatermarkCodec.extractTemplateId(last);

        loadTemplate(String.valueOf(tLast), new ResponseCallback<WatermarkItemBean>() {
            @Override
            public void onSuccess(ResponseResult<WatermarkItemBean> rs) {
                super.onSuccess(rs);

                // Parsing and template loading leave the response thread and run on the pool.
                ThreadPool.getInstance().execute(() -> {
                    meta = rs.data.toTemplateMeta();

                    // Only the first successful fetch builds templateBean; later ones skip
                    // applyMeta and go straight to onSuccess, though meta is still replaced.
                    if (templateBean == null) {
                        applyMeta(meta);

                        // If applyMeta could not fill all four fields, loading stops here and
                        // onSuccess is not run.
                        if (specs == null || contents == null ||
                                layout == null || meta == null) {
                            post(() -> {
                                getView().hideLoading();
                                progressDialog.dismiss();
                            });
                            return;
                        }
                        templateBean = new WatermarkTemplate();
                        // photoTemplate was filled by loadPhotoThen earlier in the same chain
                        // started by ensureTemplate.
                        templateBean.templateData = getPhotoTemplate().watermarkJson;
                        templateBean.bounds = WatermarkCodec.extractPosition(templateBean.templateData);
                    }

                    post(() -> {
                        onSuccess.run();
                        progressDialog.dismissSafely();
                    });
                });
            }

            @Override
            public void onError(ResponseResult<WatermarkItemBean> rs) {
                super.onError(rs);
                // The server's message is shown, and the view's loading state is left as is.
                ToastHelper.getInstance().show(activity, rs.msg);

                progressDialog.dismiss();
            }
        });
    }

    private void applyWatermark(ApplyCallback onSuccess) {
        // Items are built with visibility passed as false. Nothing is applied until applyMeta has
        // produced watermarkBean.
        ArrayList<MarkItemBean> textItems = buildMarkItems(true);

        if (watermarkBean == null) {
            return;
        }
        watermarkBean.autoTicker = 1;
        onSuccess.apply(template, textItems, watermarkBean);
    }

    private void exportImage(View contentView, View watermarkView,
                             WatermarkBounds exifPosition,
                             Bitmap rightBottomWatermark, int watermarkAlpha,
                             String json,
                             String exifJson) {

        try {
            // The edit view gives the photo at its own size; the watermark layer and the corner
            // mark, laid out over the photo as shown, are scaled to it.
            Bitmap base = ((YishanPhotoEditView) contentView).getEditedBitmap();
            // Example: a 3000-pixel-wide edited bitmap over a 1000-pixel-wide view gives scale
            // 3.0, so both overlays are enlarged threefold.
            float scale = base.getWidth() / (float) contentView.getWidth();
            Bitmap emb = BitmapPool.scale(BitmapPool.fromView(watermarkView), scale);
            rightBottomWatermark = BitmapPool.scale(rightBottomWatermark, scale);

            // When the scaled layer matches the photo within one pixel in both directions, it is
            // drawn at the origin. Otherwise it is offset by the stored fractions, e.g. x 0.25 on
            // a 4000-pixel-wide photo gives 1000.
            boolean talIden = base != null && emb != null &&
                    Math.abs(emb.getWidth() - base.getWidth()) <= 1 &&
                    Math.abs(emb.getHeight() - base.getHeight()) <= 1;

            int x = 0;
            int y = 0;
            if (!talIden && exifPosition != null) {
                x = (int) (exifPosition.x * base.getWidth());
                y = (int) (exifPosition.y * base.getHeight());
            }

            // The corner mark is placed flush with the bottom-right corner, at photo size minus
            // mark size.
            Bitmap selectB = BitmapPool.overlayBitmap(base, emb, rightBottomWatermark, x, y,
                    base.getWidth() - rightBottomWatermark.getWidth(),
                    base.getHeight() - rightBottomWatermark.getHeight(), watermarkAlpha);


            String fileName = String.format("snapmark_%s.jpeg", System.currentTimeMillis());

            byte[] bytes = BitmapPool.toBytes(selectB);
            // Both the composed image and the unmarked edited photo are encoded and handed to
            // embedWatermark with the item JSON.
            byte[] original = BitmapPool.toBytes(base);
            byte[] bytes1 = ExifWatermark.embedWatermark(bytes, original, null, json);

            Uri save = ImageSaver.saveBytes(bytes1, activity, fileName,
                    CategoryManager.getInstance().
                            getConfig().saveDir);

            // The metadata string is written to the saved file afterwards, through its Uri.
            ExifWatermark.writeWatermarkToUri(activity, save, exifJson);
            post(() -> saveToGallery(save));
        } catch (Exception e) {
            // Failures are only printed; the result dialog is not shown.
            e.printStackTrace();
        }
    }

    private void saveToGallery(Uri uri) {
        getView().showResultDialog(uri);
    }


    public void drawAndSave(View contentViews, View watermarkView,
                            Bitmap rightBottomWatermark,
                            String json, String exifJson,
                            WatermarkBounds bounds, int watermarkAlpha) {
        ThreadPool.getInstance().execute(() ->
                exportImage(contentViews, watermarkView, bounds, rightBottomWatermark,
                        watermarkAlpha, json, exifJson));
    }

    public void ensureTemplate(ApplyCallback onSuccess) {
        Runnable task = () -> applyWatermark(onSuccess);
        // Any missing piece starts the load chain under a progress dialog; otherwise the watermark
        // is applied at once on the calling thread.
        if (specs == null || meta == null || contents == null || layout == null) {
            ProgressDialog progress = new ProgressDialog(activity,
                    activity.getResources().getString(R.string.x0),
                    activity.getResources().getString(R.string.P4),
                    () -> {
                    });

            DialogManager.getInstance().addDialog(activity, progress);
            // Chain order: read the photo's EXIF, fetch and apply the template, then
            // applyWatermark. A read failure only closes the dialog.
            checkPermissionThen(true, () -> fetchTemplate(progress, task), progress::dismiss);
        } else {
            task.run();
        }
    }

    public void saveTemplate(boolean showLoading) {
        // The dialog is given applyPhotoSelection as its action, which hands the loaded EXIF
        // payload to the view.
        ProgressDialog progressDialog = new ProgressDialog(activity,
                activity.getResources().getString(R.string.t5),
                "",
                () -> applyPhotoSelection());
        if (showLoading) {
            progressDialog.show();
        }
        // On success, the view applies the original photo and the dialog closes. On failure, the
        // dialog just closes.
        checkPermissionThen(showLoading, () -> dismissAndSetCheck(showLoading, progressDialog),
                progressDialog::dismiss);

    }

    private void dismissAndSetCheck(boolean showLoading, ProgressDialog progressDialog) {
        getView().applyOriginalPhoto(showLoading);
        progressDialog.dismiss();
    }

    private void applyMeta(WatermarkTemplateMeta meta) {
        // A missing bean or a templateId of zero or less returns early, leaving all template
        // fields unchanged.
        watermarkBean = parseWatermarkBean();
        if (watermarkBean == null) {
            return;
        }
        if (watermarkBean.templateId <= 0) {
            return;
        }
        try {
            // The cached template is preferred, and the bundled assets are used when no cache
            // exists.
            PackEntry template = TemplateLoader.loadCached(activity, meta);
            if (template == null) {
                template = TemplateLoader.loadFromAssets(activity, meta);
            }
            layout = template.pack;
            specs = template.spec;
            contents = template.state;

            this.template = template;
            this.meta = meta;

            ArrayList<MarkItemBean> items = watermarkBean.items;

            // The helpers run in this order over the same stored item list: first missing items
            // are added, then states, content views, layouts and attributes are applied.
            TemplateItemHelper.addMissingItems(template, items);

            TemplateItemHelper.updateItemStates(specs, contents,
                    items, true);

            TemplateItemHelper.applyContentViews(specs, template, items);

            TemplateItemHelper.applyItemLayouts(specs, template, items);

            TemplateItemHelper.applyItemAttrs(specs, template, items);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WatermarkNewBean parseWatermarkBean() {
        String json = "";
        ExifWatermark.ExifPayload template = getPhotoTemplate();
        // The JSON from the photo's EXIF wins, and templateBean's data is used only when the EXIF
        // JSON is absent or empty.
        if (template != null && !TextUtils.isEmpty(template.watermarkJson)) {
            json = template.watermarkJson;
        } else {
            WatermarkTemplate bean = getTemplateBean();
            if (bean != null && !TextUtils.isEmpty(bean.templateData)) {
                json = bean.templateData;
            }
        }

        Gson gson = new Gson();
        WatermarkNewBean watermarkBean = gson.fromJson(json, WatermarkNewBean.class);
        return watermarkBean;
    }

    /**
     * Trims before parsing, so " 1.5 " gives 1.5, while null or "abc" gives def.
     */
    private static float parseFloatOrDefault(String value, float def) {
        if (value == null) {
            return def;
        }

        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public void exportWithPosition(View content, View watermarkView, Bitmap rightBottomWatermark,
                                   WatermarkNewBean watermarkNewBean,
                                   WatermarkBounds bounds) {
        // A null bean is replaced by a fresh one so export can still proceed.
        if (watermarkNewBean == null) {
            watermarkNewBean = new WatermarkNewBean();
        }

        //位置、水印大小，alpha未更新
        if (bounds != null) {
            watermarkNewBean.x = bounds.x;
            watermarkNewBean.y = bounds.y;
            watermarkNewBean.w = bounds.width;
            watermarkNewBean.h = bounds.height;
        }

        // Items are built with visibility passed as true, then overlaid with stored texts and
        // visibility by fillContents.
        ArrayList<MarkItemBean> items = buildMarkItems(false);
        items = fillContents(items);

        watermarkNewBean.items = items;
        String json = watermarkNewBean.toString();

        String meta = WatermarkCodec.buildFromSpec(
                watermarkNewBean.templateId,
                specs,
                contents,
                bounds,
                AppSettings.getInstance().getLocation(true) != null ? AppSettings.getInstance().getLocation(true).toString() : ""
        );
        // alpha in 0 to 1 becomes 0 to 255, rounded: 0.5 gives 127.5, which rounds to 128.
        int watermarkAlpha = (int) Math.round(watermarkNewBean.alpha * 255.0);
        drawAndSave(content, watermarkView, rightBottomWatermark,
                json, meta, bounds, watermarkAlpha);

    }



    // ================================================== getter setter ==============================================

    public WatermarkTemplate getTemplateBean() {
        return templateBean;
    }

    public PhotoBean getPhoto() {
        return photoBean;
    }

    public int getType() {
        return type;
    }

    public PackEntry getTemplate() {
        return template;
    }

    public ExifWatermark.ExifPayload getPhotoTemplate() {
        return photoTemplate;
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);

        // Without a "type" entry this becomes TYPE_NONE.
        type = bundle.getInt("type", -1);
        photoBean = bundle.getParcelable("data");

    }
}
