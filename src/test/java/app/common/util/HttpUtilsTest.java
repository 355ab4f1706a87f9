/*
 * Robolectric test of HttpUtils against a local backend and a raw socket. Callbacks push results
 * into a blocking queue, and the test thread waits up to five seconds for each. It checks a UTF-8
 * download and text fetch, and failures for a missing path with no file left behind. It also
 * checks failure when a body ends short of its Content-Length.
 */
package app.common.util;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.http.DownloadCallback;
import app.common.http.TextCallback;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    /**
     * Callbacks may run on other threads; the blocking queue hands their results to the test in
     * arrival order.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    private final TextCallback text = new TextCallback() {
        @Override public void onFailure() { results.add("failed"); }
        @Override public void onSuccess(String body) { results.add(body); }
    };

    private final DownloadCallback download = new DownloadCallback() {
        @Override public void onFailed() { results.add("failed"); }
        @Override public boolean isCanceled() { return false; }
        @Override public void onProgress(long progress, long total, boolean done) {
            // Only the final progress call is recorded, so each download adds one entry: "done"
            // plus the byte count.
            if (done) results.add("done " + progress);
        }
    };

    @Test
    public void downloadsFileAndFetchesText() throws Exception {
        BackendServer server = BackendServer.start();
        // Each of the two CJK characters takes 3 bytes in UTF-8, so the body is 11 bytes for 7
        // characters, and the download must count bytes.
        byte[] note = "水印 note".getBytes(StandardCharsets.UTF_8);
        server.register("media/note.txt", call -> new BackendServer.Raw(200, "text/plain", note));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down/note.txt");

        HttpUtils.download(server.url() + "/media/note.txt", file, download);
        assertEquals("done " + note.length, results.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(note, Files.readAllBytes(file.toPath()));
        HttpUtils.requestText(server.url() + "/media/note.txt", text);
        assertEquals("水印 note", results.poll(5, TimeUnit.SECONDS));

        HttpUtils.requestText(server.url() + "/media/none.txt", text);
        assertEquals("failed", results.poll(5, TimeUnit.SECONDS));
        HttpUtils.download(server.url() + "/media/none.txt", new File(file.getParent(), "none.txt"), download);
        assertEquals("failed", results.poll(5, TimeUnit.SECONDS));
        // A failed download must leave no file at the target path.
        assertFalse(new File(file.getParent(), "none.txt").exists());
        server.stop();

        // A body that breaks off before its announced length ends in a failure.
        try (ServerSocket cut = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    // The header announces 100 bytes, but only 6 follow before the socket closes.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n水印".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }).start();
            // getLocalPort gives the free port the OS picked for port 0.
            HttpUtils.requestText("http://localhost:" + cut.getLocalPort() + "/media/note.txt", text);
            assertEquals("failed", results.poll(5, TimeUnit.SECONDS));
        }
    }
}
