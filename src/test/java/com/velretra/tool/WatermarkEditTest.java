/*
 * Tests of the watermark item editor, opened through WatermarkPresenter on template 1001 over a
 * host view. Each edit goes through the editor's rows and dialogs inside rendersAgain, which waits
 * for the view to hold a new watermark bean and returns its bitmap. The test then checks that
 * bitmap along with the entry's state and spec. The first test feeds in location, weather, an
 * altitude fix and a rotation sensor to check the live rows.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.base.app.BaseApplication;
import com.velretra.tool.bean.album.PhotoBean;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import app.collage.AppSettings;
import app.collage.CollageRendererTest;
import app.watermark.WatermarkManifest;
import app.watermark.WatermarkPresenter;
import app.watermark.render.PackEntry;
import app.watermark.render.TemplateLoader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkEditTest {

    /** The row of an item in the editor's list, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling and then idling lets the list lay out the row.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would fail here with a NullPointerException.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The watermark bitmap that the view shows once the action has made it show a new one. */
    static Bitmap rendersAgain(WatermarkPickTest.Host host, Runnable action) throws InterruptedException {
        // The bean is compared by reference, so any new object counts as a new render, even one
        // equal to the old.
        Object before = host.view.getCurrentWatermarkBean();
        action.run();
        // 100 ms of looper time lets delayed work from the action run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.until(() -> host.view.getCurrentWatermarkBean() != before);
        return host.view.getCurrentWatermarkBean().bitmap;
    }

    /** The time shown is now (or the minute before, should the minute have just turned). */
    static void assertNow(String pattern, String shown) {
        long now = System.currentTimeMillis();
        // Accepts the format of now or of one minute earlier, so a value made at 10:59:59.9 and
        // checked at 11:00:00.1 still passes. SimpleDateFormat uses the default locale and time
        // zone.
        assertTrue(shown, shown.equals(new SimpleDateFormat(pattern).format(new Date(now)))
                || shown.equals(new SimpleDateFormat(pattern).format(new Date(now - 60_000))));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static PackEntry template(Context context, int id) throws Exception {
        // get() throws NoSuchElementException if the manifest has no template with that id.
        return TemplateLoader.load(context, WatermarkManifest.loadTemplates(context).stream()
                .filter(item -> item.id == id).findFirst().get().toTemplateMeta());
    }

    /**
     * Set by openEditor; the tests read its state and spec to see what each edit stored.
     */
    private PackEntry entry;

    /** The item editor over the host's watermark, on template 1001, as the watermark's presenter opens it. */
    private RecyclerView openEditor(WatermarkPickTest.Host host) throws Exception {
        entry = template(host.activity, 1001);
        new WatermarkPresenter(host.activity, host.view).attachFragment(host.fragment, 1001, entry);
        // The editor sheet is looked up under the name WatermarkEditFragment, and Ip inside its
        // view is the item list.
        return ((DialogFragment) host.sheet("WatermarkEditFragment")).getView().findViewById(R.id.Ip);
    }

    @Test
    public void editsItemsAndEveryChangeRendersAgain() throws Exception {
        Screens.backend();
        App app = (App) RuntimeEnvironment.getApplication();
        // Stored before requestLocation: the coordinates later shown in row 9, plus the name and
        // address that the place picker joins.
        app.getSharedPreferences("tencent_location", 0).edit().putString("latitude", "39.9087")
                .putString("longitude", "116.3975").putString("name", "城市广场").putString("address", "中心路1号").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppSettings.getInstance().requestLocation();
        Screens.until(() -> BaseApplication.Companion.getWeatherBean() != null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Altitude 52.5 is expected to appear in row 4 as 52.5 m.
        fix.setAltitude(52.5);
        fix.setAccuracy(5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        WatermarkPickTest.Host host = new WatermarkPickTest.Host();
        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // The rotation sensor is added before the editor is opened.
        shadowOf(sensors).addSensor(rotation);
        RecyclerView list = openEditor(host);
        View editor = (View) list.getParent();

        // Live values: the clock, the altitude fix, the compass and the location's coordinates.
        assertNow("yyyy-MM-dd HH:mm", text(row(list, 1), R.id.ob));
        Screens.until(() -> text(row(list, 4), R.id.hb).equals("52.5 m"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The rotation vector (0, 0, 0.7071, 0.7071) is a 90° turn about the z axis, which the
        // compass row is expected to show as 270°.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[]{0, 0, 0.7071f, 0.7071f}).build());
        assertEquals("西 270°", text(row(list, 5), R.id.ib));
        // 39.9087 and 116.3975 are shown to two decimals, as 39.91 and 116.40.
        assertEquals("39.91°N,116.40°E", text(row(list, 9), R.id.lb));

        // Text: the dialog's content goes into the first item.
        rendersAgain(host, () -> {
            row(list, 0).performClick();
            ((EditText) latestDialog().findViewById(R.id.edit_content)).setText("一号楼");
            latestDialog().findViewById(R.id.dialog_sure).performClick();
        });
        // Row 0 stores under item key 1. The other rows checked here also sit one below their key:
        // row 2 stores under 3 and row 10 under 11.
        assertEquals("一号楼", entry.state.itemTexts.get(1));

        // Opacity, size and colour through their dialogs.
        rendersAgain(host, () -> {
            editor.findViewById(R.id.D9).performClick();
            ((SeekBar) latestDialog().findViewById(R.id.slider_first)).setProgress(40);
        });
        // Slider progress 40 is expected to give alpha 0.4.
        assertEquals(0.4f, host.watermark().getAlpha(), 0.001f);
        int width = host.view.getCurrentWatermarkBean().bitmap.getWidth();
        Bitmap half = rendersAgain(host, () -> {
            editor.findViewById(R.id.J9).performClick();
            ((SeekBar) latestDialog().findViewById(R.id.slider_first)).setProgress(50);
        });
        // Progress 50 halves the bitmap width, within 1 px for rounding.
        assertEquals(width / 2, half.getWidth(), 1);
        Bitmap green = rendersAgain(host, () -> {
            editor.findViewById(R.id.H9).performClick();
            ((ViewGroup) latestDialog().findViewById(R.id.color_theme_row)).getChildAt(5).performClick();
        });
        // The sixth swatch (index 5) gives opaque 0xFF43A047 at (2, 2).
        assertEquals(0xFF43A047, green.getPixel(2, 2));

        // A custom item from the add row.
        rendersAgain(host, () -> {
            row(list, 11).performClick();
            ((EditText) latestDialog().findViewById(R.id.edit_title)).setText("班组");
            ((EditText) latestDialog().findViewById(R.id.edit_content)).setText("二班");
            latestDialog().findViewById(R.id.dialog_sure).performClick();
        });
        // The custom item from the add row gets key 100001, both in the spec's items and in the
        // state's texts.
        assertEquals("班组", entry.spec.items.get(100001).title);
        assertEquals("二班", entry.state.itemTexts.get(100001));

        // The place from the address picker.
        rendersAgain(host, () -> {
            row(list, 2).findViewById(R.id.xb).performClick();
            BaseActivity picker = Robolectric.buildActivity(BaseActivity.class, shadowOf(host.activity).getNextStartedActivity()).setup().get();
            RecyclerView places = picker.findViewById(R.id.n5);
            // Measured with 0, an unspecified spec, and laid out 1080 px wide so that the list
            // creates its children before child 0 is clicked.
            places.measure(0, 0);
            places.layout(0, 0, 1080, places.getMeasuredHeight());
            places.getChildAt(0).performClick();
        });
        // The stored text joins the address and the name with a middle dot.
        assertEquals("中心路1号·城市广场", entry.state.itemTexts.get(3));

        // Hiding an item shows once the editor is confirmed.
        ((Switch) row(list, 0).findViewById(R.id.Ab)).setChecked(false);
        // The switch is turned outside rendersAgain, and the new render is awaited only after K9
        // confirms the editor.
        rendersAgain(host, () -> editor.findViewById(R.id.K9).performClick());
        assertFalse(entry.state.itemVisibility.get(1));
    }

    @Test
    public void timeItemTakesTheFormatChosenFromTheList() throws Exception {
        WatermarkPickTest.Host host = new WatermarkPickTest.Host();
        RecyclerView list = openEditor(host);

        rendersAgain(host, () -> {
            row(list, 1).performClick();
            RecyclerView formats = latestDialog().findViewById(R.id.date_format_list);
            // Row 3 of the format list shows the current time as MM-dd HH:mm. Row 4 is chosen, and
            // HH:mm then shows up both on the time row and in item 2's format attribute.
            assertNow("MM-dd HH:mm", text(row(formats, 3), R.id.Ja));
            row(formats, 4).performClick();
            latestDialog().findViewById(R.id.dialog_sure).performClick();
        });
        assertNow("HH:mm", text(row(list, 1), R.id.ob));
        assertEquals("HH:mm", entry.spec.items.get(2).contentViewNode.getAttr("format"));
    }

    @Test
    public void imageItemShowsThePhotoCroppedSquare() throws Exception {
        WatermarkPickTest.Host host = new WatermarkPickTest.Host();
        RecyclerView list = openEditor(host);
        // The photo is built by CollageRendererTest.photo in the host's cache dir, with blue as
        // its colour.
        PhotoBean photo = CollageRendererTest.photo(host.activity.getCacheDir(), Color.BLUE, null);

        Bitmap shown = rendersAgain(host, () -> {
            row(list, 10).findViewById(R.id.pb).performClick();
            BaseActivity page = Robolectric.buildActivity(BaseActivity.class, shadowOf(host.activity).getNextStartedActivity()).setup().get();
            page.findViewById(R.id.Z6).performClick();
            // The pick result carries the photo under the extra named data. The crop that follows
            // runs in a real UCropActivity, and its result code and intent are passed back to the
            // page.
            Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
            shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
            UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
            shadowOf(page).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            assertEquals(View.VISIBLE, page.findViewById(R.id.b7).getVisibility());
            page.findViewById(R.id.d7).performClick();
            assertTrue(page.isFinishing());
        });
        // Item 11's text is the cropped file's URI, and the file is expected to be 300 × 300.
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(entry.state.itemTexts.get(11)).getPath());
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        boolean blue = false;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                int pixel = shown.getPixel(x, y);
                // Any pixel close to pure blue (blue over 240, red and green under 15) in the
                // rendered bitmap shows that the photo is drawn into the watermark.
                blue |= Color.blue(pixel) > 240 && Color.red(pixel) < 15 && Color.green(pixel) < 15;
            }
        }
        assertTrue(blue);
    }
}
