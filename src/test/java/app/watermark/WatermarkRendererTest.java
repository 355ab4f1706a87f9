/*
 * Renders watermark templates and checks the resulting views and bitmaps. A template is loaded
 * from the bundled manifest or the index cache. The user's items are merged into its spec and
 * state in a fixed order, and the renderer draws it with theme colours. The first case checks item
 * texts, a theme colour, a hidden item and a logo layer. The second checks that two layers
 * composite at their places.
 */
package app.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talrora.watermark.template.TemplateItemSpec;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.layer.WatermarkLayer;
import app.watermark.render.PackEntry;
import app.watermark.render.RenderResult;
import app.watermark.render.TemplateLoader;
import app.watermark.render.TemplateViewRenderer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Prefers a template from the bundled manifest and falls back to the index cache for any other
     * id.
     */
    private PackEntry load(int id) throws Exception {
        for (WatermarkItemBean item : WatermarkManifest.loadTemplates(context)) {
            if (item.id == id) return TemplateLoader.load(context, item.toTemplateMeta());
        }
        return TemplateLoader.load(context, WatermarkIndexCache.findById(context, id));
    }

    /** The presenter's steps: the user's items onto the spec and state, then render with the theme. */
    private RenderResult render(PackEntry entry, List<MarkItemBean> items, Map<String, String> theme) {
        TemplateItemHelper.addMissingItems(entry, items);
        TemplateItemHelper.updateItemStates(entry.spec, entry.state, items, false);
        TemplateItemHelper.applyContentViews(entry.spec, entry, items);
        TemplateItemHelper.applyItemLayouts(entry.spec, entry, items);
        TemplateItemHelper.applyItemAttrs(entry.spec, entry, items);
        // A new renderer on each call keeps one call's theme from reaching another.
        TemplateViewRenderer renderer = new TemplateViewRenderer();
        renderer.setThemeColors(theme);
        return TemplateLoader.render(context, entry, renderer);
    }

    /**
     * Looks a view up by its item id in the render result and reads its text; this fails if that
     * view is not a TextView.
     */
    private static String text(RenderResult result, int id) {
        return ((TextView) result.viewMap.get(id)).getText().toString();
    }

    @Test
    public void itemsShowTheirValuesAndEdits() throws Exception {
        PackEntry entry = load(1001);
        List<MarkItemBean> items = new ArrayList<>();
        // Builds one bean per item of the spec, and the index-based edits below rely on this
        // order.
        for (TemplateItemSpec spec : entry.spec.items.values()) items.add(new MarkItemBean(spec));
        items.get(0).content = "一号楼";
        items.get(2).content = "北京市朝阳区";
        items.get(4).content = "52 m";
        items.get(5).content = "东北 45°";
        // The time goes in as epoch milliseconds parsed in the default zone, and the view must
        // format it back to the same text.
        items.get(1).contentAttrsDiff.put("text", String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-02 03:04").getTime()));
        items.get(1).contentAttrsDiff.put("ticker", "1");
        // A custom item is copied from item 0's spec but given its own id, and it must render as
        // view 100001.
        MarkItemBean custom = new MarkItemBean(entry.spec.items.get(0));
        custom.id = "100001";
        custom.title = "班组";
        custom.content = "二班";
        items.add(custom);
        Map<String, String> theme = new HashMap<>(entry.pack.getConfig().themeColors);
        theme.put("primary", "#FF0000FF");

        RenderResult result = render(entry, items, theme);
        assertEquals("一号楼", text(result, 1));
        assertEquals("2024-01-02 03:04", text(result, 2));
        assertEquals("北京市朝阳区", text(result, 3));
        assertEquals("52 m", text(result, 5));
        assertEquals("东北 45°", text(result, 6));
        assertEquals(Build.PRODUCT, text(result, 7));
        assertEquals("二班", text(result, 100001));
        // The theme's primary colour overrides the pack's default on view 1.
        assertEquals(0xFF0000FF, ((TextView) result.viewMap.get(1)).getCurrentTextColor());
        // Item 8's view is hidden through its parent, which must stay gone until the item is made
        // visible.
        assertEquals(View.GONE, ((View) result.viewMap.get(8).getParent()).getVisibility());

        Bitmap bitmap = WatermarkRenderer.compositeLayers(context, result, WatermarkRenderer.renderLayers(context, entry.pack), 600, 0);
        int logo = 0;
        // Counts pixels of the expected logo colour down column 10 of the 600-wide composite, and
        // at least one must match.
        for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(10, y) == 0xFFFF9800) logo++;
        assertTrue(logo > 0);

        items.get(7).visibility = true;
        // Renders a freshly loaded template, so the visibility change is applied to an entry the
        // first render has not touched.
        RenderResult shown = render(load(1001), items, theme);
        assertEquals(View.VISIBLE, ((View) shown.viewMap.get(8).getParent()).getVisibility());
    }

    @Test
    public void layersStackByTheirOrder() throws Exception {
        PackEntry entry = load(1002);
        List<WatermarkLayer> layers = WatermarkRenderer.renderLayers(context, entry.pack);
        assertEquals(2, layers.size());
        Bitmap bitmap = WatermarkRenderer.compositeLayers(context, TemplateLoader.load(context, entry), layers, 400, 0);
        float density = context.getResources().getDisplayMetrics().density;
        // The sample points are in dp and are scaled by the display density into pixels.
        assertEquals(0xFFE53935, bitmap.getPixel((int) (4 * density), (int) (4 * density)));
        assertEquals(0xFF43A047, bitmap.getPixel((int) (20 * density), (int) (4 * density)));
    }
}
