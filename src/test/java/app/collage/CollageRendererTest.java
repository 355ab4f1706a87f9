/*
 * Robolectric test, with native graphics so pixel reads are real, of CollageRenderer output. It
 * renders a two-column grid with a note and logo, then a staggered layout without them. Each photo
 * is a solid colour, so a sampled pixel shows which photo, band or background covers it.
 */
package app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.velretra.tool.bean.album.PhotoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageRendererTest {

    public static PhotoBean photo(File dir, int colour, String note) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(dir, Integer.toHexString(colour) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoBean photo = new PhotoBean(0L, Uri.fromFile(file), "", "");
        photo.note = note;
        return photo;
    }

    static CollageTemplate template(int columnCount, int layoutType) {
        CollageTemplate template = new CollageTemplate();
        template.columnCount = columnCount;
        template.layoutType = layoutType;
        return template;
    }

    @Test
    public void rendersGridAndStaggeredLayoutsWithNoteAndLogo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getCacheDir();
        Bitmap logo = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.MAGENTA);
        // Cells are 333 x 444 with 18 px gaps at this density.
        List<PhotoBean> photos = Arrays.asList(photo(dir, Color.RED, null), photo(dir, Color.GREEN, "first note"), photo(dir, Color.BLUE, null));

        Bitmap grid = CollageRenderer.renderCollage(context, photos, template(2, 0), logo);
        // Two cells and three gaps: 666 + 54 = 720.
        assertEquals(333 * 2 + 18 * 3, grid.getWidth());
        // The rows end at 444 × 2 + 54 = 942, then come a gap above and below the 20 px logo: 942
        // + 36 + 20 = 998.
        assertEquals(444 * 2 + 18 * 3 + 18 * 2 + 20, grid.getHeight());
        // The centre of the first cell, which spans x 18..351 and y 18..462.
        assertEquals(Color.RED, grid.getPixel(184, 240));
        // The second cell spans x 369..702; y 60 lies near its top, above the note band.
        assertEquals(Color.GREEN, grid.getPixel(535, 60));
        assertEquals(Color.BLUE, grid.getPixel(184, 700));
        // The note band under the second photo: white, with dark text at its left.
        assertEquals(Color.RED, grid.getPixel(184, 455));
        assertEquals(Color.WHITE, grid.getPixel(695, 455));
        boolean text = false;
        // Green photo pixels have green 255 and white has both channels at 255, so only dark text
        // passes.
        for (int x = 377; x < 500 && !text; x++) {
            for (int y = 400; y < 462 && !text; y++) {
                text = Color.red(grid.getPixel(x, y)) < 128 && Color.green(grid.getPixel(x, y)) < 128;
            }
        }
        assertTrue(text);
        // The logo sits centred one gap under the collage.
        assertEquals(Color.MAGENTA, grid.getPixel(360, 942 + 18 + 10));
        // The 60 px logo centred on x 360 covers 330..389, so x 320 is background.
        assertEquals(Color.WHITE, grid.getPixel(320, 942 + 18 + 10));

        // Staggered: the first photo spans both columns, the others share the row under it.
        photos.get(1).note = null;
        Bitmap staggered = CollageRenderer.renderCollage(context, photos, template(2, 1), null);
        // The spanning cell is 684 wide (333 × 2 + 18) and 684 × 4 / 3 = 912 tall, keeping the
        // photos' 3:4 shape; with no logo the total is 1410.
        assertEquals(18 + 912 + 18 + 444 + 18, staggered.getHeight());
        assertEquals(Color.RED, staggered.getPixel(600, 474));
        // The second row runs 948..1392 and is centred at 1170.
        assertEquals(Color.GREEN, staggered.getPixel(184, 1170));
        assertEquals(Color.BLUE, staggered.getPixel(535, 1170));
    }
}
