/*
 * Static helpers that build Glide requests for images. Some load straight into an ImageView;
 * others submit a background request sized by the caller and report only through a
 * RequestListener. A null or empty url becomes an empty string before loading, and the view and
 * sized paths decode any url containing ".gif" as a GIF. Options come from createOptions, which
 * caches source data on disk, keeps memory caching on, and adds a placeholder and error image only
 * for a positive resource id. Apart from loadFile, the load methods catch and print exceptions
 * instead of passing them to the caller.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.velretra.base.R;
import com.velretra.base.app.BaseApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.common.util.DisplayUtils;

import java.io.File;

/**
 * 使用glide加载图片.
 */
public final class ImageLoader {

    /**
     * 删除缓存.
     */
    public static void clearMemoryCache() {
        // Glide expects memory clearing to run on the main thread.
        Glide.get(BaseApplication.instance).clearMemory();
    }

    /**
     * 删除缓存.
     */
    public static void clearDiskCache() {
        // Glide expects disk clearing to run off the main thread, because it deletes cache files.
        Glide.get(BaseApplication.instance).clearDiskCache();
    }

    public static void loadImage(String url, ImageView imageView) {
        loadImageWithOptions(url, imageView, null);
    }

    public static void loadImageWithOptions(String url, ImageView imageView, RequestOptions requestOptions) {
        loadImageWithListener(url, imageView, requestOptions, null);
    }

