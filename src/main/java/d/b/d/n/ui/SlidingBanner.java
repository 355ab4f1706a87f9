/*
 * Shows a banner that slides down from above the status bar inside a FrameLayout, hides itself
 * after a delay, and can be dragged up. setContentView or inflateContent must be called before
 * show, showRes, showText, findView or hide, since all of them use contentView. show adds the view
 * if it is detached, animates translationY to 0 and posts this Runnable to BannerManager. run then
 * calls hide, which removes that post, animates the view back above the top and removes it when
 * the animation ends. Touch handling shares bottomLimit, dragging and the single animator field
 * with these animations.
 */
package d.b.d.n.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.velretra.tool.R;

import app.image.watermark.BannerManager;
import app.image.watermark.StatusBarUtils;

public class SlidingBanner implements Runnable {
    /**
     * The delay in milliseconds before run is posted to hide the banner.
     */
    private long duration = 3 * 1000L;
    /**
     * Set on ACTION_DOWN and cleared once a move leaves the touch slop, so on ACTION_UP a true
     * value marks a tap.
     */
    private boolean dragging;
    private float downY;
    /**
     * The raw Y of the previous touch event, so each move shifts the view by the change since that
     * event.
     */
    private float lastY;
    private float downX;
    /**
     * The view's Y at the end of the slide-in, recorded on every animateIn frame. dragTo keeps the
     * view above it, and ACTION_UP measures drag distance from it.
     */
    private float bottomLimit;
    private int touchSlop;

    /**
     * A single field holds whichever slide is running, and show and hide cancel it before
     * replacing it.
     */
    private ValueAnimator animator;
    private Interpolator interpolator = new FastOutSlowInInterpolator();
    /** 点击监听器 */
    private View.OnClickListener clickListener;

    /** 承载通知视图的容器 */
    private android.widget.FrameLayout container;
    /**
     * The status-bar height when built from an Activity, and 0 when built from a plain
     * FrameLayout. It feeds the hidden offset, the top margin and the hide threshold on release.
     */
    private int topOffset;
    /**
     * Zero means not yet measured; show measures the view lazily and caches the height.
     */
    private int contentHeight;
    private View contentView;

    public SlidingBanner(@NonNull Activity activity) {
        // The decor view is cast to FrameLayout, and topOffset is set only after the delegated
        // constructor has stored the container and slop.
        this((android.widget.FrameLayout) activity.getWindow().getDecorView());
        topOffset = StatusBarUtils.getStatusBarHeight(activity);
    }

    public SlidingBanner(@NonNull android.widget.FrameLayout layout) {
        container = layout;
        touchSlop = ViewConfiguration.get(layout.getContext()).getScaledTouchSlop();
    }

    /**
     * 设置动画插值器
     *
     * @param interpolator2 插值
     */
    public SlidingBanner setInterpolator2(@NonNull Interpolator interpolator2) {
        interpolator = interpolator2;
        return this;
    }

    /**
     * 显示时长
     *
     * @param duration2 时间
     */
    public SlidingBanner setDuration(@IntRange(from = 3000L, to = 10000L) long duration2) {
        duration = duration2;
        return this;
    }

    /**
     * 设置点击监听器, 仅在按下后未拖动时触发
     *
     * @param l2 {@link android.view.View.OnClickListener}
     */
    public SlidingBanner setOnClickListener(@Nullable View.OnClickListener l2) {
        clickListener = l2;
        return this;
    }

    /**
     * 根据布局id，加载布局
     *
     * @param id 布局id
     */
    public SlidingBanner inflateContent(@LayoutRes int id) {
        // The container is passed as parent so that layout params are generated, but the view is
        // not attached; show adds it.
        return setContentView(LayoutInflater.from(container.getContext()).inflate(id, container, false));
    }

    /**
     * 将布局设置为通知布局
     *
     * @param view 自定义通知布局
     */
    public SlidingBanner setContentView(@NonNull View view) {
        // Touch handling is bound to the view passed in here, so replacing the view rebinds it.
        contentView = view;
        bindTouchListener();
        return this;
    }

