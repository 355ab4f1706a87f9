/*
 * Bottom-sheet editor for one watermark template. It lists the template's mark items and offers
 * opacity, size and colour dialogs for whichever of these the template allows. Every change is
 * written straight into the presenter's template bean and passed to EditCallback.onChanged. Dialog
 * changes are debounced through the shared handler, while item edits and copies are sent at once.
 * Confirm passes the final template and a copy of the item list to onConfirm, and both confirm and
 * cancel close the sheet. showEditor is the entry point, and it is the only place the callback is
 * set.
 */
package com.velretra.tool.fragment.watermark;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velretra.base.fragment.BaseBottomSheetDialogFragment;
import com.velretra.base.widget.recycler.CustomRecyclerView;
import com.velretra.tool.R;
import com.velretra.tool.adapter.watermark.WatermarkEditItemAdapter;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.watermark.model.WatermarkBounds;
import app.core.tool.dialog.ColorPickerDialog;
import app.core.tool.dialog.OpacityDialog;
import app.core.tool.dialog.SizeDialog;
import app.watermark.WatermarkCodec;
import app.watermark.edit.WatermarkItemsPresenter;
import app.image.watermark.DensityUtils;
import app.main.tool.view.watermark.WatermarkEditView;

import java.util.ArrayList;
import java.util.List;

public class WatermarkEditFragment extends BaseBottomSheetDialogFragment<WatermarkItemsPresenter> implements WatermarkEditView {
    public static final String TAG = "WatermarkEditFragment";

    /**
     * Dialog edits that arrive less than this many milliseconds apart are merged into a single
     * onChanged call.
     */
    private static final int DEBOUNCE_DELAY_MS = 80;

    private TextView titleView;
    private WatermarkEditItemAdapter itemAdapter;
    private WatermarkNewBean watermarkBean;

    private View alphaButton;
    private TextView alphaValueView;
    private View sizeButton;
    private View colorButton;

    private EditCallback callback;
    /**
     * The opacity as a percentage from 0 to 100, while the bean stores it as a fraction from 0 to
     * 1.
     */
    private double initialAlpha;
    /**
     * initialWidth and initialHeight are the size before scaling, so the size dialog can work out
     * new sizes from an unscaled base.
     */
    private double sizeScale, widthScale, initialWidth, initialHeight;
    private String title;

    private CustomRecyclerView recyclerView;
    /**
     * Keeps one instance so scheduleUpdate can remove a callback that is still waiting before it
     * posts a new one.
     */
    private final Runnable updateRunnable = this::dispatchChange;

    /**
     * The callback is held only on this instance and not in the arguments bundle, so the update
     * and confirm paths skip it when it is null.
     */
    public static void showEditor(FragmentManager fm, WatermarkNewBean model, ArrayList<MarkItemBean> items, EditCallback callback) {
        WatermarkEditFragment fragment = new WatermarkEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", model);
        args.putParcelableArrayList("template_items", items);
        fragment.setArguments(args);
        fragment.callback = callback;
        fragment.show(fm, TAG);
    }

    private void bindClickListeners() {
        if (alphaButton != null) alphaButton.setOnClickListener(this::onAlphaClick);
        if (sizeButton != null) sizeButton.setOnClickListener(this::onSizeClick);
        if (colorButton != null) colorButton.setOnClickListener(this::onColorClick);
    }

    /**
     * Packs the template id, current mark items and bounds with an empty "{}" extra object.
     */
    private String encodeWatermark() {
        int type = presenter.getTemplateId();
        WatermarkBounds bounds = presenter.getLayoutParams();
        return WatermarkCodec.encode(type, presenter.getMarkItems(), "{}", bounds);
    }

