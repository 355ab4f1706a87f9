/*
 * Checks the photo review screen the camera opens after a shot, using a red bitmap handed over
 * through AppSettings and a local backend. The first test adds a note, a brush stroke and a
 * filter, changes the template and checks the place button. It then saves and inspects the JPEG
 * written through the test Media provider: its size, colours in known regions, and the original
 * image and template id carried in its EXIF payload. A second review then shares. The second test
 * shoots from the home screen with a chosen template and checks that the saved EXIF holds that
 * template's settings, and the @After method resets the shared camera setting.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.fragment.PhotoConfirmFragment;
import com.velretra.tool.fragment.address.AddressFragment;
import com.velretra.tool.fragment.edit.puzzle.PhotoEditPuzzleFragmentTest.Media;
import com.velretra.tool.widget.edit.YishanPhotoEditView;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.collage.AppSettings;
import app.collage.CategoryManager;
import app.core.tool.bean.WaterMarkSetting;
import app.core.base.launcher.ActivityLauncher;
import app.image.watermark.ExifWatermark;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoConfirmTest {

    /**
     * Idles the main looper so the clicked tool can add its sheet. It then waits for the child
     * tagged PhotoEditMarkSettingFragment through Screens.until, which fails the test after 500
     * idle-and-sleep rounds.
     */
    private static Fragment sheet(Fragment fragment) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Screens.until(() -> fragment.getChildFragmentManager().findFragmentByTag("PhotoEditMarkSettingFragment") != null);
        return fragment.getChildFragmentManager().findFragmentByTag("PhotoEditMarkSettingFragment");
    }

    /** The camera hands over a red photo and opens its review for a result, as it does after a shot. */
    private static BaseActivity review(AppCompatActivity camera) throws Exception {
        // The 480 x 640 size is what the width checks on the saved picture and its embedded
        // original compare against.
        Bitmap shot = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        AppSettings.get().setCaptureBitmap(shot);
        PhotoConfirmFragment.startPhotoConfirm(camera, true, 201);
        // Peeking checks that request code 201 reached the start without taking the start off the
        // recorded list.
        ShadowActivity.IntentForResult opened = shadowOf(camera).peekNextStartedActivityForResult();
        assertEquals(201, opened.requestCode);
        BaseActivity screen = Screens.open(camera);
        YishanPhotoEditView photo = screen.findViewById(R.id.l7);
        // Waiting for the edited bitmap keeps the test from using tools before the photo is in the
        // editor view.
        Screens.until(() -> photo.getEditedBitmap() != null);
        return screen;
    }

    @Test
    public void notesDrawsFiltersAndChangesTemplateThenSavesAndShares() throws Exception {
        Screens.backend();
        App app = (App) RuntimeEnvironment.getApplication();
        // Granting location and seeding coordinates in preferences lets requestLocation produce a
        // location, which the test waits for before pressing the place button.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("tencent_location", 0).edit().putString("latitude", "39.9087").putString("longitude", "116.3975").commit();
        AppSettings.getInstance().requestLocation();
        // Saves go to the Media test provider registered under the MediaStore authority. Rows left
        // by earlier tests are cleared so that row 0 is this test's first save.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Media.rows.clear();
        CategoryManager.getInstance().getSetting().dcimFolder = "Reviewed";
        AppCompatActivity camera = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BaseActivity screen = review(camera);
        Fragment fragment = screen.fragment;
        YishanPhotoEditView photo = screen.findViewById(R.id.l7);

        // A blue note in the middle, then a green brush stroke at the top, then black and white.
        screen.findViewById(R.id.h7).performClick();
        View note = sheet(fragment).getView();
        ((EditText) note.findViewById(R.id.v7)).setText("验收");
        note.findViewById(R.id.G7).performClick();
        note.findViewById(R.id.x7).performClick();
        screen.findViewById(R.id.g7).performClick();
        View mark = sheet(fragment).getView();
        mark.findViewById(R.id.E7).performClick();
        mark.findViewById(R.id.M7).performClick();
        mark.findViewById(R.id.T7).performClick();
        // The drag runs across the top, from 20% to 80% of the width at about 20% height, inside
        // the region 0.3 to 0.7 by 0.1 to 0.35 that the second colour check scans.
        PhotoEditTest.drag(photo, 0.2f, 0.2f, 0.8f, 0.22f);
        screen.findViewById(R.id.k7).performClick();
        ListView filters = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicking position 1 of the dialog's list picks the second filter; the grey check on the
        // saved picture depends on it.
        filters.performItemClick(filters.getAdapter().getView(1, null, filters), 1, 1);

        // Another template from the picker; the place button opens the place picker.
        screen.findViewById(R.id.s7).performClick();
        // pickTemplate takes position 1 of the bundled tab, which is why the EXIF payload later
        // carries template 1003.
        PhotoEditTest.pickTemplate(fragment);
        YishanWatermarkView watermark = screen.findViewById(R.id.t7);
        Screens.until(() -> watermark.getWatermarkNewBean() != null);
        Screens.until(() -> AppSettings.getInstance().getLocation(false) != null);
        screen.findViewById(R.id.m7).performClick();
        // Only the started intent is checked: its FRAGMENT extra must name AddressFragment, and
        // the picker screen itself is never built.
        assertEquals(AddressFragment.class.getName(), shadowOf(screen).getNextStartedActivity().getStringExtra(ActivityLauncher.FRAGMENT));

        screen.findViewById(R.id.p7).performClick();
        Screens.until(screen::isFinishing);
        assertEquals("DCIM/Reviewed", Media.rows.get(0).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        byte[] saved = Files.readAllBytes(new File(camera.getCacheDir(), "media1").toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(480, picture.getWidth());
        assertTrue(PhotoEditTest.shows(picture, 0xFF007AFF, 0.35f, 0.4f, 0.65f, 0.6f));
        assertTrue(PhotoEditTest.shows(picture, 0xFFFFCC00, 0.3f, 0.1f, 0.7f, 0.35f));
        // The pixel at (460, 60) lies right of the stroke and above the note. The unfiltered red
        // photo has red 255 and green 0 there, so red and green within 20 of each other shows the
        // filter was applied.
        int base = picture.getPixel(460, 60);
        assertTrue(Integer.toHexString(base), Math.abs(Color.red(base) - Color.green(base)) < 20);
        // extractWatermark splits the saved JPEG into the unmarked original, still 480 wide, and
        // the watermark JSON.
        ExifWatermark.ExifPayload payload = ExifWatermark.extractWatermark(saved);
        assertEquals(480, BitmapFactory.decodeByteArray(payload.originalJpeg, 0, payload.originalJpeg.length).getWidth());
        assertEquals(1003, new Gson().fromJson(payload.watermarkJson, WatermarkNewBean.class).templateId);

        // Share saves another copy and hands it to the share sheet.
        BaseActivity again = review(camera);
        again.findViewById(R.id.u7).performClick();
        Screens.until(again::isFinishing);
        Intent chooser = shadowOf(again).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share hands over the URI of the second image saved since the rows were cleared.
        assertEquals(Uri.parse("content://media/external/images/media/2"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The camera settings are the app's, kept past one screen. */
    @After
    public void defaultSettings() {
        // A fresh WaterMarkSetting replaces the dcimFolder and firstToggle changes the tests make
        // on the shared setting, which would otherwise carry into the next test.
        CategoryManager.getInstance().saveSetting(new WaterMarkSetting());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xhdpi")
    public void photoTakenUnderTheCameraWatermarkIsSavedWithItsSettings() throws Exception {
        BaseActivity home = HomeTest.home();
        YishanWatermarkView camera = home.findViewById(R.id.G6);
        home.findViewById(R.id.p6).performClick();
        PhotoEditTest.pickTemplate(home.fragment);
        // Waiting for the camera view's bean means the picked template is applied before the shot.
        Screens.until(() -> camera.getCurrentWatermarkBean() != null);

        // Reviewing each photo: the shot opens its review, which saves it as it is.
        CategoryManager.getInstance().getSetting().firstToggle = true;
        home.findViewById(R.id.C6).performClick();
        BaseActivity screen = Screens.open(home);
        YishanPhotoEditView photo = screen.findViewById(R.id.l7);
        Screens.until(() -> photo.getEditedBitmap() != null);
        screen.findViewById(R.id.p7).performClick();
        Screens.until(screen::isFinishing);
        byte[] saved = Files.readAllBytes(Gallery.file(home, HomeTest.saved(home, 1)).toPath());
        WatermarkNewBean settings = camera.getWatermarkNewBean();
        assertFalse(settings.items.isEmpty());
        // The EXIF JSON must equal the camera view's settings string exactly, and the isEmpty
        // check above keeps this from passing on a template with no items.
        assertEquals(settings.toString(), ExifWatermark.extractWatermark(saved).watermarkJson);
    }
}
