/*
 * Uploads a list of local paths one at a time using a token fetched from the server, and reports
 * start, byte progress, count, completion and failure through an UploadCallback. start2 resets the
 * flags and finishes at once when pass-through is set, the list is empty, or every entry is
 * already an http(s) URL. Otherwise it sums the local file sizes and fetches a token, and the
 * token callback calls uploadFrom2(0). Each success, or each remote URL skipped, stores its key
 * and URL under the original path and then moves to the next index, so uploads run strictly in
 * sequence. While a file is in flight, a countdown timer simulates progress up to 95 percent, and
 * real progress from the upload callback overrides it.
 */
package d.b.b.j.upload;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import app.net.model.ResponseResult;
import app.video.upload.UploadInfo;
import app.net.callback.ResponseCallback;
import d.b.b.j.b.token.FileUploadTokenFetcher;
import d.b.b.j.b.token.ImageUploadTokenFetcher;
import app.main.core.util.FileHashUtils;
import d.o.a.d.n;
import d.o.a.e.a_2;
import d.o.a.e.c_2;
import d.o.a.e.h_2;
import d.o.a.e.i;
import d.o.a.e.j;
import d.o.a.e.l;
import d.o.a.e.m;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ImageUploader<T> {

    private  static  final  String TAG = "b";

    /**
     * Module path sent with the file-token request; the image-token request does not set one.
     */
    public static final String MODULE_NAME = "frmres";

    public Context context;

    public List<String> bitmapList;

    public UploadCallback<T> listener;

    /**
     * Sum of local file lengths in bytes, reported as the total in onBytesProgress.
     */
    private long totalSize;

    /**
     * Running byte count, written only in notifyProgress; each file captures it as the base its
     * own progress is added to.
     */
    private long uploadedSize;

    /**
     * Filled from the token response before the first upload, together with keyPrefix and
     * urlPrefix.
     */
    public String uploadToken;

    /**
     * Prepended to the file hash to form each upload key.
     */
    public String keyPrefix;

    /**
     * Prepended to the returned key to build the stored URL when it is not empty.
     */
    public String urlPrefix;

    /**
     * When true, start2 reports completion without uploading, and getUploadedUrls returns the
     * input list unchanged.
     */
    public boolean passThrough;

    /**
     * Read by the cancellation callback passed with the upload options; cancel2 sets it and start2
     * clears it.
     */
    private boolean cancelled = false;

    private CountDownTimer progressTimer;

    /**
     * Last percent shown for the current file, shared by the timer and the real progress callback;
     * only increases are reported.
     */
    private int progressPercent = 0;

    /**
     * Original path to final URL; remote entries map to themselves.
     */
    public HashMap<String,String> uploadedUrls = new HashMap<>();

    /**
     * Original path to storage key; remote entries map to themselves.
     */
    public HashMap<String,String> uploadedKeys = new HashMap<>();

    public String lastUploadedKey;

    /**
     * Runs after onComplete when start2 finishes early or after the last entry is handled;
     * subclasses can override it.
     */
    public void onAllDone() {}

    public boolean isEnabled(){ return true; }

    /**
     * Chooses the token request in fetchToken2; false selects the image-token endpoint.
     */
    public boolean isFileUpload(){ return false; }

    public void cancel2(){
        cancelled = true;
    }


    /**
     * Called with 0 once the token arrives and with index + 1 after each success, so a failure or
     * an error report stops the chain. Once the index passes the end, completion is reported.
     */
    private void uploadFrom2(final int index) {
        if (index >= bitmapList.size()) {
            notifyComplete();
            onAllDone();
            return;
        }

        final String filePath = bitmapList.get(index);

        uploadFile2(filePath,index);
    }

    private void uploadFile2(final String filePath, final int index) {
        // Remote URLs are not uploaded; they are recorded and the chain moves on within the same
        // call.
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            uploadedUrls.put(filePath,filePath);
            uploadedKeys.put(filePath,filePath);
            notifyUploadCount(uploadedUrls.size());
            uploadFrom2(index + 1);
            return;
        }

        try {

            // Example: if the first file's last report was 1000 bytes, the second file of 3000
            // bytes reports 1000 + 1500 at half done.
            final long baseSize = uploadedSize;
            final long fileSize = new File(filePath).length();

            // Restarts the per-file percent so that both the timer and the callback begin from
            // zero.
            progressPercent = 0;

            m uploadOptions = new m(null, null, false, new j() {
                @Override
                public void a(String key, double percent) {
                    // percent is a fraction, so 0.42 becomes 42.
                    int p = (int) (percent * 100);
                    // At exactly 95 the timer is stopped and the shown percent drops to 0, so
                    // later real values are reported even if the timer had gone higher.
                    if (p == 95) {
                        if (progressTimer != null) {
                            progressTimer.cancel();
                            progressTimer = null;
                        }
                        progressPercent = 0;
                    }
                    // A real value at or below what the timer already showed is dropped.
                    if (p > progressPercent) {
                        progressPercent = p;

                        long uploadedBytes = baseSize + (long) (percent * fileSize);
                        notifyProgress(filePath, uploadedBytes);
                    }
                }
            }, new h_2() {
                @Override
                public boolean isCancelled() {
                    return cancelled;
                }
            });

            //是否断点续传
            String dirPath = UploadPaths.getCacheDirPath(context);
            d.o.a.e.n.b_2 recorder = new d.o.a.e.n.b_2(dirPath);

            File file = new File(filePath);
            System.currentTimeMillis();
            // The content hash names the upload: the key is keyPrefix plus the hash, and keyGen
            // returns that same hash for any key and file it is given.
            final String fileHash = FileHashUtils.getFileHash(file);

            String uploadKey = keyPrefix + fileHash;

            c_2 keyGen = new c_2() {
                @Override
                public String a(String key, File file) {
                    return fileHash;
                }
            };

            a_2 uploadConfig = new a_2.b_2().v(recorder, keyGen).n();

            l uploadManager = new l(uploadConfig);

            // A null info or any failure branch reports an error and ends the chain; only the
            // responseInfo.l() branch records results and moves on.
            i uploadHandler = new i() {
                @Override
                public void a(String key, n responseInfo, JSONObject response) {
                    if (null == responseInfo) {
                        notifyError("上传失败,原因未知");
                        return;
                    }

                    // Fixed negative codes in responseInfo.o each get their own message, and -2
                    // reports an empty message.
                    if (-6 == responseInfo.o) {
                        notifyError("上传失败,文件长度为0");
                    }else if (-5 == responseInfo.o) {
                        notifyError("上传失败,验证非法上传");
                    }else if (-4 == responseInfo.o) {
                        notifyError("上传失败,参数无效");
                    }else if (-3 == responseInfo.o) {
                        notifyError("上传失败,文件不存在");
                    }else if (-2 == responseInfo.o) {
                        notifyError("");
                    }else {
                        // For other codes, the j, m and k checks are tried in that order before l,
                        // and the first that is true decides the result.
                        if (responseInfo.j()) {
                            notifyError("网络信息不佳,上传失败");
                        }else if (responseInfo.m()) {
                            notifyError("无法连接服务器,上传失败");
                        } else if (responseInfo.k()) {
                            notifyError("服务器验证失败,上传失败");
                        } else if (responseInfo.l()) {
                            lastUploadedKey = key;

                            uploadedKeys.put(filePath,key);

                            // With prefix "P/" and key "media/h", the stored URL is "P/media/h";
                            // with an empty prefix it is just the key.
                            String urlStr = key;
                            if(!TextUtils.isEmpty(urlPrefix)) {
                                urlStr = urlPrefix + key;
                            }

                            uploadedUrls.put(filePath,urlStr);

                            notifyUploadCount(uploadedUrls.size());

                            uploadFrom2(index + 1);
                        } else {
                            notifyError("上传失败");
                        }
                    }
                }
            };

            uploadManager.g(file, uploadKey, uploadToken, uploadHandler, uploadOptions);

            // Cancels any earlier timer so that only one timer changes progressPercent at a time.
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            // simulated progress, one percent per tick, stopping at 95%
            long totalMillisInFuture = 60 * 1000L;
            // With no real progress, 95 ticks at 100 ms reach 95 percent after about 9.5 seconds,
            // well within the 60-second span.
            long countDownInterval = 100L;
            progressTimer = new CountDownTimer(totalMillisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The identity check keeps a finished timer from clearing a newer timer stored
                    // in the field.
                    if (progressPercent >= 95) {
                        cancel();
                        if (progressTimer == this) {
                            progressTimer = null;
                        }
                        return;
                    }
                    progressPercent++;

                    // Example: 40 percent of a 3000-byte file with base 0 reports 1200.
                    long uploadedBytes = baseSize + (long) (progressPercent / 100.0 * fileSize);
                    notifyProgress(filePath, uploadedBytes);

                    if (progressPercent == 95) {
                        if (progressTimer != null) {
                            progressTimer.cancel();
                            progressTimer = null;
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            progressTimer.start();

        } catch (Exception e) {
            // Any exception ends the chain with a failure that carries an empty message.
            e.printStackTrace();
            notifyError("");
        }
    }

    /**
     * True if at least one entry is not an http(s) URL; false for a null or empty list.
     */
    private boolean hasLocalFiles() {
        boolean result = false;
        if (null != bitmapList && !bitmapList.isEmpty()) {
            for (String bitmap : bitmapList) {
                if (!bitmap.startsWith("http://") && !bitmap.startsWith("https://")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * File.length() returns 0 for a missing file, so such an entry adds nothing to the total.
     */
    private void sumLocalFileSizes() {
        if (null != bitmapList && !bitmapList.isEmpty()) {
            for (String bitmap : bitmapList) {
                if (!bitmap.startsWith("http://") && !bitmap.startsWith("https://")) {
                    totalSize += new File(bitmap).length();
                }
            }
        }
    }

    /**
     * Both branches copy the token, the key prefix and the domain, which becomes urlPrefix, and
     * then start at index 0; only the file branch sets a module path. A failed fetch reports the
     * server message and uploads nothing.
     */
    private void fetchToken2() {
        if (isFileUpload()) {
            FileUploadTokenFetcher tokenFetcher = new FileUploadTokenFetcher();
            tokenFetcher.setCallback(new ResponseCallback<UploadInfo>() {
                @Override
                public void onSuccess(ResponseResult<UploadInfo> result) {
                    uploadToken = result.data.uploadToken;
                    keyPrefix = result.data.keyPrefix;
                    urlPrefix = result.data.domain;
                    uploadFrom2(0);
                }
                @Override
                public void onFailure(ResponseResult<UploadInfo> result) {
                    notifyError(result.msg);
                }
            });
            tokenFetcher.setModulePath(MODULE_NAME);
            tokenFetcher.execute();
        } else {
            ImageUploadTokenFetcher tokenFetcher = new ImageUploadTokenFetcher();
            tokenFetcher.setCallback(new ResponseCallback<UploadInfo>() {
                @Override
                public void onSuccess(ResponseResult<UploadInfo> result) {
                    uploadToken = result.data.uploadToken;
                    keyPrefix = result.data.keyPrefix;
                    urlPrefix = result.data.domain;
                    uploadFrom2(0);
                }
                @Override
                public void onFailure(ResponseResult<UploadInfo> result) {
                    notifyError(result.msg);
                }
            });
            tokenFetcher.execute();
        }
    }

    /**
     * Counts uploaded entries, remote ones included, against the list size, for example 2 of 3.
     */
    private void notifyUploadCount(final int uploadCount) {
        if (null != listener) {
            int total = 0;
            if (null != bitmapList) {
                total = bitmapList.size();
            }
            listener.onCountChanged(uploadCount,total);
        }
    }

    private void notifyComplete() {
        if (null != listener) {
            listener.onComplete();
        }
    }

    /**
     * uploadedSize changes only when a listener is set, so without one every file starts from base
     * 0.
     */
    private void notifyProgress(String filePath,long uploadedBytes) {
        if (null != listener) {
            uploadedSize = uploadedBytes;
            listener.onBytesProgress(totalSize,uploadedBytes);
        }
    }

    /**
     * Set the list and listener first; context is needed only when a local file is actually
     * uploaded. onStart fires only when a token fetch follows.
     */
    public void start2() {
        cancelled = false;
        uploadedSize = 0;

        if (passThrough) {
            notifyComplete();
            onAllDone();
            return;
        }

        if (null == bitmapList || bitmapList.isEmpty()) {
            notifyComplete();
            onAllDone();
            return;
        }

        sumLocalFileSizes();

        boolean hasLocalFiles = hasLocalFiles();
        if (!hasLocalFiles) {
            if (null != bitmapList && !bitmapList.isEmpty()) {
                for (String bitmap : bitmapList) {
                    uploadedUrls.put(bitmap,bitmap);
                    uploadedKeys.put(bitmap,bitmap);
                }
            }
            notifyComplete();
            onAllDone();
            return;
        }

        notifyStart();

        fetchToken2();
    }

    /**
     * Keeps list order but skips paths with no stored URL, so after a failure the result is
     * shorter than the input.
     */
    public List<String> getUploadedUrls() {
        if (null == bitmapList) {
            return null;
        }

        if (passThrough) {
            return bitmapList;
        }

        // returns paths relative to "media/"
        List<String> result = new ArrayList<>();
        for (int i = 0; i < bitmapList.size(); i++) {
            if (uploadedUrls.containsKey(bitmapList.get(i))) {
                String uploadedUrl = uploadedUrls.get(bitmapList.get(i));
                // A relative URL loses a leading urlPrefix + "media/"; an absolute one loses
                // everything up to and including the first "/media/". For example,
                // ".../media/a/b.jpg" becomes "a/b.jpg", and a URL without "/media/" is kept
                // whole.
                if (!uploadedUrl.startsWith("http://") && !uploadedUrl.startsWith("https://")) {
                    if (!TextUtils.isEmpty(urlPrefix)) {
                        String removePrefix = urlPrefix + "media/";
                        if (uploadedUrl.startsWith(removePrefix)) {
                            uploadedUrl = uploadedUrl.substring(removePrefix.length());
                        }
                    }
                } else {
                    int index = uploadedUrl.indexOf("/media/");
                    if (index != -1) {
                        uploadedUrl = uploadedUrl.substring(index+"/media/".length());
                    }
                }
                result.add(uploadedUrl);
            }
        }
        return result;
    }

    /**
     * Passes a caller-built result to onSuccess; the upload flow itself reports only onComplete.
     */
    public void onResult(T result) {
        if (null != listener) {
            listener.onSuccess(result);
        }
    }

    public void notifyError(final String errMsg) {
        if(null!=listener) {
            listener.onFailure(errMsg);
        }
    }

    public void notifyStart() {
        if (null != listener) {
            listener.onStart();
        }
    }

    public void setBitmapList(List<String> bitmapList) {
        this.bitmapList = bitmapList;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(UploadCallback<T> listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list with a new one-element list rather than appending to it.
     */
    public void addBitmap(String filePath){
        bitmapList = new ArrayList<>();
        bitmapList.add(filePath);
    }
}
