/*
 * Draws a row of text tabs on one text view, with per-item backgrounds, a selected text style and
 * a sliding indicator taken from the bottom compound drawable. setStringArray measures the labels
 * with the current paint and passes each width to the accumulateWidth hook. Subclasses set the
 * bounds, startOffset and spacing in layoutItems, which onDraw calls before every draw. onDraw
 * then resets scrollX to startOffset, drawItems moves scrollX to the tracked item's center plus a
 * share of its spacing, and drawIndicator places the drawable around that x. setSelection supplies
 * the positions and the offset, and long presses report the touched index to listener.
 */
package com.velretra.base.widget.tabwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

import com.velretra.base.R;

import app.common.util.TouchHelper;
import app.common.util.ViewStates;
import app.common.widget.listener.WatermarkPosition;

import java.util.ArrayList;
import java.util.List;

public abstract class TabWidget extends AppCompatTextView {

    public float itemSpacing = 0;//属性值的两倍
    public List<TabItem> items = new ArrayList<>();
    public int itemCount = 0;
    /**
     * Baseline y for every label, computed in onLayout.
     */
    public float textBaseline = 0;
    /**
     * Left x where the first item begins, set by layoutItems.
     */
    public float startOffset = 0;
    /**
     * Indicator center x, rebuilt from startOffset on each draw.
     */
    public int scrollX = 0;
    /**
     * Lets layoutItems compute the bounds once per item list; setStringArray clears it.
     */
    public boolean laidOut = false;
    public int currentPosition = 0;
    /**
     * When this equals currentPosition the indicator tracks the current item, otherwise it tracks
     * this one.
     */
    public int targetPosition = 0;
    private int touchedIndex = 0;
    public boolean drawableLaidOut = false;
    public Rect drawableBounds = new Rect();
    public Rect layoutBounds = new Rect();
    public int color = 0;
    /**
     * Fraction of the tracked item's spacing that the indicator is shifted by.
     */
    public float positionOffset = 0;
    public boolean selectedBold = false;
    public boolean defaultBold = false;
    public float selectedTextSize = 0;
    public float defaultTextSize = 0;
    private Drawable selectedDrawable ,unselectedDrawable;
    public float touchSlop = 0;
    public WatermarkPosition listener = null;
    public boolean center = false;

    public TabWidget(Context context) {
        super(context);
        initGesture(context);
    }

