package app.collage;

import android.content.Context;

/**
 * One collage layout from assets/puzzle/puzzle_template.json: its column count, its layout type
 * (1 = the first photo takes the whole row) and how many shots the camera takes for it.
 */
public class CollageTemplate {
    public String title;
    public String icon;
    public int columnCount;
    public int layoutType;
    public int maxPhotos;

    public int getIconResId(Context context) {
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }
}
