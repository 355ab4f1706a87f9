/*
 * Edits one bitmap on screen. A matrix fits or fills the photo in the view, touches are mapped
 * back through its inverse, and each Mark is stored in photo pixels. The same drawPhoto then
 * paints both the screen and the full-size export. Finished strokes, shapes and stickers go on
 * marks. Undo moves the last one to undone, redo moves it back, and a new mark clears undone.
 * Changes to the result go through changed, which redraws and runs the edit listener.
 */
package com.velretra.tool.widget.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.image.note.widget.draw.StyledNoteView;

/**
 * The photo being edited: shows it (fit or fill), applies a colour filter, and keeps what the user
 * draws on it in photo pixels: brush, arrow and rectangle strokes, mosaic, and text stickers that
 * can be moved and edited. Strokes and stickers can be undone and redone.
 */
public class YishanPhotoEditView extends View {

    /**
     * With NONE, touches go to View. STICKER_MOVE is both the drag-a-sticker touch mode and the
     * mode of every sticker Mark.
     */
    public enum ToolMode {NONE, MOSAIC, ARROW, RECT, BRUSH, STICKER_MOVE}

    /** How a sticker's text is drawn. */
    public enum TextStyle {PLAIN, BOX_ARROW, ARROW_TEXT, LABEL, BG_COLOR, STROKE}

    /**
     * Called from onTouchEvent when a sticker is tapped; addSticker does not call it.
     */
    public interface StickerActionListener {
        /** A tap on a sticker: the caller edits its text and style. */
        void onStickerAdded(TextStyle mode, String text);
    }

    /** One stroke, shape or sticker, in photo pixels. */
    private static class Mark {
        ToolMode mode;
        int color;
        final Path path = new Path();
        /**
         * BRUSH and MOSAIC use path. RECT and ARROW run from x0,y0 to x1,y1, and a sticker's
         * centre is x0,y0.
         */
        float x0, y0, x1, y1;
        String text;
        TextStyle style;
    }

    /**
     * Marks are drawn in list order, so later ones cover earlier ones. undone is the redo stack,
     * with the last undone mark at its end.
     */
    private final List<Mark> marks = new ArrayList<>();
    private final List<Mark> undone = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    private Bitmap base;
    /**
     * A pixelated copy of base, built on the first mosaic draw and dropped whenever the photo
     * changes.
     */
    private Bitmap mosaic;
    private boolean fitCenter = true;
    private ColorMatrix filter;
    private int color = Color.RED;
    private ToolMode toolMode = ToolMode.NONE;
    /**
     * The stroke between ACTION_DOWN and ACTION_UP. It is drawn over the marks but is not yet
     * undoable.
     */
    private Mark drawing;
    /**
     * The sticker that updateSticker changes and a drag moves. addSticker with selected sets it,
     * and so does pressing on a sticker.
     */
    private Mark sticker;
    private float downX, downY, lastX, lastY;
    private StickerActionListener stickerListener;
    private Runnable editListener;
    /**
     * Never shown on screen; only its drawing helpers are used, for sticker backgrounds, labels
     * and arrows.
     */
    private final StyledNoteView noteStyle;