    /**
     * With no callback there is nobody to notify, so nothing is posted. Otherwise any pending
     * dispatch is cancelled and a new one is posted. For example, slider moves at 0, 30 and 60 ms
     * give one onChanged call at about 140 ms.
     */
    private void scheduleUpdate() {
        if (callback == null) return;
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, DEBOUNCE_DELAY_MS);
    }

    /**
     * The current percentage seeds the dialog, and each value it reports goes through applyAlpha.
     */
    private void showAlphaDialog() {
        new OpacityDialog(activity, "水印透明度", initialAlpha, this::applyAlpha).show();
    }

    /**
     * Does nothing when the presenter has no layout bounds. The dialog offers only the colour
     * targets the template marks as editable, and it edits the template bean directly.
     */
    private void showColorDialog() {
        WatermarkBounds params = presenter.getLayoutParams();
        WatermarkNewBean watermarkData = presenter.getTemplate();

        if (params == null) return;

        String initialTheme = watermarkData.themeColorHex;
        String initialText = watermarkData.textColorHex;
        ColorPickerDialog colorDialog = new ColorPickerDialog(activity, this, initialTheme, initialText,
                watermarkData.getTemplateAbility().themeColorEditable, watermarkData.getTemplateAbility().textColorEditable,
                (target, color) -> applyColor(watermarkData, target, color));
        colorDialog.show();
    }

    private void showSizeDialog() {
        SizeDialog sizeDialog = new SizeDialog(activity, sizeScale, widthScale, initialWidth, initialHeight,
                this::applySize);
        sizeDialog.show();
    }

    /**
     * Ids for user-added items start above 100000. Only numeric ids of 100000 or more count, and
     * ids that are not numbers are skipped. For example, ids "3", "100004" and "abc" give 100005,
     * and a list with none of these gives 100001.
     */
    private int generateNextId() {
        int max = 100000;
        List<MarkItemBean> items = presenter.getMarkItems();
        if (items != null) {
            for (MarkItemBean it : items) {
                if (it == null || it.id == null) continue;
                try {
                    int v = Integer.parseInt(it.id.trim());
                    if (v >= 100000 && v > max) max = v;
                } catch (Exception ignored) {
                }
            }
        }
        return max + 1;
    }

    /**
     * Writing the item into a Parcel and reading it back gives a separate object, so changing the
     * copy's id does not touch the original. The parcel is recycled even if the read fails.
     */
    private static MarkItemBean copyItem(MarkItemBean item) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(item, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(MarkItemBean.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @NonNull
    private WatermarkEditItemAdapter createItemAdapter() {
        WatermarkEditItemAdapter adapter = new WatermarkEditItemAdapter();
        adapter.setActivity(activity);
        adapter.setAutoTicker(presenter.getAutoTicker());
        adapter.setListener(new WatermarkEditItemAdapter.OnEditItemListener() {
            @Override
            public void onItemClick(MarkItemBean markItemBean, int index) {
                presenter.setItem(index, markItemBean);
                adapter.notifyItemChanged(index);
                dispatchChange();
            }

            @Override
            public void onItemLongClick(MarkItemBean markItemBean) {
                if (!presenter.getTemplate().getTemplateAbility().supportCustomItem) return;
                MarkItemBean copy = copyItem(markItemBean);
                copy.id = String.valueOf(generateNextId());
                presenter.addItem(copy);
                dispatchChange();
            }
        });
        return adapter;
    }

    private void onAlphaClick(View v) {
        showAlphaDialog();
    }

    private void onSizeClick(View v) {
        showSizeDialog();
    }

    private void onColorClick(View v) {
        showColorDialog();
    }

    /**
     * The callback receives a new list, so later changes to the presenter's list do not change
     * what was confirmed.
     */
    private void onConfirmClick(View v) {
        if (callback != null) {
            callback.onConfirm(presenter.getTemplate(), new ArrayList<>(presenter.getMarkItems()));
        }
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * The value is limited to the range 0 to 100 before use. For example, 150 becomes 100, giving
     * alpha 1.0 and the label "100%". A value of 37.6 stores 0.376 but shows "37%", because the
     * cast drops the fraction.
     */
    private void applyAlpha(double percent) {
        if (percent < 0) percent = 0;
        if (percent > 100) percent = 100;
        watermarkBean.alpha = percent / 100.0;
        initialAlpha = percent;
        if (alphaValueView != null) alphaValueView.setText(String.format("%d%%", (int) percent));
        scheduleUpdate();
    }

    /**
     * A blank or null hex is stored as null. Targets other than theme background and text colour
     * are ignored and schedule no update.
     */
    private void applyColor(WatermarkNewBean bean, ColorPickerDialog.ColorTarget target, String hex) {
        if (target == ColorPickerDialog.ColorTarget.THEME_BACKGROUND) {
            bean.themeColorHex = (hex == null || hex.trim().isEmpty()) ? null : hex;
            scheduleUpdate();
        } else if (target == ColorPickerDialog.ColorTarget.TEXT_COLOR) {
            bean.textColorHex = (hex == null || hex.trim().isEmpty()) ? null : hex;
            scheduleUpdate();
        }
    }

    /**
     * A width or height of zero or less becomes 0.1. Scales of zero or less are stored as given
     * but count as 1 when the unscaled base is worked out. For example, width 200 and height 100
     * with sizeScale 2 and widthScale 0.5 give initialWidth 200 / (2 × 0.5) = 200 and
     * initialHeight 100 / 2 = 50.
     */
    private void applySize(double sizeScale, double widthScale, double width, double height) {
        if (width <= 0) width = 0.1D;
        if (height <= 0) height = 0.1D;
        watermarkBean.w = width;
        watermarkBean.h = height;
        watermarkBean.sizeScale = sizeScale;
        watermarkBean.widthScale = widthScale;
        this.sizeScale = sizeScale;
        this.widthScale = widthScale;
        double scale = sizeScale <= 0 ? 1.0 : sizeScale;
        double scaleOfWidth = widthScale <= 0 ? 1.0 : widthScale;
        initialWidth = width / (scale * scaleOfWidth);
        initialHeight = height / scale;
        scheduleUpdate();
    }

    /**
     * Reads the callback into a local once, so the null check and the call use the same reference.
     */
    private void dispatchChange() {
        EditCallback cb = callback;
        if (cb == null) return;
        cb.onChanged(presenter.getTemplate(), new ArrayList<>(presenter.getMarkItems()));
    }

    @Override
    public void setTitleText(String title) {
        this.title = title;
    }

    @Override
    public void refreshItem(int position) {
        itemAdapter.notifyItemChanged(position);
        dispatchChange();
    }

    @Override
    public void onStart() {
        super.onStart();
        View bottomSheet = getDialog().findViewById(R.id.S2);
        if (bottomSheet == null) return;
        bottomSheet.setBackgroundResource(R.drawable.Be);
        bottomSheet.getLayoutParams().height = DensityUtils.dp2px(activity, 600.0F);
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setDraggable(false);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        behavior.setHideable(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.L9);
        recyclerView = view.findViewById(R.id.Ip);
        itemAdapter = createItemAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setDividerHeight(0.5f);
        recyclerView.setHorizontalDrawable(getResources().getDrawable(R.color.h0));
        recyclerView.setDividerMargins(DensityUtils.dp2px(activity, 16.0F), DensityUtils.dp2px(activity, 16.0F));
        // The listener always returns false.
        recyclerView.setOnDividerDecorationListener((parent, itemCount) -> false);
        itemAdapter.setItems(presenter.getMarkItems());
        itemAdapter.notifyDataSetChanged();
        view.findViewById(R.id.K9).setOnClickListener(this::onConfirmClick);
        alphaButton = view.findViewById(R.id.D9);
        alphaValueView = view.findViewById(R.id.E9);
        sizeButton = view.findViewById(R.id.J9);
        colorButton = view.findViewById(R.id.H9);
        bindClickListeners();
        view.findViewById(R.id.F9).setOnClickListener(this::onCancelClick);
        watermarkBean = presenter.getTemplate();

        alphaButton.setVisibility(watermarkBean.getTemplateAbility().alphaEditable ? View.VISIBLE : View.GONE);
        sizeButton.setVisibility(watermarkBean.getTemplateAbility().scalable ? View.VISIBLE : View.GONE);
        colorButton.setVisibility(watermarkBean.getTemplateAbility().themeColorEditable || watermarkBean.getTemplateAbility().textColorEditable ? View.VISIBLE :
                View.GONE);

        sizeScale = watermarkBean.sizeScale;
        widthScale = watermarkBean.widthScale;
        initialAlpha = watermarkBean.alpha * 100;
        if (alphaValueView != null) alphaValueView.setText(String.format("%d%%", (int) initialAlpha));
        double scale = watermarkBean.sizeScale <= 0 ? 1.0 : watermarkBean.sizeScale;
        double scaleOfWidth = watermarkBean.widthScale <= 0 ? 1.0 : watermarkBean.widthScale;
        initialWidth = watermarkBean.w / (scale * scaleOfWidth);
        initialHeight = watermarkBean.h / (scale);
        if (title != null) {
            titleView.setText(title);
        }

    }

    @Override
    public void refresh() {
        if (itemAdapter != null) {
            itemAdapter.setItems(presenter.getMarkItems());
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.n1;
    }

    public interface EditCallback {
        /**
         * A default body that does nothing, so callers only have to handle confirmation.
         */
        default void onChanged(WatermarkNewBean model, ArrayList<MarkItemBean> items) {
        }

        void onConfirm(WatermarkNewBean model, ArrayList<MarkItemBean> items);
    }
}
