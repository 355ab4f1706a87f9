/*
 * Turns a list of photo beans into one collage bitmap, optionally with a corner image appended
 * below it. renderCollage drops beans without a usable uri, and buildCells decodes each remaining
 * photo downsampled and rotated into a Cell. One of two layouts then sizes an ARGB_8888 canvas and
 * paints every cell with its note. The grid uses fixed-size cells for several columns and
 * variable-height stacked cells for one column; the staggered layout draws the first photo across
 * the full width and the rest in equal-height rows. Each layout hands the cell bitmaps to
 * BitmapPool.recycleAll once drawing ends, so cells must not be reused after a render.
 */
package app.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.velretra.base.R;
import com.velretra.tool.bean.album.PhotoBean;

import app.image.watermark.DensityUtils;

import app.bitmap.BitmapPool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class CollageRenderer {

  /**
   * Pairs a decoded photo with its optional caption; buildCells creates the bitmap and
   * recycleCells releases it after the layout has drawn it.
   */
  public static final class Cell {
    public final Bitmap bitmap;
    public final String note;

    public Cell(Bitmap bitmap, String note) {
      this.bitmap = bitmap;
      this.note = note;
    }
  }

  private CollageRenderer() {
  }

  /**
   * Sizes are converted from dp to pixels for the current display, so every layout width and
   * height below is in pixels. Gap serves both as the outer margin and as the spacing between
   * cells.
   */
  public static CollageOptions defaultOptions(Context context) {
    CollageOptions options = new CollageOptions();
    options.gap = DensityUtils.dp2px(context, 18);
    options.cellHeight = DensityUtils.dp2px(context, 444);
    options.cellWidth = DensityUtils.dp2px(context, 333);
    options.cellBackground = context.getResources().getColor(com.velretra.tool.R.color.J0);
    options.noteBackground = context.getResources().getColor(R.color.s);
    options.cropCenter = false;
    return options;
  }

  /**
   * Doubles the sample size while halving the source still leaves both sides at least the
   * requested size. Example: a 4000x3000 source with a 600x600 request has halves 2000x1500;
   * sample 1 and 2 both pass, sample 4 gives 375 < 600, so the loop stops at 4 and the decode is
   * 1000x750.
   */
  private static int calculateSampleSize(int srcW, int srcH, int reqW, int reqH) {
    int sample = 1;
    if (srcH > reqH || srcW > reqW) {
      final int halfH = srcH / 2;
      final int halfW = srcW / 2;
      while ((halfH / sample) >= reqH && (halfW / sample) >= reqW) {
        sample *= 2;
      }
    }
    return Math.max(sample, 1);
  }

  /**
   * The first pass reads only the bounds, so the sample size is chosen without allocating pixels.
   * A file without readable bounds, or any error including running out of memory, gives null.
   */
  private static Bitmap decodeFileScaled(String path, int reqW, int reqH) {
    try {
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, bounds);
      if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
        return null;
      }
      BitmapFactory.Options decode = new BitmapFactory.Options();
      decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
      decode.inDither = true;
      decode.inSampleSize = calculateSampleSize(bounds.outWidth, bounds.outHeight, reqW, reqH);
      return BitmapFactory.decodeFile(path, decode);
    } catch (Throwable ignored) {
      return null;
    }
  }

  //根据大小切换引入的图片
  private static Bitmap decodeUriScaled(Context context, Uri uri, int reqW, int reqH) {
    try {
      // Local file uris go straight to the path decoder; every other scheme is read through the
      // content resolver.
      if ("file".equals(uri.getScheme())) {
        String path = uri.getPath();
        if (path != null) {
          //引入本地图片
          return decodeFileScaled(path, reqW, reqH);
        }
      }
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      //根据uri流方式引入图片
      InputStream is = context.getContentResolver().openInputStream(uri);
      if (is == null) {
        return null;
      }
      try {
        BitmapFactory.decodeStream(is, null, bounds);
      } finally {
        is.close();
      }
      if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
        return null;
      }
      BitmapFactory.Options decode = new BitmapFactory.Options();
      decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
      decode.inDither = true;
      decode.inSampleSize = calculateSampleSize(bounds.outWidth, bounds.outHeight, reqW, reqH);
      is = context.getContentResolver().openInputStream(uri);
      if (is != null) {
        try {
          return BitmapFactory.decodeStream(is, null, decode);
        } finally {
          is.close();
        }
      }
      return null;
    } catch (Throwable ignored) {
      // Any failure, such as an unreadable uri or running out of memory, yields null, and
      // buildCells then skips this photo instead of failing the whole collage.
      return null;
    }
  }

  //每个item的note和组装只覆盖了渲染出来的图片
  private static void drawCellWithNote(Context context, Canvas canvas, Cell cell, RectF rect, Paint paint, Paint cellPaint, CollageOptions options) {
    // Blank or whitespace-only notes take the photo-only path, where the photo is fitted into the
    // whole cell.
    boolean hasNote = cell.note != null && !cell.note.trim().isEmpty();
    if (!hasNote) {
      canvas.drawRect(rect, cellPaint);
      if (cell.bitmap != null && !cell.bitmap.isRecycled()) {
        drawFittedImage(canvas, cell.bitmap, rect, paint, options.cropCenter);
      }
      return;
    }

    float notePadding = DensityUtils.dp2px(context, 8);
    float noteTopPadding = DensityUtils.dp2px(context, 7);
    float noteLineSpacing = DensityUtils.dp2px(context, 5);
    float noteBottomPadding = DensityUtils.dp2px(context, 6);
    float cellHeight = rect.height();
    int textWidth = Math.max(1, (int) (rect.width() - notePadding * 2));

    TextPaint textPaint = createNotePaint(context);
    // buildTextLayout caps the note at 12 lines with an ellipsis only on API 28 and later.
    StaticLayout layout = buildTextLayout(cell.note.trim(), textPaint, textWidth, noteLineSpacing);
    float noteBlockHeight = noteTopPadding + layout.getHeight() + noteBottomPadding;
    // The note block is its padded text height, but at most 55% of the cell, so the photo keeps at
    // least 45%. Example: a 1000 px cell with 700 px of text caps the block at 550 px, leaving the
    // photo 450 px; the text beyond that is cut by the clip below.
    noteBlockHeight = Math.min(noteBlockHeight, cellHeight * 0.55f);

    RectF photoRect = new RectF(rect.left, rect.top, rect.right, rect.bottom - noteBlockHeight);
    canvas.drawRect(rect, cellPaint);
    if (cell.bitmap != null && !cell.bitmap.isRecycled()) {
      drawFittedImage(canvas, cell.bitmap, photoRect, paint, options.cropCenter);
    }

    //单张图片的下面note画布大小
    Paint notePaint = new Paint();
    notePaint.setColor(options.noteBackground);
    canvas.drawRect(rect.left, photoRect.bottom, rect.right, rect.bottom, notePaint);

    //单张图片下面的note偏移量设置
    float textTop = photoRect.bottom + noteTopPadding;
    // StaticLayout draws at the canvas origin, so translate moves the origin into the note band.
    // The clip keeps long text inside the band minus its side padding, and save/restore undoes
    // both before the next cell.
    canvas.save();
    canvas.clipRect(rect.left + notePadding, photoRect.bottom, rect.right - notePadding, rect.bottom);
    canvas.translate(rect.left + notePadding, textTop);
    layout.draw(canvas);
    canvas.restore();
  }

  /**
   * Scales the bitmap uniformly and centers it on rect: with cropCenter the larger ratio covers
   * the rect, otherwise the smaller ratio fits inside it. Example: a 1000x500 bitmap in a 333x444
   * rect fits at scale 0.333 to 333x166.5 and is placed 138.75 px below rect.top.
   */
  private static void drawFittedImage(Canvas canvas, Bitmap cell, RectF rect, Paint paint, boolean cropCenter) {
    float drawW = cell.getWidth();
    float drawH = cell.getHeight();
    if (drawW <= 0 || drawH <= 0) {
      return;
    }
    float rectW = rect.width();
    float rectH = rect.height();
    float scale = cropCenter ? Math.max(rectW / drawW, rectH / drawH) : Math.min(rectW / drawW, rectH / drawH);
    float renderW = drawW * scale;
    float renderH = drawH * scale;
    float left = rect.left + (rectW - renderW) / 2f;
    float top = rect.top + (rectH - renderH) / 2f;
    RectF dst = new RectF(left, top, left + renderW, top + renderH);
    canvas.drawBitmap(cell, null, dst, paint);
  }

  //单张图片的下面note画布大小
  private static void drawCell(Context context, Canvas canvas, Cell cell, RectF rect, float imageRenderHeight, float noteBlockHeight, Paint paint, Paint cellPaint, Paint backgroundPaint, CollageOptions options, boolean keepCellRatio) {
    // The photo area runs from the top of rect down to the note block, and the image here is
    // fitted, never cropped. keepCellRatio only switches the fill colour of the cell to the note
    // background.
    float imageTop = rect.top;
    float noteTop = rect.bottom - noteBlockHeight;
    RectF photoRect = new RectF(rect.left, imageTop, rect.right, noteTop);
    Paint fillPaint = keepCellRatio ? backgroundPaint : cellPaint;
    canvas.drawRect(rect, fillPaint);
    canvas.drawRect(photoRect, fillPaint);
    if (cell.bitmap != null && !cell.bitmap.isRecycled()) {
      drawFittedImage(canvas, cell.bitmap, photoRect, paint, false);
    }
    // A block of about zero height means there is no note, so no note band is painted.
    if (noteBlockHeight <= 0.5f) {
      return;
    }
    canvas.drawRect(rect.left, noteTop, rect.right, rect.bottom, backgroundPaint);
    if (cell.note == null || cell.note.trim().isEmpty()) {
      return;
    }
    // These paddings must match the 8, 7 and 5 dp that noteHeight measures with, or the text will
    // not line up with the block the layout reserved.
    float notePadding = DensityUtils.dp2px(context, 8);
    float noteTopPadding = DensityUtils.dp2px(context, 7);
    float noteLineSpacing = DensityUtils.dp2px(context, 5);
    int textWidth = Math.max(1, (int) (rect.width() - notePadding * 2));
    TextPaint textPaint = createNotePaint(context);
    // Uses the uncapped layout, the same one noteHeight measured, so the rect was sized for the
    // full text and the text fits the block.
    StaticLayout layout = buildTextLayoutCompat(cell.note.trim(), textPaint, textWidth, noteLineSpacing);
    canvas.save();
    canvas.clipRect(rect.left + notePadding, noteTop, rect.right - notePadding, rect.bottom);
    canvas.translate(rect.left + notePadding, noteTop + noteTopPadding);
    layout.draw(canvas);
    canvas.restore();
  }

  /**
   * Never returns null; null input yields an empty list, beans that are null or have a null or
   * empty uri are skipped, and the rest keep their order.
   */
  private static List<PhotoBean> filterValidPhotos(List<PhotoBean> photos) {
    List<PhotoBean> list = new ArrayList<>();
    if (photos == null) {
      return list;
    }
    for (PhotoBean p : photos) {
      if (p == null) {
        continue;
      }
      if (p.uri == null || Uri.EMPTY.equals(p.uri)) {
        continue;
      }
      list.add(p);
    }
    return list;
  }

  /**
   * Height of the bitmap scaled to targetW at its aspect ratio, e.g. 1200x900 at 333 wide gives
   * 249.75. Missing, recycled or zero-width bitmaps count as 1 so layout heights stay positive.
   */
  private static float scaledHeight(Bitmap bitmap, float targetW) {
    if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0) {
      return 1;
    }
    float w = bitmap.getWidth();
    float h = bitmap.getHeight();
    return (targetW * h / w);
  }

  /**
   * Measures top padding plus wrapped text plus bottom padding at the cell width less 8 dp on each
   * side. An empty note gives 0, which drawCell reads as no note band.
   */
  private static float noteHeight(Context context, String note, float cellW) {
    if (note == null || note.trim().isEmpty()) {
      return 0;
    }
    float notePadT = DensityUtils.dp2px(context, 7);
    float noteLineSp = DensityUtils.dp2px(context, 5);
    float notePadB = DensityUtils.dp2px(context, 6);
    int tw = Math.max(1, (int) (cellW - DensityUtils.dp2px(context, 8) * 2));
    TextPaint textPaint = createNotePaint(context);
    StaticLayout layout = buildTextLayoutCompat(note.trim(), textPaint, tw, noteLineSp);
    return notePadT + layout.getHeight() + notePadB;
  }

  /**
   * Same layout as buildTextLayout but with no line cap, so its height covers the whole note. API
   * 23 and later use the builder; older versions use the constructor with the same spacing and
   * padding.
   */
  private static StaticLayout buildTextLayoutCompat(String text, TextPaint textPaint, int textWidth, float lineSpacingExtra) {
    if (Build.VERSION.SDK_INT >= 23) {
      StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, textWidth)
          .setAlignment(Layout.Alignment.ALIGN_NORMAL)
          .setLineSpacing(lineSpacingExtra, 1f)
          .setIncludePad(true);
      return builder.build();
    }
    return new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, lineSpacingExtra, true);
  }

  /**
   * Returns null only without a context or template; when no photo decodes it returns one blank
   * cell-sized bitmap. Layout type 1 selects the staggered layout and every other value the grid.
   */
  public static Bitmap renderCollage(Context context, List<PhotoBean> photos, app.collage.CollageTemplate template, Bitmap cornerPng) {
    if (context == null || template == null) {
      return null;
    }
    List<PhotoBean> valid = filterValidPhotos(photos);
    //判断获取引入图片的最长最宽值
    CollageOptions options = defaultOptions(context);
    // A template column count of zero or less is treated as one column.
    int col = Math.max(1, template.columnCount);
    // Photos that fail to decode are dropped here, so there may be fewer cells than valid photos
    // and a layout sees only decoded ones.
    List<Cell> cells = buildCells(context, valid, options);
    if (cells.isEmpty()) {
      return Bitmap.createBitmap(options.cellWidth, options.cellHeight, Bitmap.Config.ARGB_8888);
    }
    Bitmap output;
    if (template.layoutType == 1) {
      output = renderStaggeredColumns(context, cells, col, options);
    } else {
      //按照不同的列数来增加拼图大小
      output = renderGridColumns(context, cells, col, options);
    }
    // Once a merged copy exists the intermediate collage is recycled; cornerPng itself is left to
    // the caller.
    if (cornerPng != null) {
      Bitmap merged = overlayWatermark(output, cornerPng, options.gap, options.noteBackground);
      if (merged != output) {
        output.recycle();
        output = merged;
      }
    }
    return output;
  }
  //渲染图片后居中角标
  private static Bitmap overlayWatermark(Bitmap collageBitmap, Bitmap logoBitmap, int linePadding, int bgColor) {
    // The result is as wide as the wider bitmap, with each centered horizontally, one gap between
    // collage and corner image and one more below it. Example: a 1000x2000 collage, a 300x80 image
    // and a 54 px gap give 1000x2188, with the image at x 350, y 2054.
    int newW = Math.max(collageBitmap.getWidth(), logoBitmap.getWidth());
    int newH = collageBitmap.getHeight() + linePadding + linePadding + logoBitmap.getHeight() ;
    Bitmap result = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    canvas.drawColor(bgColor);

    Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    //画照片
    float left1 = (newW - collageBitmap.getWidth()) / 2f;
    canvas.drawBitmap(collageBitmap, left1, 0f, p);
    //画角标照片左右居中对齐
    float left2 = (newW - logoBitmap.getWidth()) / 2f;
    canvas.drawBitmap(logoBitmap, left2, collageBitmap.getHeight()+linePadding, p);
    return result;
  }

  private static List<Cell> buildCells(Context context, List<PhotoBean> photos, CollageOptions options) {
    List<Cell> cells = new ArrayList<>();
    // Using the longer cell side as both limits keeps enough resolution whichever way the photo is
    // later fitted.
    int maxSide = Math.max(options.cellWidth, options.cellHeight);
    for (PhotoBean bean : photos) {
      //根据最长最宽引入图片
      Bitmap bm = decodeUriScaled(context, bean.uri, maxSide, maxSide);
      if (bm == null || bm.isRecycled()) {
        continue;
      }
      // When rotation yields a new bitmap, the unrotated one is recycled at once to limit memory;
      // if the same bitmap comes back it is kept.
      if (bean.degree != 0f) {
        Bitmap rotated = ImageRotator.rotate(bm, bean.degree);
        if (rotated != bm) {
          bm.recycle();
          bm = rotated;
        }
      }
      cells.add(new Cell(bm, bean.note));
    }
    return cells;
  }

  /**
   * Shared by measuring and drawing, so note heights are computed with the same colour and text
   * size used to paint them.
   */
  private static TextPaint createNotePaint(Context context) {
    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    textPaint.setColor(context.getResources().getColor(R.color.b));
    textPaint.setTextSize(context.getResources().getDimension(R.dimen.u));
    return textPaint;
  }

  private static StaticLayout buildTextLayout(String text, TextPaint textPaint, int textWidth, float lineSpacingExtra) {
    if (Build.VERSION.SDK_INT >= 23) {
      StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, textWidth)
          .setAlignment(Layout.Alignment.ALIGN_NORMAL)
          .setLineSpacing(lineSpacingExtra, 1f)
          .setIncludePad(true);
      // Earlier versions lay out every line and rely on the clip in drawCellWithNote to hide the
      // overflow.
      if (Build.VERSION.SDK_INT >= 28) {
        builder.setMaxLines(12);
        builder.setEllipsize(TextUtils.TruncateAt.END);
      }
      return builder.build();
    }
    return new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, lineSpacingExtra, true);
  }

  private static Bitmap renderGridColumns(Context context, List<Cell> cells, int col, CollageOptions options) {
    int cellSize = cells.size();
    // Columns of cellWidth with a gap on both outer edges and between columns; two columns give
    // 2*cellWidth + 3*gap.
    int canvasW = options.cellWidth * col + options.gap * (col + 1);
    // A single column takes two passes: the first sums item heights to size the canvas, the second
    // draws with the same heights. Both loops must use the same formula, or cells will overrun or
    // fall short of the canvas.
    if (col <= 1) {
      float yOffset = options.gap;
      for (int i = 0; i < cellSize; i++) {
        Cell cell = cells.get(i);
        float noteH = noteHeight(context, cell.note, options.cellWidth);
        float imgH = scaledHeight(cell.bitmap, options.cellWidth);
        float itemH = imgH + noteH;
        if (itemH < 1) {
          itemH = 1;
        }
        yOffset += itemH + options.gap;
      }
      int canvasH = Math.max(1, (int) Math.ceil(yOffset));
      Bitmap result = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      canvas.drawColor(options.noteBackground);
      Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
      Paint cellPaint = new Paint();
      cellPaint.setColor(options.cellBackground);
      Paint backgroundPaint = new Paint();
      backgroundPaint.setColor(options.noteBackground);
      float top = options.gap;
      for (int i = 0; i < cellSize; i++) {
        Cell cell = cells.get(i);
        float imgH = scaledHeight(cell.bitmap, options.cellWidth);
        float noteH = noteHeight(context, cell.note, options.cellWidth);
        float itemH = imgH + noteH;
        if (itemH < 1) {
          itemH = 1;
        }
        float left = options.gap;
        RectF rect = new RectF(left,
            top,
            left + options.cellWidth,
            top + itemH);

        drawCell(context, canvas, cell, rect, imgH, noteH, drawPaint, cellPaint, backgroundPaint, options, false);
        top += itemH + options.gap;
      }
      // The cell bitmaps are released here, so the cells list must not be drawn again.
      recycleCells(cells);
      return result;
    }
    // Several columns use fixed-size cells filled row by row, with the row count rounded up; 5
    // cells in 2 columns give 3 rows, the last holding one cell at the left.
    int row = (int) Math.ceil(cellSize * 1f / col);
    int canvasH = options.cellHeight * row + options.gap * (row + 1);
    Bitmap result = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    canvas.drawColor(options.noteBackground);
    Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    Paint cellPaint = new Paint();
    cellPaint.setColor(options.cellBackground);
    for (int i = 0; i < cellSize; i++) {
      //遍历每一行每一列
      int rIndex = i / col;
      int cIndex = i % col;
      float left = options.gap + cIndex * (options.cellWidth + options.gap);
      float top = options.gap + rIndex * (options.cellHeight + options.gap);
      RectF rect = new RectF(left, top, left + options.cellWidth, top + options.cellHeight);
      // In fixed cells a note shrinks the photo area instead of growing the cell.
      drawCellWithNote(context, canvas, cells.get(i), rect, drawPaint, cellPaint, options);
    }
    recycleCells(cells);
    return result;
  }

  private static Bitmap renderStaggeredColumns(Context context, List<Cell> cells, int col, CollageOptions options) {
    int cellSize = cells.size();
    if (cellSize == 0) {
      return Bitmap.createBitmap(options.cellWidth, options.cellHeight, Bitmap.Config.ARGB_8888);
    }
    // The first photo spans all columns and their inner gaps, e.g. 2*cellWidth + gap for two
    // columns, so it lines up with a full row below.
    float bigContentW = options.cellWidth * col + options.gap * (col - 1);
    int canvasW = options.cellWidth * col + options.gap * (col + 1);
    float bigImgH = scaledHeight(cells.get(0).bitmap, bigContentW);
    if (bigImgH < 1) {
      bigImgH = 1;
    }
    float bigNoteH = noteHeight(context, cells.get(0).note, bigContentW);
    float bigCellH = bigImgH + bigNoteH;
    // The remaining cells fill rows of col each; 6 cells in 2 columns place indices 1-2, 3-4 and 5
    // in 3 rows, and a single cell gives no rows.
    int rowGroups = (int) Math.ceil((cellSize - 1) * 1f / col);
    float[] rowImgH = new float[rowGroups];
    float[] rowNoteH = new float[rowGroups];
    for (int r = 0; r < rowGroups; r++) {
      // Each row takes its tallest scaled image and its tallest note separately, so every cell in
      // the row shares one height and one note line, and shorter photos are centered in the taller
      // photo area.
      float maxImg = 1;
      float maxNote = 0;
      for (int c = 0; c < col; c++) {
        int index = 1 + r * col + c;
        if (index >= cellSize) {
          break;
        }
        float imgH = scaledHeight(cells.get(index).bitmap, options.cellWidth);
        if (imgH > maxImg) {
          maxImg = imgH;
        }
        float noteH = noteHeight(context, cells.get(index).note, options.cellWidth);
        if (noteH > maxNote) {
          maxNote = noteH;
        }
      }
      rowImgH[r] = maxImg;
      rowNoteH[r] = maxNote;
    }

    // Total height is the outer gap, then the big cell plus a gap, then each row plus a gap.
    float totalH = options.gap + (bigCellH + options.gap);
    for (int r = 0; r < rowGroups; r++) {
      totalH += rowImgH[r] + rowNoteH[r] + options.gap;
    }
    int canvasH = Math.max(1, (int) Math.ceil(totalH));
    Bitmap result = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    canvas.drawColor(options.noteBackground);
    Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    Paint cellPaint = new Paint();
    cellPaint.setColor(options.cellBackground);
    Paint backgroundPaint = new Paint();
    backgroundPaint.setColor(options.noteBackground);

    float y = options.gap;
    RectF bigRect = new RectF(options.gap, y, options.gap + bigContentW, y + bigCellH);
    // Passing true paints the big cell in the note background instead of the cell background.
    drawCell(context, canvas, cells.get(0), bigRect, bigImgH, bigNoteH, drawPaint, cellPaint, backgroundPaint, options, true);
    y += bigCellH + options.gap;
    for (int r = 0; r < rowGroups; r++) {
      float rowH = rowImgH[r] + rowNoteH[r];
      for (int c = 0; c < col; c++) {
        int index = 1 + r * col + c;
        if (index >= cellSize) {
          break;
        }
        float left = options.gap + c * (options.cellWidth + options.gap);
        RectF rect = new RectF(left, y, left + options.cellWidth, y + rowH);
        drawCell(context, canvas, cells.get(index), rect, rowImgH[r], rowNoteH[r], drawPaint, cellPaint, backgroundPaint, options, false);
      }
      y += rowH + options.gap;
    }
    recycleCells(cells);
    return result;
  }

  /**
   * Gathers the non-null bitmaps and passes them to BitmapPool.recycleAll in one call; the Cell
   * objects still reference them afterwards.
   */
  private static void recycleCells(List<Cell> cells) {
    List<Bitmap> bitmaps = new ArrayList<>(cells.size());
    for (Cell cell : cells) {
      if (cell.bitmap != null) {
        bitmaps.add(cell.bitmap);
      }
    }
    BitmapPool.recycleAll(bitmaps);
  }
}
