/*
 * Hides watermark data in JPEG images in two ways. The first stores a JSON string, Base64-encoded,
 * in the EXIF Software tag of an image reached through a content URI. The second packs an image, a
 * PNG and a JSON string into one binary payload: magic, version byte and three big-endian
 * length-prefixed fields. It splices that payload into APP13 segments placed just before the
 * start-of-scan marker. embedWatermark builds the payload and hands it to insertAppSegments, which
 * locates SOS with findStartOfScan. extractWatermark joins the APP13 bodies gathered by
 * collectAppSegments and parses the fields back with readInt.
 */
package app.image.watermark;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExifWatermark {

    /**
     * 将指定 JSON 字符串隐藏写入图片文件的 EXIF 的 Software 属性（Base64）
     * 注意：EXIF 属性不会自动写回文件，调用 saveAttributes()
     *
     */
    public static void writeWatermarkToUri(Context context, Uri imageUri, String json) {
        // A null URI or an empty JSON string leaves the file untouched.
        if (imageUri == null || TextUtils.isEmpty(json)) return;
        try {
            // Opened read-write because saveAttributes rewrites the image through this same
            // descriptor; a null descriptor ends the call quietly.
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(imageUri, "rw");
            if (pfd == null) return;
            try {
                // ExifInterface 允许以 FileDescriptor 初始化
                ExifInterface exif = new ExifInterface(pfd.getFileDescriptor());
                String encoded = encodeBase64(json);
                exif.setAttribute(ExifInterface.TAG_SOFTWARE, encoded);
                exif.saveAttributes();
            } finally {
                // Closed in finally so the descriptor is released even when parsing or saving
                // throws; any Throwable, including one from opening, is swallowed, so the caller
                // gets no result either way.
                pfd.close();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 从图片 EXIF 的 Software 字段读取隐藏的 JSON 字符串（Base64 解码）。
     *
     */
    public static String readWatermarkFromUri(Context context, Uri imageUri) {
        if (imageUri == null) {
            return null;
        }
        try(InputStream in = context.getContentResolver().openInputStream(imageUri)){
            if (in != null) {
                ExifInterface src = new ExifInterface(in);
                String softwareStr = src.getAttribute(ExifInterface.TAG_SOFTWARE);
                // A missing Software tag gives null from getAttribute, which decodeBase64 passes
                // through; a value that fails Base64 decoding also ends as null there.
                return decodeBase64(softwareStr);
            }
        }catch (Throwable e) {
        }

        // Reached when the resolver returns no stream or any Throwable is raised.
        return null;
    }


    private static String encodeBase64(String s) {
        if (s == null) return null;
        try {
            // NO_WRAP keeps the encoded tag value on one line; for example "{}" encodes to "e30=".
            return android.util.Base64.encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static String decodeBase64(String b64) {
        if (b64 == null) return null;
        try {
            // DEFAULT decoding also accepts line breaks; malformed input throws
            // IllegalArgumentException, caught below to return null.
            byte[] data = android.util.Base64.decode(b64, android.util.Base64.DEFAULT);
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * JPEG 自定义水印数据（结构同 WatermarkCodec）
     */
    public static class ExifPayload {
        /**
         * Each field is null, not empty, when its stored length was zero.
         */
        public final byte[] originalJpeg;
        public final byte[] watermarkPng;
        public final String watermarkJson;
        public ExifPayload(byte[] o, byte[] s, String j) { originalJpeg = o; watermarkPng = s; watermarkJson = j; }
    }

    /**
     * Only the low byte 0xED is written and matched; the 0xFF prefix byte is handled separately.
     */
    private static final int MARKER_APP = 0xffed; // APP13
    /**
     * Package-visible because WatermarkCodec splits its payload with the same chunk size.
     */
    static final int MAX_SEGMENT_PAYLOAD = 65533; // 0xFFFF - 2 (length bytes)
    private static final byte[] MAGIC = "YISHAN".getBytes();
    /**
     * Written after the magic, but only skipped, never compared, when reading.
     */
    private static final byte FORMAT_VERSION = 1;

    /**
     * Null inputs become zero-length fields. Example: a 100-byte originalJpeg, no PNG and JSON
     * "{}" give 6+1+4+100+4+0+4+2 = 121 payload bytes, stored in one segment whose length field is
     * 123.
     */
    public static byte[] embedWatermark(byte[] compositeJpeg, byte[] originalJpeg, byte[] watermarkPng, String watermarkJson) throws IOException {
        if (originalJpeg == null) originalJpeg = new byte[0];
        if (watermarkPng == null) watermarkPng = new byte[0];
        byte[] jsonBytes = watermarkJson != null ? watermarkJson.getBytes("UTF-8") : new byte[0];

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(MAGIC);
        payload.write(FORMAT_VERSION);

        writeInt(payload, originalJpeg.length);
        payload.write(originalJpeg);

        writeInt(payload, watermarkPng.length);
        payload.write(watermarkPng);

        writeInt(payload, jsonBytes.length);
        payload.write(jsonBytes);

        // Throws IOException when compositeJpeg has no SOS marker.
        return insertAppSegments(compositeJpeg, payload.toByteArray());
    }

    public static ExifPayload extractWatermark(byte[] jpegBytes) throws IOException {
        // APP13 bodies found before SOS, in file order; they are concatenated because
        // insertAppSegments may split one payload over several segments.
        List<byte[]> chunks = collectAppSegments(jpegBytes);
        if (chunks.isEmpty()) return null;

        ByteArrayOutputStream combined = new ByteArrayOutputStream();
        for (byte[] c : chunks) combined.write(c);
        byte[] payload = combined.toByteArray();

        // 19 bytes is the smallest valid payload: magic, version and three zero length fields.
        if (payload.length < MAGIC.length + 1 + 12) return null;
        byte[] magic = Arrays.copyOf(payload, MAGIC.length);
        if (!Arrays.equals(magic, MAGIC)) return null;

        int idx = MAGIC.length;
        // 跳过版本字节
        idx += 1;

        int origLen = readInt(payload, idx);
        idx += 4;
        // A negative length (top bit set) or one reaching past the end rejects the payload instead
        // of throwing; the first length needs no remaining-bytes check because the size test above
        // already guarantees four bytes.
        if (origLen < 0 || origLen > payload.length - idx) return null;
        byte[] origJpeg = origLen > 0 ? Arrays.copyOfRange(payload, idx, idx + origLen) : null;
        idx += origLen;

        // Each later length needs four bytes left, otherwise the payload is rejected.
        if (payload.length - idx < 4) return null;
        int sigLen = readInt(payload, idx);
        idx += 4;
        if (sigLen < 0 || sigLen > payload.length - idx) return null;
        byte[] watermarkPng = sigLen > 0 ? Arrays.copyOfRange(payload, idx, idx + sigLen) : null;
        idx += sigLen;

        if (payload.length - idx < 4) return null;
        int jsonLen = readInt(payload, idx);
        idx += 4;
        if (jsonLen < 0 || jsonLen > payload.length - idx) return null;
        // Any bytes after the JSON field are ignored.
        String watermarkJson = jsonLen > 0 ? new String(payload, idx, jsonLen, "UTF-8") : null;

        return new ExifPayload(origJpeg, watermarkPng, watermarkJson);
    }

    /**
     * Starts after the two SOI bytes and stops at SOS (0xFFDA); APPn segments are jumped by their
     * length, while all other bytes, including those inside non-APP segments, are stepped one at a
     * time.
     */
    private static List<byte[]> collectAppSegments(byte[] jpeg) {
        List<byte[]> chunks = new ArrayList<>();
        int pos = 2; // skip SOI
        // The bound keeps pos + 3 inside the array for the two length bytes.
        while (pos < jpeg.length - 4) {
            if ((jpeg[pos] & 0xFF) == 0xFF) {
                int marker = jpeg[pos + 1] & 0xFF;
                if (marker == 0xDA) break;
                if (marker == (MARKER_APP & 0xFF)) {
                    int segLen = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
                    // Empty bodies and segments whose declared length runs past the array are
                    // skipped, but the walk continues.
                    if (segLen > 2 && (pos + 4 + segLen - 2) <= jpeg.length) {
                        // The body excludes the two marker and two length bytes: a length of 123
                        // yields the 121 bytes starting at pos + 4.
                        chunks.add(Arrays.copyOfRange(jpeg, pos + 4, pos + 2 + segLen));
                    }
                }
                // For APP0 to APP15, including APP13, the next marker lies 2 + length bytes ahead.
                if (marker >= 0xE0 && marker <= 0xEF) {
                    int ssize = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
                    pos += 2 + ssize;
                    continue;
                }
            }
            pos++;
        }
        return chunks;
    }

    /**
     * Scans from byte 0: SOI, TEM and RST markers advance by two, 0xFF fill bytes by one, other
     * markers by 2 + their length, and non-0xFF bytes one at a time. Returns -1 when SOS is absent
     * or a length field would fall off the end.
     */
    private static int findStartOfScan(byte[] jpeg) {
        int i = 0;
        while (i < jpeg.length - 1) {
            if ((jpeg[i] & 0xFF) != 0xFF) { i++; continue; }
            int marker = jpeg[i + 1] & 0xFF;
            if (marker == 0xDA) return i;
            if (marker == 0xFF) { i++; continue; }
            if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) { i += 2; continue; }
            if (i + 3 >= jpeg.length) return -1;
            int len = ((jpeg[i + 2] & 0xFF) << 8) | (jpeg[i + 3] & 0xFF);
            i += 2 + len;
        }
        return -1;
    }

    /**
     * Output is the header up to SOS, then the payload as APP13 segments, then SOS and everything
     * after it unchanged. Example: a 70000-byte payload becomes segments of length 65535 and 4469,
     * holding 65533 and 4467 data bytes.
     */
    private static byte[] insertAppSegments(byte[] jpeg, byte[] payload) throws IOException {
        int sosIndex = findStartOfScan(jpeg);
        if (sosIndex < 0) throw new IOException("Invalid JPEG: SOS not found");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, sosIndex);

        int offset = 0;
        while (offset < payload.length) {
            int chunkLen = Math.min(MAX_SEGMENT_PAYLOAD, payload.length - offset);
            byte[] chunk = Arrays.copyOfRange(payload, offset, offset + chunkLen);
            offset += chunkLen;

            // The length field counts its own two bytes and is written high byte first.
            int segLen = chunk.length + 2;
            out.write(0xFF);
            out.write(MARKER_APP & 0xFF);
            out.write((segLen >> 8) & 0xFF);
            out.write(segLen & 0xFF);
            out.write(chunk);
        }

        out.write(jpeg, sosIndex, jpeg.length - sosIndex);
        return out.toByteArray();
    }

    /**
     * Big-endian inverse of writeInt; a stored value with the top bit set comes back negative.
     */
    private static int readInt(byte[] d, int off) {
        return ((d[off] & 0xFF) << 24)
                | ((d[off + 1] & 0xFF) << 16)
                | ((d[off + 2] & 0xFF) << 8)
                | (d[off + 3] & 0xFF);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >> 24) & 0xFF);
        out.write((v >> 16) & 0xFF);
        out.write((v >> 8) & 0xFF);
        out.write(v & 0xFF);
    }

}
