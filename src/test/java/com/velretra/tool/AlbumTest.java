/*
 * UI tests for the album screens, run under Robolectric against a fake media gallery. Each test
 * installs Gallery and seeds photos with Gallery.put, which takes a bucket name, a colour and a
 * time value. It then launches a screen from a plain AppCompatActivity and uses Screens.until to
 * wait for loading to finish before clicking views. The checks look at started intents, toasts,
 * results and files. Expected uris and counts are read back through
 * AlbumSelectPresenter.queryAlbums, so the assertions depend on the album and photo order that
 * query returns.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.widget.actionbar.ActionBasicLayout;
import com.velretra.tool.app.album.LocalPhotoPreviewActivity;
import com.velretra.tool.app.album.select.AlbumSelectActivity;
import com.velretra.tool.app.album.select.LocalPhotoSelectActivity;
import com.velretra.tool.app.album.select.PuzzlePhotoSelectActivity;
import com.velretra.tool.app.album.select.WatermarkPhotoSelectActivity;
import com.velretra.tool.app.album.select.YishanAllPhotoSelectActivity;
import com.velretra.tool.app.edit.PhotoEditPuzzleActivity;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.album.LocalAlbumFragment;
import com.velretra.tool.fragment.album.LocalPhotoPreviewFragment;
import com.velretra.tool.fragment.album.select.WatermarkPhotoSelectFragment;
import com.velretra.tool.fragment.album.select.YishanAllPhotoSelectFragment;
import com.velretra.tool.fragment.edit.PhotoEditFragment;
import com.velretra.tool.fragment.edit.watermark.PhotoEditWatermarkFragment;
import com.velretra.tool.fragment.edit.puzzle.PhotoEditPuzzleFragment;
import com.velretra.tool.widget.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.collage.CategoryManager;
import app.core.base.launcher.ActivityLauncher;
import app.image.watermark.ExifWatermark;
import app.photo.tool.presenter.album.select.AlbumSelectPresenter;

/**
 * Native graphics mode gives bitmaps real pixels, which the camera test reads back with getPixel
 * and the preview test needs for its decoded image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Tall enough for every cell of the grids.
@Config(qualifiers = "h2000dp")
public class AlbumTest {

    /** The cell at position, once the list has laid its cells out. */
    static View cell(RecyclerView list, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null until the list has laid out that position,
        // so this waits for it. A position the screen height never lays out would keep the wait
        // going, which is why the class asks for a tall screen.
        Screens.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The fragment that the next screen started from the activity shows. */
    static String next(Activity from) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue. Each call
        // therefore consumes one start, and tests call this right after the click that caused it.
        return shadowOf(from).getNextStartedActivity().getStringExtra(ActivityLauncher.FRAGMENT);
    }

    @Test
    public void albumBrowserSwitchesAlbumsAndOpensEditorAndLinks() throws Exception {
        Gallery.install();
        Activity caller = Robolectric.setupActivity(AppCompatActivity.class);
        // Camera gets times 1000 to 1002 and Screenshots gets 2000 and 2001. The title check below
        // expects Screenshots, the album with the larger times, to be shown first.
        for (int i = 0; i < 3; i++) {
            Gallery.put(caller, "Camera", Color.RED, 1000 + i);
        }
        Gallery.put(caller, "Screenshots", Color.BLUE, 2000);
        Gallery.put(caller, "Screenshots", Color.GREEN, 2001);

        AlbumSelectActivity.launch(caller);
        BaseActivity album = Screens.open(caller);
        RecyclerView grid = album.findViewById(R.id.p8);
        TextView title = album.findViewById(R.id.ex);
        // Two cells means the grid is showing the two Screenshots photos.
        Screens.until(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Screenshots", title.getText().toString());

        // The album list names each album with its count; the other album shows its three photos.
        title.performClick();
        // The album list lives in a popup window, so it is found through the application shadow's
        // latest popup rather than the activity. Position 1 is Camera, because Screenshots holds
        // position 0.
        RecyclerView albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.Ip);
        View camera = cell(albums, 1);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.album_name)).getText().toString());
        assertEquals("3张", ((TextView) camera.findViewById(R.id.album_count)).getText().toString());
        camera.performClick();
        assertEquals("Camera", title.getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());

        // The newest photo of the album opens in the photo editor.
        cell(grid, 0).performClick();
        Intent edit = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoEditFragment.class.getName(), edit.getStringExtra(ActivityLauncher.FRAGMENT));
        // queryAlbums(...).get(1) is the Camera album. Its first photo must match the PhotoBean in
        // the editor intent's "data" extra, which is how "newest" is checked.
        assertEquals(AlbumSelectPresenter.queryAlbums(caller).get(1).photos.get(0).uri, edit.<PhotoBean>getParcelableExtra("data").uri);

        // Each click is followed at once by next(album), so each assertion reads the intent that
        // click started.
        album.findViewById(R.id.f7).performClick();
        assertEquals(PhotoEditPuzzleFragment.class.getName(), next(album));
        album.findViewById(R.id.e7).performClick();
        assertEquals(WatermarkPhotoSelectFragment.class.getName(), next(album));
        ActionBasicLayout bar = album.findViewById(R.id.dx);
        // performIdentifierAction fires the bar's menu item as if it had been chosen, without
        // opening the menu.
        bar.getMenu().performIdentifierAction(R.id.O0, 0);
        assertEquals(YishanAllPhotoSelectFragment.class.getName(), next(album));
    }

    @Test
    public void batchWatermarkPickerTakesThirtyIntoTheBatchEditor() throws Exception {
        Gallery.install();
        Activity caller = Robolectric.setupActivity(AppCompatActivity.class);
        // Thirty-one photos is one more than the limit that the toast and button text below check.
        for (int i = 0; i < 31; i++) {
            Gallery.put(caller, "Camera", Color.RED, 1000 + i);
        }
        WatermarkPhotoSelectActivity.launch(caller);
        BaseActivity picker = Screens.open(caller);
        RecyclerView grid = picker.findViewById(R.id.p8);
        TextView start = picker.findViewById(R.id.T9);
        Screens.until(() -> grid.getAdapter().getItemCount() == 31);
        // The start view stays disabled until at least one photo is picked.
        assertFalse(start.isEnabled());

        // Every cell is clicked, so the 31st click is refused. The button then shows 30, and the
        // check mark on cell 29 shows its pick order, 30.
        for (int i = 0; i < 31; i++) {
            cell(grid, i).performClick();
        }
        assertEquals("最多选择30张照片", ShadowToast.getTextOfLatestToast());
        assertEquals("开始加水印(30张)", start.getText().toString());
        assertEquals("30", ((TextView) cell(grid, 29).findViewById(R.id.photo_select_check)).getText().toString());
        start.performClick();
        Intent batch = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoEditWatermarkFragment.class.getName(), batch.getStringExtra(ActivityLauncher.FRAGMENT));
        List<PhotoBean> photos = batch.getParcelableArrayListExtra("data");
        assertEquals(30, photos.size());
        // Photo 29 of the query is photo 29 of the batch. This ties grid order, pick order and
        // query order together.
        assertEquals(AlbumSelectPresenter.queryAlbums(caller).get(0).photos.get(29).uri, photos.get(29).uri);
    }

    @Test
    public void collagePickerHandsItsPhotosToTheCollage() throws Exception {
        Gallery.install();
        Activity caller = Robolectric.setupActivity(AppCompatActivity.class);
        for (int i = 0; i < 4; i++) {
            Gallery.put(caller, "Camera", Color.RED, 1000 + i);
        }
        // An empty photo list opens the collage, which then asks the picker for photos.
        PhotoEditPuzzleActivity.launch(caller, new ArrayList<>());
        BaseActivity collage = Screens.open(caller);
        collage.findViewById(R.id.V7).performClick();
        Intent pick = shadowOf(collage).getNextStartedActivityForResult().intent;
        BaseActivity picker = Robolectric.buildActivity(BaseActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.p8);
        // The camera cell comes first.
        Screens.until(() -> grid.getAdapter().getItemCount() == 5);
        // With the camera cell at 0, grid positions 3, 1 and 2 are query photos 2, 0 and 1. That
        // is the order the assertions below expect.
        cell(grid, 3).performClick();
        cell(grid, 1).performClick();
        cell(grid, 2).performClick();
        TextView start = picker.findViewById(R.id.q8);
        assertEquals("开始拼图(3张)", start.getText().toString());
        start.performClick();

        // Clicking start finishes the picker once it has set its result.
        assertTrue(picker.isFinishing());
        shadowOf(collage).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ArrayList<PhotoBean> photos = PhotoEditPuzzleFragment.getPhotoListOf((PhotoEditPuzzleFragment) collage.fragment);
        List<PhotoBean> newest = AlbumSelectPresenter.queryAlbums(caller).get(0).photos;
        // The three photos in the order they were picked, then the collage's blank last row.
        assertEquals(4, photos.size());
        assertEquals(newest.get(2).uri, photos.get(0).uri);
        assertEquals(newest.get(0).uri, photos.get(1).uri);
        assertEquals(newest.get(1).uri, photos.get(2).uri);
    }

    @Test
    public void photoPickerReturnsTheChosenPhoto() throws Exception {
        Gallery.install();
        Activity caller = Robolectric.setupActivity(AppCompatActivity.class);
        Gallery.put(caller, "Camera", Color.RED, 1000);
        Gallery.put(caller, "Camera", Color.BLUE, 1001);
        LocalPhotoSelectActivity.launch(caller);
        // This picker is also started for a result, so its result code and intent are read from
        // its shadow and not delivered anywhere.
        Intent pick = shadowOf(caller).getNextStartedActivityForResult().intent;
        BaseActivity picker = Robolectric.buildActivity(BaseActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.Ip);
        Screens.until(() -> grid.getAdapter().getItemCount() == 2);

        // Confirming before any pick gives the one-photo prompt toast and does not finish.
        picker.findViewById(R.id.N8).performClick();
        assertEquals("请选择一张照片", ShadowToast.getTextOfLatestToast());
        // One photo: a second pick takes the first one's place.
        cell(grid, 0).performClick();
        cell(grid, 1).performClick();
        picker.findViewById(R.id.N8).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The expected photo is query photo 1, the second cell clicked, which replaced the first
        // pick.
        PhotoBean older = AlbumSelectPresenter.queryAlbums(caller).get(0).photos.get(1);
        assertEquals(older.uri, result.<PhotoBean>getParcelableExtra("data").uri);
        assertEquals(1, result.getParcelableArrayListExtra("data_selected").size());
        assertEquals(0, result.getIntExtra("position", -1));
    }

    @Test
    public void allPhotosBatchActions() throws Exception {
        Gallery.install();
        Activity caller = Robolectric.setupActivity(AppCompatActivity.class);
        for (int i = 0; i < 3; i++) {
            // Photo 0 goes to Camera and photos 1 and 2 go to Screenshots; this grid shows all
            // three together.
            Gallery.put(caller, i == 0 ? "Camera" : "Screenshots", Color.RED, 1000 + i);
        }
        // The save folder is set on the shared setting, and the exported photos are later expected
        // in a bucket with this name.
        CategoryManager.getInstance().getSetting().dcimFolder = "Exports";
        YishanAllPhotoSelectActivity.launch(caller);
        BaseActivity all = Screens.open(caller);
        RecyclerView grid = all.findViewById(R.id.p8);
        Screens.until(() -> grid.getAdapter().getItemCount() == 3);
        View send = all.findViewById(R.id.Ep);
        // Send starts disabled because nothing is picked.
        assertFalse(send.isEnabled());

        // Send and share hand every photo on; sharing clears the picks.
        all.findViewById(R.id.o8).performClick();
        send.performClick();
        // The share goes through a chooser, so the real ACTION_SEND_MULTIPLE intent is unwrapped
        // from EXTRA_INTENT.
        Intent sent = shadowOf(all).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(3, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        all.findViewById(R.id.Dp).performClick();
        assertEquals(3, shadowOf(all).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // After sharing, send is disabled again.
        assertFalse(send.isEnabled());

        // Two picked photos go to the collage and the batch watermark, and are exported into the save folder.
        cell(grid, 0).performClick();
        cell(grid, 2).performClick();
        all.findViewById(R.id.Ap).performClick();
        Intent collage = shadowOf(all).getNextStartedActivity();
        assertEquals(PhotoEditPuzzleFragment.class.getName(), collage.getStringExtra(ActivityLauncher.FRAGMENT));
        assertEquals(2, collage.getParcelableArrayListExtra("data").size());
        all.findViewById(R.id.Bp).performClick();
        Intent batch = shadowOf(all).getNextStartedActivity();
        assertEquals(PhotoEditWatermarkFragment.class.getName(), batch.getStringExtra(ActivityLauncher.FRAGMENT));
        assertEquals(2, batch.getParcelableArrayListExtra("data").size());
        all.findViewById(R.id.Cp).performClick();
        assertEquals("已导出2张照片", ShadowToast.getTextOfLatestToast());
        // After the export, album 0 of the query is the new folder. It holds exactly the two
        // exported photos.
        List<PhotoBean> exported = AlbumSelectPresenter.queryAlbums(caller).get(0).photos;
        assertEquals("Exports", exported.get(0).bucketName);
        assertEquals(2, exported.size());
        // The exported file's byte length is compared with the newest photo of the next album.
        // This checks that export copies the bytes.
        assertEquals(Gallery.file(caller, AlbumSelectPresenter.queryAlbums(caller).get(1).photos.get(0).uri).length(),
                Gallery.file(caller, exported.get(0).uri).length());
    }

    @Test
    public void localAlbumChecksSharesSavesEditsAndDeletes() throws Exception {
        Gallery.install();
        Activity caller = Robolectric.setupActivity(AppCompatActivity.class);
        // The save folder matches the bucket of the first two photos, so the local album pages
        // through those two and leaves out the Camera one.
        CategoryManager.getInstance().getSetting().dcimFolder = "Watermark";
        byte[] plain = Gallery.jpeg(Color.RED);
        Gallery.put(caller, "Watermark", plain, 1000);
        // The second photo carries a watermark payload embedded by ExifWatermark, with an empty
        // JSON object. Its larger time puts it on the first page.
        Gallery.put(caller, "Watermark", ExifWatermark.embedWatermark(Gallery.jpeg(Color.BLUE), plain, null, "{}"), 1001);
        Gallery.put(caller, "Camera", plain, 1002);

        LocalAlbumFragment.start(caller);
        BaseActivity album = Screens.open(caller);
        LocalAlbumFragment pager = (LocalAlbumFragment) album.fragment;
        ImageView badge = album.findViewById(R.id.P6);
        // The app's two photos, newest first: the one with the app's watermark payload passes the check.
        Screens.until(() -> pager.pagerAdapter.getCount() == 2 && badge.getVisibility() == View.VISIBLE);
        // The badge's tag holds the check result: TRUE here for the photo with the payload.
        assertEquals(Boolean.TRUE, badge.getTag());
        badge.performClick();
        // Clicking the badge opens a dialog whose text is expected to read as the passed check.
        assertEquals("验证通过", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.velretra.base.R.id.i)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Page 1 is the plain photo, so the badge tag must turn FALSE.
        pager.viewPager.setCurrentItem(1);
        Screens.until(() -> Boolean.FALSE.equals(badge.getTag()) && badge.getVisibility() == View.VISIBLE);
        // The shown photo is kept so its file can be checked after it is deleted.
        PhotoBean shown = pager.presenter.getPhoto(1);

        album.findViewById(R.id.Q6).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream uri must use the app's FileProvider authority, not a raw file path.
        assertEquals("com.velretra.tool.fileprovider", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
        album.findViewById(R.id.K6).performClick();
        Intent edit = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoEditFragment.class.getName(), edit.getStringExtra(ActivityLauncher.FRAGMENT));
        assertEquals(shown.uri, edit.<PhotoBean>getParcelableExtra("data").uri);
        album.findViewById(R.id.M6).performClick();
        assertEquals(PhotoEditPuzzleFragment.class.getName(), next(album));

        // Save copies the photo into the save folder; delete takes it off the device and the album.
        album.findViewById(R.id.O6).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // Saving adds a third photo to the save folder's album.
        assertEquals(3, AlbumSelectPresenter.queryAlbums(caller).get(0).photos.size());
        album.findViewById(R.id.J6).performClick();
        // The delete confirmation dialog's confirm view is clicked to carry out the delete.
        ShadowDialog.getLatestDialog().findViewById(com.velretra.base.R.id.j).performClick();
        // The wait is for the pager to hold two pages again, once the saved copy has been counted
        // and the deleted photo dropped.
        Screens.until(() -> pager.pagerAdapter.getCount() == 2);
        // The newest photo, with the app's payload, takes the deleted one's page, and the badge follows it.
        Screens.until(() -> Boolean.TRUE.equals(badge.getTag()));
        assertFalse(Gallery.file(caller, shown.uri).exists());
        assertEquals(2, AlbumSelectPresenter.queryAlbums(caller).get(0).photos.size());
    }

    @Test
    public void pickerCameraTakesRetakesAndExports() throws Exception {
        Gallery.install();
        Activity caller = Robolectric.setupActivity(AppCompatActivity.class);
        // Granting the camera permission up front lets the camera screen open without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CategoryManager.getInstance().getSetting().dcimFolder = "Shots";
        Gallery.put(caller, "Camera", Color.RED, 1000);
        PuzzlePhotoSelectActivity.launchForResult(caller);
        BaseActivity picker = Robolectric.buildActivity(BaseActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        // Cell 0 of this picker's grid opens the camera screen, which Screens.open then builds.
        cell(picker.findViewById(R.id.p8), 0).performClick();
        BaseActivity camera = Screens.open(picker);
        ImageView photo = camera.findViewById(R.id.a9);
        TextView retake = camera.findViewById(R.id.R8);

        // The shot shows the back lens's frame at the preview's size: green, the white square in the middle.
        camera.findViewById(R.id.c9).performClick();
        Screens.until(() -> photo.getVisibility() == View.VISIBLE);
        Bitmap shot = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The shot is 320 by 426, the preview size. The test expects white at its centre (160,
        // 213) and green near the corner (5, 5).
        assertEquals(320, shot.getWidth());
        assertEquals(426, shot.getHeight());
        assertEquals(Color.WHITE, shot.getPixel(160, 213));
        assertEquals(Color.GREEN, shot.getPixel(5, 5));
        assertEquals("重拍", retake.getText().toString());

        // Retake asks for confirmation. After confirming, the shot is hidden and the label changes
        // back.
        retake.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.velretra.base.R.id.j).performClick();
        assertEquals(View.GONE, photo.getVisibility());
        assertEquals("返回", retake.getText().toString());

        // A new shot is exported into the save folder with the app's payload, and the camera closes.
        camera.findViewById(R.id.c9).performClick();
        Screens.until(() -> photo.getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.c9).performClick();
        Screens.until(camera::isFinishing);
        PhotoBean saved = AlbumSelectPresenter.queryAlbums(caller).get(0).photos.get(0);
        assertEquals("Shots", saved.bucketName);
        byte[] jpeg = Files.readAllBytes(Gallery.file(caller, saved.uri).toPath());
        // The saved jpeg keeps the preview width of 320 and carries an extractable watermark
        // payload.
        assertEquals(320, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertTrue(ExifWatermark.extractWatermark(jpeg) != null);
    }

    /**
     * A down and an up 50 ms apart at the same point make one tap, timed from the given event
     * time.
     */
    private static void tap(ZoomImageView view, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void previewSwipesCountsAndZooms() throws Exception {
        Gallery.install();
        Activity caller = Robolectric.setupActivity(AppCompatActivity.class);
        for (int i = 0; i < 3; i++) {
            Gallery.put(caller, "Camera", Color.RED + i * 40, 1000 + i);
        }
        ArrayList<PhotoBean> photos = new ArrayList<>(AlbumSelectPresenter.queryAlbums(caller).get(0).photos);

        // Start index 1 shows as 2/3, because the counter is one-based.
        LocalPhotoPreviewActivity.startPreview(caller, photos, 1);
        BaseActivity preview = Screens.open(caller);
        LocalPhotoPreviewFragment pager = (LocalPhotoPreviewFragment) preview.fragment;
        TextView counter = preview.findViewById(R.id.n8);
        assertEquals("2/3", counter.getText().toString());
        pager.viewPager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());

        // The page 2 fragment's zoom view is used once its drawable has loaded, since the fitted
        // scale depends on it.
        ZoomImageView image = pager.presenter.getFragments().get(2).getView().findViewById(R.id.m8);
        Screens.until(() -> image.getDrawable() != null);
        float fitted = image.getCurrentScale();
        long now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart make a double tap. The scale is expected to settle at twice the
        // fitted value, within 0.01.
        tap(image, now);
        tap(image, now + 150);
        Screens.until(() -> image.getCurrentScale() >= fitted * 2 - 0.01f);
        assertTrue(image.getCurrentScale() < fitted * 2 + 0.01f);
    }
}
