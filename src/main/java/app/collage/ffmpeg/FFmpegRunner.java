package app.collage.ffmpeg;

import app.image.watermark.ThreadPool;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * Runs FFmpeg commands on a background thread; the subscriber hears of them on that thread.
 */
public class FFmpegRunner {
    private static final FFmpegRunner INSTANCE = new FFmpegRunner();

    public static FFmpegRunner get() {
        return INSTANCE;
    }

    public void run(String[] command, RxFFmpegSubscriber subscriber) {
        ThreadPool.getInstance().execute(() -> RxFFmpegInvoke.getInstance().runCommand(command, subscriber));
    }
}
