/*
 * Builds a collage from three solid-colour photos through the puzzle editor and checks the saved
 * image pixel by pixel. Media answers under the MediaStore authority. Each insert appends its
 * values to a static list and returns the new list size as the row id, and openFile maps an id to
 * a cache file named media plus that id, so the first image saved is written to media1. The test
 * picks the last template, gives photo 1 a note and a quarter turn, and replaces photo 2 through a
 * picker result. It then saves, polls until the save dialog shows, and checks the stored row and
 * the decoded bitmap.
 */
package com.velretra.tool.fragment.edit.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.R;
import com.velretra.tool.app.edit.PhotoEditPuzzleActivity;
import com.velretra.tool.bean.album.PhotoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.collage.CategoryManager;
import app.collage.CollageRendererTest;
import app.common.photo.dialog.SaveResultDialog;

/**
 * Native graphics decode and draw photos with real pixels, which the colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Tall enough that the loaded full-width photo leaves the cells under it on screen.
@Config(qualifiers = "h1000dp")
public class PhotoEditPuzzleFragmentTest {

    /** The device's MediaStore: rows in memory, files in the cache folder. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can read what the provider instance Robolectric created received;
         * every instance shares it.
         */
        public static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // For id 1 this opens cacheDir/media1. A mode such as "w" parses to write-only with
            // create and truncate, so a writer can create the file.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a sheet just shown is added before the lookup. An absent tag casts null and
     * then throws NullPointerException on getView.
     */
    private static View sheet(PhotoEditPuzzleFragment fragment, String tag) {
        idle();
        return ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Each colour channel may differ by less than 40, and alpha is ignored. For red, (230, 20, 10)
     * passes while (200, 0, 0) fails; the failure message is the actual colour in hex.
     */
    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void makesCollageFromPhotos() throws Exception {
        // Registered before the editor starts, so saved images reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File dir = caller.getCacheDir();
        ArrayList<PhotoBean> photos = new ArrayList<>(Arrays.asList(CollageRendererTest.photo(dir, Color.RED, null),
                CollageRendererTest.photo(dir, Color.GREEN, null), CollageRendererTest.photo(dir, Color.BLUE, null)));
        // This folder comes back below as DCIM/Collages in the saved row's relative path.
        CategoryManager.getInstance().getSetting().dcimFolder = "Collages";
        PhotoEditPuzzleActivity.launch(caller, photos);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        PhotoEditPuzzleFragment fragment = (PhotoEditPuzzleFragment) host.fragment;
        RecyclerView templates = fragment.getView().findViewById(R.id.Kp);
        RecyclerView grid = fragment.getView().findViewById(R.id.Ip);
        idle();

        // The template strip lists the bundled templates; the last one puts the first photo on a row of its own.
        assertEquals(4, templates.getAdapter().getItemCount());
        templates.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // Two spans, with item 0 spanning both, put the first photo on a full row and the next two
        // side by side.
        assertEquals(2, layout.getSpanCount());
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));

        // Photo 1: a note through the note sheet, then a quarter turn through the setting sheet.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.puzzle_setting).performClick();
        sheet(fragment, "PhotoEditPuzzleSettingFragment").findViewById(R.id.Y7).performClick();
        // After Y7 the note sheet is shown; the text put in Q7 is read back from the photo list
        // once T7 is clicked.
        View input = sheet(fragment, "PhotoEditPuzzleInputFragment");
        ((EditText) input.findViewById(R.id.Q7)).setText("a note");
        input.findViewById(R.id.T7).performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.puzzle_setting).performClick();
        sheet(fragment, "PhotoEditPuzzleSettingFragment").findViewById(R.id.Z7).performClick();
        idle();

        // Photo 2 is replaced by a yellow one from the picker; the others stay.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.puzzle_setting).performClick();
        sheet(fragment, "PhotoEditPuzzleSettingFragment").findViewById(R.id.W7).performClick();
        // W7 starts a picker for result. The returned intent carries the yellow photo under data,
        // plus a position extra.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("data", CollageRendererTest.photo(dir, Color.YELLOW, null)).putExtra("position", 0));
        ArrayList<PhotoBean> list = PhotoEditPuzzleFragment.getPhotoListOf(fragment);
        assertEquals(4, list.size());
        // List index 1 holds the note and the 90 degree turn set through grid position 1.
        assertEquals("a note", list.get(1).note);
        assertEquals(90f, list.get(1).degree, 0f);

        fragment.getView().findViewById(R.id.U7).performClick();
        // Each round sleeps 50 ms so work off the main thread can progress, then idles the looper:
        // at most 200 rounds, about 10 seconds. If no SaveResultDialog appears, the loop just ends
        // and the checks below fail.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof SaveResultDialog); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, Media.rows.size());
        assertEquals("DCIM/Collages", Media.rows.get(0).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // Row id 1 maps to this file through openFile.
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, "media1").getPath());
        // Red spans the top row; under it the turned green photo (letterboxed) and the yellow one.
        assertEquals(720, saved.getWidth());
        assertColour(Color.RED, saved.getPixel(600, 474));
        // At x 184, the grey at y 960 above the green at y 1170 is the letterbox around the turned
        // photo.
        assertColour(0xFFEEEEEE, saved.getPixel(184, 960));
        assertColour(Color.GREEN, saved.getPixel(184, 1170));
        assertColour(Color.YELLOW, saved.getPixel(535, 1170));
        // The corner badge is centred under the collage.
        assertColour(0xFFFF8800, saved.getPixel(360, saved.getHeight() - 18 - 20));
    }
}
