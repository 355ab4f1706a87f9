/*
 * Builds a RenderSpec by streaming a template XML file through an XML pull parser into a tree of
 * TemplateNode objects that keep each element's tag and attributes. The entry pairs that spec with
 * its package and an ItemState, which is fresh unless one is passed in. createWithMeta loads the
 * package's main XML and then attaches the index metadata.
 */
package app.watermark.render;

import android.util.Xml;

import com.talrora.watermark.template.TemplateNode;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * One loaded template XML of a package: its parsed spec and the per-item state it renders with.
 */
public class PackEntry {
    public final TemplatePackage pack;
    public final RenderSpec spec;
    public final ItemState state;
    public WatermarkTemplateMeta meta;

    public PackEntry(TemplatePackage pack, RenderSpec spec) {
        this(pack, spec, new ItemState());
    }

    public PackEntry(TemplatePackage pack, RenderSpec spec, ItemState state) {
        this.pack = pack;
        this.spec = spec;
        this.state = state;
    }

    public static PackEntry create(TemplatePackage pack, File xml) throws Exception {
        try (InputStream in = new FileInputStream(xml)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            TemplateNode root = null;
            // current is the open element. Each start tag becomes its child, and each end tag
            // climbs back to its parent.
            TemplateNode current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    TemplateNode node = new TemplateNode();
                    node.tagName = parser.getName();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // Attributes are stored under the parser's attribute names as given, with
                        // their raw string values.
                        node.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    node.parent = current;
                    if (current == null) root = node;
                    else current.children.add(node);
                    current = node;
                } else if (event == XmlPullParser.END_TAG && current != null) {
                    current = current.parent;
                }
            }
            // Text, comments and other events are ignored. A file with no element leaves root
            // null, and RenderSpec then collects no items.
            return new PackEntry(pack, new RenderSpec(root));
        }
    }

    public static PackEntry createWithMeta(TemplatePackage pack, WatermarkTemplateMeta meta) throws Exception {
        PackEntry entry = create(pack, pack.getMainXml());
        // The metadata is set only after parsing succeeds, so a parse error throws before any
        // entry exists.
        entry.meta = meta;
        return entry;
    }
}
