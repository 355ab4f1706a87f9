/*
 * Glide bitmap transformation that optionally centre-crops the bitmap to the requested output size
 * and then rounds its corners with the given radius. The disk cache key, equals and hashCode all
 * use the same three settings, so Glide reuses a cached result only for a transformation with
 * identical settings.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Rounds an image's corners, centre-cropped to the target first when asked.
 */
public class RoundedTransformation extends BitmapTransformation {
    public enum CornerType { ALL }

    private final int radius;
    private final CornerType cornerType;
    private final boolean centerCrop;

    public RoundedTransformation(int radius, CornerType cornerType, boolean centerCrop) {
        this.radius = radius;
        this.cornerType = cornerType;
        this.centerCrop = centerCrop;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // When centerCrop is false the bitmap keeps its own size, and outWidth and outHeight play
        // no part.
        Bitmap source = centerCrop ? TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight) : toTransform;
        return TransformationUtils.roundedCorners(pool, source, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("RoundedTransformation" + cornerType + centerCrop).getBytes(CHARSET));
        // The radius goes in as four bytes after the name, corner type and flag, so two radii
        // always give two different disk keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedTransformation && ((RoundedTransformation) o).radius == radius
                && ((RoundedTransformation) o).cornerType == cornerType && ((RoundedTransformation) o).centerCrop == centerCrop;
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields equals compares, so equal transformations hash alike, as
        // Glide's memory cache needs.
        return (radius * 31 + cornerType.hashCode()) * 2 + (centerCrop ? 1 : 0);
    }
}
