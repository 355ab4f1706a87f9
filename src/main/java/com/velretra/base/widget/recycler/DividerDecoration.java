/*
 * Item decoration that reserves space around RecyclerView children in getItemOffsets and paints
 * Drawable dividers into that space in onDraw. The layout manager picks the path: a
 * GridLayoutManager goes to drawGridDividers, which draws lines along rows and columns, while a
 * LinearLayoutManager draws one divider after each child, below it when vertical and to its right
 * when horizontal. Both paths read header and footer counts from a HeaderAdapter to skip those
 * slots, and an optional listener can drop single dividers in linear lists. dividerHeight and
 * dividerWidth set both the space reserved and the thickness drawn, so offsets and lines line up.
 */
package com.velretra.base.widget.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.base.widget.recycler.DividerDecorationListener;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "DividerDecoration";

    private boolean showLastItem = false;

    /**
     * When false and a header exists, the first child gets neither an offset in getItemOffsets nor
     * a drawn divider through getDrawRange.
     */
    private boolean hasTopLine = true;

    private boolean hasBottomLine = true;

    private Drawable horizontalDivider;

    /**
     * Thickness in pixels of horizontal lines; it is also the top and bottom offset of grid cells
     * and the bottom offset in vertical lists, and zero turns off drawHorizontalDividers.
     */
    private int dividerHeight;

    private Drawable verticalDivider;

    /**
     * Thickness of vertical lines; also the left and right offset of grid cells and the right
     * offset in horizontal lists, and zero turns off drawVerticalDividers.
     */
    private int dividerWidth;

    /**
     * Insets added to the parent's padding that shorten horizontal dividers in vertical lists; set
     * together through setHorizontalOffsets.
     */
    private int leftOffset;

    private int rightOffset;

    /**
     * Optional; when it answers true for a position, linear layouts leave that item's divider
     * undrawn and its offset unset.
     */
    private DividerDecorationListener listener;

    /**
     * Grid mode switch: when true, lines appear only between cells, leaving out the padding
     * strips, the line above the first row, below the last row, left of the first column and right
     * of the last column.
     */
    private boolean drawCenter;

    /**
     * Draws grid lines for the laid-out children, assuming row r starts at child index r * count,
     * where count is the span count. Horizontal lines are placed from the first child of each row
     * and span the full parent width; vertical lines are placed from the children of the first row
     * and span the full parent height.
     */
    private void drawGridDividers(Canvas canvas, RecyclerView parent, int count) {
        int firstVisibleItemPos = -1;
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
        }

        int innerCountInFront = 0;

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof HeaderAdapter) {
            HeaderAdapter headerAdapter = (HeaderAdapter) adapter;
            innerCountInFront += headerAdapter.getFooterCount();
        }

        // When drawing only between cells, the first row has no line above it; the i != 0 checks
        // below leave that line out.
        int startLine = 0;

        // Children left after removing footer slots; header children stay, since rows are read
        // from child 0 onward.
        int lastIndex = parent.getChildCount() - innerCountInFront;
        // Ceiling of lastIndex / count, the number of rows; e.g. 7 children, one footer and 3
        // spans give lastIndex 6 and 2 rows, while 7 children without a footer give 2 + 1 = 3
        // rows.
        int lastLine = (lastIndex / count) + (lastIndex % count != 0 ? 1 : 0);

        if (null != horizontalDivider) {
            int parentWidth = parent.getWidth();

            if (!drawCenter) {
                // Outside center mode the parent's top and bottom padding strips are filled with
                // the divider too; zero padding gives an empty bound and nothing shows.
                horizontalDivider.setBounds(0, 0, parentWidth, parent.getPaddingTop() + 0);
                horizontalDivider.draw(canvas);

                int paddingTop = parent.getHeight() - parent.getPaddingBottom();
                int paddingBottom = paddingTop + parent.getPaddingBottom();
                horizontalDivider.setBounds(0, paddingTop, parentWidth, paddingBottom);
                horizontalDivider.draw(canvas);
            }

            for (int i = startLine; i < lastLine; i++) {
                View child = parent.getChildAt(i * count);

                if (child == null) {
                    break;
                }

                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

                if (!drawCenter || (i != 0)) {
                    // The line ends just above the row's first child, outside its top margin,
                    // inside the top offset getItemOffsets reserved.
                    int pivot = child.getTop() - lp.topMargin - dividerHeight;
                    horizontalDivider.setBounds(0, pivot, parentWidth, pivot + dividerHeight);
                    horizontalDivider.draw(canvas);
                }

                if (!drawCenter || (i != lastLine - 1)) {
                    // Starts just below the child's bottom margin, inside the reserved bottom
                    // offset.
                    int pivot = child.getBottom() + lp.bottomMargin;
                    horizontalDivider.setBounds(0, pivot, parentWidth, pivot + dividerHeight);
                    horizontalDivider.draw(canvas);
                }
            }
        }

        if (null != verticalDivider) {
            int parentHeight = parent.getHeight();

            if (!drawCenter) {
                verticalDivider.setBounds(0, 0, parent.getPaddingLeft(), parentHeight);
                verticalDivider.draw(canvas);

                int paddingLeft = parent.getWidth() - parent.getPaddingRight();
                int paddingRight = paddingLeft + parent.getPaddingRight();
                verticalDivider.setBounds(paddingLeft, 0, paddingRight, parentHeight);
                verticalDivider.draw(canvas);
            }

            // Columns are taken from the first row only; with fewer children than spans the loop
            // stops at the first missing child.
            for (int i = startLine; i < count; i++) {
                View child = parent.getChildAt(i);
                if (child == null) {
                    return;
                }

                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

                if (!drawCenter || (i != 0)) {
                    int pivot = child.getLeft() - lp.leftMargin - dividerWidth;
                    verticalDivider.setBounds(pivot, 0, pivot + dividerWidth, parentHeight);
                    verticalDivider.draw(canvas);
                }

                // In center mode the last column's right edge is skipped.
                if (!drawCenter || (i != count - 1)) {
                    int pivot = child.getRight() + lp.rightMargin;
                    verticalDivider.setBounds(pivot, 0, pivot + dividerWidth, parentHeight);
                    verticalDivider.draw(canvas);
                }
            }
        }
    }

    /**
     * Draws one divider below each child in the range from getDrawRange, spanning from the
     * parent's left padding plus leftOffset to its right padding minus rightOffset.
     */
    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent, Drawable divider) {
        if (divider == null || dividerHeight == 0) {
            return;
        }
        int left = parent.getPaddingLeft() + leftOffset;
        int right = parent.getWidth() - parent.getPaddingRight() - rightOffset;

        int[] range = getDrawRange(parent);
        int startIndex = range[0];
        int endIndex = range[1];

        for (int index = startIndex; index < endIndex; index++) {
            View child = parent.getChildAt(index);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The loop ends at the last adapter item, so no divider follows it, matching the zero
            // offset getItemOffsets gives that position.
            if (parent.getLayoutManager().getPosition(child) == parent.getLayoutManager().getItemCount() - 1) {
                break;

            }

            boolean drawable = true;
            if (null != listener) {
                // The listener receives the adapter position, as in getItemOffsets.
                drawable = !listener.shouldSkipDivider(parent.getChildLayoutPosition(child), parent);
            }

            if (drawable) {
                // Top is the child's bottom edge plus its bottom margin, the strip getItemOffsets
                // reserved as dividerHeight.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerHeight;

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    /**
     * Counterpart for horizontal lists: a divider right of each child, spanning the parent's
     * height inside its top and bottom padding, ending before the last adapter item.
     */
    private void drawVerticalDividers(Canvas canvas, RecyclerView parent, Drawable divider) {
        if (divider == null || dividerWidth == 0) {
            return;
        }

        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int[] range = getDrawRange(parent);

        int startIndex = range[0];
        int endIndex = range[1];

        for (int index = startIndex; index < endIndex; index++) {
            View child = parent.getChildAt(index);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (parent.getLayoutManager().getPosition(child) == parent.getLayoutManager().getItemCount() - 1) {
                break;
            }

            boolean drawable = true;
            if (null != listener) {
                drawable = !listener.shouldSkipDivider(parent.getChildLayoutPosition(child), parent);
            }

            if (drawable){
                int left = child.getRight() + params.rightMargin;
                int right = left + dividerWidth;

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    // Returns the child index range [start, end) whose dividers get drawn.
    private int[] getDrawRange(RecyclerView parent) {
        int childCount = parent.getChildCount();

        int firstVisibleItemPos = -1;
        int lastVisibleItemPos = -1;

        int itemCount = parent.getLayoutManager().getItemCount();

        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
            lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
        }

        int startIndex = 0;
        int endIndex = childCount;

        RecyclerView.Adapter adapter = parent.getAdapter();

        if (adapter instanceof HeaderAdapter) {
            HeaderAdapter headerAdapter = (HeaderAdapter) adapter;

            int headerCount = headerAdapter.getHeaderCount();
            int footerCount = headerAdapter.getFooterCount();

            // With hasTopLine off, child 0 is skipped when the first visible item is position 0;
            // e.g. first visible 0 gives start 1.
            startIndex += (!hasTopLine && (firstVisibleItemPos == 0)) ? 1 : 0;

            // When the last item is on screen, the footer's children are dropped from the end;
            // otherwise the full child count stays.
            endIndex -= (lastVisibleItemPos == itemCount - 1) ? footerCount : 0;
        }

        return new int[]{ startIndex, endIndex };
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public void setDrawCenter(boolean drawCenter) {
        this.drawCenter = drawCenter;
    }

    /**
     * In a grid every cell first gets dividerWidth left and right and dividerHeight top and
     * bottom, so two neighbors together leave a gap of twice the size; center mode then clears
     * outer edges. Linear lists reserve space only after each item.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();

        if (manager instanceof GridLayoutManager) {
            GridLayoutManager lm = (GridLayoutManager) manager;
            outRect.set(dividerWidth, dividerHeight, dividerWidth, dividerHeight);

            if (drawCenter) {
                // Header wrappers keep only their bottom offset, footer wrappers only their right
                // offset.
                if (view instanceof HeaderLayout) {
                    outRect.left = 0;
                    outRect.top = 0;
                    outRect.right = 0;
                } else if (view instanceof FooterLayout) {
                    outRect.left = 0;
                    outRect.top = 0;
                    outRect.bottom = 0;
                } else {
                    int pos = parent.getChildLayoutPosition(view);
                    int count = parent.getAdapter().getItemCount();

                    int header = 0;
                    int footer = 0;
                    if (parent.getAdapter() instanceof HeaderAdapter) {
                        HeaderAdapter headerAdapter = (HeaderAdapter) parent.getAdapter();
                        header = headerAdapter.getHeaderCount();
                        footer = headerAdapter.getFooterCount();
                    }

                    // Positions and counts are rebased to the first non-header item so columns
                    // count from zero; e.g. with one header, layout position 4 becomes 3, which
                    // with 3 spans is column 0 and loses its left offset.
                    pos = pos - header;
                    count = count - header;

                    int columns = lm.getSpanCount();

                    // The first row loses its top offset only when no header sits above it.
                    if (header == 0 && pos < columns) {
                        outRect.top = 0;
                    }

                    if (pos % columns == 0) {
                        outRect.left = 0;
                    }

                    if (pos % columns == columns - 1) {
                        outRect.right = 0;
                    }

                    // e.g. count 10 and 3 columns give a threshold of (10 / 3) * 3 = 9, so only
                    // position 9, alone on the last row, loses its bottom offset when there is no
                    // footer.
                    if (footer == 0 && pos >= (count / columns) * columns) {
                        outRect.bottom = 0;
                    }
                }
            }
        } else if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) manager;
            int count = lm.getItemCount();
            int pos = parent.getChildLayoutPosition(view);
            parent.getAdapter().getItemCount();

            int header = 0;
            int footer = 0;
            if (parent.getAdapter() instanceof HeaderAdapter) {
                HeaderAdapter headerAdapter = (HeaderAdapter) parent.getAdapter();
                header = headerAdapter.getHeaderCount();
                footer = headerAdapter.getFooterCount();
            }

            // With hasTopLine off and a header present, position 0, the header, gets no offset.
            if (!hasTopLine && (header > 0) && (pos == 0)) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            // The last position gets no offset, matching the draw loops that stop before it.
            if (pos == count - 1) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            if ((footer > 0) && (pos == count - 1)) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            // A skipped position returns without setting outRect, so it keeps the value it came in
            // with.
            if (null != listener) {
                if (listener.shouldSkipDivider(pos, parent)) {
                    // remove divider item
                    return;
                }
            }

            // Vertical lists reserve dividerHeight below each item; horizontal lists reserve
            // dividerWidth to its right.
            if (RecyclerView.VERTICAL == lm.getOrientation()) {
                outRect.set(0, 0, 0, dividerHeight);
            } else {
                outRect.set(0, 0, dividerWidth, 0);
            }
        }
    }

    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    public void setHasTopLine(boolean hasTopLine) {
        this.hasTopLine = hasTopLine;
    }

    public void setHorizontalDivider(Drawable horizontalDrawable) {
        this.horizontalDivider = horizontalDrawable;
    }

    /**
     * Both values shorten only the dividers drawn by drawHorizontalDividers.
     */
    public void setHorizontalOffsets(int left, int right) {
        this.leftOffset = left;
        this.rightOffset = right;
    }

    public void setDividerDecorationListener(DividerDecorationListener onDividerDecorationListener) {
        this.listener = onDividerDecorationListener;
    }

    public void setShowLastItem(boolean showLastItem) {
        this.showLastItem = showLastItem;
    }

    public void setVerticalDivider(Drawable verticalDrawable) {
        this.verticalDivider = verticalDrawable;
    }

    /**
     * Grids are checked first because GridLayoutManager is a subclass of LinearLayoutManager;
     * other layout managers get no dividers.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();

        if (manager instanceof GridLayoutManager) {
            GridLayoutManager lm = (GridLayoutManager) manager;

            drawGridDividers(c, parent, lm.getSpanCount());
        } else if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) manager;

            if (RecyclerView.VERTICAL == lm.getOrientation()) {
                drawHorizontalDividers(c, parent, horizontalDivider);
            } else {
                drawVerticalDividers(c, parent, verticalDivider);
            }
        }
    }
}
