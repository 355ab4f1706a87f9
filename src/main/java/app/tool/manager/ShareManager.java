/*
 * Hands a bitmap to the app the user picks by writing its bytes to one fixed cache file, turning
 * that file into a content URI from the package's file provider, and opening the system chooser
 * with a send intent. The singleton holds no state, and each call overwrites the same file.
 */
package app.tool.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.velretra.base.app.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.bitmap.BitmapPool;

/**
 * Hands a picture to the app the user picks in Android's share sheet, as a JPEG in the app's
 * cache that the app's file provider serves.
 */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void shareImage(Bitmap bitmap) {
        Context context = BaseApplication.instance;
        File file = new File(context.getCacheDir(), "share/share.jpeg");
        // The share folder may not exist on first use, and without it the stream below cannot
        // open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(BitmapPool.toBytes(bitmap));
        } catch (IOException e) {
            // When the write fails, nothing is shared and the caller is not told.
            return;
        }
        // The authority must match the provider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // The read grant lets the receiving app open the URI without storage permission.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The application context is not an activity, so the chooser needs a new task to start
        // from it.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
