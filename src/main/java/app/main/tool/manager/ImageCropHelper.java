package app.main.tool.manager;

import android.app.Activity;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Opens the crop screen (uCrop) on an image; its result comes back as UCrop.REQUEST_CROP.
 */
public final class ImageCropHelper {

    /**
     * Only static use; no instances.
     */
    private ImageCropHelper() {
    }

    /** Crops to width:height, at most width x height pixels, into outPath. */
    public static void startCrop(Activity activity, int width, int height, int toolbarColor, Uri source, String outPath) {
        // Width and height set both the ratio and the size limit. For 1080 and 1920 the crop is
        // 9:16 and at most 1080 x 1920 pixels.
        UCrop.of(source, Uri.fromFile(new File(outPath)))
                .withAspectRatio(width, height)
                .withMaxResultSize(width, height)
                .start(activity);
    }
}
