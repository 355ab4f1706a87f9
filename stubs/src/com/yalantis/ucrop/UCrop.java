/*
 * Stand-in for the uCrop library (com.yalantis:ucrop): a crop request opens UCropActivity, which
 * cuts the image to the asked aspect and size and writes it to the destination; the result carries
 * the destination as getOutput reads it.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;

    static final String SOURCE = "source";
    static final String OUTPUT = "output";
    static final String ASPECT = "aspect";
    static final String MAX_SIZE = "max_size";

    private final Intent request = new Intent();

    private UCrop(Uri source, Uri destination) {
        request.putExtra(SOURCE, source).putExtra(OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        request.putExtra(ASPECT, new float[]{x, y});
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        request.putExtra(MAX_SIZE, new int[]{width, height});
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(request.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(OUTPUT);
    }
}
