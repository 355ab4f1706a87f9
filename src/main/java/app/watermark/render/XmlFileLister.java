package app.watermark.render;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the layer XMLs of a package: every XML beside the main template, by name.
 */
public final class XmlFileLister {

    private XmlFileLister() {}

    public static List<File> list(TemplatePackage pack) {
        List<File> out = new ArrayList<>();
        // Only the package folder itself is searched, not its subfolders. listFiles gives null
        // when the folder is missing or unreadable.
        File[] files = pack.dir.listFiles((dir, name) -> name.endsWith(".xml") && !TemplatePackage.MAIN_XML.equals(name));
        if (files == null) return out;
        // Sorted by path, character by character: "10.xml" comes before "2.xml".
        Arrays.sort(files);
        out.addAll(Arrays.asList(files));
        return out;
    }
}
