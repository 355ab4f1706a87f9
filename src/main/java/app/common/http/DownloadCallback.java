package app.common.http;

import d.b.b.j.upload.ProgressListener;

/**
 * A download's listener: progress (done once the file is written), failure, and whether the caller
 * has given up.
 */
public interface DownloadCallback extends ProgressListener {

    void onFailed();

    boolean isCanceled();
}
