package lib.camera.util.listener;

import java.io.File;

/** Told the file a photo was saved in. */
public interface PhotoSaveListener {
    /**
     * Gets the file the photo now lies in.
     */
    void onPhotoSaved(File photoFile);
}
