package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.OrientationEventListener;

import com.google.gson.Gson;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.widget.PuzzleStyleView;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import org.wysaid.view.CameraRecordGLSurfaceView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.bitmap.BitmapPool;
import app.image.watermark.ExifWatermark;
import app.main.base.model.LocationEvent;
import app.watermark.WatermarkRecentStore;
import app.photo.tool.bean.album.AlbumBean;
import app.photo.tool.presenter.album.select.AlbumSelectPresenter;
import app.video.watermark.WatermarkPresenter;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.tool.fragment.AboutFragment;
import com.velretra.tool.fragment.HomeFragment;
import com.velretra.tool.fragment.PhotoConfirmFragment;
import com.velretra.tool.fragment.album.select.AlbumSelectFragment;
import com.velretra.tool.fragment.setting.CameraSettingFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import app.collage.AppSettings;
import app.collage.CategoryManager;
import app.core.tool.bean.WaterMarkSetting;
import app.core.base.launcher.ActivityLauncher;
import backend.BackendServer;

/**
 * Native graphics so bitmaps really draw, compress and decode, and pixels can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Tall enough for a 3:4 preview under the top bar and over the bottom bar.
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class HomeTest {

    /** The launcher activity from the manifest, as the phone starts it, a second on (the preview opens then). */
    static BaseActivity launch() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The activity comes from the manifest's launcher entry, so the test follows whatever the
        // app declares as its start screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            BaseActivity home = (BaseActivity) Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // 1100 ms, a little past the one second after which the preview opens.
            idle(1100);
            return home;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The dialog shown with the title. */
    static Dialog dialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(com.velretra.base.R.id.i);
            // Shown dialogs stay in the list after they close, so only one still showing counts.
            if (dialog.isShowing() && titleView != null && title.contentEquals(titleView.getText())) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    static void openDrawer(Activity home) {
        home.findViewById(R.id.c6).performClick();
        DrawerLayout drawer = home.findViewById(R.id.r4);
        // The drawer slides in as frames are drawn.
        for (int i = 0; i < 20 && !drawer.isOpen(); i++) {
            // Drawing the window moves the drawer's animation on; up to 20 rounds of 50 ms, about
            // a second.
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            idle(50);
        }
        assertTrue(drawer.isOpen());
    }

    /** The screen that a tap on the view starts. */
    static Intent next(Activity home, int id) {
        home.findViewById(id).performClick();
        // Each started intent is taken off the queue, so calls in a row see one tap each.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The camera settings and the collage style are the app's, kept past one screen: each test starts from the defaults. */
    @Before
    @After
    public void defaultSettings() {
        // Run after each test as well, so a sticky event or setting from one test never reaches
        // the next test's launch.
        CategoryManager.getInstance().saveSetting(new WaterMarkSetting());
        AppSettings.getInstance().setPuzzleTemplate(null);
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The home screen with the terms accepted and the camera and gallery allowed. */
    static BaseActivity home() throws Exception {
        // The backend and the gallery are in place before launch because the home screen reads
        // both as it opens.
        Screens.backend();
        Gallery.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        CategoryManager.getInstance().setPrivacyAccepted(true);
        // The folder saved() counts in.
        CategoryManager.getInstance().getSetting().dcimFolder = "Home";
        return launch();
    }

    /** The photo saved last, once count photos are in DCIM/Home and the home screen shows the last one. */
    static Uri saved(BaseActivity home, int count) throws Exception {
        WatermarkPresenter presenter = ((HomeFragment) home.fragment).presenter;
        // Waits for both the album count and the home screen's latest photo, since the file is
        // written before the screen learns of it.
        Screens.until(() -> {
            int photos = 0;
            for (AlbumBean album : AlbumSelectPresenter.queryAlbums(home)) {
                photos += album.name.equals("Home") ? album.photos.size() : 0;
            }
            Uri latest = presenter.getLatestMediaUri(false);
            // Ids equal the count because each test's gallery starts empty and numbers rows 1, 2,
            // 3 in the order saved.
            return photos == count && latest != null && ContentUris.parseId(latest) == count;
        });
        return presenter.getLatestMediaUri(false);
    }

    static Bitmap picture(Activity home, Uri photo) throws Exception {
        // Read straight from the gallery's cache file, the bytes as the app wrote them.
        byte[] jpeg = Files.readAllBytes(Gallery.file(home, photo).toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    static void idle(long millis) {
        // The main looper is paused; time moves only when the test moves it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firstStartAsksConsentThenShowsTheCameraAndTheDrawerLinks() throws Exception {
        // No home() here: the terms are not yet accepted, so the consent dialog shows on launch.
        BackendServer server = Screens.backend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        BaseActivity home = launch();
        assertTrue(home.fragment instanceof HomeFragment);
        // The preview is already visible behind the consent dialog.
        assertEquals(View.VISIBLE, home.findViewById(R.id.Z5).getVisibility());

        // Accepting the terms stores it and starts the SDKs: the config is asked for.
        dialog(home.getString(R.string.privacy_title)).findViewById(com.velretra.base.R.id.j).performClick();
        assertTrue(CategoryManager.getInstance().isPrivacyAccepted());
        Screens.until(() -> server.calls.stream().anyMatch(call -> call.path.equals("app/config")));
        assertSame(home.getApplication(), d.q.a.c_2.b().application);

        // The side menu opens; its links open the camera settings, the about page, the VIP centre and
        // the privacy policy; the album tab opens the album.
        openDrawer(home);
        assertEquals(CameraSettingFragment.class.getName(), next(home, R.id.ip).getStringExtra(ActivityLauncher.FRAGMENT));
        assertEquals(AboutFragment.class.getName(), next(home, R.id.ap).getStringExtra(ActivityLauncher.FRAGMENT));
        assertTrue(next(home, R.id.qp).getStringExtra("url").contains("vipCentre"));
        assertTrue(next(home, R.id.gp).getStringExtra("url").endsWith("privacy_policy.html"));
        assertEquals(AlbumSelectFragment.class.getName(), next(home, R.id.To).getStringExtra(ActivityLauncher.FRAGMENT));
        server.stop();
    }

    @Test
    public void takesWatermarkedPhotosAtOnceAfterTheTimerAndWithFlash() throws Exception {
        // The device has a fix, the weather there, a GPS altitude and a heading sensor.
        App app = (App) RuntimeEnvironment.getApplication();
        // The stored location is set before the home screen starts, so the first watermark already
        // shows it.
        app.getSharedPreferences("tencent_location", 0).edit().putString("latitude", "39.9087").putString("longitude", "116.3975")
                .putString("name", "城市广场").putString("address", "北京市东城区中心路1号").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BaseActivity home = home();
        // The weather check on the saved settings further down needs this to have arrived.
        Screens.until(() -> BaseApplication.Companion.getWeatherBean() != null);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setAltitude(43.5);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        Sensor heading = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(heading);
        HomeFragment fragment = (HomeFragment) home.fragment;
        CameraRecordGLSurfaceView camera = home.findViewById(R.id.Y5);
        YishanWatermarkView watermark = home.findViewById(R.id.G6);
        home.findViewById(R.id.p6).performClick();
        PhotoEditTest.pickTemplate(fragment, 0);
        Screens.until(() -> watermark.getCurrentWatermarkBean() != null);

        // The watermark shows the fix's place and coordinates (in the template's format).
        assertEquals("北京市东城区中心路1号·城市广场", item(watermark, 3).getText().toString());
        assertEquals("39.9087°N,116.3975°E", item(watermark, 10).getText().toString());

        // A place picked through the place button shows, with its coordinates.
        home.findViewById(R.id.k6).performClick();
        RecyclerView places = Screens.<BaseActivity>open(home).findViewById(R.id.n5);
        assertEquals("中心公园", AddressPickTest.titles(places).get(1));
        places.getChildAt(1).performClick();
        Screens.until(() -> item(watermark, 3).getText().toString().equals("中心路18号·中心公园"));
        assertEquals("39.9103°N,116.3975°E", item(watermark, 10).getText().toString());

        // The altitude, the heading and the time follow the GPS, the sensor and the clock.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(heading, new float[]{0, 0, -0.7071f, 0.7071f}).build());
        idle(1000);
        assertEquals("43.5 m", item(watermark, 5).getText().toString());
        assertEquals("东 90°", item(watermark, 6).getText().toString());
        TextView time = item(watermark, 2);
        // Blanked so that only a refresh by the clock within the next minute can make the text
        // match.
        time.setText("--");
        idle(60_000);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()), time.getText().toString());

        // The photo is the camera's frame with the watermark drawn where it shows, and carries its settings and place.
        home.findViewById(R.id.C6).performClick();
        Uri first = saved(home, 1);
        Bitmap photo = picture(home, first);
        assertEquals(camera.getWidth(), photo.getWidth());
        // The corner far from the watermark keeps the camera frame's plain green.
        assertColour(Color.GREEN, photo.getPixel(2, 2));
        View mark = watermark.getContentView();
        // In the watermark's area, as fractions of the view, the photo is no longer plain green:
        // the mark was drawn over the frame.
        assertFalse(PhotoEditTest.shows(photo, Color.GREEN, (float) mark.getLeft() / watermark.getWidth(), (float) mark.getTop() / watermark.getHeight(),
                (float) mark.getRight() / watermark.getWidth(), (float) mark.getBottom() / watermark.getHeight()));
        byte[] jpeg = Files.readAllBytes(Gallery.file(home, first).toPath());
        WatermarkNewBean settings = new Gson().fromJson(ExifWatermark.extractWatermark(jpeg).watermarkJson, WatermarkNewBean.class);
        assertEquals(1001, settings.templateId);
        assertEquals("中心路18号·中心公园", settings.items.stream().filter(item -> "LOCATION".equals(item.itemType)).findFirst().get().content);
        assertTrue(settings.items.stream().filter(item -> "WEATHER".equals(item.itemType)).findFirst().get().content.contains("晴"));
        // What is drawn in is the watermark as it showed, at the minute of the shot rather than another.
        Bitmap shown = drawn(watermark, photo);
        time.setText("2000-01-01 00:00");
        assertTrue(difference(photo, shown, mark) < difference(photo, drawn(watermark, photo), mark));

        // With the 5 s timer the count shows and the photo waits for it.
        home.findViewById(R.id.a6).performClick();
        home.findViewById(R.id.C6).performClick();
        TextView countdown = home.findViewById(R.id.D6);
        // 100 ms in, the count shows 5.
        idle(100);
        assertEquals("5", countdown.getText().toString());
        // At 4 s no second photo exists yet: the latest is still the first.
        idle(3900);
        assertEquals(first, saved(home, 1));
        // At 5.1 s the count is gone and the second photo follows.
        idle(1100);
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        saved(home, 2);

        // With flash the torch lights the shot, then the flash is on again.
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.a6).performClick();
        }
        home.findViewById(R.id.d6).performClick();
        home.findViewById(R.id.C6).performClick();
        // The torch is on while the shot is taken, and the flash mode is "on" again once it is
        // saved.
        assertEquals("torch", flash(camera));
        idle(250);
        saved(home, 3);
        assertEquals("on", flash(camera));

        // Turned left, the watermark on screen stays over the preview, and the photo, turned, has it
        // upright at its bottom-left as in the upright photo; the payload's mark is the turned frame.
        float scale = photo.getWidth() / (float) watermark.getWidth();
        Rect upright = new Rect((int) (mark.getLeft() * scale), (int) (mark.getTop() * scale), (int) (mark.getRight() * scale), (int) (mark.getBottom() * scale));
        // The listener is private; calling it directly stands in for turning the device.
        Field sensor = WatermarkPresenter.class.getDeclaredField("orientationListener");
        sensor.setAccessible(true);
        ((OrientationEventListener) sensor.get(fragment.presenter)).onOrientationChanged(90);
        idle(100);
        RectF onScreen = new RectF(mark.getLeft(), mark.getTop(), mark.getRight(), mark.getBottom());
        watermark.getMatrix().mapRect(onScreen);
        // The view matrix holds the turn; the offset moves the rectangle into the parent's
        // coordinates, where the preview is measured.
        onScreen.offset(watermark.getLeft(), watermark.getTop());
        assertTrue(onScreen.toString(), new RectF(0, 0, camera.getWidth(), camera.getHeight()).contains(onScreen));
        home.findViewById(R.id.C6).performClick();
        idle(250);
        Uri turnedUri = saved(home, 4);
        Bitmap turned = picture(home, turnedUri);
        // Turned, the photo's width is the upright photo's height.
        assertEquals(photo.getHeight(), turned.getWidth());
        // The mark keeps its distance from the left and bottom edges. With an upright 720x960
        // photo and a turned 960x720 one, the lift is 240: a mark at top 800 sits at 560.
        int lift = photo.getHeight() - turned.getHeight();
        Bitmap before = Bitmap.createBitmap(photo, upright.left, upright.top, upright.width(), upright.height());
        assertTrue(alike(before, Bitmap.createBitmap(turned, upright.left, upright.top - lift, upright.width(), upright.height())));
        byte[] png = ExifWatermark.extractWatermark(Files.readAllBytes(Gallery.file(home, turnedUri).toPath())).watermarkPng;
        Bitmap payload = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The payload's sides are swapped against the preview's, as the turned frame is.
        assertEquals(camera.getHeight(), payload.getWidth());
        assertEquals(camera.getWidth(), payload.getHeight());
    }

    /** Whether the two pictures of one size differ by little more than JPEG's loss. */
    static boolean alike(Bitmap a, Bitmap b) {
        // 12 per pixel over three channels, about 4 per channel; a 100x50 picture may differ by
        // under 60,000.
        return difference(a, b, 0, 0, a.getWidth(), a.getHeight()) < 12L * a.getWidth() * a.getHeight();
    }

    /** The view that shows the item of the watermark shown. */
    static TextView item(YishanWatermarkView watermark, int id) {
        // Items are keyed by their id in the current watermark's view map.
        return (TextView) watermark.getCurrentWatermarkBean().viewMap.get(id);
    }

    /** The watermark view as it draws now, at the photo's size. */
    static Bitmap drawn(View watermark, Bitmap photo) {
        // Scaled to the photo so both can be compared pixel for pixel.
        return Bitmap.createScaledBitmap(BitmapPool.fromView(watermark), photo.getWidth(), photo.getHeight(), true);
    }

    /** How far the two pictures' colours are apart where the view is in its parent. */
    static long difference(Bitmap a, Bitmap b, View area) {
        View parent = (View) area.getParent();
        // Parent coordinates to picture pixels, multiplied before dividing: left 90 in a 360-wide
        // parent on a 720-wide picture is 180.
        return difference(a, b, area.getLeft() * a.getWidth() / parent.getWidth(), area.getTop() * a.getHeight() / parent.getHeight(),
                area.getRight() * a.getWidth() / parent.getWidth(), area.getBottom() * a.getHeight() / parent.getHeight());
    }

    /** How far the two pictures' colours are apart in the rectangle. */
    static long difference(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
        long sum = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                // Alpha is ignored; one pixel adds at most 3 × 255 = 765.
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum;
    }

    static String flash(CameraRecordGLSurfaceView camera) throws Exception {
        // The flash mode is kept in a private field.
        Field mode = CameraRecordGLSurfaceView.class.getDeclaredField("flashMode");
        mode.setAccessible(true);
        return (String) mode.get(camera);
    }

    @Test
    public void frontPhotosMirrorUnlessSwitchedOffTurnWithTheDeviceAndGoToReviewIfAsked() throws Exception {
        BaseActivity home = home();
        HomeFragment fragment = (HomeFragment) home.fragment;
        Bitmap halves = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        // The left half red, the right half blue, so a mirror shows at the left edge.
        for (int x = 150; x < 300; x++) {
            for (int y = 0; y < 400; y++) {
                halves.setPixel(x, y, Color.BLUE);
            }
        }

        // The front lens's photo is mirrored, as its preview shows it.
        home.findViewById(R.id.e6).performClick();
        fragment.k(halves);
        // Mirrored, the left edge takes the right half's blue.
        assertColour(Color.BLUE, picture(home, saved(home, 1)).getPixel(10, 10));
        CategoryManager.getInstance().getSetting().secondToggle = true;
        fragment.k(halves);
        // With secondToggle set the photo is not mirrored: the left edge stays red.
        assertColour(Color.RED, picture(home, saved(home, 2)).getPixel(10, 10));

        // Turned left, the device takes the photo turned with it.
        Field sensor = WatermarkPresenter.class.getDeclaredField("orientationListener");
        sensor.setAccessible(true);
        ((OrientationEventListener) sensor.get(fragment.presenter)).onOrientationChanged(90);
        fragment.k(halves);
        Bitmap turned = picture(home, saved(home, 3));
        // A 300x400 picture turned a quarter is 400x300.
        assertEquals(400, turned.getWidth());
        assertEquals(300, turned.getHeight());

        // Reviewing each photo: the shot goes to the review screen instead, turned as well.
        CategoryManager.getInstance().getSetting().firstToggle = true;
        fragment.k(halves);
        Intent review = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoConfirmFragment.class.getName(), review.getStringExtra(ActivityLauncher.FRAGMENT));
        // The picture handed to the review screen is the turned one, 400 wide.
        assertEquals(400, AppSettings.getInstance().getPhoto().getWidth());
    }

    static void assertColour(int expected, int actual) {
        // Each channel within 40, room for JPEG loss; the hex value shows in a failure.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void watermarkChosenFromHomeIsDrawnRememberedAndShownAtTheNextStart() throws Exception {
        BaseActivity home = home();
        YishanWatermarkView watermark = home.findViewById(R.id.G6);
        assertNull(watermark.getCurrentWatermarkBean());

        // The side menu's custom watermark opens the picker; the chosen template is drawn over the preview.
        openDrawer(home);
        home.findViewById(R.id.kp).performClick();
        PhotoEditTest.pickTemplate(home.fragment);
        Screens.until(() -> watermark.getCurrentWatermarkBean() != null);
        assertEquals(1003, watermark.getWatermarkNewBean().templateId);
        assertTrue(watermark.getContentView().getWidth() > 0);

        // A shot makes it a recently used template, and the next start draws it again.
        home.findViewById(R.id.C6).performClick();
        saved(home, 1);
        assertEquals(1003, WatermarkRecentStore.getRecentItems(home).get(0).id);
        // It starts with the current place.
        EventBus.getDefault().postSticky(new LocationEvent("中心路18号·中心公园"));
        BaseActivity again = launch();
        YishanWatermarkView shown = again.findViewById(R.id.G6);
        Screens.until(() -> shown.getCurrentWatermarkBean() != null);
        assertEquals(1003, shown.getWatermarkNewBean().templateId);
        assertEquals("中心路18号·中心公园", shown.getWatermarkNewBean().items.stream().filter(item -> "LOCATION".equals(item.itemType)).findFirst().get().content);
    }

    @Test
    public void collageShotsCountReviewDeleteThenRenderAndSave() throws Exception {
        BaseActivity home = home();
        TextView count = home.findViewById(R.id.x6);
        PuzzleStyleView style = home.findViewById(R.id.y6);

        // The collage tab; its style picker gives two columns of up to four shots.
        home.findViewById(R.id.Wo).performClick();
        home.findViewById(R.id.A6).performClick();
        // The second style: two columns of four shots.
        AlbumTest.cell(ShadowDialog.getLatestDialog().findViewById(R.id.template_list), 1).performClick();
        assertEquals(2, style.columnCount);
        assertEquals(4, style.getCount());

        for (int shot = 1; shot <= 3; shot++) {
            home.findViewById(R.id.C6).performClick();
            // A copy the lambda can capture.
            int taken = shot;
            Screens.until(() -> count.getText().toString().equals("已拍" + taken + "张"));
        }

        // The shots' review deletes one, and the home count follows.
        home.findViewById(R.id.w6).performClick();
        BaseActivity review = Screens.open(home);
        RecyclerView shots = review.findViewById(R.id.recycler_view);
        assertEquals(3, shots.getAdapter().getItemCount());
        AlbumTest.cell(shots, 0).findViewById(R.id.Wa).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.velretra.base.R.id.j).performClick();
        // The delete is confirmed in two dialogs in turn before the count drops.
        ShadowDialog.getLatestDialog().findViewById(com.velretra.base.R.id.j).performClick();
        assertEquals(2, shots.getAdapter().getItemCount());
        assertEquals("已拍2张", count.getText().toString());

        // Next renders the two shots side by side, saves the collage and starts over.
        home.findViewById(R.id.t6).performClick();
        // The collage is the first photo saved in this test, so it has id 1.
        Bitmap collage = picture(home, saved(home, 1));
        assertTrue(collage.getWidth() > collage.getHeight());
        Screens.until(() -> home.findViewById(R.id.r6).getVisibility() == View.GONE);
    }

    @Test
    public void sideMenuAndTopBarChangeWhatTheCameraDoes() throws Exception {
        BaseActivity home = home();
        CameraRecordGLSurfaceView camera = home.findViewById(R.id.Y5);
        View preview = home.findViewById(R.id.Z5);
        // 3:4 at 360dp wide on xhdpi: 720 px wide, 960 tall.
        assertEquals(preview.getWidth() * 4 / 3, preview.getHeight());

        // Timer: the next shot waits 5 s. Frame size: 9:16 makes the preview tall. Grid: the grid shows.
        openDrawer(home);
        home.findViewById(R.id.cp).performClick();
        assertEquals(5, AppSettings.getInstance().getDelayTime());
        home.findViewById(R.id.jp).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.Xp).performClick();
        idle(100);
        // 9:16 at the same width: 720 wide, 1280 tall, still inside the 1600 px screen.
        assertEquals(preview.getWidth() * 16 / 9, preview.getHeight());
        home.findViewById(R.id.fp).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.f6).getVisibility());

        // Zoom 2x, the front lens, flash on.
        home.findViewById(R.id.Iq).performClick();
        assertEquals(4, camera.b().f().getZoom());
        home.findViewById(R.id.e6).performClick();
        assertFalse(camera.d());
        home.findViewById(R.id.d6).performClick();
        assertEquals("on", flash(camera));
    }
}
