/*
 * Checks the recent-template store. Twenty-two saves followed by a re-save of id 5 must leave the
 * 20 newest, with id 5 first and its edit intact. The same item bean is reused with a new id each
 * round. Each save pairs it with a one-item bean that holds that id's edited text.
 */
package app.watermark;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.watermark.render.PackEntry;
import app.watermark.render.TemplateLoader;

@RunWith(RobolectricTestRunner.class)
public class WatermarkRecentStoreTest {

    @Test
    public void savedFirstAtMostTwentyWithTheirEdits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackEntry entry = TemplateLoader.load(context, WatermarkIndexCache.findById(context, 1001));
        WatermarkItemBean item = WatermarkManifest.loadTemplates(context).get(0);
        for (int id = 1; id <= 22; id++) {
            item.id = id;
            WatermarkNewBean bean = new WatermarkNewBean();
            bean.templateId = id;
            MarkItemBean mark = new MarkItemBean(entry.spec.items.get(1));
            mark.content = "edit " + id;
            bean.items.add(mark);
            WatermarkRecentStore.saveRecent(context, item, bean);
            Thread.sleep(2);
        }
        WatermarkNewBean again = WatermarkRecentStore.getRecentNewBean(context, 5);
        item.id = 5;
        WatermarkRecentStore.saveRecent(context, item, again);

        List<WatermarkItemBean> recent = WatermarkRecentStore.getRecentItems(context);
        // After 22 saves, ids 1 and 2 fall out, and re-saving 5 moves it to the front. That gives
        // 5, then 22 down to 6, then 4 and 3, which is 1 + 17 + 2 = 20.
        assertEquals(20, recent.size());
        assertEquals(5, recent.get(0).id);
        assertEquals(22, recent.get(1).id);
        assertEquals(3, recent.get(recent.size() - 1).id);
        assertEquals("edit 5", WatermarkRecentStore.getRecentNewBean(context, 5).items.get(0).content);
        // Id 2 was dropped with the oldest saves, so its edits are gone too.
        assertEquals(null, WatermarkRecentStore.getRecentNewBean(context, 2));
    }
}
