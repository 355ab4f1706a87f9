/*
 * Stand-in for RxFFmpeg's subscriber (io.microshow:rxffmpeg): hears how a command run by
 * RxFFmpegInvoke goes.
 */
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {

    /** The command has written its output. */
    public abstract void onFinish();

    /** How far the command is, in percent, and the media time (ms) it has reached. */
    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
