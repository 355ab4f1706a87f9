/*
 * Builds the absolute path of a fixed subdirectory of the app's private files directory, which
 * ImageUploader passes into its upload setup. The directory is only named here, not created.
 */
package d.b.b.j.upload;

import android.content.Context;

import java.io.File;

public abstract class UploadPaths {

    public static final String TAG = "d.b.b.j.c.e";
    private static final String DIR_NAME    = "QI_NIU";

    public static final String getCacheDirPath(Context context) {
        File file = new File(context.getFilesDir(), DIR_NAME);
        return file.getAbsolutePath();
    }
}