    public static void loadImageWithListener(String url, ImageView imageView, RequestOptions requestOptions, final RequestListener<Object> imageLoadingListener) {
        try {
            // Turning null into an empty string keeps the contains check below from throwing.
            if (TextUtils.isEmpty(url)) url = "";
            boolean hasGif;

            RequestManager requestManager = Glide.with(imageView.getContext());
            RequestBuilder requestBuilder;
            // A ".gif" anywhere in the string, query part included, selects GIF decoding.
            if (url.contains(".gif")) {
                hasGif = true;
                requestBuilder = requestManager.asGif().load(url);
            } else {
                hasGif = false;
                requestBuilder = requestManager.asBitmap().load(url);
            }

            if (requestOptions == null) {
                // Without caller options, the default drawable serves as both placeholder and
                // error image.
                requestOptions = createOptions(R.drawable.e);
            }

            if (hasGif) {
                // Measuring with UNSPECIFIED specs asks for the view's own wanted size, whatever
                // its parent allows. If both sizes come out 0, the override size from the options
                // is used instead.
                imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int imageHeight = imageView.getMeasuredHeight();
                int imageWidth = imageView.getMeasuredWidth();
                if (imageWidth == 0 && imageHeight == 0) {
                    imageWidth = requestOptions.getOverrideWidth();
                    imageHeight = requestOptions.getOverrideHeight();
                }

                // Equal sizes include the case where both measured sizes are 0 and the options set
                // no override, so such GIFs are also forced to 140dp.
                if (imageWidth == imageHeight) {
                    // 正方形且不超过 140dp 时，固定加载尺寸为 140dp
                    int maxLength = DisplayUtils.dp2px(140);
                    if (imageWidth <= maxLength) {
                        // The returned options are kept so that the apply call below uses the new
                        // size.
                        requestOptions = requestOptions.override(maxLength, maxLength);
                    }
                }
            }
            requestBuilder.apply(requestOptions).listener(imageLoadingListener).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBitmap(String url, ImageView imageView) {
        loadBitmapWithOptions(url, imageView, null);
    }

    public static void loadBitmapWithOptions(String url, ImageView imageView, RequestOptions requestOptions) {
        loadBitmapWithListener(url, imageView, requestOptions, null);
    }

    public static void loadBitmapWithListener(String url, final ImageView imageView, RequestOptions requestOptions, final RequestListener<Bitmap> imageLoadingListener) {
        try {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // With no layout params, or wrap_content on either axis, the bitmap is fetched at its
            // original size through a background request and then set on the view by hand.
            if (layoutParams == null || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                loadBitmapWithOptionsAndListener(url, requestOptions, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // When there is no caller listener, this returns false, so Glide goes on
                        // with its normal failure handling.
                        return imageLoadingListener == null ? false : imageLoadingListener.onLoadFailed(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Posting through the view runs setImageBitmap on the main thread,
                        // whatever thread the callback arrives on.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                        return imageLoadingListener == null ? false : imageLoadingListener.onResourceReady(bitmap, model, target, dataSource, isFirstResource);
                    }
                });

            } else {
                if (TextUtils.isEmpty(url)) url = "";
                if (requestOptions == null) {
                    // This path gets no placeholder, because createOptions(-1) adds none.
                    requestOptions = createOptions(-1);
                }
                Glide.with(imageView.getContext()).asBitmap().load(url).apply(requestOptions).addListener(imageLoadingListener).into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadFile(final File file, ImageView imageView, RequestOptions RequestOptions) {
        Glide.with(imageView.getContext()).load(file).apply(RequestOptions).into(imageView);
    }

    public static RequestOptions defaultOptions() {
        return createOptions(-1).clone();
    }

    /**
     * The same resource is used for both placeholder and error. Callers pass -1 to get neither.
     */
    private static RequestOptions createOptions(int resId) {
        RequestOptions RequestOptions = com.bumptech.glide.request.RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.DATA)
                .skipMemoryCache(false);

        if (resId > 0) {
            return RequestOptions.placeholder(resId).error(resId);
        }
        return RequestOptions;
    }

    public static RequestOptions sizedOptions(int width, int height) {
        // Base options with a fixed decode size in pixels.
        return createOptions(-1).override(width, height);
    }


    public static RequestOptions optionsFor(int resource) {
        return createOptions(resource);
    }

    public static RequestOptions greyPlaceholderOptions() {
        // optionsFor only forwards to createOptions, so this, fallbackGreyOptions and greyOptions
        // all give the grey colour resource as placeholder and error image.
        return optionsFor(R.color.G);
    }

    public static RequestOptions fallbackGreyOptions() {
        return createOptions(R.color.G);
    }

    public static RequestOptions greyOptions() {
        return optionsFor(R.color.G);
    }

    public static RequestOptions roundedOptions(int resId, int cornerRadiusPixels) {
        // Rounds all four corners by the given pixel radius, on top of the placeholder and error
        // options.
        return createOptions(resId).transform(new RoundedTransformation(cornerRadiusPixels, RoundedTransformation.CornerType.ALL, false));
    }

    public static RequestOptions roundedOptionsWithType(int resId, int cornerRadiusPixels, RoundedTransformation.CornerType cornerType) {
        return createOptions(resId).transform(new RoundedTransformation(cornerRadiusPixels, cornerType, false));
    }

    public static void loadIcon(Context context, String url, RequestListener<Bitmap> imageLoadingListener) {
        try {

            // The icon is a third of the screen width at a 220:180 ratio. For example, 1080 px
            // gives 360 x 294, because 360*180/220 is cut down to 294.
            int width = context.getResources().getDisplayMetrics().widthPixels / 3;
            int height = width * 180 / 220;

            loadSizedImage(url, width, height, fallbackGreyOptions(), imageLoadingListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageOnly(String url, RequestListener imageLoadingListener) {
        loadImageWithOptionsAndListener(url, null, imageLoadingListener);
    }

    public static void loadImageWithOptionsAndListener(String url, RequestOptions requestOptions, RequestListener imageLoadingListener) {
        int width = 0, height = 0;
        loadSizedImage(url, width, height, requestOptions, imageLoadingListener);
    }

    public static void loadSizedImage(String url, int width, int height
            , RequestOptions RequestOptions, final RequestListener imageLoadingListener) {
        try {
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            // A zero side turns every non-positive side into SIZE_ORIGINAL. For example, (0, 200)
            // becomes (SIZE_ORIGINAL, 200), while (-1, 200) never enters this block and is passed
            // on as given.
            if (width == 0 || height == 0) {
                if (width <= 0) {
                    width = Target.SIZE_ORIGINAL;
                }
                if (height <= 0) {
                    height = Target.SIZE_ORIGINAL;
                }
            }
            if (RequestOptions == null) {
                RequestOptions = createOptions(-1);
            }
            // The application context ties the request to the app rather than to any screen's
            // lifecycle.
            RequestManager requestManager = Glide.with(BaseApplication.instance);
            RequestBuilder requestBuilder;
            if (url.contains(".gif")) {
                requestBuilder = requestManager.asGif();
            } else {
                requestBuilder = requestManager.asBitmap();
            }
            // The future returned by submit is not kept, so the listener is the only way to
            // receive the result.
            requestBuilder.load(url).apply(RequestOptions).addListener(imageLoadingListener).submit(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBitmapOnly(String url, final RequestListener<Bitmap> imageLoadingListener) {
        loadBitmapWithOptionsAndListener(url, null, imageLoadingListener);
    }

    public static void loadBitmapWithOptionsAndListener(String url, RequestOptions RequestOptions, RequestListener<Bitmap> imageLoadingListener) {
        int width = 0, height = 0;
        loadBitmapSized(url, width, height, RequestOptions, imageLoadingListener);
    }

    public static void loadBitmapSized(String url, int width, int height
            , RequestOptions RequestOptions, final RequestListener<Bitmap> imageLoadingListener) {
        try {
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            if (width == 0 || height == 0) {
                if (width <= 0) {
                    width = Target.SIZE_ORIGINAL;
                }
                if (height <= 0) {
                    height = Target.SIZE_ORIGINAL;
                }
            }
            if (RequestOptions == null) {
                RequestOptions = createOptions(-1);
            }
            // Same sizing and defaults as loadSizedImage, but this always decodes as a bitmap,
            // even for ".gif" urls.
            Glide.with(BaseApplication.instance).asBitmap().load(url).apply(RequestOptions).addListener(imageLoadingListener).submit(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
