/*
 * Hosts a full-height bottom sheet with three tabs: two WatermarkSelectFragment instances and a
 * WatermarkRecentFragment. It also has a preview area and the shared state selectedItem,
 * selectedBean and selectedTemplate. A tab reports a pick through onWatermarkApplied, which stores
 * the state and loads the template on a ThreadPool thread. The finished view is attached on the UI
 * thread and sized in a later posted layout pass. Tapping the preview or an item action opens
 * WatermarkEditFragment, whose callbacks replace the bean and re-render with its style overrides.
 * On dismiss the state still held is reported to the outer listener, so clearing nulls it first.
 */
package com.velretra.tool.fragment.watermark;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.velretra.base.app.BaseApplication;
import com.velretra.base.fragment.BaseBottomSheetDialogFragment;
import com.velretra.tool.R;
import com.velretra.tool.adapter.watermark.WatermarkAdapter;
import com.velretra.tool.app.WatermarkSearchActivity;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.LoginFragment;
import com.velretra.tool.fragment.watermark.WatermarkSelectFragment.SelectListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.talrora.watermark.template.TemplateItemSpec;

import app.base.listener.ClickListener;
import app.common.util.UserManager;
import app.base.presenter.TitlePresenter;
import app.image.watermark.DensityUtils;
import app.image.watermark.ThreadPool;
import app.watermark.WatermarkPresenter;
import app.watermark.render.PackEntry;
import app.watermark.render.TemplateLoader;
import app.watermark.render.TemplateViewRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the SelectListener of all three tabs and forwards results to its own outer listener.
 */
public class WatermarkSelectPagerFragment extends BaseBottomSheetDialogFragment<TitlePresenter> implements WatermarkSelectFragment.SelectListener, WatermarkAdapter.OnItemActionListener {

    private WatermarkSelectFragment selectFragment;
    private WatermarkRecentFragment recentFragment;
    private WatermarkSelectFragment myFragment;
    private ViewGroup previewContainer;
    /**
     * selectedBean, selectedTemplate and selectedItem are written from both worker and UI threads,
     * and are reported together in onDismiss.
     */
    private WatermarkNewBean selectedBean;
    private PackEntry selectedTemplate;
    private WatermarkSelectFragment.SelectListener listener;
    private WatermarkItemBean selectedItem;
    private ViewPager2 viewPager;
    private View vipTag;
    private int initialPosition;

