/*
 * Gets a template's files into its own folder under the app's files directory and hands the
 * package entry to the renderer. Lookup runs in a fixed order: an already extracted folder that
 * holds template.xml, then a copy from assets when the resource URL has no scheme, then a zip
 * download unpacked into that same folder. Each source is confirmed by calling loadCached again,
 * so an entry comes back only once template.xml is on disk.
 */
package app.watermark.render;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads template packages (from the files cache, the app's assets, or a zip at the template's
 * resource URL) and renders their entries.
 */
public final class TemplateLoader {

    private TemplateLoader() {}

    public static RenderResult load(Context context, PackEntry entry) {
        return render(context, entry, new TemplateViewRenderer());
    }

    public static RenderResult render(Context context, PackEntry entry, TemplateViewRenderer renderer) {
        return renderer.render(context, entry.pack, entry.spec, entry.state);
    }

    /** The package of a template: cached, else bundled, else downloaded into the cache. */
    public static PackEntry load(Context context, WatermarkTemplateMeta meta) throws Exception {
        PackEntry entry = loadCached(context, meta);
        if (entry == null) entry = loadFromAssets(context, meta);
        if (entry == null) {
            File dir = packageDir(context, meta);
            try (InputStream in = new URL(meta.resourceUrl).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                    File out = new File(dir, e.getName());
                    // Rejects an entry whose resolved path leaves the folder, such as "../x". The
                    // trailing separator stops a sibling folder like watermark/12 from passing for
                    // watermark/1.
                    if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Zip entry outside package folder: " + e.getName());
                    }
                    // copy reads the ZipInputStream only to the end of the current entry and does
                    // not close it, so the loop can go on to the next entry.
                    if (!e.isDirectory()) copy(zip, out);
                }
            }
            // Gives null when the archive held no template.xml at its root.
            entry = loadCached(context, meta);
        }
        return entry;
    }

    public static PackEntry loadCached(Context context, WatermarkTemplateMeta meta) throws Exception {
        TemplatePackage pack = new TemplatePackage(packageDir(context, meta));
        return pack.getMainXml().isFile() ? PackEntry.createWithMeta(pack, meta) : null;
    }

    /** A bundled template names its folder under assets as its resource URL. */
    public static PackEntry loadFromAssets(Context context, WatermarkTemplateMeta meta) throws Exception {
        String url = meta.resourceUrl;
        // A URL with a scheme is remote; null here sends load on to the download.
        if (url == null || url.contains("://")) return null;
        AssetManager assets = context.getAssets();
        if (!copyAssets(assets, url, packageDir(context, meta))) return null;
        return loadCached(context, meta);
    }

    private static File packageDir(Context context, WatermarkTemplateMeta meta) {
        return new File(context.getFilesDir(), "watermark/" + meta.id);
    }

    /**
     * Files are told from folders by recursion: a file lists no names, so the child call returns
     * false and the caller copies the child as a file. Returns false when path lists nothing.
     */
    private static boolean copyAssets(AssetManager assets, String path, File target) throws Exception {
        String[] names = assets.list(path);
        if (names == null || names.length == 0) return false;
        for (String name : names) {
            String child = path + "/" + name;
            if (!copyAssets(assets, child, new File(target, name))) {
                try (InputStream in = assets.open(child)) {
                    copy(in, new File(target, name));
                }
            }
        }
        return true;
    }

    private static void copy(InputStream in, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
