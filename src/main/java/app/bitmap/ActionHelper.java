package app.bitmap;

import android.app.Activity;
import android.net.Uri;

import com.velretra.tool.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import app.collage.CategoryManager;
import app.collage.UriReader;
import app.collage.ffmpeg.VideoFileHelper;
import app.image.watermark.ToastHelper;
import app.media.share.PhotoFileFactory;

/**
 * What the album does with its photos and videos: hands them to other apps, or copies them into
 * the save folder (DCIM/the folder the save-folder screen stores).
 */
public final class ActionHelper {

    private ActionHelper() {
    }

    public static void send(Activity activity, ArrayList<Uri> uris) {
        PhotoFileFactory.share(activity, uris);
    }

    public static void shareVideo(Activity activity, Uri uri) {
        PhotoFileFactory.share(activity, new ArrayList<>(Collections.singletonList(uri)), "video/*");
    }

    /** Copies the photo or video into the save folder. */
    public static void save(Activity activity, Uri uri, boolean isVideo) {
        boolean saved = copy(activity, uri, isVideo) != null;
        ToastHelper.getInstance().show(activity, activity.getString(saved ? R.string.album_saved : R.string.album_save_failed));
    }

    /** Copies the photos into the save folder. */
    public static void export(Activity activity, ArrayList<Uri> uris) {
        int count = 0;
        for (Uri uri : uris) {
            count += copy(activity, uri, false) != null ? 1 : 0;
        }
        ToastHelper.getInstance().show(activity, activity.getString(R.string.album_exported, count));
    }

    /** The copy's uri; null when it could not be read or written. */
    private static Uri copy(Activity activity, Uri uri, boolean isVideo) {
        String folder = CategoryManager.getInstance().getConfig().saveDir;
        String name = "snapmark_" + System.currentTimeMillis();
        try {
            if (!isVideo) {
                return ImageSaver.saveBytes(UriReader.readBytes(activity, uri), activity, name + ".jpeg", folder);
            }
            return VideoFileHelper.insertToGallery(activity, uri, name + ".mp4");
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