    public YishanPhotoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        noteStyle = new StyledNoteView(context, null);
    }

    public void setup(Bitmap photo, boolean fitCenter) {
        this.fitCenter = fitCenter;
        setBaseBitmap(photo);
    }

    /** A new photo: the filter and everything drawn are cleared. */
    public void setBaseBitmap(Bitmap bitmap) {
        base = bitmap;
        mosaic = null;
        filter = null;
        marks.clear();
        undone.clear();
        sticker = null;
        changed();
    }

    public void setFilter(ColorMatrix filter) {
        // Only redraws: unlike changed, this does not run the edit listener.
        this.filter = filter;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setToolMode(ToolMode mode) {
        // A null mode is stored as NONE, which hands touches back to View.
        toolMode = mode == null ? ToolMode.NONE : mode;
    }

    public ToolMode getToolMode() {
        return toolMode;
    }

    public void setOnStickerActionListener(StickerActionListener listener) {
        stickerListener = listener;
    }

    public void setOnEditActionListener(Runnable listener) {
        editListener = listener;
    }

    public boolean canUndo() {
        return !marks.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        // Precondition: canUndo() is true, because remove on an empty list throws. The removed
        // mark is kept, so redo restores it exactly.
        undone.add(marks.remove(marks.size() - 1));
        changed();
    }

    public void redo() {
        // Precondition: canRedo() is true.
        marks.add(undone.remove(undone.size() - 1));
        changed();
    }

    /** A sticker in the middle of the photo, in the current colour; selected, it is the one edited and moved. */
    public void addSticker(String text, TextStyle style, boolean selected) {
        if (base == null) {
            return;
        }
        Mark mark = new Mark();
        mark.mode = ToolMode.STICKER_MOVE;
        mark.text = text;
        mark.style = style;
        mark.color = color;
        // Centre of the photo, so a 1200x900 photo gives (600, 450).
        mark.x0 = base.getWidth() / 2f;
        mark.y0 = base.getHeight() / 2f;
        marks.add(mark);
        // A new mark ends the redo history.
        undone.clear();
        sticker = selected ? mark : null;
        changed();
    }

    /** The last tapped sticker takes the text, style and current colour. */
    public void updateSticker(String text, TextStyle style) {
        // Does nothing when no sticker is selected. The change does not go on the undo list.
        if (sticker != null) {
            sticker.text = text;
            sticker.style = style;
            sticker.color = color;
            changed();
        }
    }

    /** Pixels between the bottom of the shown photo and the bottom of the view. */
    public int getBottomGap() {
        if (base == null) {
            return 0;
        }
        // The matrix depends on the view's current size, so it is rebuilt before use. For example,
        // a 1080x1440 view and a 4000x3000 photo in fit mode give scale 0.27 and an 810-high photo
        // at top 315, so the gap is 1440 - 1125 = 315.
        updateMatrix();
        float[] bottom = {0, base.getHeight()};
        matrix.mapPoints(bottom);
        return Math.max(0, Math.round(getHeight() - bottom[1]));
    }

    /**
     * This view and the layers over it (siblings in the same FrameLayout) take the photo's area as
     * shown, fitted in the parent and centred, so that what they draw lies on the photo.
     */
    public void coverPhoto(View... layers) {
        View parent = (View) getParent();
        // Needs a photo and a laid-out parent. For example, a 1080x1920 parent and a 4000x3000
        // photo give scale 0.27, so the views become 1080x810, centred.
        float scale = Math.min(parent.getWidth() / (float) base.getWidth(), parent.getHeight() / (float) base.getHeight());
        int width = Math.round(base.getWidth() * scale);
        int height = Math.round(base.getHeight() * scale);
        setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        for (View layer : layers) {
            layer.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        }
    }

    /** The photo at its own size with the filter and everything drawn on it. */
    public Bitmap getEditedBitmap() {
        if (base == null) {
            return null;
        }
        // Full photo resolution, because drawPhoto works in photo pixels with no matrix. A stroke
        // still in progress is included.
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        drawPhoto(new Canvas(result));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (base == null) {
            return;
        }
        updateMatrix();
        canvas.save();
        // Fill mode scales the photo past the view's edges, and the clip keeps it inside the view.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.concat(matrix);
        drawPhoto(canvas);
        canvas.restore();
    }

    private void updateMatrix() {
        float sx = getWidth() / (float) base.getWidth();
        float sy = getHeight() / (float) base.getHeight();
        // Fit takes the smaller ratio, showing the whole photo with bands. Fill takes the larger
        // one, covering the view and cropping the edges.
        float scale = fitCenter ? Math.min(sx, sy) : Math.max(sx, sy);
        matrix.setScale(scale, scale);
        // Centres the scaled photo, which gives a negative offset on the cropped axis in fill
        // mode.
        matrix.postTranslate((getWidth() - base.getWidth() * scale) / 2f, (getHeight() - base.getHeight() * scale) / 2f);
    }

    private void drawPhoto(Canvas canvas) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (filter != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(filter));
        }
        // The filter reaches base only through this paint; mosaic strokes apply it separately in
        // drawMark.
        canvas.drawBitmap(base, 0, 0, paint);
        for (Mark mark : marks) {
            drawMark(canvas, mark);
        }
        // Drawn last, so the live stroke lies on top.
        if (drawing != null) {
            drawMark(canvas, drawing);
        }
    }

    private float strokeWidth() {
        // Scales with the photo so strokes look alike on screen at any resolution, with a floor of
        // 2. For example, a photo 1200 wide gives 10.
        return Math.max(2f, base.getWidth() / 120f);
    }

    private void drawMark(Canvas canvas, Mark mark) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mark.color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth());
        switch (mark.mode) {
            case BRUSH:
                canvas.drawPath(mark.path, paint);
                break;
            case MOSAIC:
                // Eight stroke widths, 80 at 1200 wide. The shader paints the same-sized pixelated
                // copy at the same coordinates, and the filter makes it match the filtered base.
                paint.setStrokeWidth(strokeWidth() * 8);
                paint.setShader(new BitmapShader(mosaicBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                if (filter != null) {
                    paint.setColorFilter(new ColorMatrixColorFilter(filter));
                }
                canvas.drawPath(mark.path, paint);
                break;
            case RECT:
                // min and max give a proper rectangle whichever way the user dragged.
                canvas.drawRect(Math.min(mark.x0, mark.x1), Math.min(mark.y0, mark.y1), Math.max(mark.x0, mark.x1), Math.max(mark.y0, mark.y1), paint);
                break;
            case ARROW:
                drawArrow(canvas, paint, mark.x0, mark.y0, mark.x1, mark.y1);
                break;
            case STICKER_MOVE:
                drawSticker(canvas, mark);
                break;
            default:
                break;
        }
    }

    private static void drawArrow(Canvas canvas, Paint paint, float x0, float y0, float x1, float y1) {
        canvas.drawLine(x0, y0, x1, y1, paint);
        // Two head lines at ±150° from the shaft direction point back along it, each four stroke
        // widths long.
        double angle = Math.atan2(y1 - y0, x1 - x0);
        float head = paint.getStrokeWidth() * 4;
        for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
            canvas.drawLine(x1, y1, x1 + (float) (head * Math.cos(angle + side)), y1 + (float) (head * Math.sin(angle + side)), paint);
        }
    }

    /** The photo in coarse blocks, drawn where the mosaic strokes go. */
    private Bitmap mosaicBitmap() {
        if (mosaic == null) {
            // Shrinks by 24 without filtering and enlarges back, giving 24-pixel blocks: 1200x900
            // becomes 50x37, then 1200x900 again. max(1, ...) keeps small photos from a zero size.
            Bitmap small = Bitmap.createScaledBitmap(base, Math.max(1, base.getWidth() / 24), Math.max(1, base.getHeight() / 24), false);
            mosaic = Bitmap.createScaledBitmap(small, base.getWidth(), base.getHeight(), false);
        }
        return mosaic;
    }

    private StaticLayout stickerLayout(Mark mark, int textColor) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Text is a sixteenth of the photo width, so 75 at 1200 wide.
        paint.setTextSize(base.getWidth() / 16f);
        paint.setColor(textColor);
        String text = mark.text == null ? "" : mark.text;
        // The text's unwrapped width, at least 1 so that an empty text still builds a layout.
        int width = (int) Math.ceil(Math.max(1, Layout.getDesiredWidth(text, paint)));
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
    }

    private RectF stickerBounds(Mark mark) {
        StaticLayout layout = stickerLayout(mark, mark.color);
        // Padding of three stroke widths makes the hit area larger than the text itself.
        float pad = strokeWidth() * 3;
        return new RectF(mark.x0 - layout.getWidth() / 2f - pad, mark.y0 - layout.getHeight() / 2f - pad,
                mark.x0 + layout.getWidth() / 2f + pad, mark.y0 + layout.getHeight() / 2f + pad);
    }

    /**
     * Filled styles (label, background) get white text on the colour; the others draw the text in it.
     * The parts around the text are the note preview's, scaled from its 15dp text to the sticker's.
     */
    private void drawSticker(Canvas canvas, Mark mark) {
        boolean filled = mark.style == TextStyle.BG_COLOR || mark.style == TextStyle.LABEL;
        StaticLayout layout = stickerLayout(mark, filled ? Color.WHITE : mark.color);
        // Sizes that the note helper uses for 15-unit text are multiplied by this ratio so its
        // shapes fit the sticker's text.
        float scale = layout.getPaint().getTextSize() / noteStyle.toPx(15f);
        canvas.save();
        canvas.translate(mark.x0 - layout.getWidth() / 2f, mark.y0 - layout.getHeight() / 2f);
        noteStyle.drawBackground(canvas, mark.style, mark.color, layout.getWidth(), layout.getHeight(), noteStyle.toPx(8f) * scale, scale);
        if (mark.style == TextStyle.LABEL) {
            StyledNoteView.LabelMetrics label = noteStyle.measureLabel(layout.getWidth(), layout.getHeight(), scale);
            // Shifts by the label's text offset so the label frames text drawn at the origin, then
            // shifts back.
            canvas.translate(-label.textLeft, -label.textTop);
            noteStyle.drawLabel(canvas, mark.color, label, scale);
            canvas.translate(label.textLeft, label.textTop);
        } else if (mark.style == TextStyle.ARROW_TEXT) {
            noteStyle.drawArrow(canvas, mark.color, layout.getWidth(), layout.getHeight(), scale);
        }
        if (mark.style == TextStyle.STROKE) {
            // A contrasting outline, black around white text and white otherwise, drawn before the
            // fill so the fill covers its inner half.
            StaticLayout outline = stickerLayout(mark, mark.color == Color.WHITE ? Color.BLACK : Color.WHITE);
            outline.getPaint().setStyle(Paint.Style.STROKE);
            outline.getPaint().setStrokeWidth(strokeWidth());
            outline.draw(canvas);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (base == null || toolMode == ToolMode.NONE) {
            return super.onTouchEvent(event);
        }
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        // Maps the touch into photo pixels. In the fit example above, a touch at (540, 720)
        // becomes (540 / 0.27, (720 - 315) / 0.27) = (2000, 1500).
        updateMatrix();
        matrix.invert(inverse);
        inverse.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                if (toolMode == ToolMode.STICKER_MOVE) {
                    // The topmost sticker under the finger, or null. A press on empty photo then
                    // moves nothing and clears the selection.
                    sticker = stickerAt(x, y);
                } else {
                    drawing = new Mark();
                    drawing.mode = toolMode;
                    drawing.color = color;
                    drawing.x0 = drawing.x1 = x;
                    drawing.y0 = drawing.y1 = y;
                    drawing.path.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (toolMode == ToolMode.STICKER_MOVE) {
                    if (sticker != null) {
                        // Moves by the change since the last event, so the sticker keeps its
                        // offset from the finger.
                        sticker.x0 += x - lastX;
                        sticker.y0 += y - lastY;
                    }
                } else if (drawing != null) {
                    drawing.path.lineTo(x, y);
                    drawing.x1 = x;
                    drawing.y1 = y;
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (toolMode == ToolMode.STICKER_MOVE) {
                    // Counts as a tap when the finger moved less than two stroke widths on each
                    // axis, so under 20 at 1200 wide.
                    boolean tap = Math.abs(x - downX) < strokeWidth() * 2 && Math.abs(y - downY) < strokeWidth() * 2;
                    if (tap && sticker != null && stickerListener != null) {
                        stickerListener.onStickerAdded(sticker.style, sticker.text);
                    }
                } else if (drawing != null) {
                    marks.add(drawing);
                    undone.clear();
                    drawing = null;
                }
                // Runs after sticker drags too, so the edit listener also hears about moves.
                changed();
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes MOVE and UP arrive.
        return true;
    }

    private Mark stickerAt(float x, float y) {
        // Searches from last to first, so the topmost sticker wins.
        for (int i = marks.size() - 1; i >= 0; i--) {
            Mark mark = marks.get(i);
            if (mark.mode == ToolMode.STICKER_MOVE && stickerBounds(mark).contains(x, y)) {
                return mark;
            }
        }
        return null;
    }

    private void changed() {
        invalidate();
        if (editListener != null) {
            editListener.run();
        }
    }
}
