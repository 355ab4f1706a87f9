/*
 * An ImageView that, while it is being measured, can fix its height from its width (or its width
 * from its height) using a ratioX:ratioY proportion. Any exception thrown while it sets or draws
 * its image is caught and dropped. The ratio can come from a constructor, from XML attributes or
 * from the setters, and onMeasure applies it only when both values are positive.
 */
package com.velretra.base.widget.icon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velretra.base.R;

@SuppressLint("NewApi")
public class RatioImageView extends ImageView {
    /**
     * -1 means "no ratio". A zero or negative value in either field turns the resize in onMeasure
     * off.
     */
    public int ratioX = -1;
    public int ratioY = -1;
    public boolean clipEnabled = true;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, int ratio_x, int ratio_y) {
        super(context);
        ratioX = ratio_x;
        ratioY = ratio_y;
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each ratio attribute that is missing from the XML falls back to -1. The TypedArray is
        // recycled once both values have been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.E);
        ratioX = a.getInt(R.styleable.E_F, -1);
        ratioY = a.getInt(R.styleable.E_G, -1);
        a.recycle();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Exceptions from the superclass are dropped, so callers never see a failed image set from
        // this method.
        try {
            super.setImageDrawable(drawable);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        try {
            super.setImageURI(uri);
        } catch (Exception ignored) {
        }
    }

    public void setImageBitmapSafely(Bitmap bitmap, String url) {
        try {
            super.setImageBitmap(bitmap);
        } catch (Exception ignored) {
        }
    }

    /**
     * The inputs are scaled by 10 and truncated, so one decimal place survives in the int fields.
     * For example, 1.5 and 1 become 15 and 10, which is still 3:2, while 1.25 becomes 12.
     * requestLayout makes the next measure pass use the new ratio.
     */
    public void setRatio(float ratio_x, float ratio_y) {
        ratioX = (int) (ratio_x * 10);
        ratioY = (int) (ratio_y * 10);
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike setRatio, this setter and setRatio_y do not request a layout, so the value only takes
     * effect on the next measure pass that something else triggers.
     */
    public void setRatio_x(int ratio_x) {
        this.ratioX = ratio_x;
    }

    public void setRatio_y(int ratio_y) {
        this.ratioY = ratio_y;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // With an EXACTLY width of 300 and a ratio of 4:3, the height becomes 300 * 3 / 4 = 225,
        // forced EXACTLY, and integer division truncates the result. When both dimensions are
        // EXACTLY, the width wins. When neither is, both specs pass through unchanged.
        if (ratioY > 0 && ratioX > 0) {
            if (widthMode == MeasureSpec.EXACTLY) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * ratioY / ratioX, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.EXACTLY) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(height * ratioX / ratioY, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
