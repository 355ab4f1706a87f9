/*
 * Turns a resource name into a file under the package folder, then into a Drawable or a Typeface.
 * Both loaders go through find, which tries a fixed list of suffixes in order and returns the
 * first regular file that exists. A name with no matching file gives null.
 */
package app.watermark.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds a package's drawables ("name" or "@drawable/name" in drawable/) and fonts (in font/).
 */
public class ResourceResolver {
    /**
     * The empty suffix comes first, so an exact file name wins over the guesses; for "logo" the
     * order is logo, logo.png, logo.jpg, logo.webp.
     */
    private static final String[] IMAGE_TYPES = {"", ".png", ".jpg", ".webp"};
    private static final String[] FONT_TYPES = {"", ".ttf", ".otf"};

    private final TemplatePackage pack;

    public ResourceResolver(TemplatePackage pack) {
        this.pack = pack;
    }

    public Drawable loadDrawable(Context context, String name) {
        // Only the "@drawable/" prefix is stripped. A missing file, an IOException or a stream
        // that BitmapFactory cannot decode all give null.
        File file = find("drawable", name.replace("@drawable/", ""), IMAGE_TYPES);
        if (file == null) return null;
        try (InputStream in = new FileInputStream(file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    public Typeface loadTypeface(String name) {
        File file = find("font", name, FONT_TYPES);
        return file == null ? null : Typeface.createFromFile(file);
    }

    private File find(String folder, String name, String[] types) {
        for (String type : types) {
            File file = new File(new File(pack.dir, folder), name + type);
            // isFile passes over a directory of the same name.
            if (file.isFile()) return file;
        }
        return null;
    }
}
