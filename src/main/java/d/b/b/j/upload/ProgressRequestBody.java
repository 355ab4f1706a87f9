/*
 * Wraps an OkHttp request body so that each chunk written to the network is counted and reported
 * to a ProgressListener. Length and content type come from the wrapped body. writeTo wraps the
 * given sink in a counting ForwardingSink, buffers it, and lets the wrapped body write through it.
 */
package d.b.b.j.upload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private BufferedSink bufferedSink;
    private final RequestBody requestBody;
    private final ProgressListener progressListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IllegalStateException,IOException {
        // Each write gets its own wrapped sink, so a retried request writes to its new sink and
        // counts its bytes from zero.
        bufferedSink = Okio.buffer(wrapSink(sink));
        requestBody.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            public long bytesWritten = 0L;
            public long totalBytes = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException, IllegalStateException {
                // Bytes are passed on before they are counted, so a failing write throws without
                // reporting progress.
                super.write(source, byteCount);
                // The length is read on the first write, and read again on each write while it is
                // still 0.
                if (totalBytes == 0) {
                    totalBytes = contentLength();
                }
                bytesWritten += byteCount;

                if (progressListener!=null) {
                    // done is true once the count equals the length, as with 4096 of 4096 bytes;
                    // if contentLength is -1, done is never true.
                    progressListener.onProgress(bytesWritten,totalBytes, (bytesWritten==totalBytes));
                }

            }
        };
    }
}
