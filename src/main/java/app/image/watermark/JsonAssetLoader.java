package app.image.watermark;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads JSON data files that ship in the app's assets.
 */
public final class JsonAssetLoader {

    private JsonAssetLoader() {
    }

    /**
     * The JSON array in the asset at path as beans of the given type; an empty list when the asset
     * can't be read.
     */
    public static <T> List<T> loadList(Context context, String path, Class<T> type) {
        // The stream is closed on every path, including a failed read.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // This reads to the end. read blocks until it has at least one byte, and returns -1 at
            // the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Only read failures give the empty list. A fastjson parse error is not caught here.
            return JSON.parseArray(new String(out.toByteArray(), StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
