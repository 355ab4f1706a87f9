/*
 * Builds the path for a new camera photo: a folder named by the config's save directory under
 * public DCIM, created if absent, holding a millisecond-timestamp file name.
 */
package lib.camera.util;

import android.os.Environment;

import java.io.File;

import app.bitmap.MediaStorage;
import app.collage.CategoryManager;

/** Files for camera photos, in the save folder under DCIM. */
public final class PhotoFiles {

    private PhotoFiles() {
    }

    public static File createPhotoFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                CategoryManager.getInstance().getConfig().saveDir);
        dir.mkdirs();
        return new File(dir, String.format(MediaStorage.IMAGE_NAME_FORMAT, System.currentTimeMillis()));
    }
}
