/*
 * Robolectric tests of the app's video paths: the album preview's playback, the editor's export
 * with watermark, logo and filter, and a two-segment landscape recording from the home screen.
 * Each clip is a MediaStore video row holding the FRAMES bytes, and every MediaPlayer reports a
 * 3000 ms length. The FFmpeg work is checked through the commands logged under the RxFFmpeg tag
 * and through the files in the gallery afterwards. The recording test also taps the log stream so
 * it can read temporary files before they are deleted.
 */
package com.velretra.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.fragment.HomeFragment;
import com.velretra.tool.fragment.album.LocalAlbumFragment;
import com.velretra.tool.fragment.watermark.WatermarkEditFragment;
import com.velretra.tool.widget.watermark.YishanWatermarkView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.wysaid.view.VideoPlayerGLSurfaceView;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bitmap.BitmapPool;
import app.bitmap.MediaStorage;
import app.collage.CategoryManager;
import app.image.watermark.DensityUtils;
import app.main.base.model.LocationEvent;
import app.video.watermark.WatermarkPresenter;
import app.watermark.model.WatermarkTemplate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    /**
     * Written as the content of each clip; the exported copy is compared with it byte for byte.
     */
    private static final byte[] FRAMES = "three seconds of video".getBytes(StandardCharsets.UTF_8);
    private AppCompatActivity caller;

    @Before
    public void setUp() {
        Gallery.install();
        // Robolectric's MediaInfo takes a duration and a preparation delay, so every source lasts
        // 3000 ms and is prepared at once; the preview shows that length as 00:03.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        caller = Robolectric.setupActivity(AppCompatActivity.class);
    }

    /** The app's album, opened from the screen, showing a video of the clips in the save folder. */
    private BaseActivity openAlbumOnVideo(Activity from, int clips) throws Exception {
        // The save folder is set to Watermark to match the rows' relative path, DCIM/Watermark,
        // below.
        CategoryManager.getInstance().getSetting().dcimFolder = "Watermark";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Watermark");
        // Each pass inserts one more row from the same values and writes FRAMES into it.
        for (int i = 0; i < clips; i++) {
            Uri uri = from.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = from.getContentResolver().openOutputStream(uri)) {
                out.write(FRAMES);
            }
        }
        LocalAlbumFragment.start(from);
        BaseActivity album = Screens.open(from);
        // The album counts as ready once its pager holds one page per inserted clip.
        Screens.until(() -> ((LocalAlbumFragment) album.fragment).pagerAdapter.getCount() == clips);
        return album;
    }

    @Test
    public void previewPlaysPausesAndStartsAgainAtTheEnd() throws Exception {
        // Two clips are used so that the page beside the shown one exists and can be checked for
        // not playing.
        LocalAlbumFragment album = (LocalAlbumFragment) openAlbumOnVideo(caller, 2).fragment;
        Screens.until(() -> album.presenter.getFragments().get(1).getView() != null);
        View root = album.presenter.getFragments().get(0).getView();
        View play = root.findViewById(R.id.y9);
        // The test waits for y9 to be enabled before reading the player; clicking y9 later pauses
        // playback.
        Screens.until(play::isEnabled);
        // The page beside the shown one plays nothing.
        assertEquals(0, ((ViewGroup) album.presenter.getFragments().get(1).getView().findViewById(R.id.t9)).getChildCount());
        // The player is taken from the view placed as the first child of the shown page's t9
        // container.
        MediaPlayer player = ((VideoPlayerGLSurfaceView) ((ViewGroup) root.findViewById(R.id.t9)).getChildAt(0)).getPlayer();
        assertTrue(player.isPlaying());
        assertEquals("00:03", ((TextView) root.findViewById(R.id.B9)).getText().toString());

        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, root.findViewById(R.id.w9).getVisibility());
        root.findViewById(R.id.w9).performClick();
        assertTrue(player.isPlaying());

        // 3500 ms of looper time passes the 3000 ms end. A player still playing at under 1000 ms
        // means playback began again from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1000);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xhdpi")
    public void editorBurnsTheCurrentWatermarkTheLogoAndAFilterIntoANewVideo() throws Exception {
        BaseActivity home = HomeTest.home();
        home.findViewById(R.id.p6).performClick();
        PhotoEditTest.pickTemplate(home.fragment);
        BaseActivity album = openAlbumOnVideo(home, 1);
        // Clicking K6 on the album starts the editor that Screens.open returns.
        album.findViewById(R.id.K6).performClick();
        BaseActivity editor = Screens.open(album);
        View root = editor.fragment.getView();
        Screens.until(() -> root.findViewById(R.id.l9).isEnabled());
        YishanWatermarkView watermark = root.findViewById(R.id.s9);
        Screens.until(() -> watermark.getContentView().getWidth() > 0);
        // The editor's watermark is expected to be on template 1003, the one picked on the home
        // screen.
        assertEquals(1003, watermark.getWatermarkNewBean().templateId);
        assertEquals(View.VISIBLE, root.findViewById(R.id.j9).getVisibility());
        // g9 opens the WatermarkEditFragment sheet as a child fragment, and K9 inside it is
        // clicked to confirm.
        root.findViewById(R.id.g9).performClick();
        Screens.until(() -> editor.fragment.getChildFragmentManager().findFragmentByTag(WatermarkEditFragment.TAG) != null);
        ((DialogFragment) editor.fragment.getChildFragmentManager().findFragmentByTag(WatermarkEditFragment.TAG)).getView().findViewById(R.id.K9).performClick();

        root.findViewById(R.id.i9).performClick();
        // The filter list sits in the newest dialog. Entry 1, the second one, is the one whose
        // effect appears in the command as hue=s=0, FFmpeg's full desaturation.
        RecyclerView filters = ShadowDialog.getLatestDialog().findViewById(R.id.filter_list);
        Screens.until(() -> filters.getChildCount() > 1);
        filters.getChildAt(1).performClick();
        // o9 starts the export, and the wait below takes o9 being enabled again as its end.
        root.findViewById(R.id.o9).performClick();

        Screens.until(() -> root.findViewById(R.id.o9).isEnabled());
        // The copy is found by its yishan_ed_ name prefix. Its relative path gains a trailing
        // slash, and column 0 is used as the row id for its URI.
        try (Cursor saved = caller.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_display_name LIKE 'yishan_ed_%'", null, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("DCIM/Watermark/", saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            Uri copy = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved.getString(0));
            assertArrayEquals(FRAMES, Files.readAllBytes(Gallery.file(caller, copy).toPath()));
        }
        String command = ShadowLog.getLogsForTag("RxFFmpeg").get(0).msg;
        // The first RxFFmpeg entry is the burn command, passed as the message so a failed match
        // prints it. Its graph desaturates input 0 into v0, scales input 1 (the mark) to v0 with
        // scale2ref and lays it at 0:0 into v1, then lays input 2 (the logo) in the bottom-right
        // corner.
        assertTrue(command, command.matches(".*-i \\S+mark_\\d+\\.png -i \\S+logo_\\d+\\.png -filter_complex \\[0:v\\]hue=s=0\\[v0\\];"
                + "\\[1:v\\]\\[v0\\]scale2ref.*overlay=0:0\\[v1\\];\\[v1\\]\\[2:v\\]overlay=main_w-overlay_w:main_h-overlay_h.*"));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xhdpi")
    public void homeRecordsTwoSegmentsInLandscapeAndSavesThemWatermarkedInTheGallery() throws Exception {
        // RECORD_AUDIO is granted before the home screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BaseActivity home = HomeTest.home();
        home.findViewById(R.id.p6).performClick();
        PhotoEditTest.pickTemplate(home.fragment);
        YishanWatermarkView watermark = home.findViewById(R.id.G6);
        Screens.until(() -> watermark.getCurrentWatermarkBean() != null);
        home.findViewById(R.id.Xo).performClick();
        HomeTest.idle(1100);
        // The device is held turned left; a place that arrives then draws the watermark again.
        Field sensor = WatermarkPresenter.class.getDeclaredField("orientationListener");
        // orientationListener is private to WatermarkPresenter, so it is read by reflection and
        // fed 90 degrees directly.
        sensor.setAccessible(true);
        ((OrientationEventListener) sensor.get(((HomeFragment) home.fragment).presenter)).onOrientationChanged(90);
        HomeTest.idle(100);
        // The current bean is kept so that the wait below ends only when a new object replaces it;
        // the location event is what brings that redraw.
        WatermarkTemplate upright = watermark.getCurrentWatermarkBean();
        EventBus.getDefault().post(new LocationEvent("中心路18号·中心公园"));
        Screens.until(() -> watermark.getCurrentWatermarkBean() != upright);

        // Record, pause, go on, stop: two segments.
        home.findViewById(R.id.qq).performClick();
        // 2100 ms of looper time makes two whole seconds, shown as 00:02.
        HomeTest.idle(2100);
        // The recording time counts seconds.
        assertEquals("00:02", ((TextView) home.findViewById(R.id.tq)).getText().toString());
        home.findViewById(R.id.rq).performClick();
        home.findViewById(R.id.rq).performClick();
        // The segments and the mark are deleted once FFmpeg is done with them, so they are read as
        // the commands are logged.
        String[] markPath = new String[1];
        // One-element arrays let the anonymous stream below write results back, since captured
        // locals must be effectively final. segmentBytes holds the number of segments in slot 0
        // and their total size in slot 1.
        Bitmap[] marks = new Bitmap[1];
        long[] segmentBytes = new long[2];
        // Robolectric's ShadowLog copies each log line to this stream as it is written. Bytes are
        // gathered until a newline and cast straight to char, which keeps the ASCII text of the
        // commands intact.
        ShadowLog.stream = new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                // The concat line is the merge, so the camera_ files in the temp video dir are
                // counted and sized at that moment.
                if (line.indexOf("-f concat") >= 0) {
                    for (File segment : MediaStorage.getTempVideoDir().listFiles((dir, name) -> name.startsWith("camera_"))) {
                        segmentBytes[0]++;
                        segmentBytes[1] += segment.length();
                    }
                }
                // The burn line names the mark PNG, which is decoded right away while the file
                // still exists.
                Matcher burnLine = Pattern.compile("-i (\\S+mark_\\d+\\.png)").matcher(line);
                if (burnLine.find()) {
                    markPath[0] = burnLine.group(1);
                    marks[0] = BitmapFactory.decodeFile(markPath[0]);
                }
                line.setLength(0);
            }
        });
        home.findViewById(R.id.sq).performClick();
        View content = watermark.getContentView();
        // A snapshot of the watermark as shown right after stop, compared below with the matching
        // area of the mark.
        Bitmap shown = BitmapPool.fromView(content);

        Screens.until(() -> ShadowLog.getLogsForTag("RxFFmpeg").size() == 2);
        // Clearing the stream stops the copying once both commands are logged.
        ShadowLog.stream = null;
        String merge = ShadowLog.getLogsForTag("RxFFmpeg").get(0).msg;
        assertTrue(merge, merge.contains("-f concat"));
        String burn = ShadowLog.getLogsForTag("RxFFmpeg").get(1).msg;
        // transpose=1 turns the frame 90° clockwise. The mark is scaled to the turned frame and
        // laid near its bottom-right corner, inset by margins.
        assertTrue(burn, burn.matches(".*-i \\S+mark_\\d+\\.png -i \\S+logo_\\d+\\.png -filter_complex \\[0:v\\]transpose=1\\[base\\];"
                + "\\[1:v\\]\\[base\\]scale2ref.*overlay=main_w-overlay_w-\\d+:main_h-overlay_h-\\d+ .*"));
        Bitmap mark = marks[0];
        // The mark holds the watermark as it was shown.
        assertFalse(mark.sameAs(Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888)));
        // It is the turned frame, landscape as the turned video, with the watermark upright and whole.
        View preview = (View) watermark.getParent();
        // Width and height swap: a 720×1200 preview gives a 1200×720 mark.
        assertEquals(preview.getHeight(), mark.getWidth());
        assertEquals(preview.getWidth(), mark.getHeight());
        // Cut at the content view's bounds, the mark must match the shown snapshot pixel for
        // pixel.
        assertTrue(Bitmap.createBitmap(mark, content.getLeft(), content.getTop(), content.getWidth(), content.getHeight()).sameAs(shown));
        // Drawn again while turned, it keeps the template's 12 dp bottom margin in the turned frame.
        assertEquals(DensityUtils.dp2px(home, 12), mark.getHeight() - content.getBottom());

        String where = "relative_path = 'DCIM/Home/' AND _display_name LIKE 'yishan_%'";
        // Each poll opens and closes its own cursor, and the wait ends when exactly one saved row
        // exists.
        Screens.until(() -> {
            try (Cursor saved = home.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where, null, null)) {
                return saved.getCount() == 1;
            }
        });
        try (Cursor saved = home.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where, null, null)) {
            saved.moveToFirst();
            byte[] video = Files.readAllBytes(Gallery.file(home, Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved.getString(0))).toPath());
            Bitmap firstFrame = BitmapFactory.decodeByteArray(video, 0, video.length);
            // The saved bytes decode as an image whose pixel at (2, 2) is green.
            HomeTest.assertColour(Color.GREEN, firstFrame.getPixel(2, 2));
            // Two segments existed when the merge ran, and the saved file is exactly as long as
            // both together.
            assertEquals(2, segmentBytes[0]);
            assertEquals(segmentBytes[1], video.length);
            // Afterwards no camera_ segment and no mark file are left.
            assertEquals(0, MediaStorage.getTempVideoDir().listFiles((dir, name) -> name.startsWith("camera_")).length);
            assertFalse(new File(markPath[0]).exists());
        }
    }
}
