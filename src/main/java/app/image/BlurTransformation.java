/*
 * A Glide bitmap transformation that can trim a border of padding pixels from each side of the
 * source and then blurs the result with BitmapUtils.blur, using the stored scale and radius. Glide
 * calls updateDiskCacheKey to tell cached results apart and equals to compare transformations.
 * Equality also compares the url values by their String.valueOf text.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.velretra.base.app.BaseApplication;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import app.bitmap.BitmapUtils;
import app.common.util.DisplayUtils;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private static final String LEGACY_ID = "a";

    private static final int VERSION = 1;

    /**
     * The id is built once, at class load, from the running package name, so
     * BaseApplication.instance must already be set when this class is first used.
     */
    private static final String ID = BaseApplication.instance.getPackageName() + ".BlurTransformation." + VERSION;
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    private float scale;
    private int radius;
    private Object url;
    private int padding;

    public BlurTransformation(Object url, float scale, int radius) {
        // The default padding is 20dp converted to pixels.
        this(url, scale, radius, DisplayUtils.dp2px(20f));
    }

    public BlurTransformation(Object url, float scale, int radius, int padding) {
        this.scale = scale;
        this.radius = radius;
        this.url = url;
        this.padding = padding;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The id, scale, radius and padding go into the digest, so each blur setting has its own key.
        messageDigest.update(ID_BYTES);
        messageDigest.update((";" + scale + ";" + radius + ";" + padding).getBytes(Key.CHARSET));
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A padding of zero or less skips the crop, and the incoming bitmap is blurred as is.
        if (padding > 0) {
            int x = padding;
            int y = padding;
            int width = toTransform.getWidth() - 2 * x;
            int height = toTransform.getHeight() - 2 * y;

            // If a side is smaller than twice the padding, that axis keeps its full size from 0.
            // For example, a 30 px wide image with 20 px padding gives -10, so the whole width is
            // kept. Height is checked on its own in the same way.
            if (width < 0) {
                width = toTransform.getWidth();
                x = 0;
            }
            if (height < 0) {
                height = toTransform.getHeight();
                y = 0;
            }
            // Crops to the inner rectangle. For example, 200x100 with padding 20 gives a 160x60
            // region starting at (20, 20).
            toTransform = Bitmap.createBitmap(toTransform, x, y, width, height, null, true);
        }
        return BitmapUtils.blur(toTransform, scale, radius);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return other.radius == radius && other.scale == scale && other.padding == padding && String.valueOf(other.url).equals(String.valueOf(url));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // All instances hash the same.
        return ID.hashCode();
    }
}
