package app.ads.core;

/** The caller's handle on a banner load; the loaders only pass it through. */
public interface BannerCallback {
}
