/*
 * Runs watermark editing for a host fragment: it opens the editor or the paged template picker as
 * child dialogs and turns each applied template or item edit into a rendered preview. Rendering in
 * bindWatermark happens on a thread-pool worker, which merges the user's items into the template
 * entry, draws the view tree and layers into one bitmap, lays it out, and writes the resulting
 * bounds back into the bean. The finished result reaches the watermark view only through a
 * UI-thread hand-off. The optional view and render action are shared by all callbacks, and the
 * editor and detachFragment picker paths clear the render action before each re-render.
 */
package app.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.watermark.WatermarkEditFragment;
import com.velretra.tool.fragment.watermark.WatermarkSelectFragment;
import com.velretra.tool.fragment.watermark.WatermarkSelectPagerFragment;
import com.velretra.tool.widget.watermark.YishanWatermarkView;
import com.talrora.watermark.template.TemplateItemSpec;
import com.talrora.watermark.template.TemplateNode;

import app.editor.layer.WatermarkLayer;
import app.watermark.model.WatermarkTemplate;
import app.image.watermark.BannerManager;
import app.image.watermark.DensityUtils;
import app.image.watermark.ThreadPool;
import app.watermark.render.PackEntry;
import app.watermark.render.RenderResult;
import app.watermark.render.TemplateLoader;
import app.watermark.render.TemplatePackage;
import app.watermark.render.RenderSpec;
import app.watermark.render.ItemState;
import app.watermark.render.TemplateViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WatermarkPresenter implements WatermarkCallback {

    public static final String TAG = "k";

    /**
     * May be null; most uses check it first, and when it is null a render still runs but
     * showRenderedWatermark drops the result.
     */
    private final YishanWatermarkView watermarkView;

    /**
     * Used by selectTemplate, which reports the chosen template id and loaded entry here instead
     * of rendering anything.
     */
    public interface OnTemplateSelectedListener {
        void onTemplateSelected(int templateId, PackEntry template);
    }

    /**
     * Optional hook set through setRenderAction; it is cleared just before a re-render from the
     * editor or the detachFragment picker.
     */
    private OnWaterMarkRenderAction renderAction;

    private Context context;

    /**
     * The context is kept for template loading, density conversion and rendering, all of which run
     * later on a worker thread.
     */
    public WatermarkPresenter(Context context,
                              YishanWatermarkView watermarkView) {
        this.context = context;
        this.watermarkView = watermarkView;
    }

    @Override
    public void resetState() {
    }

    /**
     * Opens the editor dialog on the fragment's child manager; onChanged and onConfirm do
     * identical work, so every live edit and the final confirm render the same way.
     */
    @Override
    public void addItems(Fragment fragment,
                         PackEntry template,
                         ArrayList<MarkItemBean> markerBeans,
                         WatermarkNewBean watermarkBean) {
    //开始编辑水印
    WatermarkEditFragment.showEditor(fragment.getChildFragmentManager(), watermarkBean, markerBeans, new WatermarkEditFragment.EditCallback() {
        @Override
        public void onChanged(WatermarkNewBean bean, ArrayList<MarkItemBean> items) {
            try {
                if (watermarkView != null) {
                    watermarkView.setTemplate(template);
                }
                if (renderAction != null) {
                    renderAction.clear();
                }
                // The edited list must be on the bean before bindWatermark, because
                // applyTemplateSettings reads bean.items to update the template entry.
                bean.items = items;
                // 在线程池中异步渲染分层结构
                bindWatermark(template, bean);
            } catch (Exception e) {
                // bindWatermark catches its own failures on the worker thread, so only errors from
                // the setup steps above reach this rethrow.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onConfirm(WatermarkNewBean bean, ArrayList<MarkItemBean> items) {
            try {
                if (watermarkView != null) {
                    watermarkView.setTemplate(template);
                }
                if (renderAction != null) {
                    renderAction.clear();
                }
                bean.items = items;
                // 在线程池中异步渲染分层结构
                bindWatermark(template, bean);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    });

    }

    @Override
    public void clear() {

    }

    /**
     * Opens the paged picker; applying a choice pushes the template id, entry and style bean to
     * the view, clears the render action and renders. Errors here are only printed.
     */
    @Override
    public void detachFragment(Fragment fragment) {
        // 使用水印选择分页弹窗
        WatermarkSelectPagerFragment.showPicker(
                fragment.getChildFragmentManager(),
                0,
                new WatermarkSelectFragment.SelectListener() {
                    @Override
                    public void onWatermarkApplied(WatermarkItemBean markerBean,
                                                   WatermarkNewBean watermarkBean,
                                                   PackEntry template) {

                        try {
                       if (watermarkView != null) {
                        // 为预览设置水印模板id+水印包模板+水印样式
                        watermarkView.setTemplateId(watermarkBean.templateId);
                        watermarkView.setTemplate(template);
                        // 设置水印样式
                        watermarkView.setWatermarkItemBean(markerBean);
                        watermarkView.takeCurrentPlace(watermarkBean);
                       }
                       if (renderAction != null) {
                           renderAction.clear();
                       }
                            bindWatermark(template, watermarkBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReset() {
                        if (watermarkView != null) {
                            // clearWatermark uses watermarkView without its own check, so this
                            // guard is what keeps it non-null; posting runs the reset on the UI
                            // thread.
                            watermarkView.post(() -> {
                               clearWatermark();
                            });
                        }
                    }

                    @Override
                    public void onSearchRequested() {
                    }

                    private void clearWatermark() {

                        watermarkView.resetWatermark();
                        watermarkView.setWatermarkItemBean(null);

                    }
                }
        );
    }

    @Override
    public void update() {

    }

    /**
     * Everything inside runs off the UI thread, and any exception is printed, leaving the current
     * preview as it was.
     */
    @Override
    public void bindWatermark(PackEntry entry,WatermarkNewBean bean) {
        ThreadPool.getInstance().execute(() -> {
            // 在线程池中执行渲染逻辑
            try {
                applyTemplateSettings(entry, bean);// 应用水印的配置设置
                TemplatePackage pack = entry.pack;
                RenderSpec spec = entry.spec;
                ItemState state = entry.state;

                TemplateViewRenderer viewRenderer = new TemplateViewRenderer();
                // A null override map means neither the pack nor the bean supplied any colour.
                viewRenderer.setThemeColors(buildStyleOverrides(entry, bean));//水印字体颜色。背景色等等

                RenderResult rr = TemplateLoader.render(context, entry, viewRenderer);

                TemplateNode rootNode = spec.root;
                // Base width comes from the root "width" attribute in dp, falling back to 200 when
                // it is missing or unparsable; e.g. "150" at density 2 gives 300 px, widthScale
                // 1.5 makes 450, then sizeScale 0.8 makes 360.
                String base = rootNode == null ? null : rootNode.getAttr("width");
                float widthDp = parseFloatOr(base, 200f);
                int baseWidth = DensityUtils.dp2px(context, widthDp);
                // A scale of zero or below is ignored, and each multiplication truncates toward
                // zero.
                if (bean.widthScale > 0) baseWidth = (int) (baseWidth * bean.widthScale);
                if (bean.sizeScale > 0) baseWidth = (int) (baseWidth * bean.sizeScale);

                List<WatermarkLayer> layers = WatermarkRenderer.renderLayers(context, pack);
                Context context1 = context;
                TemplateNode rootNode1 = spec.root;
               // Separately rendered layers are combined with the rendered view at the computed
               // width, ordered by the root zOrder, which becomes 0 when the attribute is absent.
               Bitmap watermarkBitmap =
                        WatermarkRenderer.compositeLayers(context1,rr, layers, baseWidth, WatermarkLayoutHelper.parseIntOrZero(rootNode1 == null ? null : rootNode1.getAttr("zOrder")));
                // Without a bitmap, nothing is sent to the view and the bean keeps its old
                // position and size.
                if (watermarkBitmap == null) return;

                WatermarkTemplate WatermarkTemplate = new WatermarkTemplate();
                WatermarkTemplate.bitmap = watermarkBitmap;
                WatermarkTemplate.rootView = rr.view;
                // The copy is a separate map of the same views, so later changes to rr.viewMap do
                // not alter the template's entries.
                if (rr.viewMap != null && !rr.viewMap.isEmpty()) {
                    WatermarkTemplate.viewMap = new HashMap<>(rr.viewMap);
                }
                WatermarkTemplate.layers = layers;
                TemplateNode rootNode2 = spec.root;
                WatermarkTemplate.zOrder = WatermarkLayoutHelper.parseIntOrZero(rootNode2 == null ? null : rootNode2.getAttr("zOrder"));
                TemplateNode rootNode3 = spec.root;
                // Movable by default: only a literal "false" in any letter case turns it off, and
                // a missing attribute leaves it true.
                WatermarkTemplate.movable = !"false".equalsIgnoreCase(rootNode3 == null ? null : rootNode3.getAttr("movable"));

                // templateData and the bean's size and position are read from
                // WatermarkTemplate.bounds after this call, so it must come first.
                WatermarkLayoutHelper.computeLayout(context, WatermarkTemplate, watermarkBitmap, spec, watermarkView, false);
                WatermarkTemplate.templateData = WatermarkCodec.buildFromSpec(bean.templateId, spec, state, WatermarkTemplate.bounds, "");

                // The bean carries the rendered bounds forward, so the view receives the position
                // and size of this render along with the bean.
                bean.w = WatermarkTemplate.bounds.width;
                bean.h = WatermarkTemplate.bounds.height;
                bean.x = WatermarkTemplate.bounds.x;
                bean.y = WatermarkTemplate.bounds.y;

                // View updates must happen on the UI thread, so display is handed back there after
                // the worker finishes.
                BannerManager.runOnUiThread(() -> {
                    showRenderedWatermark(bean, WatermarkTemplate);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Items absent from the spec are added first, then states, content views, layouts and
     * attributes are applied in that order, all against the same entry that bindWatermark renders.
     */
    public static void applyTemplateSettings(PackEntry entry, WatermarkNewBean bean) {

        // 将用户选择的条目应用到模板规格与状态
        TemplateItemHelper.addMissingItems(entry, bean.items);
        TemplateItemHelper.updateItemStates(entry.spec, entry.state, bean.items, false);
        TemplateItemHelper.applyContentViews(entry.spec, entry, bean.items);
        TemplateItemHelper.applyItemLayouts(entry.spec, entry, bean.items);
        TemplateItemHelper.applyItemAttrs(entry.spec, entry, bean.items);

    }

    /**
     * The bean is set before the watermark itself; with no view, the rendered result is discarded.
     */
    private void showRenderedWatermark(final WatermarkNewBean bean, final WatermarkTemplate WatermarkTemplate) {
        if (watermarkView != null) {
            watermarkView.setWatermarkNewBean(bean);
            watermarkView.setWatermark(WatermarkTemplate);
        }
    }

    /**
     * Input is trimmed before parsing: " 12.5 " yields 12.5, while null or "12dp" yields def.
     */
    public static float parseFloatOr(String v, float def) {
        if (v == null) return def;
        try {
            return Float.parseFloat(v.trim());
        } catch (Exception ignored) {
            return def;
        }
    }

    /**
     * Looks up the stored record for the id, converts it to template metadata and loads it; any
     * exception is rethrown unchecked.
     */
    public static PackEntry loadTemplate(Context context,int  tid){
        try {
            return TemplateLoader.load(context, WatermarkStore.query(context, tid).toTemplateMeta());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a fresh bean from the template, with one MarkItemBean for each non-null item spec,
     * then opens the editor through addItems.
     */
    @Override
    public void attachFragment(Fragment fragment,int tid, PackEntry template) {
        try {
            if(watermarkView != null){
                watermarkView.setTemplate(template);//我们需要给watermark设置
            }

            WatermarkNewBean watermarkBean = new WatermarkNewBean();
            watermarkBean.templateId = tid;
            watermarkBean.parseRootLayoutAttrs(template.spec);

            ArrayList<MarkItemBean> markerBeans = new ArrayList<>();
            // When the spec or its item map is null, the view has already received the template
            // but no editor opens.
            if (template.spec == null || template.spec.items == null) return;
            // Iterates over a copy of the values, so changes to the item map during bean.update do
            // not disturb the loop.
            for (TemplateItemSpec spec : new ArrayList<>(template.spec.items.values())) {
                if (spec == null) continue;
                MarkItemBean bean = new MarkItemBean(spec);
                bean.update(template);
                markerBeans.add(bean);
            }
            watermarkBean.items = markerBeans;
            addItems(fragment, template, markerBeans, watermarkBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置渲染动作回调
     */
    public void setRenderAction(OnWaterMarkRenderAction onWaterMarkRenderAction) {
        this.renderAction = onWaterMarkRenderAction;
    }

    public interface OnWaterMarkRenderAction{
        void clear();
    }

    /**
     * Static accessor for the presenter's view, which may be null.
     */
    public static YishanWatermarkView getWatermarkView(WatermarkPresenter presenter) {
        return presenter.watermarkView;
    }

    /**
     * Static accessor for the render action, null until setRenderAction is called.
     */
    public static OnWaterMarkRenderAction getRenderAction(WatermarkPresenter presenter) {
        return presenter.renderAction;
    }

    /**
     * Returns false when there is no view or no stored bean. Otherwise the editor reopens through
     * the view's own methods, using the saved items when present or rebuilding them from the
     * template.
     */
    public boolean resumeEdit(Fragment fragment) {
        if (watermarkView == null) return false;
        WatermarkNewBean wb = watermarkView.getWatermarkNewBean();
        if (wb == null) return false;
        if (wb.items != null && !wb.items.isEmpty()) {
            watermarkView.addItems(fragment, watermarkView.getTemplate(), wb.items, wb);
            return true;
        }
        watermarkView.attachFragment(fragment, wb.templateId, watermarkView.getTemplate());
        return true;
    }

    /**
     * Uses the same picker as detachFragment, but an applied choice is only reported to the
     * listener: nothing is rendered and the render action is left alone.
     */
    public void selectTemplate(Fragment fragment, OnTemplateSelectedListener listener) {
        // 使用水印选择分页弹窗，只把选中的模板回调出去
        WatermarkSelectPagerFragment.showPicker(
                fragment.getChildFragmentManager(),
                0,
                new WatermarkSelectFragment.SelectListener() {
                    @Override
                    public void onWatermarkApplied(WatermarkItemBean markerBean,
                                                   WatermarkNewBean watermarkBean,
                                                   PackEntry template) {
                        try {
                            if (listener != null) {
                                listener.onTemplateSelected(watermarkBean.templateId, template);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReset() {
                        if (watermarkView != null) {
                            watermarkView.post(() -> {
                               clearWatermark();
                            });
                        }
                    }

                    @Override
                    public void onSearchRequested() {
                    }

                    private void clearWatermark() {

                        watermarkView.resetWatermark();
                        watermarkView.setWatermarkItemBean(null);

                    }
                }
        );
    }

    /**
     * Pack theme colours are copied first, then bean colours override them: the theme colour goes
     * to "background", and the text colour goes to both "primary" and "__globalTextColor__".
     */
    public static HashMap<String, String> buildStyleOverrides(PackEntry entry, WatermarkNewBean bean) {
        HashMap<String, String> out = new HashMap<>();
        try {
            // Any failure while reading the pack config is swallowed, which leaves only the bean's
            // colours in the map.
            if (entry != null && entry.pack != null && entry.pack.getConfig() != null && entry.pack.getConfig().themeColors != null) {
                out.putAll(entry.pack.getConfig().themeColors);
            }
        } catch (Exception ignored) {
        }
        String theme = TemplateItemHelper.normalizeColor(bean == null ? null : bean.themeColorHex);
        if (!TextUtils.isEmpty(theme)) out.put("background", theme);
        String text = TemplateItemHelper.normalizeColor(bean == null ? null : bean.textColorHex);
        if (!TextUtils.isEmpty(text)) {
            out.put("primary", text);
            out.put("__globalTextColor__", text);
        }
        // Returns null rather than an empty map, which is what bindWatermark hands to
        // setThemeColors when nothing applies.
        return out.isEmpty() ? null : out;
    }
}
