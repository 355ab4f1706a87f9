/*
 * Checks that a saved photo carries a hidden payload that reads back byte for byte: the original
 * JPEG, the watermark PNG and the template JSON. It also checks that a JPEG without a payload
 * yields null. A second case splices an EXIF segment holding its own image markers into the photo.
 * The embedded result must still decode at full size and give back its JSON.
 */
package app.image.watermark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import app.bitmap.MediaStorage;
import app.watermark.WatermarkCodec;
import app.watermark.WatermarkIndexCache;
import app.watermark.render.PackEntry;
import app.watermark.render.TemplateLoader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExifWatermarkTest {

    /**
     * Returns a square of one colour, compressed at quality 90 into PNG or JPEG bytes.
     */
    private static byte[] encode(int color, int size, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    @Test
    public void savedPhotoCarriesTemplateDataAndOriginal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackEntry entry = TemplateLoader.load(context, WatermarkIndexCache.findById(context, 1002));
        // Edits item 3 of template 1002 so the JSON carries a changed state, not just the
        // defaults.
        entry.state.itemTexts.put(3, "西门");
        String json = WatermarkCodec.buildFromSpec(1002, entry.spec, entry.state, null, "");
        byte[] original = encode(Color.BLUE, 400, Bitmap.CompressFormat.JPEG);
        byte[] mark = encode(Color.WHITE, 40, Bitmap.CompressFormat.PNG);
        byte[] composite = encode(Color.GREEN, 400, Bitmap.CompressFormat.JPEG);

        // The payload goes through the real storage path, so it must survive a write to disk and a
        // read back.
        File photo = new File(MediaStorage.getRootFilePath("yishan_1.jpeg"));
        Files.write(photo.toPath(), ExifWatermark.embedWatermark(composite, original, mark, json));

        ExifWatermark.ExifPayload payload = ExifWatermark.extractWatermark(Files.readAllBytes(photo.toPath()));
        assertArrayEquals(original, payload.originalJpeg);
        assertArrayEquals(mark, payload.watermarkPng);
        assertEquals(json, payload.watermarkJson);
        assertEquals(1002, WatermarkCodec.extractTemplateId(payload.watermarkJson));

        // The composite never went through embedWatermark, so it has no payload to extract.
        assertNull(ExifWatermark.extractWatermark(composite));
    }

    @Test
    public void photoWhoseExifHoldsAThumbnailStaysReadable() throws Exception {
        byte[] plain = encode(Color.GREEN, 400, Bitmap.CompressFormat.JPEG);
        // An EXIF segment after the start of image, whose thumbnail has its own start of scan.
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 16, 'E', 'x', 'i', 'f', 0, 0,
                (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xDA, 0, 2, (byte) 0xFF, (byte) 0xD9};
        // Splices the segment straight after the two start-of-image bytes; its length field 0, 16
        // counts itself, the six Exif header bytes and the eight thumbnail bytes: 2 + 6 + 8 = 16.
        ByteArrayOutputStream composite = new ByteArrayOutputStream();
        composite.write(plain, 0, 2);
        composite.write(exif);
        composite.write(plain, 2, plain.length - 2);

        // No watermark PNG is passed here, only the original and the JSON.
        byte[] saved = ExifWatermark.embedWatermark(composite.toByteArray(), plain, null, "{\"templateId\":1002}");
        Bitmap photo = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertNotNull(photo);
        assertEquals(400, photo.getWidth());
        assertEquals("{\"templateId\":1002}", ExifWatermark.extractWatermark(saved).watermarkJson);
    }
}