    public TabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.X);
        itemSpacing = arr.getDimension(R.styleable.X_b0, 0) * 2;
        selectedBold = arr.getBoolean(R.styleable.X_Y, false);
        selectedTextSize = arr.getDimension(R.styleable.X_d0, 0);
        color = arr.getColor(R.styleable.X_Z, 0);
        selectedDrawable = arr.getDrawable(R.styleable.X_c0);
        unselectedDrawable = arr.getDrawable(R.styleable.X_e0);
        arr.recycle();
        initGesture(context);
        // Captured after the XML attributes are applied, so that unselected items can be restored
        // after a selected one has changed the shared paint.
        defaultTextSize = getTextSize();
        defaultBold = getPaint().isFakeBoldText();
    }

    /**
     * Hook called once per label by setStringArray; it does nothing here.
     */
    public void accumulateWidth(float width) {
    }

    /**
     * Hook called at the start of setStringArray, before the labels are re-measured.
     */
    public void reset() {
    }

    /**
     * 子类可在此为单个条目绘制额外内容
     */
    public void drawItem(Canvas canvas, TabItem item, int index, float startOffset, float paddingTop) {
    }

    /**
     * Must fill each item's bounds and spacing and set startOffset; it runs on every draw, so
     * later calls should skip work already done.
     */
    public abstract void layoutItems();

    private void initGesture(Context context) {
        setId(R.id.E);
        final ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        new TouchHelper.Builder(this).setTouchListener(new TouchHelper.TouchListener() {

            @Override
            public int pointToIndex(float x, float y) {
                // Returns the first item whose bounds contain the point; when none does, the index
                // of the previous hit is returned, which is 0 at first.
                for (int i = 0; i < items.size(); i++) {
                    TabItem tabItem = items.get(i);
                    if (tabItem.bounds.contains(x, y)) {
                        touchedIndex = i;
                        break;
                    }
                }
                return touchedIndex;
            }

            @Override
            public void onLongPress(int position) {
                // Exceptions thrown by the listener are printed instead of passed into the touch
                // handling.
                try {
                    if (listener != null)
                        listener.onTabAction(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).setClickable(true).build();
    }

    public class TabItem {
        public String text = "";
        public float width = 0;
        public RectF bounds = new RectF();
        public Path path = new Path();
        public float spacing = 0;
    }

    public void drawIndicator(Canvas canvas) {
        // Index 3 is the bottom compound drawable.
        Drawable drawable = getCompoundDrawables()[3];
        if (drawable != null) {
            int paddingBottom = getPaddingBottom();
            int right;
            int top;
            int bottom;
            // Vertical placement is computed once, resting on the bottom padding; later draws only
            // move it sideways.
            if (!drawableLaidOut && getHeight() > 0) {
                drawableLaidOut = true;
                top = getHeight() - paddingBottom - drawable.getIntrinsicHeight();
                right = drawable.getIntrinsicWidth();
                bottom = drawable.getIntrinsicHeight() + top;
                drawableBounds.set(0, top, right, bottom);
            }
            // Converts the center into a left edge: a center of 150 with a 40 px drawable gives
            // 130.
            scrollX -= drawable.getIntrinsicWidth() / 2;
            drawableBounds.offsetTo(scrollX, drawableBounds.top);
            drawable.setBounds(drawableBounds);
            drawable.draw(canvas);
        }
    }

    public void drawItemBackground(Canvas canvas, TabItem item, boolean first, boolean last, boolean isCurrent) {
		// The selected drawable is drawn only behind the current item and the unselected one only
		// behind the others, with the float bounds truncated to int.
		if (selectedDrawable != null && isCurrent) {
			Rect bounds = new Rect();
			bounds.top = (int) item.bounds.top;
			bounds.left = (int) item.bounds.left;
			bounds.right = (int) item.bounds.right;
			bounds.bottom = (int) item.bounds.bottom;
			selectedDrawable.setBounds(bounds);
			selectedDrawable.draw(canvas);
		} else if(unselectedDrawable != null && !isCurrent){
			Rect bounds = new Rect();
			bounds.top = (int) item.bounds.top;
			bounds.left = (int) item.bounds.left;
			bounds.right = (int) item.bounds.right;
			bounds.bottom = (int) item.bounds.bottom;
			unselectedDrawable.setBounds(bounds);
			unselectedDrawable.draw(canvas);
		}
    }

    public void drawItems(Canvas canvas) {
        float startOffset = this.startOffset;
        boolean next = false;
        int nextPosition = currentPosition;
        for (int i = 0; i < itemCount; i++) {
            TabItem bean = items.get(i);
            float itemWidth = bean.bounds.width();
            // Items before the tracked one add their full width to scrollX, and the tracked one
            // adds half its width plus spacing times positionOffset. With startOffset 0, widths
            // 100 and 120, current and target both 1 and offset 0, scrollX becomes 100 + 60 = 160,
            // the center of item 1.
            if ((currentPosition == targetPosition ? nextPosition : targetPosition) == i) {
                scrollX = (int) (scrollX + itemWidth / 2);
                scrollX = (int) (scrollX + bean.spacing * positionOffset);
                next = true;
            } else if (!next) {
                scrollX += itemWidth;
            }

            nextPosition = (currentPosition == targetPosition ? nextPosition : targetPosition);
            float w = bean.width;
            // The paint is shared by every item, so the else branch must undo the size, bold and
            // color set here.
            if (currentPosition == i) {
                getPaint().setColor(
                        getTextColors().getColorForState(ViewStates.STATE_SELECTED, getTextColors().getDefaultColor()));
                if (selectedTextSize > 0) {
                    getPaint().setTextSize(selectedTextSize);
                    // Re-measured at the selected size so the larger text stays centered within
                    // its bounds.
                    w = getPaint().measureText(bean.text);
                }

                if (selectedBold) {
                    getPaint().setFakeBoldText(selectedBold);
                }
            } else {
                if (selectedTextSize > 0)
                    getPaint().setTextSize(defaultTextSize);
                getPaint().setFakeBoldText(defaultBold);
                getPaint().setColor(getTextColors().getDefaultColor());
            }

            // Centers the text in its bounds, for example 20 px in for 80 px of text in 120 px
            // bounds; the next item then starts from this item's right edge.
            startOffset += (bean.bounds.width() - w) / 2;
            boolean isFirst = i == 0;
            boolean isLast = i == itemCount - 1;
            drawItemBackground(canvas, bean, isFirst, isLast, currentPosition == i);
            // Called before drawText, so anything the subclass draws lies under the label.
            drawItem(canvas, bean, i, startOffset, textBaseline);
            canvas.drawText(bean.text, startOffset, textBaseline, getPaint());
            startOffset = bean.bounds.right;
        }
    }

    /**
     * Sums the bounds widths of the first index - 1 items: widths 100 and 120 with index 3 give
     * 220, and an index past the list returns 0 through the caught exception.
     */
    public int getItemOffset(int index) {
        int offset = 0;
        try {
            for (int i = 0; i < index - 1; i++) {
                offset += items.get(i).bounds.width();
            }
        } catch (Exception e) {
            return 0;
        }
        return offset;
    }
    /**
     * Only the text changes; the width and bounds measured by setStringArray stay as they were.
     */
    public void setItemText(int position,String text){
        TabItem item = items.get(position);
        item.text = text;
        invalidate();
    }
    public void setSelection(int page, int nextPosition, float offset) {
        this.currentPosition = page;
        this.targetPosition = nextPosition;
        positionOffset = offset;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Called on every draw because the bounds depend on getWidth, which is 0 until the
            // view has been laid out.
            layoutItems();
            scrollX = (int) startOffset;
            drawItems(canvas);
            drawIndicator(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centers the text inside the vertical padding: a height of 100 with no padding, ascent
        // -30 and descent 10 gives a text height of 40 and a baseline of 30 + 30 = 60.
        float textHeight = -getPaint().ascent() + getPaint().descent();
        textBaseline = ((getHeight() - getPaddingTop() - getPaddingBottom() - textHeight) / 2) + getPaddingTop()
                - getPaint().ascent();
        // Marks a full-width strip at the bottom that is as tall as the bottom drawable's current
        // bounds.
        if (getCompoundDrawables()[3] != null) {
            layoutBounds.left = 0;
            layoutBounds.top = getHeight() - getCompoundDrawables()[3].getBounds().height();
            layoutBounds.right = getWidth();
            layoutBounds.bottom = getHeight();
        }
    }

    public void setCenter(boolean value) {
        this.center = value;
        invalidate();
    }

    public void setOnTabWidgetAction(WatermarkPosition listener) {
        this.listener = listener;
    }

    public void setStringArray(String[] items) {
        // reset runs first so that subclass totals restart, and clearing laidOut makes layoutItems
        // recompute the bounds.
        reset();
        laidOut = false;
        this.items.clear();
        // The shared paint may still hold the selected size from the last draw.
        if (selectedTextSize > 0)
            getPaint().setTextSize(defaultTextSize);
        for (String item : items) {
            TabItem bean = new TabItem();
            bean.text = item;
            bean.bounds = new RectF();
            // Measured at the default size, because the shared paint was restored just above.
            bean.width = getPaint().measureText(item);
            accumulateWidth(bean.width);
            this.items.add(bean);
        }

        itemCount = this.items.size();
        // Requests a new measure so that a subclass's onMeasure sees the new widths.
        requestLayout();
        invalidate();
    }

    @Override
    public void setTextSize(float value) {
        super.setTextSize(value);
        // Keeps the pixel value that getTextSize returns, not the sp value passed in.
        defaultTextSize = getTextSize();
    }

}
