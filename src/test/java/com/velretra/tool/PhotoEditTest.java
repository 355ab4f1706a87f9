/*
 * Exercises the photo editor against a local backend and the Media test provider, and holds
 * helpers other tests call. drag feeds a straight touch gesture, shows scans a region for a
 * colour, and pickTemplate chooses a bundled watermark. caller prepares the backend, loaded
 * config, provider and DCIM folder, and edit launches the editor on a photo and returns its
 * fragment once loaded and laid out. Each test then uses the editor's tools, saves, and reads back
 * the written JPEG to check its size, colours in known regions and the EXIF watermark payload.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.app.edit.PhotoEditActivity;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.edit.puzzle.PhotoEditPuzzleFragmentTest.Media;
import com.velretra.tool.fragment.watermark.BaseWatermarkItemFragment;
import com.velretra.tool.widget.edit.YishanPhotoEditView;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.collage.CategoryManager;
import app.common.photo.dialog.SaveResultDialog;
import app.image.watermark.ExifWatermark;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

    /** A finger drawn across the view, from and to fractions of its size. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All events share one down time; event times step 1 ms apart, from the down at time to
        // the up at time + 11.
        long time = SystemClock.uptimeMillis();
        float w = view.getWidth();
        float h = view.getHeight();
        // Positions are fractions times the view's current size, so the view must be laid out
        // first or every point lands at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX * w, fromY * h, 0));
        for (int i = 1; i <= 10; i++) {
            // There are ten evenly spaced moves, the last on the end point. For example, fromX
            // 0.15 to 0.45 on a 300-wide view gives x = (0.15 + 0.3 * 5 / 10) * 300 = 90 at i = 5.
            float x = (fromX + (toX - fromX) * i / 10) * w;
            float y = (fromY + (toY - fromY) * i / 10) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, toX * w, toY * h, 0));
    }

    /** Whether some pixel in the region (fractions of the picture) is near the colour. */
    static boolean shows(Bitmap picture, int colour, float left, float top, float right, float bottom) {
        // Columns run from left times width, rounded down, while below right times width, so right
        // = 1 stays inside the picture. For example, 0.1 to 0.5 on 300 pixels scans x 30 to 149.
        for (int x = (int) (left * picture.getWidth()); x < right * picture.getWidth(); x++) {
            for (int y = (int) (top * picture.getHeight()); y < bottom * picture.getHeight(); y++) {
                int pixel = picture.getPixel(x, y);
                // Each of red, green and blue must be strictly within 40 of the colour's. Alpha is
                // ignored, and an empty region returns false.
                if (Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                        && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the template picker's bundled tab, picks its second template (1003) and closes the picker. */
    static void pickTemplate(Fragment host) throws InterruptedException {
        pickTemplate(host, 1);
    }

    /** The same with the bundled template at the position (0: 1001, 1: 1003). */
    static void pickTemplate(Fragment host, int position) throws InterruptedException {
        // Waits for the picker as a child of the host, then jumps its pager to page 2 without
        // animation and waits for that page's fragment under tag f2.
        Screens.until(() -> host.getChildFragmentManager().findFragmentByTag("WatermarkSelectFragment") != null);
        DialogFragment picker = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("WatermarkSelectFragment");
        ((ViewPager2) picker.getView().findViewById(R.id.vq)).setCurrentItem(2, false);
        Screens.until(() -> picker.getChildFragmentManager().findFragmentByTag("f2") != null);
        RecyclerView mine = ((BaseWatermarkItemFragment<?>) picker.getChildFragmentManager().findFragmentByTag("f2")).recyclerView;
        // More than one child guarantees positions 0 and 1 exist; higher positions are not waited
        // for.
        Screens.until(() -> mine.getChildCount() > 1);
        mine.getChildAt(position).performClick();
        // The pick counts as applied once My holds exactly one child, and K5 is clicked only after
        // that.
        Screens.until(() -> ((android.view.ViewGroup) picker.getView().findViewById(R.id.My)).getChildCount() == 1);
        picker.getView().findViewById(R.id.K5).performClick();
    }

    /** The backend with its free exports, the gallery, and a screen to start the editor from. */
    private static AppCompatActivity caller() throws Exception {
        Screens.backend();
        // The config comes from the backend, so the test waits until it reports a limit of 3
        // before any export is counted.
        App.runLoadConfig((App) RuntimeEnvironment.getApplication());
        Screens.until(() -> CategoryManager.getInstance().getConfig().limit == 3);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Clearing rows makes the first save row 0, and the folder name then shows up as
        // DCIM/Edited in its RELATIVE_PATH.
        Media.rows.clear();
        CategoryManager.getInstance().getSetting().dcimFolder = "Edited";
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The editor's screen for the photo, once it shows the photo and has laid itself out on it. */
    private static Fragment edit(AppCompatActivity caller, PhotoBean photo) throws Exception {
        PhotoEditActivity.launch(caller, photo);
        BaseActivity host = Screens.open(caller);
        YishanPhotoEditView edit = host.findViewById(R.id.az);
        Screens.until(() -> edit.getEditedBitmap() != null);
        // One more idle after the bitmap appears lets layout settle, since drag reads the view's
        // size.
        shadowOf(Looper.getMainLooper()).idle();
        return host.fragment;
    }

    @Test
    public void drawsMosaicFilterNoteAndWatermarkThenExportsWithinTheFreeExports() throws Exception {
        AppCompatActivity caller = caller();
        // Signing in before reading getUsedCount lets the test check that one export adds exactly
        // one to it.
        Screens.signIn();
        int used = CategoryManager.getInstance().getUsedCount();
        Fragment fragment = edit(caller, Screens.jpeg(caller.getCacheDir(), "blue", Color.BLUE));
        View root = fragment.getView();
        YishanPhotoEditView edit = root.findViewById(R.id.az);

        // An orange rectangle top left, a mosaic bottom right, then the photo in black and white.
        root.findViewById(R.id.d8).performClick();
        root.findViewById(R.id.L7).performClick();
        root.findViewById(R.id.N7).performClick();
        // The rectangle covers 15% to 45% by 10% to 30%; the orange check scans a slightly larger
        // region, 10% to 50% by 5% to 35%.
        drag(edit, 0.15f, 0.1f, 0.45f, 0.3f);
        root.findViewById(R.id.T7).performClick();
        root.findViewById(R.id.g8).performClick();
        drag(edit, 0.6f, 0.55f, 0.85f, 0.7f);
        root.findViewById(R.id.f8).performClick();
        ListView filters = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the filter list is the filter whose effect the grey check near the end
        // relies on.
        filters.performItemClick(filters.getAdapter().getView(1, null, filters), 1, 1);

        // A green note on a filled background, in the middle.
        root.findViewById(R.id.i8).performClick();
        Screens.until(() -> fragment.getChildFragmentManager().findFragmentByTag("PhotoEditMarkSettingFragment") != null);
        View note = ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("PhotoEditMarkSettingFragment")).getView();
        ((EditText) note.findViewById(R.id.v7)).setText("注意");
        note.findViewById(R.id.F7).performClick();
        RecyclerView styles = note.findViewById(R.id.Ip);
        // The style list must show all six entries before position 4 is clicked.
        Screens.until(() -> styles.getChildCount() == 6);
        styles.getChildAt(4).performClick();
        note.findViewById(R.id.x7).performClick();

        // A watermark from the picker.
        root.findViewById(R.id.c8).performClick();
        pickTemplate(fragment);
        YishanWatermarkView watermark = root.findViewById(R.id.dz);
        Screens.until(() -> watermark.getWatermarkNewBean() != null);

        root.findViewById(R.id.a8).performClick();
        // Saving counts as complete once the latest dialog is a SaveResultDialog; the checks below
        // then read the single row and its file.
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof SaveResultDialog);
        assertEquals(1, Media.rows.size());
        assertEquals("DCIM/Edited", Media.rows.get(0).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals(used + 1, CategoryManager.getInstance().getUsedCount());
        byte[] saved = Files.readAllBytes(new File(caller.getCacheDir(), "media1").toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // The 300 x 400 photo at its own size, without bands, its watermark at its bottom-left.
        assertEquals(300, picture.getWidth());
        assertEquals(400, picture.getHeight());
        assertTrue(shows(picture, 0xFF1B5E20, 0, 0.8f, 0.5f, 1));
        assertTrue(shows(picture, 0xFFFF9500, 0.1f, 0.05f, 0.5f, 0.35f));
        // The mosaic takes the black and white filter too.
        assertFalse(shows(picture, Color.BLUE, 0.6f, 0.55f, 0.85f, 0.7f));
        assertTrue(shows(picture, 0xFF34C759, 0.4f, 0.4f, 0.6f, 0.6f));
        // On the 300 x 400 picture this samples (225, 80), away from every edit. The blue photo
        // starts with blue 255 and red 0, so a difference under 20 shows the filter greyed it.
        int base = picture.getPixel((int) (picture.getWidth() * 0.75f), (int) (picture.getHeight() * 0.2f));
        assertTrue(Integer.toHexString(base), Math.abs(Color.blue(base) - Color.red(base)) < 20);
        ExifWatermark.ExifPayload payload = ExifWatermark.extractWatermark(saved);
        assertNotNull(payload.originalJpeg);
        assertEquals(1003, new Gson().fromJson(payload.watermarkJson, WatermarkNewBean.class).templateId);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xhdpi")
    public void landscapePhotoWithADrawingAndNoWatermarkIsSavedAsShown() throws Exception {
        AppCompatActivity caller = caller();
        Fragment fragment = edit(caller, Screens.jpeg(caller.getCacheDir(), "wide", Color.BLUE, 480, 360));
        View root = fragment.getView();

        // An orange rectangle at the bottom right, no watermark chosen.
        root.findViewById(R.id.d8).performClick();
        root.findViewById(R.id.L7).performClick();
        root.findViewById(R.id.N7).performClick();
        drag(root.findViewById(R.id.az), 0.6f, 0.6f, 0.9f, 0.9f);
        root.findViewById(R.id.a8).performClick();
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof SaveResultDialog);

        byte[] saved = Files.readAllBytes(new File(caller.getCacheDir(), "media1").toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // A landscape 480 x 360 photo on a portrait 360dp-wide configuration must keep its own
        // size.
        assertEquals(480, picture.getWidth());
        assertEquals(360, picture.getHeight());
        assertTrue(shows(picture, 0xFFFF9500, 0.55f, 0.55f, 0.95f, 0.95f));
        // The top-left corner, x 0 to 23 and y 0 to 17, stays blue because no filter was picked.
        assertTrue(shows(picture, Color.BLUE, 0, 0, 0.05f, 0.05f));
        // With no watermark chosen the JSON parses to template id 0, the same value Gson leaves
        // when the field is absent.
        assertEquals(0, new Gson().fromJson(ExifWatermark.extractWatermark(saved).watermarkJson, WatermarkNewBean.class).templateId);
    }
}
