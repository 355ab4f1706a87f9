/*
 * Lays out a grid of square ImageView cells and paints divider strips between them. setGridSize
 * clears the grid and rebuilds it: totalCount cells, columnCount per row, and a shorter last row
 * when the total doesn't divide evenly. setDoneCount then marks the first N cells, in row-major
 * order, with the done drawable. onDraw paints the dividers with the same itemSize and spacing
 * that set each cell's margins, so the strips fall in the gaps.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velretra.base.app.BaseApplication;
import com.velretra.tool.R;

import app.image.watermark.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class PuzzleStyleView extends LinearLayout {

    /**
     * Read from the styled attributes by index. A missing attribute gives null; a null
     * dividerDrawable means no grid lines are drawn.
     */
    public Drawable emptyDrawable, doneDrawable;
    public int itemSize;
    public int spacing;
    public Drawable dividerDrawable;
    /**
     * Holds cells in row-major order: row r, column c sits at r * columnCount + c.
     */
    public List<ImageView> imageViews = new ArrayList<>();
    public int rowCount;
    public int columnCount = 1;
    public int totalCount;

    public PuzzleStyleView(Context context) {
        this(context, null);
    }

    public PuzzleStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.yo);
        emptyDrawable = arr.getDrawable(0);
        doneDrawable = arr.getDrawable(3);
        // Cell side in pixels, 22 dp by default.
        itemSize = arr.getDimensionPixelSize(4, DensityUtils.dpToPx(BaseApplication.instance, 22f));
        spacing = arr.getDimensionPixelOffset(2, 0);
        dividerDrawable = arr.getDrawable(1);
        arr.recycle();
        // Each cell only has left and top margins of spacing, so this right and bottom padding
        // closes the last column and row.
        setPadding(0, 0, spacing, spacing);
        // A LinearLayout skips onDraw by default; without this call drawGrid never runs.
        setWillNotDraw(false);

    }

    /**
     * Fills a strip across the whole view width between the two y values.
     */
    private void drawRow(Canvas canvas, int top, int bttom) {
        dividerDrawable.setBounds(0, top, getWidth(), bttom);
        dividerDrawable.draw(canvas);
    }

    /**
     * Fills a strip spacing pixels tall from start to end at the given top, used to close a
     * partial last row along the bottom.
     */
    private void drawVerticalLine(Canvas canvas, int start, int end, int top) {
        dividerDrawable.setBounds(start, top, end, top + spacing);
        dividerDrawable.draw(canvas);
    }

    private void drawCell(Canvas canvas, int l, int t, int r, int b) {
        dividerDrawable.setBounds(l, t, r, b);
        dividerDrawable.draw(canvas);
    }

    /**
     * The row wraps its content, so a short last row is only as wide as its own cells.
     */
    private void addRow(Context context, int columnCount, boolean noDrawTop) {
        LinearLayout rowView = new LinearLayout(context);
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < columnCount; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(itemSize, itemSize);
            lp.topMargin = lp.leftMargin = spacing;
            imageView.setLayoutParams(lp);
            imageView.setBackground(emptyDrawable);
            imageViews.add(imageView);
            rowView.addView(imageView);
        }
    }

    private void layoutRows(int totalImages) {
        // With 7 images and 3 columns, ceil(7 / 3f) = 3 rows.
        rowCount = (int) Math.ceil(totalImages * 1f / columnCount);
        Context context = getContext();
        for (int i = 0; i < rowCount; i++) {
            int columnCount = this.columnCount;
            // Only the last row can be short: for 7 images, 3 columns and i = 2, 7 - 6 = 1 cell.
            if (totalImages - this.columnCount * i < columnCount) {
                columnCount = totalImages - this.columnCount * i;
            }
            addRow(context, columnCount, i == 0);
        }
        invalidate();
    }

    /**
     * Each row paints a spacing-wide strip to the left of each cell and one after its last cell,
     * all (spacing + itemSize) tall, plus a full-width strip at the row's top. The bottom edge
     * comes last.
     */
    public void drawGrid(Canvas canvas) {
        if (rowCount <= 0)
            return;
        canvas.save();
        if (dividerDrawable != null) {
            int base = itemSize;
            boolean lastVerticalLine = true;
            for (int i = 0; i < rowCount; i++) {
                // Rows repeat every itemSize + spacing pixels, matching the top margin plus the
                // cell height.
                int top = i * (base + spacing);
                int offsetLeft = 0;
                for (int j = 0; j < columnCount; j++) {
                    // Stops at the first missing cell of a short last row, so the closing strip
                    // lands right after the last real cell.
                    if (columnCount * i + j >= totalCount) {
                        lastVerticalLine = false;
                        break;
                    }
                    int offsetRight = offsetLeft + spacing;
                    drawCell(canvas, offsetLeft, top, offsetRight, top + spacing + itemSize);
                    offsetLeft = offsetRight + base;
                }

                drawCell(canvas, offsetLeft, top, offsetLeft + spacing, top + spacing + itemSize);

                drawRow(canvas, top, top + spacing);
            }
            int top = getHeight() - spacing;
            if (lastVerticalLine) {
                drawRow(canvas, top, getHeight());
            } else {
                // Covers only the cells in the last row: for 7 images in 3 columns that is spacing
                // + (itemSize + spacing) * 1.
                drawVerticalLine(canvas, 0, spacing + (base + spacing) * (totalCount - columnCount * (rowCount - 1)), top);
            }
        }
        canvas.restore();
    }

    public void setGridSize(int columnCount, int totalImage) {
        // Clearing both the list and the children first means done marks are lost, so call
        // setDoneCount again afterwards.
        imageViews.clear();
        removeAllViews();
        this.columnCount = columnCount;
        this.totalCount = totalImage;
        layoutRows(totalImage);
    }

    /**
     * A count of zero or less leaves every cell empty; a count at or above the cell total marks
     * them all done.
     */
    public void setDoneCount(int count) {
        ImageView imageView;
        for (int i = 0; i < imageViews.size(); i++) {
            imageView = imageViews.get(i);
            if (i < count) {
                imageView.setImageDrawable(doneDrawable);
            } else {
                imageView.setImageDrawable(emptyDrawable);
            }
        }
    }


    public int getCount() {
        return imageViews.size();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the default drawing, so the dividers are painted on top of the background.
        drawGrid(canvas);
    }
}
