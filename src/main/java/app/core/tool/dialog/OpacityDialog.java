/*
 * Reuses the two-slider layout with the second slider hidden, for one value from 0 to 100. The
 * slider starts at the rounded percent, and every change is sent to the listener straight away.
 * SliderListener is shared with SizeDialog: it turns every progress change into one run of the
 * given action.
 */
package app.core.tool.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velretra.tool.R;

import app.ui.dialog.BaseDialog;

/**
 * A slider of the watermark's opacity in percent; every move goes to the listener.
 */
public class OpacityDialog extends BaseDialog {
    private final String title;
    private final double percent;
    private final OnOpacityListener listener;

    public interface OnOpacityListener {
        void onOpacity(double percent);
    }

    public OpacityDialog(Activity activity, String title, double percent, OnOpacityListener listener) {
        super(activity);
        this.title = title;
        this.percent = percent;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_sliders;
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.slider_title)).setText(title);
        // The layout carries a second slider that only SizeDialog uses.
        view.findViewById(R.id.slider_second).setVisibility(View.GONE);
        SeekBar slider = view.findViewById(R.id.slider_first);
        slider.setMax(100);
        // The percent is rounded to the nearest step, e.g. 37.6 becomes 38. It is set before the
        // listener is attached, so the starting value is not reported.
        slider.setProgress((int) Math.round(percent));
        // The listener gets the slider's whole-number progress as a double, e.g. 38.0, never a
        // fraction.
        slider.setOnSeekBarChangeListener(new SliderListener(() -> listener.onOpacity(slider.getProgress())));
        bindSureById(R.id.dialog_sure);
    }

    /** Runs the action on every move of a slider. */
    static class SliderListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Run once for each progress change.
         */
        private final Runnable action;

        SliderListener(Runnable action) {
            this.action = action;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so progress changes made in code are reported as well as drags.
            action.run();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
