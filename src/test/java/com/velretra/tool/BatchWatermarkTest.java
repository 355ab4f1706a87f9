/*
 * Runs the batch watermark screen on three photos of different sizes. It applies one template to
 * all of them, hides the first watermark line on the first photo only, then saves all three
 * through a fake MediaStore provider. The saved pictures are decoded from the cache directory, and
 * the watermark colour is checked to lie at the bottom-left of each photo.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.app.edit.PhotoEditWatermarkActivity;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.edit.puzzle.PhotoEditPuzzleFragmentTest.Media;
import com.velretra.tool.fragment.edit.watermark.PhotoEditWatermarkFragment;
import com.velretra.tool.fragment.edit.watermark.PhotoEditWatermarkItemFragment;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.collage.CategoryManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchWatermarkTest {

    /**
     * Returns the watermark view of the page at index, read through the presenter's page
     * fragments.
     */
    private static YishanWatermarkView page(PhotoEditWatermarkFragment screen, int index) {
        return ((PhotoEditWatermarkItemFragment) screen.presenter.getFragments().get(index)).getWatermarkView();
    }

    @Test
    public void oneTemplateOnThreePhotosEditedOnOneThenAllSaved() throws Exception {
        Screens.backend();
        // The config is loaded from the fake backend, and the test waits until its limit reads 3
        // before continuing.
        App.runLoadConfig((App) RuntimeEnvironment.getApplication());
        Screens.until(() -> CategoryManager.getInstance().getConfig().limit == 3);
        Screens.signIn();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // rows is static on the fake provider, so it is cleared to drop rows left by earlier
        // tests.
        Media.rows.clear();
        CategoryManager.getInstance().getSetting().dcimFolder = "Batch";
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File dir = caller.getCacheDir();
        // sizes[0] is not passed to the first jpeg call, but the assertions below use it as that
        // photo's size.
        int[][] sizes = {{300, 400}, {480, 360}, {400, 400}};
        ArrayList<PhotoBean> photos = new ArrayList<>(Arrays.asList(Screens.jpeg(dir, "red", Color.RED),
                Screens.jpeg(dir, "blue", Color.BLUE, sizes[1][0], sizes[1][1]), Screens.jpeg(dir, "yellow", Color.YELLOW, sizes[2][0], sizes[2][1])));

        PhotoEditWatermarkActivity.launch(caller, photos);
        BaseActivity host = Screens.open(caller);
        PhotoEditWatermarkFragment screen = (PhotoEditWatermarkFragment) host.fragment;
        Screens.until(() -> screen.presenter.getFragments().size() == 3 && page(screen, 2) != null);

        // A template for the shown photo, then for all three.
        host.findViewById(R.id.watermark_template).performClick();
        PhotoEditTest.pickTemplate(screen);
        host.findViewById(R.id.y7).performClick();
        for (int i = 0; i < 3; i++) {
            YishanWatermarkView view = page(screen, i);
            Screens.until(() -> view.getWatermarkNewBean() != null && view.getCurrentWatermarkBean() != null);
            // After applying the template to all, each of the three pages carries template 1003.
            assertEquals(1003, view.getWatermarkNewBean().templateId);
        }

        // The first photo's watermark hides its first line in the item editor.
        int fullHeight = page(screen, 0).getCurrentWatermarkBean().bitmap.getHeight();
        // This drag on the first page's content opens its item editor, which the next wait finds
        // by tag.
        PhotoEditTest.drag(page(screen, 0).getContentView(), 0.5f, 0.5f, 0.5f, 0.5f);
        PhotoEditWatermarkItemFragment firstPage = (PhotoEditWatermarkItemFragment) screen.presenter.getFragments().get(0);
        Screens.until(() -> firstPage.getChildFragmentManager().findFragmentByTag("WatermarkEditFragment") != null);
        DialogFragment editor = (DialogFragment) firstPage.getChildFragmentManager().findFragmentByTag("WatermarkEditFragment");
        RecyclerView rows = editor.getView().findViewById(R.id.Ip);
        Screens.until(() -> rows.getChildCount() > 0);
        // Clicking the view in the first row marks the first item hidden, and the editor's confirm
        // view applies it.
        rows.getChildAt(0).findViewById(R.id.Ab).performClick();
        editor.getView().findViewById(R.id.K9).performClick();
        Screens.until(() -> page(screen, 0).getCurrentWatermarkBean().bitmap.getHeight() < fullHeight);
        assertFalse(page(screen, 0).getWatermarkNewBean().items.get(0).visibility);
        // The second photo keeps its full watermark height, because the edit applies only to the
        // first page.
        assertEquals(fullHeight, page(screen, 1).getCurrentWatermarkBean().bitmap.getHeight());

        host.findViewById(R.id.k8).performClick();
        Screens.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, Media.rows.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("DCIM/Batch", Media.rows.get(i).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
            // Display names end in the page index; the test reads the saved pictures back from the
            // cache files media1 to media3.
            assertTrue(Media.rows.get(i).getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith("_" + i + ".jpeg"));
            Bitmap picture = BitmapFactory.decodeFile(new File(dir, "media" + (i + 1)).getPath());
            // The watermark lies on the photo (fitted in the page, centred), at its bottom-left.
            float scale = Math.min(picture.getWidth() / (float) sizes[i][0], picture.getHeight() / (float) sizes[i][1]);
            float right = (1 + sizes[i][0] * scale / picture.getWidth()) / 2;
            float bottom = (1 + sizes[i][1] * scale / picture.getHeight()) / 2;
            assertTrue("photo " + i, PhotoEditTest.shows(picture, 0xFF1B5E20, 1 - right, 0.5f, 0.5f, bottom));
            // The colour must not appear below the photo or in the band left of it.
            assertFalse("photo " + i, PhotoEditTest.shows(picture, 0xFF1B5E20, 0, bottom, 1, 1) || PhotoEditTest.shows(picture, 0xFF1B5E20, 0, 0, 1 - right, 1));
        }
    }
}
