/*
 * Shows a panel of color buttons and tool-mode buttons, keeps one button selected in each group,
 * and reports changes through an ActionListener. The constructor inflates the layout and registers
 * each button in a map from its view to a color resource id or a ToolMode. A click updates the
 * selection flags through updateSelection and reports the resolved value. The first show() also
 * pushes the current color and mode once, so the listener must be attached before that first show
 * to receive them. Cancel and close both report onCancel and then hide the panel.
 */
package com.velretra.tool.widget.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velretra.tool.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MarkSettingLayout extends LinearLayout {
    @Nullable
    private ActionListener actionListener;
    /**
     * Set on the first show() and never cleared here, so the initial push of color and mode
     * happens at most once per instance.
     */
    private boolean notified;
    private View selectedColorView;
    private View selectedToolView;
    /**
     * Values are color resource ids, not resolved colors; getSelectColor turns them into ARGB ints
     * through ContextCompat.
     */
    private final Map<View, Integer> colorViews = new HashMap<>();
    private final Map<View, YishanPhotoEditView.ToolMode>  modeViews = new HashMap<>();

    public MarkSettingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    /**
     * The flag is set before the listener check, so if no listener is attached at the first show,
     * later show() calls do not replay the initial values.
     */
    private void notifyListener() {
        if (notified) {
            return;
        }
        notified = true;
        if (actionListener == null) {
            return;
        }
        actionListener.onColorChanged(getSelectColor());
        actionListener.onModeChanged(getSelectToolMode());

    }

    @NonNull
    private View addColorButton(int viewId, int color) {
        // Runs only after setupViews has inflated the layout, because findViewById searches the
        // inflated children.
        View view = findViewById(viewId);
        colorViews.put(view, color);
        view.setOnClickListener(this::onColorSelected);
        return view;
    }

    @NonNull
    private View addModeButton(int viewId, YishanPhotoEditView.ToolMode toolMode) {
        View view = findViewById(viewId);
        modeViews.put(view, toolMode);
        view.setOnClickListener(this::onModeSelected);
        return view;
    }

    private void initColorButtons() {
        addColorButton(R.id.D7, R.color.H);
        addColorButton(R.id.K7, R.color.A7);
        // J7 with T0 starts selected; T0 is also the fallback colour used in getSelectColor.
        selectedColorView = addColorButton(R.id.J7, R.color.T0);
        selectedColorView.setSelected(true);
        addColorButton(R.id.L7, R.color.Z0);
        addColorButton(R.id.E7, R.color.b0);
        addColorButton(R.id.I7, R.color.B0);
    }

    private void initModeButtons() {
        // C7 with ARROW starts selected, so getSelectToolMode returns ARROW until another mode is
        // clicked.
        selectedToolView = addModeButton(R.id.C7, YishanPhotoEditView.ToolMode.ARROW);
        selectedToolView.setSelected(true);
        addModeButton(R.id.N7, YishanPhotoEditView.ToolMode.RECT);
        addModeButton(R.id.M7, YishanPhotoEditView.ToolMode.BRUSH);
    }

    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.E5, this, true);
        initColorButtons();
        initModeButtons();
        findViewById(R.id.z7).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.T7).setOnClickListener(this::onCloseClicked);
    }

    /**
     * Resolves the selected button's resource id to a color int. It falls back to T0 when nothing
     * is selected or the view is not in colorViews.
     */
    private int getSelectColor() {
        if (selectedColorView == null) {
            return ContextCompat.getColor(getContext(), R.color.T0);
        }
        Integer integer = colorViews.get(selectedColorView);
        if (integer == null) {
            integer = R.color.T0;
        }
        return ContextCompat.getColor(getContext(),integer);
    }

    @Nullable
    private YishanPhotoEditView.ToolMode getSelectToolMode() {
        if (selectedToolView == null) {
            return null;
        }
        return  modeViews.get(selectedToolView);
    }

    private void onColorSelected(View view) {
        // The true flag stores the target as selectedColorView; the mode group's selection is left
        // untouched.
        updateSelection(view, colorViews.keySet(), true);
        if (actionListener != null) {
            actionListener.onColorChanged(getSelectColor());
        }
    }

    private void onModeSelected(View view) {
        updateSelection(view, modeViews.keySet(), false);
        if (actionListener != null) {
            actionListener.onModeChanged(getSelectToolMode());
        }
    }

    private void onCancelClicked(View view) {
        if (actionListener != null) {
            actionListener.onCancel();
        }
        hide();
    }

    /**
     * Behaves exactly like cancel: the listener gets onCancel and the panel is hidden.
     */
    private void onCloseClicked(View view) {
        if (actionListener != null) {
            actionListener.onCancel();
        }
        hide();
    }

    /**
     * Sets selected on the target only and clears every other view in the given group. Example:
     * clicking K7 clears D7, J7, L7, E7 and I7 and makes K7 the selected color view, while the
     * selected mode button keeps its state.
     */
    private void updateSelection(View target, Collection<View> views, boolean isColor) {
        for (View view : views) {
            view.setSelected(view == target);
        }
        if (isColor) {
            selectedColorView = target;
        } else {
            selectedToolView = target;
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Visibility must be set before notifyListener, so the listener sees the initial values with
     * the panel already shown.
     */
    public void show() {
        setVisibility(VISIBLE);
        notifyListener();
    }

    public void setActionListener(@Nullable ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ActionListener {
        void onColorChanged(int color);

        void onModeChanged(@Nullable YishanPhotoEditView.ToolMode toolMode);

        void onCancel();
    }
}