    /**
     * Re-render path used after editing: it applies the bean's settings to the template and
     * renders it with the bean's style overrides. Alpha and width are computed here, on the worker
     * thread, before the attach is posted to the UI thread. With a null container the render still
     * happens but nothing is shown.
     */
    private void renderTemplatePreview(PackEntry selection, Context context, ViewGroup container) {
        try {
            WatermarkPresenter.applyTemplateSettings(selection, selectedBean);
            TemplateViewRenderer renderer = new TemplateViewRenderer();
            renderer.setThemeColors(WatermarkPresenter.buildStyleOverrides(selection, selectedBean));
            View previewRoot = TemplateLoader.render(context, selection, renderer).view;
            if (container == null) {
                return;
            }
            float alpha = getPreviewAlpha();
            int width = computePreviewWidth(previewRoot);
            BaseApplication.instance.runOnUiThread(() -> {
                attachPreviewDeferred(container, previewRoot, alpha, width);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void placePreview(ViewGroup pendingPreviewContainer, View pendingPreviewRoot, float alpha, int width) {
        attachPreview(pendingPreviewContainer, pendingPreviewRoot, alpha, width);
    }

    private void loadTemplatePreview(PackEntry selection, Context context, ViewGroup container) {
        try {
            // selectedTemplate is set first because prepareWatermarkBean reads its spec to rebuild
            // the bean's items.
            this.selectedTemplate = selection;
            prepareWatermarkBean(selectedBean.templateId);
            // Unlike renderTemplatePreview, this loads the template without a renderer, so no
            // style overrides are applied.
            View previewRoot = TemplateLoader.load(context, selection).view;
            if (container == null) {
                return;
            }
            float alpha = getPreviewAlpha();
            int width = computePreviewWidth(previewRoot);
            BaseApplication.instance.runOnUiThread(() -> {
                placePreview(container, previewRoot, alpha, width);
            });
        } catch (Exception e) {
            if (container == null) {
                return;
            }
            BaseApplication.instance.runOnUiThread(() -> {
                container.removeAllViews();
            });
        }
    }

    /**
     * The outer listener is reset before the new preview is built.
     */
    private void selectTemplate(Context context, PackEntry selection, ViewGroup container) {
        if (this.listener != null) {
            this.listener.onReset();
        }
        ThreadPool.getInstance().execute(() -> {
            renderTemplatePreview(selection, context, container);
        });
    }

    private void renderTemplateAsync(Context context, ViewGroup container, PackEntry selection) {
        ThreadPool.getInstance().execute(() -> {
            loadTemplatePreview(selection, context, container);
        });
    }

    /**
     * Clamps the bean's alpha to the range 0 to 1, and uses 1 when there is no bean; for example
     * 1.4 gives 1 and -0.2 gives 0.
     */
    private float getPreviewAlpha() {
        double alpha = selectedBean == null ? 1.0 : selectedBean.alpha;
        if (alpha < 0.0) {
            alpha = 0;
        }
        if(alpha > 1) alpha = 1;
        return (float) alpha;
    }

    /**
     * The template root's "width" attribute, in dp, takes priority over the view's current
     * measured width. If neither is positive, the view is measured without constraints. The result
     * is then multiplied by each positive scale, and any fraction is dropped because the target is
     * an int. For example, a root width of 240px with widthScale 1.5 and sizeScale 0.5 gives 360
     * and then 180. The result is at least 1.
     */
    private int computePreviewWidth(View previewRoot) {
        int previewTargetWidth = previewRoot == null ? 0 : previewRoot.getMeasuredWidth();
        float rootWidthDp = selectedTemplate != null && selectedTemplate.spec != null && selectedTemplate.spec.root != null
                ? parseDimension(selectedTemplate.spec.root.getAttr("width"), 0F)
                : 0F;
        if (rootWidthDp > 0) {
            previewTargetWidth = DensityUtils.dp2px(activity, rootWidthDp);
        }
        if (previewTargetWidth <= 0 && previewRoot != null) {
            previewRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            previewTargetWidth = previewRoot.getMeasuredWidth();
        }

        if (selectedBean != null) {
            if (selectedBean.widthScale > 0) {
                previewTargetWidth *= selectedBean.widthScale;
            }
            if (selectedBean.sizeScale > 0) {
                previewTargetWidth *= selectedBean.sizeScale;
            }
        }
        return Math.max(1, previewTargetWidth);
    }

    /**
     * Accepts plain numbers or values ending in "dp" or "dip", cutting the text at the first 'd':
     * "12dp" gives 12 and " 12.5 DIP" gives 12.5. Null, "dp" alone (where the 'd' is at index 0),
     * "12px" and other unparsable text all return defaultValue.
     */
    private float parseDimension(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String normalized = value.trim().toLowerCase();
        if (normalized.endsWith("dp") || normalized.endsWith("dip")) {
            int idx = normalized.indexOf('d');
            if (idx > 0) {
                normalized = normalized.substring(0, idx).trim();
            }
        }
        try {
            return Float.parseFloat(normalized);
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    private void setInitialPosition(int pos) {
        this.initialPosition = pos;
    }

    /**
     * The position and listener are set before show, so onViewCreated finds initialPosition
     * already in place.
     */
    public static void showPicker(FragmentManager fm, int defaultPos, SelectListener listener) {
        WatermarkSelectPagerFragment sheet = new WatermarkSelectPagerFragment();
        sheet.setInitialPosition(defaultPos);
        sheet.setListener(listener);
        sheet.show(fm, "WatermarkSelectFragment");
    }

    /**
     * Rebuilds the bean for the item's id from the current selectedTemplate, then opens the
     * editor. Any exception, including one from a null item, is printed and no editor is shown.
     */
    private void applyWatermarkSelection(Context context, Fragment fragment, WatermarkItemBean item, ViewGroup container) {
        try {
            prepareWatermarkBean(item.id);
            openWatermarkEditor(context, fragment, selectedTemplate, selectedBean, container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks do the same thing: attach the edited items, adopt the updated bean, and
     * re-render. They use baseEntry, captured when the editor opened, rather than whatever is
     * selected later. Exceptions inside the callbacks are rethrown instead of printed.
     */
    private void openWatermarkEditor(Context context, Fragment fragment, PackEntry baseEntry, WatermarkNewBean bean, ViewGroup container) {
        try {
            showEditFragment(fragment, bean.items, bean, new WatermarkEditFragment.EditCallback() {
                @Override
                public void onChanged(WatermarkNewBean updated, ArrayList<MarkItemBean> items) {
                    try {
                        updated.items = items;
                        selectedBean = updated;
                        selectedTemplate = baseEntry;
                        selectTemplate(context, baseEntry, container);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onConfirm(WatermarkNewBean updated, ArrayList<MarkItemBean> items) {
                    try {
                        updated.items = items;
                        selectedBean = updated;
                        selectedTemplate = baseEntry;
                        selectTemplate(context, baseEntry, container);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEditFragment(Fragment fragment, ArrayList<MarkItemBean> items, WatermarkNewBean bean, WatermarkEditFragment.EditCallback callback) {
        // The editor is placed in the given fragment's child fragment manager; the callers here
        // always pass this sheet.
        WatermarkEditFragment.showEditor(fragment.getChildFragmentManager(), bean, items, callback);
    }

    /**
     * Creates the bean on first use, then sets its id and root layout attributes from the spec,
     * which may be null. It then builds one MarkItemBean per non-null item spec, iterating over a
     * copy of the spec values. If the template, spec or item map is missing, it returns early and
     * leaves the bean's previous items in place.
     */
    private void prepareWatermarkBean(int id) {
        if (selectedBean == null) {
            selectedBean = new WatermarkNewBean();
        }
        selectedBean.templateId = id;
        selectedBean.parseRootLayoutAttrs(selectedTemplate == null ? null : selectedTemplate.spec);
        ArrayList<MarkItemBean> list = new ArrayList<>();
        if (selectedTemplate == null || selectedTemplate.spec == null || selectedTemplate.spec.items == null) {
            return;
        }
        for (TemplateItemSpec specs : new ArrayList<>(selectedTemplate.spec.items.values())) {
            if (specs == null) {
                continue;
            }
            MarkItemBean ib = new MarkItemBean(specs);
            ib.update(selectedTemplate);
            list.add(ib);
        }
        selectedBean.items = list;
    }

    private void closeDialog(WatermarkNewBean bean) {
        // Only dismisses the sheet; the selection is reported in onDismiss.
        dismiss();
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReset() {
        listener.onReset();
    }

    /**
     * Search is launched from the tabs, so the result is passed to the two WatermarkSelectFragment
     * tabs. The recent tab does not receive it, nor does 我的水印 before it has been opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (selectFragment != null) {
            selectFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (myFragment.isAdded()) {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The preview is detached before the view hierarchy is torn down.
     */
    @Override
    public void onDestroyView() {
        if (previewContainer != null) {
            previewContainer.removeAllViews();
        }
        super.onDestroyView();
    }

    /**
     * Every way of closing the sheet reports here: confirm, done, the VIP tag or a swipe. It
     * reports if any one of the three fields is set, so a partly filled selection can be sent.
     * After a clear all three are null and nothing is reported.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (selectedItem != null || selectedBean != null || selectedTemplate != null) {
            if (listener != null) {
                listener.onWatermarkApplied(selectedItem, selectedBean, selectedTemplate);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.p1;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The keyboard resizes the window and is requested visible, which suits the search
            // field in the tabs.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            // The sheet frame loses its background, is made full height and is expanded, so it
            // opens fully rather than part way.
            View bottomSheet = dialog.findViewById(R.id.S2);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundResource(0);
                ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                bottomSheet.setLayoutParams(params);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.K5).setOnClickListener(this::onConfirmClicked);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.U9);
        viewPager = (ViewPager2) view.findViewById(R.id.vq);
        vipTag = view.findViewById(R.id.V9);
        // Tapping the VIP tag closes the sheet the same way confirm does.
        vipTag.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeDialog(selectedBean);
            }
        });
        previewContainer = (ViewGroup) view.findViewById(R.id.My);
        previewContainer.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Editing the previewed watermark requires a logged-in user; otherwise the login
                // screen opens and the sheet stays as it is.
                if (UserManager.getInstance().isLogin()) {
                    applyWatermarkSelection(activity, WatermarkSelectPagerFragment.this, selectedItem, previewContainer);
                } else {
                    LoginFragment.startLogin(activity);
                }
            }
        });
        List<String> titles = Arrays.asList("所有水印", "最近使用", "我的水印");

        // Each tab's index is written into its arguments before initArguments reads them.
        selectFragment = new WatermarkSelectFragment();
        selectFragment.setItemAction(this);
        Bundle bundle = selectFragment.getArguments() == null ? new Bundle() : selectFragment.getArguments();
        bundle.putInt(WatermarkSelectFragment.TAB_KEY, 0);
        selectFragment.setArguments(bundle);
        selectFragment.initArguments();
        selectFragment.setSelectListener(WatermarkSelectPagerFragment.this);

        recentFragment = new WatermarkRecentFragment();
        recentFragment.setItemAction(this);
        bundle = recentFragment.getArguments() == null ? new Bundle() : recentFragment.getArguments();
        bundle.putInt(WatermarkSelectFragment.TAB_KEY, 1);
        recentFragment.setArguments(bundle);
        recentFragment.initArguments();
        recentFragment.setSelectListener(WatermarkSelectPagerFragment.this);

        myFragment = new WatermarkSelectFragment();
        myFragment.setItemAction(this);
        bundle = myFragment.getArguments() == null ? new Bundle() : myFragment.getArguments();
        bundle.putInt(WatermarkSelectFragment.TAB_KEY, 2);
        myFragment.setArguments(bundle);
        myFragment.setSelectListener(this);
        myFragment.initArguments();

        // The adapter hands out the instances held in fields instead of creating new ones, so
        // onActivityResult can reach the same fragments. Any position above 1 maps to myFragment.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                if (position == 0) {
                    return selectFragment;
                } else if (position == 1) {
                    return recentFragment;
                }
                return myFragment;
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Starts on the tab requested through showPicker.
        viewPager.setCurrentItem(initialPosition);

        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(titles.get(position))).attach();

        // Clear resets the shared state and the outer listener, then closes the sheet without
        // reporting a selection.
        view.findViewById(R.id.P9).setOnClickListener(this::onClearClicked);
        view.findViewById(R.id.Ny).setOnClickListener(this::onDoneClicked);
    }

    /**
     * Measures the preview at exactly the target width with unconstrained height, lays it out from
     * the origin, and resets its scale with the pivot at the bottom-left. That pivot matches the
     * START|BOTTOM gravity used in attachPreview. Layout params on the preview and container
     * change only when their size differs. The container gets the preview size plus its padding;
     * for example, 180x60 with 8px padding on each side gives 196x76.
     */
    private void layoutPreview(ViewGroup container, View previewRoot, int targetWidth) {
        if (container == null || previewRoot == null) {
            return;
        }
        int stableWidth = Math.max(1, targetWidth);
        previewRoot.measure(
                View.MeasureSpec.makeMeasureSpec(stableWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int stableHeight = Math.max(1, previewRoot.getMeasuredHeight());
        previewRoot.layout(0, 0, stableWidth, stableHeight);
        previewRoot.setScaleX(1f);
        previewRoot.setScaleY(1f);
        previewRoot.setPivotX(0f);
        previewRoot.setPivotY(stableHeight);

        ViewGroup.LayoutParams previewParams = previewRoot.getLayoutParams();
        if (previewParams != null && (previewParams.width != stableWidth || previewParams.height != stableHeight)) {
            previewParams.width = stableWidth;
            previewParams.height = stableHeight;
            previewRoot.setLayoutParams(previewParams);
        }

        int containerWidth = stableWidth + container.getPaddingStart() + container.getPaddingEnd();
        int containerHeight = stableHeight + container.getPaddingTop() + container.getPaddingBottom();
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        if (containerParams != null && (containerParams.width != containerWidth || containerParams.height != containerHeight)) {
            containerParams.width = containerWidth;
            containerParams.height = containerHeight;
            container.setLayoutParams(containerParams);
        }
        container.requestLayout();
    }

    /**
     * The container is emptied first so it holds at most one preview; a null root leaves it empty.
     * The root is removed from any previous parent because a View can have only one parent. It is
     * added at WRAP_CONTENT and given its fixed size in a later pass posted to its queue.
     */
    private void attachPreview(ViewGroup container, View previewRoot, float alpha, int targetWidth) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (previewRoot == null) {
            return;
        }
        ViewGroup parent = previewRoot.getParent() instanceof ViewGroup ? (ViewGroup) previewRoot.getParent() : null;
        if (parent != null) {
            parent.removeView(previewRoot);
        }
        previewRoot.setAlpha(alpha);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START | Gravity.BOTTOM;
        container.addView(previewRoot, lp);
        previewRoot.post(() -> {
            layoutPreviewDeferred(container, previewRoot, targetWidth);
        });
    }

    private void layoutPreviewDeferred(ViewGroup container, View previewRoot, int targetWidth) {
        layoutPreview(container, previewRoot, targetWidth);
    }

    private void onConfirmClicked(View v) {
        closeDialog(selectedBean);
    }

    private void onClearClicked(View v) {
        // The fields are nulled before dismiss so that onDismiss finds nothing to report.
        selectedItem = null;
        selectedBean = null;
        selectedTemplate = null;
        previewContainer.removeAllViews();
        if (listener != null) {
            listener.onReset();
        }
        dismiss();
    }

    private void onDoneClicked(View v) {
        closeDialog(selectedBean);
    }

    private void attachPreviewDeferred(ViewGroup container, View previewRoot, float alpha, int targetWidth) {
        attachPreview(container, previewRoot, alpha, targetWidth);
    }

    /**
     * An item action from a tab opens the editor for that item, using whichever template is
     * currently selected.
     */
    @Override
    public void onItemAction(WatermarkItemBean item) {
        selectedItem = item;
        applyWatermarkSelection(activity, this, item, previewContainer);
    }

    /**
     * A null item is ignored. Otherwise the selection replaces the shared state, the VIP tag
     * follows bean.checkVip(), the outer listener is reset, and the preview loads in the
     * background.
     */
    @Override
    public void onWatermarkApplied(WatermarkItemBean item, WatermarkNewBean bean, PackEntry template) {
        if (item == null) {
            return;
        }
        selectedItem = item;
        selectedBean = bean;
        selectedTemplate = template;
        vipTag.setVisibility(bean.checkVip() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onReset();
        }
        renderTemplateAsync(activity, previewContainer, template);
    }

    /**
     * The search result comes back to onActivityResult, which passes it to the tabs.
     */
    @Override
    public void onSearchRequested() {
        startActivityForResult(new Intent(activity, WatermarkSearchActivity.class), WatermarkSearchActivity.REQUEST_CODE);
    }
}
