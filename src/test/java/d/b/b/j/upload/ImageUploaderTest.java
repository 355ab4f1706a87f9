package d.b.b.j.upload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.velretra.base.app.BaseApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.main.core.util.FileHashUtils;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {
    private final Context context = BaseApplication.instance;
    private final List<String> events = new ArrayList<>();
    private String progress;
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        BaseApplication.instance.getPreferences().edit().putString("backend_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ImageUploader<String> upload(String... paths) throws InterruptedException {
        ImageUploader<String> uploader = new ImageUploader<>();
        uploader.setContext(context);
        uploader.setBitmapList(Arrays.asList(paths));
        uploader.setListener(new UploadCallback<String>() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onComplete() { events.add("complete"); }
            @Override public void onFailure(String errorMsg) { events.add("failure " + errorMsg); }
            @Override public void onBytesProgress(long total, long uploaded) { progress = uploaded + "/" + total; }
        });
        uploader.start2();
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return uploader;
    }

    private File file(String name, String content) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void uploadsEachLocalFileUnderPrefixAndHash() throws Exception {
        File first = file("first.jpg", "first image"), second = file("second.jpg", "the second image");
        String old = "http://cdn.invalid/media/image/old.jpg";
        ImageUploader<String> uploader = upload(first.getPath(), old, second.getPath());

        assertEquals(Arrays.asList("start", "complete"), events);
        assertEquals("27/27", progress);
        assertEquals(2, server.calls.stream().filter(call -> call.path.equals("upload")).count());
        for (File file : new File[]{first, second}) {
            String url = uploader.uploadedUrls.get(file.getPath());
            assertEquals(server.url() + "/media/image/" + FileHashUtils.getFileHash(file), url);
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
            }
        }
        assertEquals(Arrays.asList("image/" + FileHashUtils.getFileHash(first), "image/old.jpg",
                "image/" + FileHashUtils.getFileHash(second)), uploader.getUploadedUrls());
    }

    @Test
    public void refusedTokenReachesOnFailure() throws Exception {
        File file = file("photo.jpg", "photo");
        server.register("script/getImageUploadToken", call -> {
            throw new BackendServer.ApiError(401, "请先登录");
        });
        upload(file.getPath());
        assertEquals(Arrays.asList("start", "failure 请先登录"), events);

        events.clear();
        server.register("script/getImageUploadToken", call -> com.alibaba.fastjson.JSON.parseObject(
                "{\"uploadToken\":\"forged\",\"keyPrefix\":\"media/image/\"}"));
        upload(file.getPath());
        assertEquals(Arrays.asList("start", "failure 服务器验证失败,上传失败"), events);
    }
}
