/*
 * Turns raw touch events on a view into an indexed press for a listener: on down the listener maps
 * the point to an item index, a move past the system touch slop or a cancel clears the press, and
 * an up while an index is held reports onLongPress with that index. pressedIndex is the shared
 * state, with -1 meaning no item is pressed, and resetState is the one place that clears it and
 * tells the listener via onCancel. Instances are made only through Builder, which binds the view
 * and the listener.
 */
package app.common.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * View上的点击 长按等事件处理
 *
 */
public class TouchHelper {
    private float downX = 0;
    private float downY = 0;
    /**
     * Filled from ViewConfiguration in bindView, so it matches the device's scaled slop.
     */
    private int touchSlop = 0;
    private View view;
    private int pressedIndex;
    private TouchListener listener;
    /**
     * Also used on ACTION_UP, so an up reports onLongPress and then resets, which calls onCancel
     * right after.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onLongPress(pressedIndex);
            resetState();
        }
    };

    private boolean isMoved(float x, float y) {
        // Either axis counts: with slop 24, moving x from 100 to 125 gives 25 > 24, which is a
        // move.
        return Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop;
    }

    private void resetState() {
        listener.onCancel();
        pressedIndex = -1;
        view.setPressed(false);
        view.invalidate();
    }

    private void bindView(View view) {
        this.view = view;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!view.isClickable()) {
                    return false;
                }

                int action = event.getAction();
                float x = event.getX();
                float y = event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        pressedIndex = listener.pointToIndex(x, y);
                        downX = x;
                        downY = y;
                        // The view is shown pressed even when no item is under the finger.
                        view.setPressed(true);
                        if (pressedIndex > -1) {
                            view.invalidate();
                            // Returning true only when an item was hit claims the rest of the
                            // gesture for this view.
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (isMoved(x, y)) {
                            resetState();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (pressedIndex != -1) {
                            // The press survived the move checks, so its index is delivered now.
                            longPressRunnable.run();
                            return true;
                        } else {
                            resetState();
                            return false;
                        }

                    case MotionEvent.ACTION_CANCEL:
                        resetState();
                        break;

                    default:
                        return false;
                }

                // Keeps consuming events while a press is held, and lets them go once it has been
                // cleared.
                return pressedIndex > -1;
            }
        });
    }

    /**
     * Defaults map every point to -1, so a listener that does not override pointToIndex never
     * starts a press.
     */
    public static class TouchListener {
        public int pointToIndex(float x, float y) {
            return -1;
        }

        public void onLongPress(int pressedIndex) {
        }

        public void onCancel() {
        }
    }

    private TouchHelper() {
    }

    public static class Builder {
        private View view;
        private boolean clickable;
        private TouchListener listener;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Builder setTouchListener(TouchListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The view is always made clickable here, so the onTouch guard passes unless it is later
         * turned off.
         */
        public TouchHelper build() {
            view.setClickable(true);
            TouchHelper threadHelper = new TouchHelper();
            threadHelper.bindView(view);
            // The listener is used on every event without a null check, so setTouchListener must
            // be called before build.
            threadHelper.listener = this.listener;
            return threadHelper;
        }
    }
}
