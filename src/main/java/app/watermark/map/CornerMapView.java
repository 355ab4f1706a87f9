/*
 * A FrameLayout for a template's map item. It stores the map type, latitude, longitude and zoom as
 * strings, and shows a supplied drawable in a child ImageView that fills the frame. Rounded
 * corners come from an outline provider that clips a view to a rounded rectangle of its current
 * size, applied either to the image or to the frame itself.
 */
package app.watermark.map;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The map item of a template: a frame with rounded corners that shows the item's map image and
 * keeps the place and map type the item names.
 */
public class CornerMapView extends FrameLayout {
    private String mapType;
    private String latitude;
    private String longitude;
    private String zoom;

    public CornerMapView(Context context) {
        super(context);
    }

    public void setMapTypeAttr(String mapType) {
        this.mapType = mapType;
    }

    public void setLocation(String latitude, String longitude, String zoom) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
    }

    /**
     * Each call adds another ImageView over any added before, rather than replacing it.
     */
    public void setSourceDrawable(Drawable drawable, ImageView.ScaleType scaleType, float radiusPx) {
        ImageView image = new ImageView(getContext());
        image.setImageDrawable(drawable);
        image.setScaleType(scaleType);
        // A radius of zero or less leaves the image unclipped.
        if (radiusPx > 0) clip(image, radiusPx);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTencentMapCornerRadiusPx(float radiusPx) {
        clip(this, radiusPx);
    }

    private static void clip(View view, float radiusPx) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline uses the view's size at the time it is queried, so the rounding
                // follows later size changes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radiusPx);
            }
        });
        view.setClipToOutline(true);
    }
}
