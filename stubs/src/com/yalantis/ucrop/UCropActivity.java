/*
 * Stand-in for uCrop's crop screen: it cuts the middle of the source to the asked aspect, scales
 * it down to the asked size, writes it to the destination file as JPEG and returns, with no screen of
 * its own.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri output = request.getParcelableExtra(UCrop.OUTPUT);
        try (InputStream in = getContentResolver().openInputStream(request.getParcelableExtra(UCrop.SOURCE));
             OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap source = BitmapFactory.decodeStream(in);
            float[] aspect = request.getFloatArrayExtra(UCrop.ASPECT);
            int[] max = request.getIntArrayExtra(UCrop.MAX_SIZE);
            int width = source.getWidth();
            int height = source.getHeight();
            if (aspect != null) {
                width = Math.min(width, Math.round(height * aspect[0] / aspect[1]));
                height = Math.min(height, Math.round(width * aspect[1] / aspect[0]));
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            if (max != null && (width > max[0] || height > max[1])) {
                float scale = Math.min(max[0] / (float) width, max[1] / (float) height);
                cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
            }
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.OUTPUT, output));
        } catch (Exception e) {
            // Any failure, including a source that can't be decoded, returns RESULT_CANCELED here,
            // unlike uCrop, which returns UCrop.RESULT_ERROR with the error in the result.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
