package app.image.note.widget.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.velretra.tool.widget.edit.YishanPhotoEditView;

/**
 * Draws the parts of a styled note around its text block (w x h, at the origin): the box of the
 * boxed style, the filled background, the tag of the label style and the arrow under the text.
 */
public class StyledNoteView extends View {

    /** A label's size and where its text starts inside it. */
    public static class LabelMetrics {
        public float width;
        public float height;
        public float textLeft;
        public float textTop;
    }

    /**
     * One Paint is shared by every draw method, so each call sets the colour, style and stroke it
     * needs.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StyledNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float toPx(float dp) {
        // For example, at density 1.5, 12dp gives 18px.
        return dp * getResources().getDisplayMetrics().density;
    }

    /** A tag: a point (12dp) and a hole (8dp) before the text, 14dp after it, 15dp about it. */
    public LabelMetrics measureLabel(float textWidth, float textHeight, float scale) {
        LabelMetrics metrics = new LabelMetrics();
        // This is 35dp times scale. At density 2 and scale 1 it is 70px.
        metrics.textLeft = (toPx(12f) + toPx(8f) + toPx(15f)) * scale;
        metrics.textTop = toPx(8f) * scale;
        // This adds 29dp times scale after the text. For a 100px text at density 2 and scale 1: 70
        // + 100 + 58 = 228px.
        metrics.width = metrics.textLeft + textWidth + (toPx(14f) + toPx(15f)) * scale;
        // textHeight is used as given, unscaled. The 8dp margin is added above and below.
        metrics.height = textHeight + metrics.textTop * 2;
        return metrics;
    }

    public void drawBackground(Canvas canvas, YishanPhotoEditView.TextStyle style, int color, float width, float height, float radius, float scale) {
        paint.setColor(color);
        if (style == YishanPhotoEditView.TextStyle.BG_COLOR) {
            paint.setStyle(Paint.Style.FILL);
            // The fill reaches radius past the text on every side, so it draws at negative
            // coordinates.
            canvas.drawRoundRect(-radius, -radius, width + radius, height + radius, radius, radius, paint);
        } else if (style == YishanPhotoEditView.TextStyle.BOX_ARROW) {
            float pad = toPx(8f) * scale;
            float arrow = toPx(20f) * scale;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(toPx(1.5f) * scale);
            // The box sits 8dp outside the text. Arrows 20dp long leave its left and right sides
            // at mid-height. Other styles draw nothing.
            canvas.drawRect(-pad, -pad, width + pad, height + pad, paint);
            canvas.drawLine(-pad - arrow, height / 2f, -pad, height / 2f, paint);
            canvas.drawLine(width + pad, height / 2f, width + pad + arrow, height / 2f, paint);
        }
    }

    public void drawLabel(Canvas canvas, int color, LabelMetrics metrics, float scale) {
        float point = toPx(12f) * scale;
        Path tag = new Path();
        // The tip is at mid-height on the left edge. The right end is square.
        tag.moveTo(0, metrics.height / 2f);
        tag.lineTo(point, 0);
        tag.lineTo(metrics.width, 0);
        tag.lineTo(metrics.width, metrics.height);
        tag.lineTo(point, metrics.height);
        tag.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(tag, paint);
        paint.setColor(Color.WHITE);
        // The white circle, 8dp across, is centred 4dp after the point and fills the hole
        // measureLabel reserves.
        canvas.drawCircle(point + toPx(4f) * scale, metrics.height / 2f, toPx(4f) * scale, paint);
    }

    /** An arrow 24dp long pointing down, 13dp under the text. */
    public void drawArrow(Canvas canvas, int color, float width, float textHeight, float scale) {
        float x = width / 2f;
        float top = textHeight + toPx(13f) * scale;
        float bottom = top + toPx(24f) * scale;
        float head = toPx(6f) * scale;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(toPx(2f) * scale);
        paint.setColor(color);
        canvas.drawLine(x, top, x, bottom, paint);
        // The two head strokes go 6dp back and 6dp out from the tip, forming a V at the bottom.
        canvas.drawLine(x - head, bottom - head, x, bottom, paint);
        canvas.drawLine(x + head, bottom - head, x, bottom, paint);
    }
}
