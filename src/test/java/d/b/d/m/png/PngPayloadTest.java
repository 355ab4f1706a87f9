package d.b.d.m.png;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PngPayloadTest {
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void embedsAndExtractsPayload() throws Exception {
        byte[] original = png(Color.BLUE), marked = png(Color.RED);
        assertNull(PngExtractor.extractPayload(marked));

        byte[] out = PngWatermarker.embedWatermark(marked, original, marked, "{\"time\":1}");
        Bitmap decoded = BitmapFactory.decodeByteArray(out, 0, out.length);
        assertEquals(Color.RED, decoded.getPixel(3, 3));
        PngExtractor.WatermarkPayload payload = PngExtractor.extractPayload(out);
        assertArrayEquals(original, payload.originalBytes);
        assertArrayEquals(marked, payload.watermarkBytes);
        assertEquals("{\"time\":1}", payload.metadataJson);
    }
}
