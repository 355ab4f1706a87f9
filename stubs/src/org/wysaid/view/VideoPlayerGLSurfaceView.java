package org.wysaid.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.io.IOException;

/**
 * Stand-in for the GPU video player view (android-gpuimage-plus's VideoPlayerGLSurfaceView): the
 * video plays in a MediaPlayer, which reports when it is ready, when it reaches the end and when it
 * fails; no frame is drawn and no filter applied, as there is no GL renderer.
 */
public class VideoPlayerGLSurfaceView extends GLSurfaceView {

    /** Hears that the video is ready to play. */
    public interface PreparedCallback {
        void a(MediaPlayer player);
    }

    /** Hears that the video played to its end (a) or could not be played (b). */
    public interface n {
        void a(MediaPlayer player);

        boolean b(MediaPlayer player, int what, int extra);
    }

    private MediaPlayer player;

    public VideoPlayerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plays the video at the uri in a new player, in place of the one before. */
    public void x(Uri uri, PreparedCallback prepared, n completion) {
        u();
        player = new MediaPlayer();
        player.setOnPreparedListener(prepared::a);
        player.setOnCompletionListener(completion::a);
        player.setOnErrorListener(completion::b);
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            completion.b(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /** Releases the player. */
    public void u() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** The filter that the renderer would draw the frames with. */
    public void setFilterWithConfig(String config) {
    }

    public void setFilterIntensity(float intensity) {
    }

    /**
     * These skip GLSurfaceView's onPause and onResume, so no render thread is paused or resumed.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * GLSurfaceView would queue a frame here; this stub does nothing.
     */
    @Override
    public void requestRender() {
    }
}
