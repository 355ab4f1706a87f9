package app.collage;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads what a content or file uri holds. */
public final class UriReader {

    private UriReader() {
    }

    public static byte[] readBytes(Context context, Uri uri) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(context, uri, out);
        return out.toByteArray();
    }

    /** Writes what the uri holds to out a buffer at a time, so a video never sits whole in memory. */
    public static void copy(Context context, Uri uri, OutputStream out) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Can't open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
