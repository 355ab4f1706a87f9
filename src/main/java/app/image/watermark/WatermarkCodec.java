/*
 * Embeds and extracts the same magic-tagged payload that ExifWatermark builds. The payload is
 * stored as APP13 segments inserted just before the start-of-scan marker of a JPEG byte array.
 * embedWatermark serializes the three fields with writeInt lengths and calls insertAppSegment.
 * extractWatermark rejoins the segment bodies with findSegment and checks each length against the
 * bytes left. Both directions walk the header the same way, jumping APPn segments by their length.
 */
package app.image.watermark;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * JPEG 水印编解码工具，使用 APP13 (0xFFED) 存放自定义数据
 * 格式（data）：
 * MAGIC(6, "YISHAN") + VERSION(1) + [int]origLen + origBytes + [int]sigLen + sigBytes + [int]jsonLen + jsonBytes
 */
public class WatermarkCodec {
    /**
     * Each field is null when its stored length was zero.
     */
    public static class WatermarkPayload {
        public final byte[] originalJpeg;
        public final byte[] watermarkPng;
        public final String watermarkJson;

        public WatermarkPayload(byte[] originalJpeg, byte[] watermarkPng, String watermarkJson) {
            this.originalJpeg = originalJpeg;
            this.watermarkPng = watermarkPng;
            this.watermarkJson = watermarkJson;
        }
    }

    /**
     * Only the low byte 0xED is written and matched.
     */
    private static final int MARKER_APP = 0xffed; // APP13
    private static final byte[] MAGIC = "YISHAN".getBytes();
    /**
     * Written after the magic but only skipped on extraction.
     */
    private static final byte FORMAT_VERSION = 1;

    /**
     * Null inputs are stored as zero-length fields, so extraction returns them as null. A segment's
     * length field is 16 bits, so the payload goes into as many APP13 segments of at most
     * ExifWatermark.MAX_SEGMENT_PAYLOAD bytes as it needs, as ExifWatermark splits its own.
     */
    public static byte[] embedWatermark(byte[] compositeJpeg,
                                        byte[] originalJpeg,
                                        byte[] watermarkPng,
                                        String watermarkJson) throws IOException {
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
        return insertAppSegment(compositeJpeg, MARKER_APP, payload.toByteArray());
    }

    public static WatermarkPayload extractWatermark(byte[] jpegBytes) throws IOException {
        byte[] payload = findSegment(jpegBytes, MARKER_APP);
        if (payload == null) return null;
        // 19 bytes is the minimum: magic, version and three zero length fields.
        if (payload.length < MAGIC.length + 1 + 12) return null;

        byte[] magic = Arrays.copyOf(payload, MAGIC.length);
        if (!Arrays.equals(magic, MAGIC)) return null;

        int idx = MAGIC.length;
        // 跳过版本字节
        idx += 1;

        int origLen = readInt(payload, idx);
        idx += 4;
        // A negative or oversized length rejects the payload instead of throwing; the first length
        // is always readable because of the size check above.
        if (origLen < 0 || origLen > payload.length - idx) return null;
        byte[] origJpeg = origLen > 0 ? Arrays.copyOfRange(payload, idx, idx + origLen) : null;
        idx += origLen;

        // Each later length needs four bytes left, otherwise null.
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
        // Bytes after the JSON field are ignored.
        String watermarkJson = jsonLen > 0 ? new String(payload, idx, jsonLen, "UTF-8") : null;

        return new WatermarkPayload(origJpeg, watermarkPng, watermarkJson);
    }

    // ================= internal helpers =================

    private static byte[] findSegment(byte[] jpeg, int marker) throws IOException {
        // Assumes the array starts with the 2-byte SOI marker. The matching segments before SOS
        // are joined in file order, as insertAppSegment splits the payload.
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        int pos = 2; // skip SOI
        while (pos < jpeg.length - 4) {
            if ((jpeg[pos] & 0xFF) == 0xFF) {
                int code = jpeg[pos + 1] & 0xFF;
                if (code == 0xDA) break; // start of scan
                if (code == (marker & 0xFF)) {
                    int segLen = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
                    // Empty bodies and segments running past the array are skipped without ending
                    // the walk.
                    if (segLen > 2 && (pos + 4 + segLen - 2) <= jpeg.length) {
                        joined.write(jpeg, pos + 4, segLen - 2);
                    }
                }
                // APP0 to APP15 are jumped by 2 + length; all other bytes are stepped one at a
                // time.
                if (code >= 0xE0 && code <= 0xEF) {
                    int ssize = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
                    pos += 2 + ssize;
                    continue;
                }
            }
            pos++;
        }
        // Null when no matching segment body was found.
        return joined.size() > 0 ? joined.toByteArray() : null;
    }

    /**
     * Returns the position of the SOS marker, walking header segments by their length so that
     * bytes inside an earlier segment's data are not taken for it.
     */
    private static int findStartOfScan(byte[] jpeg) {
        int i = 2; // skip SOI
        while (i < jpeg.length - 1) {
            if ((jpeg[i] & 0xFF) == 0xFF) {
                int code = jpeg[i + 1] & 0xFF;
                if (code == 0xDA) return i;
                // Fill bytes, stuffed zero bytes, TEM, SOI and RST markers carry no length, so
                // they advance by one byte only.
                boolean standalone = code == 0xFF || code == 0x00 || code == 0x01 || code == 0xD8
                        || (code >= 0xD0 && code <= 0xD7);
                // When the length bytes would fall past the end, the walk moves on by one byte and
                // ends with -1.
                if (!standalone && i + 3 < jpeg.length) {
                    int len = ((jpeg[i + 2] & 0xFF) << 8) | (jpeg[i + 3] & 0xFF);
                    i += 2 + len;
                    continue;
                }
            }
            i++;
        }
        return -1;
    }

    private static byte[] insertAppSegment(byte[] jpeg, int marker, byte[] payload) throws IOException {
        int sosIndex = findStartOfScan(jpeg);
        if (sosIndex < 0) throw new IOException("Invalid JPEG: SOS not found");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(jpeg, 0, sosIndex);

        // Example: a 70000-byte payload is written as 65533 bytes, then 4467 bytes, with length
        // fields 65535 and 4469.
        for (int off = 0; off < payload.length; off += ExifWatermark.MAX_SEGMENT_PAYLOAD) {
            int chunk = Math.min(ExifWatermark.MAX_SEGMENT_PAYLOAD, payload.length - off);
            int segLen = chunk + 2;
            out.write(0xFF);
            out.write(marker & 0xFF);
            out.write((segLen >> 8) & 0xFF);
            out.write(segLen & 0xFF);
            out.write(payload, off, chunk);
        }

        out.write(jpeg, sosIndex, jpeg.length - sosIndex);
        return out.toByteArray();
    }

    /**
     * Big-endian, high byte first; readInt reverses it.
     */
    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >> 24) & 0xFF);
        out.write((v >> 16) & 0xFF);
        out.write((v >> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    private static int readInt(byte[] d, int off) {
        return ((d[off] & 0xFF) << 24)
                | ((d[off + 1] & 0xFF) << 16)
                | ((d[off + 2] & 0xFF) << 8)
                | (d[off + 3] & 0xFF);
    }



}
