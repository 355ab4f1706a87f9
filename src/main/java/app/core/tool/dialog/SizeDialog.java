/*
 * Two sliders, each from 0 to 300, hold the size scale and the width scale as percentages. The
 * starting scales fall back to 1 when they are not positive. Each move of either slider recomputes
 * both scales, with a floor of 10 %, and reports them together with the width (scaled by both) and
 * the height (scaled by size only).
 */
package app.core.tool.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velretra.tool.R;

import app.ui.dialog.BaseDialog;

/**
 * Sliders of the watermark's size and width, in percent of the template's (10 % to 300 %); every
 * move gives the listener both scales and the size they make of the unscaled width and height.
 */
public class SizeDialog extends BaseDialog {
    private final double sizeScale;
    private final double widthScale;
    private final double width;
    private final double height;
    private final OnSizeListener listener;

    public interface OnSizeListener {
        void onSize(double sizeScale, double widthScale, double width, double height);
    }

    public SizeDialog(Activity activity, double sizeScale, double widthScale, double width, double height, OnSizeListener listener) {
        super(activity);
        // A zero or negative scale becomes 1, so the slider starts at 100 rather than 0.
        this.sizeScale = sizeScale <= 0 ? 1 : sizeScale;
        this.widthScale = widthScale <= 0 ? 1 : widthScale;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_sliders;
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.slider_title)).setText(R.string.watermark_size);
        SeekBar size = view.findViewById(R.id.slider_first);
        SeekBar wide = view.findViewById(R.id.slider_second);
        size.setMax(300);
        wide.setMax(300);
        // A scale above 3 starts the slider at its maximum of 300 once clamped, e.g. 3.5 shows as
        // 300.
        size.setProgress((int) Math.round(sizeScale * 100));
        wide.setProgress((int) Math.round(widthScale * 100));
        // One listener serves both sliders, because any move changes the reported width.
        OpacityDialog.SliderListener changed = new OpacityDialog.SliderListener(() -> {
            // The 10 floor keeps a scale from reaching zero: progress 4 gives 0.1, and progress
            // 150 gives 1.5.
            double s = Math.max(size.getProgress(), 10) / 100.0;
            double w = Math.max(wide.getProgress(), 10) / 100.0;
            // For example, with s = 1.5 and w = 0.8, a 200 × 100 template reports 240 × 150: the
            // width scale stretches the width only.
            listener.onSize(s, w, width * s * w, height * s);
        });
        size.setOnSeekBarChangeListener(changed);
        wide.setOnSeekBarChangeListener(changed);
        bindSureById(R.id.dialog_sure);
    }
}
