/*
 * Lays out a photo grid grouped by day and paints a date header above each group. photos must
 * match the adapter's data in order, since adapter positions index it directly. getItemOffsets
 * splits columnSpacing across columns, puts rowSpacing above every row after the first, and
 * reserves headerHeight above any row whose first item starts a new day. onDraw fills a white band
 * in that reserved space for each visible first-of-day child, then writes the formatted date and
 * that photo's daySize.
 */
package com.velretra.tool.widget.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.tool.R;
import com.velretra.tool.bean.album.PhotoBean;

import app.image.watermark.DensityUtils;
import app.image.watermark.TimeFormatter;

import java.util.List;

public class PhotoGridItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerHeight;
    private int textPadding;    //内边距
    private Paint backgroundPaint;  //背景画笔
    private Paint dateTextPaint;    //标题画笔
    private Paint countTextPaint;   //数量画笔
    private List<PhotoBean> photos;
    private int columnSpacing, rowSpacing, spanCount;

    public PhotoGridItemDecoration(Context context, int spanCount, int rowSpace, int columnSpace, List<PhotoBean> photos) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpace;
        this.columnSpacing = columnSpace;
        this.photos = photos;

        // The header band is 43 dp tall, and the text sits 13 dp in from its left and bottom
        // edges.
        headerHeight = DensityUtils.dp2px(context, 43.0F);
        textPadding = DensityUtils.dp2px(context, 13.0F);
        //标题
        dateTextPaint = new Paint();
        dateTextPaint.setColor(Color.BLACK);//字体颜色
        dateTextPaint.setTextSize(DensityUtils.sp2px(context, 15.0F));//字体大小
        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        //数量
        countTextPaint = new Paint();
        countTextPaint.setColor(context.getResources().getColor(R.color.n0));//字体颜色
        countTextPaint.setTextSize(DensityUtils.sp2px(context, 13.0F));//字体大小
        countTextPaint.setAntiAlias(true);
        //背景
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
    }

    /**
     * Position 0 always starts a group; otherwise a new group starts when createTime is on a
     * different day from the previous photo's.
     */
    private boolean isFirstInGroup(int pos) {
        if (pos == 0) {
            return true;
        } else {
            PhotoBean photoBean = photos.get(pos);
            PhotoBean prevGroupPhoto = photos.get(pos - 1);//获取到当前图片的前一张图片数据
            //获取他们日期是否相等
            return !TimeFormatter.isSameDay(photoBean.createTime,prevGroupPhoto
                    .createTime);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The column is taken as position modulo spanCount, which matches the grid only when every
        // item takes one span.
        int column = position % spanCount;
        outRect.left = column * columnSpacing / spanCount;
        // Example with spanCount 3 and spacing 30: column 0 gets 0/20, column 1 gets 10/10 and
        // column 2 gets 20/0. Every column loses 20 px, and each gap is 30.
        outRect.right = columnSpacing - (column + 1) * columnSpacing / spanCount;

        //第一行之后的 Item 顶部添加行间距
        if (position >= spanCount) {
            outRect.top = rowSpacing;
        }

        //日期分组的首行 Item 顶部留出标题高度
        if (isFirstInGroup(position - column)) {
            // The check uses the row's first item, so the whole row gets the header gap; it
            // replaces rowSpacing rather than adding to it. Example: with spanCount 4, position 6
            // checks position 4.
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only attached children are visited, so headers are drawn only for groups on screen.
        int itemCount = parent.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View view = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(view);
            if (childPosition == RecyclerView.NO_POSITION) {
                continue;
            }

            if (childPosition == 0 || isFirstInGroup(childPosition)) {
                String time = TimeFormatter.formatDate(photos.get(childPosition).createTime);
                String count = String.format("(%s)",photos.get(childPosition).daySize);
                int left = parent.getPaddingLeft();
                int right = parent.getWidth();
                // The band spans from the parent's left padding to its full width and fills the
                // headerHeight gap above the child.
                int top = view.getTop() - headerHeight;
                // The count is drawn 20 px to the right of the measured date text, on the same
                // baseline at textPadding above the band's bottom.
                int bottom = view.getTop();
                //绘制标题背景
                c.drawRect(left, top, right, bottom, backgroundPaint);
                //绘制日期
                c.drawText(time, left + textPadding, bottom - textPadding, dateTextPaint);
                //绘制日期数量
                c.drawText(count, left + textPadding + dateTextPaint.measureText(time) + 20, bottom - textPadding,
                        countTextPaint);

            }
        }
    }
}
