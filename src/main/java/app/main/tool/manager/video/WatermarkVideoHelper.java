package app.main.tool.manager.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bitmap.MediaStorage;
import app.collage.UriReader;
import app.collage.ffmpeg.FFmpegRunner;
import app.collage.ffmpeg.VideoFileHelper;
import app.core.tool.effect.filter.FilterPreset;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * Burns a watermark, a logo and a filter into a video with FFmpeg and puts the result into the
 * gallery.
 */
public class WatermarkVideoHelper {

    /** Hears, on the main thread, that the video was saved or why it was not. */
    public interface ExportCallback {
        void onSuccess();

        void onError(String message);
    }

    /** Copies the content at the uri into a temporary video file of that name; gives its path. */
    public static String copyUriToFile(Context context, Uri uri, String name) throws IOException {
        String path = MediaStorage.getTempVideoFilePath(name);
        try (OutputStream out = new FileOutputStream(path)) {
            UriReader.copy(context, uri, out);
        }
        return path;
    }

    /**
     * Writes the input video to the output path with the preset's filter, the mark (scaled to the
     * video, at x, y) and the logo (bottom right) over it, each only when given, then puts it into
     * the gallery under the name.
     */
    public static void addWatermark(Context context, String inputPath, String outputPath, String name, FilterPreset preset,
                                    String markPath, String logoPath, int x, int y, ExportCallback callback) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-i", inputPath));
        String graph = "[0:v]" + (preset != null && preset.filter != null ? preset.filter : "null") + "[v0]";
        String last = "[v0]";
        if (markPath != null) {
            command.addAll(Arrays.asList("-i", markPath));
            graph += ";[1:v]" + last + "scale2ref[wm][base];[base][wm]overlay=" + x + ":" + y + "[v1]";
            last = "[v1]";
        }
        if (logoPath != null) {
            command.addAll(Arrays.asList("-i", logoPath));
            graph += ";" + last + "[" + (markPath != null ? 2 : 1) + ":v]overlay=main_w-overlay_w:main_h-overlay_h[v2]";
            last = "[v2]";
        }
        command.addAll(Arrays.asList("-filter_complex", graph, "-map", last, "-map", "0:a?", "-c:v", "libx264", "-preset", "veryfast",
                "-crf", "20", "-pix_fmt", "yuv420p", "-c:a", "copy", outputPath));
        Handler main = new Handler(Looper.getMainLooper());
        FFmpegRunner.get().run(command.toArray(new String[0]), new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                Uri uri = VideoFileHelper.insertToGallery(context, outputPath, name);
                main.post(() -> {
                    if (uri != null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(null);
                    }
                });
            }

            @Override
            public void onProgress(int progress, long progressTime) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
                main.post(() -> callback.onError(message));
            }
        });
    }
}
