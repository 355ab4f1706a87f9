/*
 * Hands out absolute paths for media files under a "lumora" folder in the app's private files
 * directory, with subfolders for puzzles, videos, temporary videos, vmark files and thumbnails.
 * The path getters create their folder through ensureDir before joining the filename. getPuzzleDir
 * and getTempVideoDir only build the File and create nothing.
 */
package app.bitmap;

import android.text.TextUtils;

import com.velretra.base.app.BaseApplication;

import java.io.File;

/**
 * 统一的媒体文件存储目录
 */
public class MediaStorage {

    private static final String ROOT_DIR_NAME = "lumora";

    /**
     * Each format has one %s placeholder for the caller's part of the name.
     */
    public static final String IMAGE_NAME_FORMAT = "lumora_%s.jpeg";
    public static final String VIDEO_NAME_FORMAT = "lumora_%s.mp4";

    /**
     * 确保目录存在，同名文件会被删除后重建为目录
     */
    private static File ensureDir(String dirName) {
        File dir = new File(BaseApplication.instance.getFilesDir(), ROOT_DIR_NAME);
        // An empty or null name resolves to the root folder itself.
        if (!TextUtils.isEmpty(dirName))
            dir = new File(dir, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (dir.isFile()) {
            // A plain file with the folder's name is removed so mkdirs can create the folder in
            // its place. mkdirs also creates missing parents, which "video/temp" needs.
            dir.delete();
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 根目录下的文件路径
     */
    public static String getRootFilePath(String filename) {
        File dir = ensureDir("");
        // The filename is joined as given, and the file itself is not created.
        return new File(dir, filename).getAbsolutePath();
    }

    public static File getPuzzleDir() {
        File dir = new File(BaseApplication.instance.getFilesDir(), ROOT_DIR_NAME);
        return new File(dir, "puzzle");
    }

    public static String getPuzzleFilePath(String filename) {
        File dir = ensureDir("puzzle");
        return new File(dir, filename).getAbsolutePath();
    }

    public static String getVideoFilePath(String filename) {
        File dir = ensureDir("video");
        return new File(dir, filename).getAbsolutePath();
    }

    public static String getVmarkFilePath(String filename) {
        File dir = ensureDir("vmark");
        return new File(dir, filename).getAbsolutePath();
    }

    public static File getTempVideoDir() {
        File dir = new File(BaseApplication.instance.getFilesDir(), ROOT_DIR_NAME);
        // This is the folder getTempVideoFilePath uses, but here it is not created, so it may not
        // exist yet.
        return new File(dir, "video/temp");
    }

    public static String getTempVideoFilePath(String filename) {
        File dir = ensureDir("video/temp");
        return new File(dir, filename).getAbsolutePath();
    }

    public static String getThumbnailFilePath(String filename) {
        File dir = ensureDir("thumbnail");
        return new File(dir, filename).getAbsolutePath();
    }

    public static File getThumbnailDir() {
        // Unlike getPuzzleDir and getTempVideoDir, this getter creates the folder before returning
        // it.
        return ensureDir("thumbnail");
    }


}
