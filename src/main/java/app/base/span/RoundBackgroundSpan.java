package app.base.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.LineBackgroundSpan;

/**
 * A rounded background behind each line of the text it covers, from the line's start to the end
 * of its text, with padding before and after; getWidth is the padding before, the indent that
 * puts the text inside the background.
 */
public class RoundBackgroundSpan implements LineBackgroundSpan {
    private final int radius;
    private final int paddingStart;
    private final int paddingEnd;
    private final int color;

    public RoundBackgroundSpan(int radius, int paddingStart, int paddingEnd, int color) {
        this.radius = radius;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
        this.color = color;
    }

    public int getWidth() {
        return paddingStart;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        int textEnd = end > start && text.charAt(end - 1) == '\n' ? end - 1 : end;
        float width = paddingStart + paint.measureText(text, start, textEnd) + paddingEnd;
        int oldColor = paint.getColor();
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(left, top, left + width, bottom), radius, radius, paint);
        paint.setColor(oldColor);
    }
}
