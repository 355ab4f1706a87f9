/*
 * Checks the watermark template catalogue, both from bundled assets and from the backend. Bundled
 * templates load by id from the manifest or the index cache, and an unknown id gives null. Once
 * the parsed asset index is filled, it maps category words to template ids. The second case points
 * the HTTP client at a local backend, fetches two templates by id and loads one from its package.
 */
package app.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velretra.base.app.BaseApplication;
import com.velretra.tool.bean.watermark.WatermarkItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.net.api.HttpManager;
import app.watermark.render.ExtendedConfigParser;
import app.watermark.render.PackEntry;
import app.watermark.render.TemplateLoader;
import app.watermark.render.WatermarkTemplateMeta;
import app.watermark.render.XmlFileLister;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WatermarkManifestTest {

    @Test
    public void bundledTemplatesLoadByIdAndMatchTheirCategory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two templates ship in the manifest. The second is 1003, and item 1 of its loaded spec
        // must carry the expected title.
        List<WatermarkItemBean> mine = WatermarkManifest.loadTemplates(context);
        assertEquals(2, mine.size());
        assertEquals(1003, mine.get(1).id);
        assertEquals("执勤岗位", TemplateLoader.load(context, mine.get(1).toTemplateMeta()).spec.items.get(1).title);

        WatermarkTemplateMeta meta = WatermarkIndexCache.findById(context, 1002);
        assertEquals("物业巡查", meta.name);
        assertEquals("LOCATION", TemplateLoader.load(context, meta).spec.items.get(3).itemType);
        // An id absent from the index gives null rather than an error.
        assertNull(WatermarkIndexCache.findById(context, 9999));

        List<WatermarkTemplateMeta> index;
        try (InputStream in = context.getAssets().open("watermark_index.json")) {
            index = ExtendedConfigParser.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        WatermarkManifest.fillTemplateIndex(context, index);
        assertEquals(1001, CategoryMatcher.findByCategory(index, "打卡").id);
        assertEquals(1002, CategoryMatcher.findByCategory(index, "物业").id);
        assertEquals(1003, CategoryMatcher.findByCategory(index, "保洁").id);
        // The category is stored as the number 2, not as a string, in the second entry's extended
        // config.
        assertEquals(2, index.get(1).extendedConf.get("category"));
    }

    @Test
    public void serverTemplateLoadsFromItsPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        // Storing the server's URL under the backend key before the first request points
        // HttpManager at the local server.
        BaseApplication.instance.getPreferences().edit().putString(HttpManager.BACKEND_URL, server.url()).commit();
        // The ids go as one comma-separated string, and the reply lists 1002 second, at index 1.
        String reply = HttpManager.getInstance().post("watermark/items", "{\"id\":\"1003,1002\"}");
        WatermarkItemBean item = JSON.parseObject(reply).getJSONArray("data").getObject(1, WatermarkItemBean.class);
        assertEquals("物业巡查", item.name);
        PackEntry entry = TemplateLoader.load(context, item.toTemplateMeta());
        // The package must hold two XML files, and its root element's background attribute is read
        // as written.
        assertEquals(2, XmlFileLister.list(entry.pack).size());
        assertEquals("#CC000000", entry.spec.root.getAttr("background"));
        server.stop();
    }
}
