/*
 * Shows a non-dimming bottom sheet where the user picks one of six colour swatches and one of
 * three drawing tools (arrow, rectangle, brush). Each option view is mapped to its colour resource
 * or tool mode, and clicks move the selection within that option's group. Confirm hands the chosen
 * tool and resolved colour to the listener and dismisses; cancel only dismisses. The window is
 * made non-modal, so touches outside the sheet reach the screen behind it.
 */
package com.velretra.tool.fragment.edit;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.velretra.base.fragment.BaseBottomSheetDialogFragment;
import com.velretra.tool.R;
import com.velretra.tool.widget.edit.YishanPhotoEditView;

import app.base.presenter.TitlePresenter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PhotoEditMarkSettingFragment extends BaseBottomSheetDialogFragment<TitlePresenter> {

    /**
     * Both maps are keyed by option view: one to a colour resource id, the other to a tool mode.
     * Their key sets are also the groups that updateSelection clears.
     */
    private final Map<View, Integer> colorViews = new HashMap<>();
    private final Map<View, YishanPhotoEditView.ToolMode> toolViews = new HashMap<>();

    /**
     * The colour selection starts on the third swatch bound in bindColorOptions. The tool
     * selection starts null, so confirming without tapping a tool reports a null mode.
     */
    private View selectedColorView;
    private View selectedToolView;

    public interface MarkResultListener {
        void setResult(YishanPhotoEditView.ToolMode mode, int color);
    }

    /**
     * The listener may be absent; confirm checks for null and then dismisses either way.
     */
    private MarkResultListener resultListener;

    public static void show(FragmentManager fm, MarkResultListener listener) {
        PhotoEditMarkSettingFragment fragment = new PhotoEditMarkSettingFragment();
        fragment.setResultListener(listener);
        fragment.show(fm, "PhotoEditMarkSettingFragment");
    }

    public void setResultListener(MarkResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.a1;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Without dimming and with FLAG_NOT_TOUCH_MODAL, touches outside the sheet go to
            // windows behind it. FLAG_WATCH_OUTSIDE_TOUCH also delivers those touches to this
            // window as ACTION_OUTSIDE.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindColorOptions(view);
        bindToolOptions(view);

        view.findViewById(R.id.z7).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.T7).setOnClickListener(this::onConfirmClick);
    }

    private void bindColorOptions(View root) {
        bindColorOption(root, R.id.D7, R.color.H);
        bindColorOption(root, R.id.K7, R.color.A7);
        // This swatch is both the stored selection and visibly selected from the start, so confirm
        // always has a colour.
        selectedColorView = bindColorOption(root, R.id.J7, R.color.T0);
        selectedColorView.setSelected(true);
        bindColorOption(root, R.id.L7, R.color.Z0);
        bindColorOption(root, R.id.E7, R.color.b0);
        bindColorOption(root, R.id.I7, R.color.B0);
    }

    private void bindToolOptions(View root) {
        bindToolOption(root, R.id.C7, YishanPhotoEditView.ToolMode.ARROW);
        bindToolOption(root, R.id.N7, YishanPhotoEditView.ToolMode.RECT);
        bindToolOption(root, R.id.M7, YishanPhotoEditView.ToolMode.BRUSH);
    }

    private View bindColorOption(View root, int viewId, int colorRes) {
        View view = root.findViewById(viewId);
        colorViews.put(view, colorRes);
        view.setOnClickListener(this::onColorClick);
        return view;
    }

    private void bindToolOption(View root, int viewId, YishanPhotoEditView.ToolMode mode) {
        View view = root.findViewById(viewId);
        toolViews.put(view, mode);
        view.setOnClickListener(this::onToolClick);
    }

    private void onColorClick(View view) {
        updateSelection(view, colorViews.keySet(), true);
    }

    private void onToolClick(View view) {
        updateSelection(view, toolViews.keySet(), false);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onConfirmClick(View view) {
        if (resultListener != null) {
            resultListener.setResult(getSelectedTool(), getSelectedColor());
        }
        dismiss();
    }

    /**
     * Only the tapped view in its own group ends up selected; the other group's selection is
     * untouched. A colour tap leaves the chosen tool as it is.
     */
    private void updateSelection(View view, Collection<View> views, boolean isColor) {
        for (View option : views) {
            option.setSelected(option == view);
        }
        if (isColor) {
            selectedColorView = view;
        } else {
            selectedToolView = view;
        }
    }

    private int getSelectedColor() {
        // The transparent fallback applies only while no swatch is stored, which ends once
        // bindColorOptions has run.
        if (selectedColorView == null) return Color.TRANSPARENT;
        // The stored colour resource id is resolved to an ARGB int through the fragment's context.
        return ContextCompat.getColor(requireContext(), colorViews.get(selectedColorView));
    }

    private YishanPhotoEditView.ToolMode getSelectedTool() {
        // Returns null until a tool option has been tapped.
        if (selectedToolView == null) return null;
        return toolViews.get(selectedToolView);
    }
}
