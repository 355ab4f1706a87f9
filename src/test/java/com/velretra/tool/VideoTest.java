package com.velretra.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.fragment.video.VideoEditFragment;
import com.velretra.tool.fragment.video.VideoPreviewFragment;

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
import app.core.base.launcher.ActivityLauncher;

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

    /** A video that another app put into DCIM/Camera. */
    static Uri putVideo(Context context, byte[] content) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(content);
        }
        return uri;
    }

    @Test
    public void previewPlaysPausesAndStartsAgainAtTheEnd() throws Exception {
        Uri video = putVideo(caller, FRAMES);
        // The album shows a video as this page, with the video as its "data".
        ActivityLauncher.startActivity(caller, VideoPreviewFragment.class, new Intent().putExtra("data", new PhotoBean(1, video, "", "")));
        View root = ((BaseActivity) Screens.open(caller)).fragment.getView();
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
        Uri video = putVideo(caller, FRAMES);
        CategoryManager.getInstance().getSetting().dcimFolder = "Edited";
        VideoEditFragment.launch(caller, new PhotoBean(1, video, "", ""));
        View root = ((BaseActivity) Screens.open(caller)).fragment.getView();
        Screens.until(() -> root.findViewById(R.id.l9).isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.j9).getVisibility());

        root.findViewById(R.id.i9).performClick();
        RecyclerView filters = ShadowDialog.getLatestDialog().findViewById(R.id.filter_list);
        Screens.until(() -> filters.getChildCount() == 3);
        filters.getChildAt(1).performClick();
        root.findViewById(R.id.o9).performClick();

        Screens.until(() -> root.findViewById(R.id.o9).isEnabled());
        try (Cursor saved = caller.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "relative_path = 'DCIM/Edited/'", null, null)) {
            assertTrue(saved.moveToFirst());
            assertTrue(saved.getString(saved.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)).startsWith("yishan_ed_"));
            Uri copy = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved.getString(0));
            assertArrayEquals(FRAMES, Files.readAllBytes(Gallery.file(caller, copy).toPath()));
        }
        String command = ShadowLog.getLogsForTag("RxFFmpeg").get(0).msg;
        assertTrue(command, command.matches(".*-i \\S+mark_\\d+\\.png -i \\S+logo_\\d+\\.png -filter_complex \\[0:v\\]hue=s=0\\[v0\\];"
                + "\\[1:v\\]\\[v0\\]scale2ref.*overlay=0:0\\[v1\\];\\[v1\\]\\[2:v\\]overlay=main_w-overlay_w:main_h-overlay_h.*"));
    }
}
