package lib.core.base.bitmap;

import android.content.Context;

import com.bumptech.glide.Glide;

/** Starts the image pipeline (Glide) for the app. */
public class BitmapHelper {
    public static void init(Context context) {
        // Builds the Glide singleton now, ahead of the first image load.
        Glide.get(context);
    }
}
