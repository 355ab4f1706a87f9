package com.velretra.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.fragment.album.LocalAlbumFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.wysaid.view.VideoPlayerGLSurfaceView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.collage.CategoryManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    private static final byte[] FRAMES = "three seconds of video".getBytes(StandardCharsets.UTF_8);
    private AppCompatActivity caller;

    @Before
    public void setUp() {
        Gallery.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        caller = Robolectric.setupActivity(AppCompatActivity.class);
    }

    /** The app's album, showing a video in the save folder. */
    private BaseActivity openAlbumOnVideo() throws Exception {
        CategoryManager.getInstance().getSetting().dcimFolder = "Watermark";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Watermark");
        Uri uri = caller.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = caller.getContentResolver().openOutputStream(uri)) {
            out.write(FRAMES);
        }
        LocalAlbumFragment.start(caller);
        BaseActivity album = Screens.open(caller);
        Screens.until(() -> ((LocalAlbumFragment) album.fragment).pagerAdapter.getCount() == 1);
        return album;
    }

    @Test
    public void previewPlaysPausesAndStartsAgainAtTheEnd() throws Exception {
        LocalAlbumFragment album = (LocalAlbumFragment) openAlbumOnVideo().fragment;
        Screens.until(() -> album.presenter.getFragments().get(0).getView() != null);
        View root = album.presenter.getFragments().get(0).getView();
        View play = root.findViewById(R.id.y9);
        Screens.until(play::isEnabled);
        MediaPlayer player = ((VideoPlayerGLSurfaceView) ((ViewGroup) root.findViewById(R.id.t9)).getChildAt(0)).getPlayer();
        assertTrue(player.isPlaying());
        assertEquals("00:03", ((TextView) root.findViewById(R.id.B9)).getText().toString());

        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, root.findViewById(R.id.w9).getVisibility());
        root.findViewById(R.id.w9).performClick();
        assertTrue(player.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1000);
    }

    @Test
    public void editorBurnsWatermarkLogoAndFilterIntoANewVideo() throws Exception {
        BaseActivity album = openAlbumOnVideo();
        album.findViewById(R.id.K6).performClick();
        View root = ((BaseActivity) Screens.open(album)).fragment.getView();
        Screens.until(() -> root.findViewById(R.id.l9).isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.j9).getVisibility());

        root.findViewById(R.id.i9).performClick();
        RecyclerView filters = ShadowDialog.getLatestDialog().findViewById(R.id.filter_list);
        Screens.until(() -> filters.getChildCount() == 3);
        filters.getChildAt(1).performClick();
        root.findViewById(R.id.o9).performClick();

        Screens.until(() -> root.findViewById(R.id.o9).isEnabled());
        try (Cursor saved = caller.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_display_name LIKE 'yishan_ed_%'", null, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals("DCIM/Watermark/", saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            Uri copy = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved.getString(0));
            assertArrayEquals(FRAMES, Files.readAllBytes(Gallery.file(caller, copy).toPath()));
        }
        String command = ShadowLog.getLogsForTag("RxFFmpeg").get(0).msg;
        assertTrue(command, command.matches(".*-i \\S+mark_\\d+\\.png -i \\S+logo_\\d+\\.png -filter_complex \\[0:v\\]hue=s=0\\[v0\\];"
                + "\\[1:v\\]\\[v0\\]scale2ref.*overlay=0:0\\[v1\\];\\[v1\\]\\[2:v\\]overlay=main_w-overlay_w:main_h-overlay_h.*"));
    }
}
