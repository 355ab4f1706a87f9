/*
 * Builds two rows of colour swatches, one for the background (theme) colour and one for the text
 * colour, from the watermark_colors string array. initView fills both rows. A tap marks that
 * swatch as the only selected one in its row and reports the row's target and the swatch's string
 * to the listener at once, so the dialog does not need to be confirmed for the change to apply.
 */
package app.core.tool.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velretra.tool.R;

import app.image.watermark.DensityUtils;
import app.ui.dialog.BaseDialog;

/**
 * Swatches of the watermark's background (theme) colour and text colour, each row shown when the
 * template lets it be changed; a tap gives the listener the row and the colour, "#AARRGGBB".
 */
public class ColorPickerDialog extends BaseDialog {
    private final String themeColor;
    private final String textColor;
    private final boolean themeEditable;
    private final boolean textEditable;
    private final OnColorListener listener;

    public enum ColorTarget {THEME_BACKGROUND, TEXT_COLOR}

    public interface OnColorListener {
        void onColor(ColorTarget target, String hex);
    }

    public ColorPickerDialog(Activity activity, Fragment owner, String themeColor, String textColor,
                             boolean themeEditable, boolean textEditable, OnColorListener listener) {
        super(activity);
        this.themeColor = themeColor;
        this.textColor = textColor;
        this.themeEditable = themeEditable;
        this.textEditable = textEditable;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_color_picker;
    }

    @Override
    public void initView(View view) {
        // Both rows are filled even when one is hidden, so each row's children are exactly the
        // swatches of that row.
        fillRow(view.findViewById(R.id.color_theme_row), themeEditable, ColorTarget.THEME_BACKGROUND, themeColor);
        fillRow(view.findViewById(R.id.color_text_row), textEditable, ColorTarget.TEXT_COLOR, textColor);
        bindSureById(R.id.dialog_sure);
    }

    private void fillRow(LinearLayout row, boolean editable, ColorTarget target, String current) {
        // A row the template won't let change is hidden (GONE) rather than disabled, so it takes
        // no space.
        row.setVisibility(editable ? View.VISIBLE : View.GONE);
        int size = DensityUtils.dp2px(context, 32);
        for (String hex : getResources().getStringArray(R.array.watermark_colors)) {
            View swatch = new View(context);
            swatch.setBackgroundColor(Color.parseColor(hex));
            // The match ignores case, so "#ffffffff" marks the "#FFFFFFFF" swatch; a current
            // colour that is not in the array leaves no swatch selected.
            swatch.setSelected(hex.equalsIgnoreCase(current));
            swatch.setOnClickListener(v -> {
                // Every child of this row is reset, so exactly one swatch per row stays selected;
                // the other row keeps its own selection.
                for (int i = 0; i < row.getChildCount(); i++) {
                    row.getChildAt(i).setSelected(row.getChildAt(i) == v);
                }
                listener.onColor(target, hex);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // The gap is a quarter of the swatch, e.g. 32 dp swatches get an 8 dp end margin.
            params.setMarginEnd(size / 4);
            row.addView(swatch, params);
        }
    }
}
