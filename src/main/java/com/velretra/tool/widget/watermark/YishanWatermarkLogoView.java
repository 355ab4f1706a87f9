package com.velretra.tool.widget.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.velretra.tool.R;

import java.util.Locale;
import java.util.Random;

/**
 * The app's mark in the photo's bottom-right corner, with the security code that tells a photo
 * taken here: a new code for each photo, drawn into the mark.
 */
public class YishanWatermarkLogoView extends AppCompatTextView {
    private String securityCode;

    public YishanWatermarkLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setShadowLayer(2f, 1f, 1f, Color.BLACK);
        setText(R.string.D);
    }

    public void setLogo(boolean shown) {
        setVisibility(shown ? VISIBLE : GONE);
    }

    /** The photo's security code, made on first use. */
    public String getSecurityCode() {
        if (securityCode == null) {
            // Always eight hex digits: a negative int prints as its two's complement, so -1 gives
            // FFFFFFFF.
            securityCode = String.format(Locale.US, "%08X", new Random().nextInt());
        }
        return securityCode;
    }

    /** Shows the code in the mark, so that a drawing of the mark carries it. */
    public void prepareSecurityMark() {
        setText(getContext().getString(R.string.D) + " " + getSecurityCode());
    }

    /** The next photo gets a new code. */
    public void reset() {
        securityCode = null;
        setText(R.string.D);
    }

    /** The mark as drawn, measured at its text's size when it has not been laid out. */
    public Bitmap getRightBottomSecurityMarkBitmap() {
        // Measure again when never laid out or a layout is pending, so the bitmap is not empty and
        // shows the current text, code included.
        if (getWidth() <= 0 || getHeight() <= 0 || isLayoutRequested()) {
            // UNSPECIFIED is 0, so as a whole spec it means size 0 with no limit: the view takes
            // its text's own size.
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Keeps the left and top, so only the size changes.
            layout(getLeft(), getTop(), getLeft() + getMeasuredWidth(), getTop() + getMeasuredHeight());
        }
        // createBitmap throws on a zero width or height, so an empty view still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
