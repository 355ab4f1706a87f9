/*
 * Displays an image through one shared Matrix that pinch, drag, fling and double-tap gestures edit
 * in place. Each touch event goes first to a ScaleGestureDetector and a GestureDetector, then to
 * onTouchEvent's own pan handling. Every change is followed by a translation clamp and a push of
 * the matrix with setImageMatrix. The first draw after an image change, attach or resize fits the
 * drawable into the padded view and derives the min, mid and max scales from that fit.
 * Out-of-range scales are eased back by a posted zoom animation, and flings run as frame callbacks
 * driven by an OverScroller.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.OverScroller;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 支持双指缩放、拖拽和双击放大的图片控件。
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float DEFAULT_MIN_SCALE = 1f;
    /**
     * Mid and max are also used as multipliers of the fitted scale, so after a fit the range is
     * fit, 2×fit and 4×fit.
     */
    private static final float DEFAULT_MID_SCALE = 2f;
    private static final float DEFAULT_MAX_SCALE = 4f;

    /**
     * The single transform for the drawable; it is only ever changed with uniform postScale and
     * postTranslate, so it never carries rotation or skew.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer reused by getCurrentScale to avoid allocating on every gesture frame.
     */
    private final float[] matrixValues = new float[9];

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;

    private ScaleGestureDetector scaleDetector;

    private GestureDetector gestureDetector;

    private OverScroller scroller;

    private FlingRunnable flinger;

    /**
     * False means a fit is pending for the next onDraw; true means the fit has been attempted.
     */
    private boolean needsFit;

    private int touchSlop;

    /**
     * Anchor for single-finger pan deltas; it stays at the down point until dragging starts, then
     * follows each applied move.
     */
    private PointF lastTouch = new PointF();

    /**
     * True during a pinch and during a zoom animation, which keeps single-finger panning from
     * fighting either of them.
     */
    private boolean scaling;

    private boolean dragging;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type is required, or the ImageView ignores the matrix passed to
        // setImageMatrix.
        setScaleType(ImageView.ScaleType.MATRIX);
        initGestures(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Drops the previous image's transform so the new drawable is fitted on the next draw.
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forces a re-fit on the next draw, because the view size may differ from what the last
        // fit used.
        needsFit = false;
    }

    @Override
    public void onDetachedFromWindow() {
        cancelFling();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsFit = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Fitting is done lazily here because the view size is known by draw time. If the fit
        // returns early (no drawable or zero size), the flag is still set, so it is not retried
        // until the next reset.
        if (!needsFit) {
            fitImageToView();
            needsFit = true;
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Both detectors see every event before the switch. On ACTION_UP this means a fling may
        // already be posted when settleScale runs below.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFling();
                lastTouch.set(event.getX(), event.getY());
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped while a second finger is down or a pinch or zoom animation is
                // active.
                if (event.getPointerCount() == 1 && !scaling) {
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;
                    // Before dragging starts, lastTouch is still the down point, so the first
                    // applied step moves the image by the whole distance from there.
                    if (!dragging && Math.hypot(dx, dy) >= touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        matrix.postTranslate(dx, dy);
                        constrainTranslation();
                        setImageMatrix(matrix);
                        lastTouch.set(event.getX(), event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The anchor moves to a finger that stays down, so panning resumes from its position.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snaps back an out-of-range scale. If a snap is needed, animateScale cancels any
                // fling the detector just started for this same up event.
                settleScale();
                break;
        }
        // Consuming every event while enabled keeps the rest of the gesture stream, including
        // moves and ups, coming to this view.
        return true;
    }

    /**
     * 设置可用缩放范围。
     */
    public void setScaleRange(float min, float mid, float max) {
        // The range must be positive and strictly increasing. For example, (1, 2, 4) passes, while
        // (1, 1, 4) throws.
        if (min <= 0 || mid <= min || max <= mid) {
            throw new IllegalArgumentException("Scale range invalid");
        }
        minScale = min;
        midScale = mid;
        maxScale = max;
        // The new range is applied at once, but the next fit overwrites all three values with
        // multiples of the fitted scale.
        settleScale();
    }

    /**
     * 获取当前缩放比例。
     */
    public float getCurrentScale() {
        matrix.getValues(matrixValues);
        // The X scale alone is the whole scale, because every scale applied to the matrix is
        // uniform.
        return matrixValues[Matrix.MSCALE_X];
    }

    private RectF getMatrixRectF() {
        if (getDrawable() == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds into view coordinates, giving where the image
        // currently sits on screen.
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    private void fitImageToView() {
        if (getDrawable() == null) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int drawableWidth = getDrawable().getIntrinsicWidth();
        int drawableHeight = getDrawable().getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }

        matrix.reset();
        float scale;
        float dx = 0;
        float dy = 0;

        // Cross-multiplied aspect-ratio test that avoids division. For a 1000×500 drawable in an
        // 800×800 view, 800000 > 400000, so it is width-limited: scale = 0.8 and dy = (800 − 400)
        // / 2 = 200.
        if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
            scale = viewWidth / (float) drawableWidth;
            dy = (viewHeight - drawableHeight * scale) * 0.5f;
        } else {
            scale = viewHeight / (float) drawableHeight;
            dx = (viewWidth - drawableWidth * scale) * 0.5f;
        }

        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);

        // The fitted scale becomes the minimum, so the image can never be zoomed out smaller than
        // it fits.
        minScale = scale;
        midScale = scale * DEFAULT_MID_SCALE;
        maxScale = scale * DEFAULT_MAX_SCALE;
        setImageMatrix(matrix);
    }

    private void resetMatrix() {
        matrix.reset();
        setImageMatrix(matrix);
        needsFit = false;
        // Invalidate triggers the onDraw that performs the pending fit.
        invalidate();
    }

    private void initGestures(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                float current = getCurrentScale();
                float scale = current * scaleFactor;
                if (scale < minScale) {
                    // Rewrites the factor so the result lands exactly on the limit. For example,
                    // at a current scale of 3.5 with max 4, a factor of 1.2 would give 4.2, so the
                    // factor becomes 4 / 3.5 ≈ 1.143.
                    scaleFactor = minScale / current;
                } else if (scale > maxScale) {
                    scaleFactor = maxScale / current;
                }
                // Scaling about the pinch focus keeps the content under the fingers in place.
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                constrainTranslation();
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                cancelFling();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
                settleScale();
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                cancelFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1 == null || e2 == null) {
                    return false;
                }

                // Panning starts only after a single-pointer move beyond the touch slop, so a tap
                // or the start of a pinch does not shift the image.
                // The translation itself is applied by the move handler in onTouchEvent.
                if (!dragging && e1.getPointerCount() == 1 && e2.getPointerCount() == 1
                        && Math.hypot(e2.getX() - e1.getX(), e2.getY() - e1.getY()) > touchSlop) {
                    // Only the dragging flag is set here. Because the move handler sees this
                    // before its own slop test, panning can begin on the same event.
                    dragging = true;
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // At or below the fitted scale the image is no larger than the view, so there is
                // nothing to fling.
                if (getCurrentScale() <= minScale) {
                    return false;
                }
                startFling(velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomToNextScale(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only when no second tap follows, so a double tap zooms without also
                // producing a click.
                performClick();
                return true;
            }
        });
    }

    private void zoomToNextScale(float focusX, float focusY) {
        float current = getCurrentScale();
        float targetScale;
        // The 0.01 margin absorbs float error so a scale sitting at a level advances to the next
        // one. With levels 1, 2 and 4, double taps cycle 1 → 2 → 4 → 1.
        if (current < midScale - 0.01f) {
            targetScale = midScale;
        } else if (current < maxScale - 0.01f) {
            targetScale = maxScale;
        } else {
            targetScale = minScale;
        }
        animateScale(current, targetScale, focusX, focusY);
    }

    private void animateScale(float startScale, float endScale, float focusX, float focusY) {
        cancelFling();
        // Posting runs the first frame on the UI thread after the current event finishes.
        post(new AnimatedZoomRunnable(startScale, endScale, focusX, focusY));
    }

    private void settleScale() {
        float current = getCurrentScale();
        // The 1% tolerance stops float drift at the limits from triggering a snap animation. Snaps
        // are centred on the view rather than on any finger.
        if (current < minScale * 0.99f) {
            animateScale(current, minScale, getWidth() / 2f, getHeight() / 2f);
        } else if (current > maxScale * 1.01f) {
            animateScale(current, maxScale, getWidth() / 2f, getHeight() / 2f);
        } else {
            // When already in range, this only re-clamps the position and pushes the matrix.
            constrainTranslation();
            setImageMatrix(matrix);
        }
    }

    private void constrainTranslation() {
        RectF rect = getMatrixRectF();
        if (rect == null) {
            return;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float deltaX = 0;
        float deltaY = 0;

        // An image wider than the view may not expose a gap at either edge. For example, with left
        // = 50, width 1000 and view 800, deltaX = −50. A narrower image is centred instead: with
        // width 400 and left 100, deltaX = 400 / 2 − 100 = 100.
        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        } else {
            deltaX = (viewWidth - rect.width()) * 0.5f - rect.left;
        }

        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        } else {
            deltaY = (viewHeight - rect.height()) * 0.5f - rect.top;
        }

        if (deltaX != 0 || deltaY != 0) {
            matrix.postTranslate(deltaX, deltaY);
        }
    }

    private void startFling(float velocityX, float velocityY) {
        cancelFling();
        RectF rect = getMatrixRectF();
        if (rect == null) {
            return;
        }

        int startX = Math.round(rect.left);
        int startY = Math.round(rect.top);
        int minX;
        int maxX;
        int minY;
        int maxY;

        // The scroller tracks the image's left and top edges. When wider than the view, left may
        // range from viewWidth − width to 0; for example, a width of 1600 in an 800 view gives
        // −800 to 0. Otherwise the axis is locked at its start.
        if (rect.width() > getWidth()) {
            minX = getWidth() - Math.round(rect.width());
            maxX = 0;
        } else {
            minX = startX;
            maxX = startX;
        }

        if (rect.height() > getHeight()) {
            minY = getHeight() - Math.round(rect.height());
            maxY = 0;
        } else {
            minY = startY;
            maxY = startY;
        }

        // Velocities are truncated to whole pixels per second, as OverScroller.fling takes ints.
        flinger = new FlingRunnable(startX, startY, minX, maxX, minY, maxY, (int) velocityX, (int) velocityY);
        postOnAnimation(flinger);
    }

    /**
     * Lets the inner runnables repost themselves on the next animation frame of this view.
     */
    private static void postRunnableOnAnimation(ZoomImageView view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

    private void cancelFling() {
        if (!scroller.isFinished()) {
            // Forcing the scroller to finish also stops a posted FlingRunnable, which sees
            // isFinished on its next run, settles and stops reposting.
            scroller.forceFinished(true);
        }
        flinger = null;
    }

    public class AnimatedZoomRunnable implements Runnable {
        private static final long ANIMATION_DURATION = 250L;
        private final long startTime;
        private final float startScale;
        private final float targetScale;
        private final float focusX;
        private final float focusY;

        public AnimatedZoomRunnable(float startScale, float targetScale, float focusX, float focusY) {
            this.startScale = startScale;
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            this.startTime = System.currentTimeMillis();
            // The animation marks itself as scaling from construction, so a touch pan cannot
            // interleave with it.
            scaling = true;
        }

        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - startTime;
            float t = Math.min(1f, (float) elapsed / ANIMATION_DURATION);
            // Cubic ease-out: fast at first, slowing toward the end. At t = 0.5 the progress is
            // already 1 − 0.125 = 0.875.
            float interpolated = (float) (1f - Math.pow(1f - t, 3));
            float scale = startScale + (targetScale - startScale) * interpolated;

            // Dividing by the live scale turns the absolute target into a relative factor, so each
            // frame lands exactly on the interpolated scale even if another change occurred in
            // between.
            float deltaScale = scale / getCurrentScale();
            matrix.postScale(deltaScale, deltaScale, focusX, focusY);
            constrainTranslation();
            setImageMatrix(matrix);

            if (t < 1f) {
                postRunnableOnAnimation(ZoomImageView.this, this);
            } else {
                scaling = false;
                // A final settle re-clamps the position once the target scale is reached.
                settleScale();
            }
        }
    }

    /**
     * Moves the image by the scroller's per-frame position change, so the matrix follows the fling
     * without being reset.
     */
    public class FlingRunnable implements Runnable {
        private int lastX;
        private int lastY;

        public FlingRunnable(int startX, int startY, int minX, int maxX, int minY, int maxY, int velocityX, int velocityY) {
            lastX = startX;
            lastY = startY;
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }

        @Override
        public void run() {
            // Reached after cancelFling or a natural finish; the settle restores any clamp the
            // fling skipped.
            if (scroller.isFinished()) {
                settleScale();
                return;
            }
            if (scroller.computeScrollOffset()) {
                int currentX = scroller.getCurrX();
                int currentY = scroller.getCurrY();
                float dx = currentX - lastX;
                float dy = currentY - lastY;
                lastX = currentX;
                lastY = currentY;
                // No per-frame clamp is applied, because the scroller's bounds already keep the
                // image edges over the view.
                matrix.postTranslate(dx, dy);
                setImageMatrix(matrix);
                postRunnableOnAnimation(ZoomImageView.this, this);
            }
        }
    }

}