    private void bindTouchListener() {
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = true;
                        // 记下刚开始按下去的位置
                        downX = event.getRawX();
                        downY = event.getRawY();
                        lastY = downY;
                        // The pending auto-hide is removed so the banner does not slide away while
                        // held; show or hide on release schedules or cancels it again.
                        BannerManager.removeCallbacks(SlidingBanner.this);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currX = event.getRawX();
                        float currY = event.getRawY();
                        // dragTo must run before lastY is updated, because it moves by the change
                        // since the previous event.
                        dragTo(currY);
                        // 记录本次更新时的Y坐标
                        lastY = currY;
                        // 移动超出点击范围时，取消dragging状态
                        if (!isTap(currX, currY)) {
                            dragging = false;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        // How far the banner sits above its resting Y. With topOffset 60, a
                        // release after dragging up 80 px hides it, while 40 px slides it back and
                        // re-posts the timer.
                        float deltaY = bottomLimit - v.getY();
                        if (clickListener != null && dragging) {
                            // 点击后直接隐藏
                            clickListener.onClick(v);
                            hide();
                        } else {
                            // A tap with no click listener also lands here; with deltaY near 0 it
                            // calls show, which restarts the timer.
                            if (deltaY > topOffset) {
                                hide();
                            } else {
                                show();
                            }
                        }
                        break;
                    default:
                }
                // Every event is consumed, so the view receives the whole gesture.
                return true;
            }
        });
    }

    private void dragTo(float currY) {
        // 往上是负增加，往下是正增加，要面对屏幕，那么屏幕的上下遮罩的位置是y轴增加的方向
        float dy = currY - lastY;
        // 只允许拖到展开位置之上
        float targetY = contentView.getY() + dy;
        // Only positions above the resting Y are accepted. A move that would reach or pass it is
        // dropped whole rather than clamped.
        if (targetY < bottomLimit) {
            contentView.setY(targetY);
        }
    }

    /**
     * 显示通知在状态栏下面
     */
    public void show() {
        // Listeners are removed first because cancel fires onAnimationEnd, which for a slide-out
        // would remove the view that is about to be shown.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        // 延迟测量
        if (contentHeight == 0) {
            // Measured once and reused for every hidden offset after that.
            contentHeight = measureContentHeight();
        }
        if (contentView.getParent() == null) {
            // An attached banner is not re-added, so a repeated show slides from its current
            // translation.
            container.addView(contentView);
            // 先移到屏幕上方不可见的位置
            contentView.setTranslationY(hiddenOffset());
        }
        // Any previous animator was cancelled above, without its end listener, and is replaced in
        // the field.
        animateIn(contentView.getTranslationY(), 0);
        BannerManager.postDelayed(this, duration);
    }

    /**
     * 设置标题和内容后显示通知
     */
    public void showRes(int title, int content) {
        // A missing view is skipped, and the banner is shown anyway.
        TextView textView = findView(R.id.Hp);
        if (textView != null) {
            textView.setText(title);
        }
        TextView textView1 = findView(R.id.Gp);
        if (textView1 != null) {
            textView1.setText(content);
        }
        show();
    }

    /**
     * 设置标题和内容后显示通知
     */
    public void showText(String title, String content) {
        TextView textView = findView(R.id.Hp);
        if (textView != null) {
            textView.setText(title);
        }
        TextView textView1 = findView(R.id.Gp);
        if (textView1 != null) {
            textView1.setText(content);
        }
        show();
    }

    @Override
    public void run() {
        // Called by BannerManager once the delay posted in show has elapsed.
        hide();
    }

    /**
     * 查询contentView的子视图
     *
     * @param id 子视图id
     */
    public <T extends View> T findView(@IdRes int id) {
        return contentView.findViewById(id);
    }

    /**
     * 隐藏到状态栏上面
     */
    public void hide() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The pending post is removed so that a hide from touch or a click does not trigger a
        // second hide later.
        BannerManager.removeCallbacks(this);
        // Starting from the current translation lets a dragged or half-shown banner continue
        // smoothly upward.
        animateOutAndRemove(contentView.getTranslationY(), hiddenOffset());
    }

    /**
     * 滑入动画
     *
     * @param from 开始的位置
     * @param to   结束的位置
     */
    private void animateIn(float from, float to) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (container == null || contentView == null) {
                    animator.cancel();
                    animator = null;
                } else {
                    float value = (float) animation.getAnimatedValue();
                    contentView.setTranslationY(value);
                    // 设置最下面的位置，满足超出后修正处理
                    bottomLimit = contentView.getY();
                }
            }
        });
        animator.start();
    }

    /**
     * 滑出动画，结束后从容器中移除
     *
     * @param from      开始的位置
     * @param to        结束的位置
     */
    private void animateOutAndRemove(float from, float to) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (container == null || contentView == null) {
                    animator.cancel();
                    animator = null;
                } else {
                    float value = (float) animation.getAnimatedValue();
                    contentView.setTranslationY(value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (container != null && contentView != null) {
                    // onAnimationEnd also fires on cancel, so a cancelled slide-out removes the
                    // view as well.
                    container.removeView(contentView);
                }
            }
        });
        animator.start();
    }

    /**
     * 向上隐藏的偏移量：自身高度加上状态栏高度
     */
    private float hiddenOffset() {
        // For example, with contentHeight 120 and topOffset 60 the result is -180, which places
        // the whole banner above the container's top.
        return -(contentHeight + topOffset);
    }

    /**
     * 相对按下位置的移动距离都小于 touchSlop 时视为点击
     */
    private boolean isTap(float currX, float currY) {
        // Both axes must stay strictly within the slop.
        return Math.abs(currX - downX) < touchSlop && Math.abs(currY - downY) < touchSlop;
    }

    /**
     * 测量通知栏高度
     */
    private int measureContentHeight() {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // A view created without a parent has no params, so a match-parent width and wrap-content
        // height are assumed.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin += topOffset;
        }
        int widthSpec;
        if (params.width > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
        } else {
            // MATCH_PARENT is measured exactly against the container width, WRAP_CONTENT against
            // AT_MOST the container width.
            widthSpec = View.MeasureSpec.makeMeasureSpec(container.getWidth(),
                    params.width == ViewGroup.LayoutParams.MATCH_PARENT
                            ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
        }
        int heightSpec;
        if (params.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        } else {
            // UNSPECIFIED lets a non-fixed height take the content's natural height.
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        contentView.measure(widthSpec, heightSpec);
        // The measured height excludes the top margin, which hiddenOffset adds back through
        // topOffset.
        return contentView.getMeasuredHeight();
    }
}
