/*
 * Fetches plain URLs outside the app's API: one method streams a body into a file with progress
 * reports, the other reads a body as UTF-8 text. Each request starts on the app's ThreadPool and
 * is then enqueued on OkHttp, so the caller's callback runs on OkHttp's worker threads and never
 * on the calling thread. Both derive a client from one shared OkHttpClient, which keeps its
 * connection pool and dispatcher. Each outcome, whether empty URL, network error, error status or
 * broken read, ends in exactly one failure or success call on the callback.
 */
package app.common.util;

import android.text.TextUtils;

import app.common.http.DownloadCallback;
import app.common.http.ProgressBody;
import app.common.http.TextCallback;
import app.image.watermark.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// 主要请求非接口的
// 如下载
public class HttpUtils {

    private static final String TAG = "c";
    /**
     * Shared by every request; newBuilder copies its settings and shares its pools instead of
     * opening new ones.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static void download(final String url, final File file, final DownloadCallback callback) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // An empty or null URL fails at once, on the pool thread, before any request is
                // made.
                if (TextUtils.isEmpty(url)) { // 判断空
                    callback.onFailed();
                    return;
                }

                Request request = new Request.Builder()
                        .addHeader("content-type", "UTF-8")
                        .url(url)
                        .build();

                // A per-call client is built so the interceptor, which captures this download's
                // callback, applies to this request only.
                getClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Response response = chain.proceed(chain.request());
                                // 包装响应体以回调下载进度
                                return response.newBuilder()
                                        .body(new ProgressBody(response.body(), callback))
                                        .build();
                            }
                        })
                        .build()
                        .newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                callback.onFailed();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // An error status is a failure: its body is not written to the file.
                                if (null != response && response.isSuccessful()) {
                                    try {
                                        // Creates missing parent directories; the file itself is
                                        // overwritten by the stream below.
                                        file.getParentFile().mkdirs();
                                        InputStream is = response.body().byteStream();
                                        long size = 0;
                                        FileOutputStream fos = new FileOutputStream(file);
                                        byte[] buf = new byte[8 * 1024];
                                        int ch = 0;
                                        // The cancel flag is checked after each 8 KB read, so a
                                        // cancel stops writing within one buffer.
                                        while (-1 != (ch = is.read(buf)) && !callback.isCanceled()) {
                                            fos.write(buf, 0, ch);
                                            size += ch;
                                        }

                                        // A canceled download reports failure and leaves whatever
                                        // part was already written in the file.
                                        if (callback.isCanceled()) {
                                            callback.onFailed();
                                        } else {
                                            fos.flush();
                                            fos.close();
                                            is.close();
                                            // Final report passes the byte count as both progress
                                            // and total with the done flag set, since the response
                                            // may not give a length.
                                            callback.onProgress(size, size, true);
                                        }
                                        return;
                                    } catch (Exception ignored) {
                                        // A write or read error is only printed here; control then
                                        // falls to the failure call below.
                                        ignored.printStackTrace();
                                    }
                                }
                                // Calls this Callback's own onFailure, which ignores its arguments
                                // and reports onFailed.
                                onFailure(null, null);
                            }
                        });
            }
        });
    }

    public static void requestText(final String url, final TextCallback callback) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // An empty or null URL fails at once on the pool thread without a request.
                if (TextUtils.isEmpty(url)) { // 判断空
                    callback.onFailure();
                    return;
                }

                Request request = new Request.Builder()
                        .addHeader("content-type", "UTF-8")
                        .url(url)
                        .build();

                getClient().newBuilder()
                        .build()
                        .newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                callback.onFailure();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (null != response && response.isSuccessful()) {
                                    // A read that breaks off falls through to onFailure below.
                                    try {
                                        InputStream is = response.body().byteStream();
                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                        byte[] buf = new byte[2048];
                                        int ch = 0;
                                        // The whole body is held in memory before decoding, so
                                        // this suits short text responses.
                                        while (-1 != (ch = is.read(buf))) {
                                            byteArrayOutputStream.write(buf, 0, ch);
                                        }
                                        byteArrayOutputStream.flush();
                                        final byte[] data = byteArrayOutputStream.toByteArray();
                                        byteArrayOutputStream.close();
                                        is.close();
                                        // Always decoded as UTF-8, whatever charset the response
                                        // declares.
                                        String text = new String(data, 0, data.length, Charset.forName("UTF-8"));
                                        callback.onSuccess(text);
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Reached on error status, a broken read or decode failure; passes
                                // nulls to the local onFailure, which ignores them.
                                onFailure(null, null);
                            }
                        });
            }
        });
    }
}
