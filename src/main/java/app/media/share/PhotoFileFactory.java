package app.media.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Hands photos of the gallery to the app the user picks in Android's share sheet.
 */
public final class PhotoFileFactory {

    private PhotoFileFactory() {
    }

    public static void share(Activity activity, ArrayList<Uri> uris) {
        share(activity, uris, "image/*");
    }

    /** Hands the files of the given type on, one or several. */
    public static void share(Activity activity, ArrayList<Uri> uris, String type) {
        // SEND_MULTIPLE is used even for a single uri. The read grant lets the target open content
        // uris it has no permission of its own for.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType(type)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser shows every time, even when the user has a default app; a null title leaves
        // the system's own.
        activity.startActivity(Intent.createChooser(send, null));
    }
}
