/*
 * Checks the two ways the editor reopens a photo this app saved. savedPhoto builds such a file: a
 * JPEG with a black band over a red photo, with the plain photo and the watermark settings
 * embedded through ExifWatermark and a template id in the EXIF Software tag. The test launches the
 * editor on it with type 1, expecting the original restored. It then launches it with type 2,
 * expecting the watermark editor to receive the saved items and template.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.app.edit.PhotoEditActivity;
import com.velretra.tool.bean.album.PhotoBean;
import com.velretra.tool.bean.watermark.MarkItemBean;
import com.velretra.tool.bean.watermark.WatermarkNewBean;
import com.velretra.tool.widget.edit.YishanPhotoEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.bitmap.BitmapPool;
import app.image.watermark.ExifWatermark;
import app.watermark.render.TemplateLoader;
import app.watermark.render.WatermarkTemplateMeta;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoReEditTest {

    /**
     * A photo as this app saves it: red with a black watermark band, carrying the plain red photo
     * and the watermark's settings (duty post "北门岗", the time it was taken), and template 1003 in its EXIF Software tag.
     * Template 1003 is in the app's template cache, as after using it.
     */
    private static PhotoBean savedPhoto(AppCompatActivity app) throws Exception {
        // TemplateLoader.load runs before the file is built, so template 1003 has been loaded
        // before the editor reopens the photo.
        WatermarkTemplateMeta used = new WatermarkTemplateMeta();
        used.id = 1003;
        used.resourceUrl = "watermark/1003";
        TemplateLoader.load(app, used);
        File dir = app.getCacheDir();
        Bitmap original = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.RED);
        Bitmap marked = original.copy(Bitmap.Config.ARGB_8888, true);
        // Rows 300 to 399, the bottom quarter of the 400-high image, become the black band, and
        // the restore check samples inside it.
        for (int y = 300; y < 400; y++) {
            for (int x = 0; x < 300; x++) marked.setPixel(x, y, Color.BLACK);
        }
        WatermarkNewBean settings = new WatermarkNewBean();
        settings.templateId = 1003;
        MarkItemBean duty = new MarkItemBean();
        duty.id = "1";
        duty.title = "执勤岗位";
        duty.content = "北门岗";
        duty.contentEditable = true;
        settings.items.add(duty);
        MarkItemBean time = new MarkItemBean();
        time.id = "2";
        time.title = "时间";
        time.content = "12月14日 04:00";
        time.contentEditable = true;
        settings.items.add(time);
        File file = new File(dir, "saved.jpeg");
        // embedWatermark takes the marked JPEG bytes, the original's bytes, null and the settings
        // JSON; extractWatermark returns the original and the JSON from such a file.
        Files.write(file.toPath(), ExifWatermark.embedWatermark(BitmapPool.toBytes(marked), BitmapPool.toBytes(original), null, settings.toString()));
        ExifInterface exif = new ExifInterface(file.getPath());
        // The Software tag is written after the payload is embedded, and saveAttributes rewrites
        // the file in place with it.
        exif.setAttribute(ExifInterface.TAG_SOFTWARE, Base64.encodeToString("{\"templateId\":1003}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        exif.saveAttributes();
        return new PhotoBean(0L, Uri.fromFile(file), "", "");
    }

    @Test
    public void restoresTheOriginalAndReopensTheSavedWatermark() throws Exception {
        Screens.backend();
        Screens.signIn();
        AppCompatActivity album = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PhotoBean photo = savedPhoto(album);

        PhotoEditActivity.launchWithType(album, photo, 1);
        BaseActivity restore = Screens.open(album);
        // Type 1 is expected to show the 已恢复原图 toast once the original is back.
        Screens.until(() -> "已恢复原图".equals(ShadowToast.getTextOfLatestToast()));
        // (150, 350) is inside the band; red above 200 and green under 60 holds for the red
        // original but not for the black band.
        int band = ((YishanPhotoEditView) restore.findViewById(R.id.az)).getEditedBitmap().getPixel(150, 350);
        assertTrue(Integer.toHexString(band), Color.red(band) > 200 && Color.green(band) < 60);

        PhotoEditActivity.launchWithType(album, photo, 2);
        Fragment edit = Screens.<BaseActivity>open(album).fragment;
        Screens.until(() -> edit.getChildFragmentManager().findFragmentByTag("WatermarkEditFragment") != null);
        // The watermark editor gets its items under template_items and the settings under data, so
        // checking the arguments shows what was reopened.
        ArrayList<MarkItemBean> items = edit.getChildFragmentManager().findFragmentByTag("WatermarkEditFragment")
                .getArguments().getParcelableArrayList("template_items");
        assertEquals("执勤岗位", items.get(0).title);
        assertEquals("北门岗", items.get(0).content);
        WatermarkNewBean opened = edit.getChildFragmentManager().findFragmentByTag("WatermarkEditFragment").getArguments().getParcelable("data");
        assertEquals(1003, opened.templateId);
    }
}
