/*
 * Reads back the data that the PngWatermarker in this document embeds in a PNG as a private "prIV"
 * chunk, and splits it into its three parts. extractPayload goes through findWatermarkChunk to
 * findChunk, which walks the chunk list after the signature and returns a copy of the data section
 * of the first chunk of the wanted type. parsePayload then decodes that data as three big-endian
 * int lengths followed by the three byte runs, in the same order packPayload writes them. A
 * missing chunk yields null, while a non-PNG input or inconsistent lengths throw.
 */
package d.b.d.m.png;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PngExtractor {
    private static final byte[] PNG_SIGNATURE = new byte[]{
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };

    // 比较两个块类型的前 4 字节
    private static boolean typeMatches(byte[] a, byte[] b) {
        // Only indices 0 to 3 are compared, so both arrays need at least four bytes; findChunk
        // always passes a fresh 4-byte array and the 4-char type encoded as US-ASCII.
        return a[0] == b[0] && a[1] == b[1] && a[2] == b[2] && a[3] == b[3];
    }

    // 判断是否为图片的结尾
    private static boolean isIendChunk(byte[] t) {
        return t[0] == 'I' && t[1] == 'E' && t[2] == 'N' && t[3] == 'D';
    }

    // 判断是否为 PNG 文件
    private static boolean isPng(byte[] data) {
        // Arrays shorter than the eight-byte signature are rejected before any indexing.
        if (data == null || data.length < 8) return false;
        for (int i = 0; i < 8; ++i) {
            if (data[i] != PNG_SIGNATURE[i]) return false;
        }
        return true;
    }

    /**
     * Holds the three decoded parts; the constructor keeps the given array references without
     * copying them.
     */
    public static final class WatermarkPayload {
        public final byte[] originalBytes;
        public final byte[] watermarkBytes;
        public final String metadataJson;

        public WatermarkPayload(byte[] originalBytes, byte[] watermarkBytes, String metadataJson) {
            this.originalBytes = originalBytes;
            this.watermarkBytes = watermarkBytes;
            this.metadataJson = metadataJson;
        }
    }


    /**
     * 读取并返回水印打包的数据
     *
     * @param png PNG 文件字节
     * @return 解析后的数据，没有 prIV 块时返回 null
     */
    public static WatermarkPayload extractPayload(byte[] png) throws Exception {
        // A null here means no prIV chunk was found before IEND or the end of the data, and it is
        // passed on as null rather than as an exception.
        byte[] payload = findWatermarkChunk(png);
        if (payload == null) return null;
        return parsePayload(payload);
    }

    public static byte[] findChunk(byte[] png, String type4) throws IOException {
        if (!isPng(png)) {
            throw new IllegalArgumentException("Not a valid PNG file");
        }
        if (type4 == null || type4.length() != 4) {
            throw new IllegalArgumentException("type4 must be 4 ASCII chars");
        }

        byte[] WATERMARK_CHUNK_TYPE = type4.getBytes(StandardCharsets.US_ASCII);
        // Offset 8 skips the signature. Each chunk is a 4-byte length, a 4-byte type, the data and
        // a 4-byte CRC, so a 13-byte first chunk gives totalLen 25 and the next header at 33.
        int off = 8;
        // If only 1 to 7 bytes remain, they cannot hold a header, so the scan ends and returns
        // null.
        while (off + 8 <= png.length) {
            int dataLength = readInt32(png, off);
            // The long cast stops the sum from wrapping when dataLength is near Integer.MAX_VALUE.
            // A length with its top bit set reads as negative and is rejected.
            if (dataLength < 0 || (long) off + 8 + dataLength + 4 > png.length) {
                throw new IOException("Corrupted PNG: chunk exceeds file size");
            }
            int totalLen = 8 + dataLength + 4;
            if (off + totalLen > png.length) {
                throw new IOException("Corrupted PNG: chunk exceeds file size");
            }
            byte[] t = new byte[4];
            System.arraycopy(png, off + 4, t, 0, 4);
            // The type is matched before the IEND test, so only the first matching chunk is
            // returned, and searching for "IEND" itself returns its empty data.
            if (typeMatches(t, WATERMARK_CHUNK_TYPE)) {
                byte[] data = new byte[dataLength];
                System.arraycopy(png, off + 8, data, 0, dataLength);
                return data;
            }
            if (isIendChunk(t)) {
                break;
            }
            off += totalLen;
        }
        return null;
    }

    private static int readInt32(byte[] data, int off) {
        // Reads the bytes big-endian, and & 0xFF stops sign extension. For example, bytes 00 00 00
        // 0D give 13.
        return ((data[off] & 0xFF) << 24)
                | ((data[off + 1] & 0xFF) << 16)
                | ((data[off + 2] & 0xFF) << 8)
                | (data[off + 3] & 0xFF);
    }

    /**
     * 在 PNG 文件中查找并提取 prIV 数据块的数据部分（不解析内容）
     *
     * @param png PNG 文件字节
     * @return 数据块数据字节，不存在返回 null
     */
    public static byte[] findWatermarkChunk(byte[] png) throws IOException {
        return findChunk(png,"prIV");
    }

    /**
     * 解析 prIV 数据块数据字节，提取原始、水印与元数据JSON
     */
    public static WatermarkPayload parsePayload(byte[] payload) throws IOException {
        if (payload == null) {
            throw new IllegalArgumentException("payload is null");
        }
        ByteArrayInputStream bin = new ByteArrayInputStream(payload);
        DataInputStream dis = new DataInputStream(bin);
        // If the payload is shorter than the 12-byte header, readInt throws EOFException.
        int originalLen = dis.readInt();
        int markedLen = dis.readInt();
        int metaLen = dis.readInt();

        // The sum is checked against the whole payload, header included. With a 20-byte payload
        // and lengths 4, 4, 4, the sum 12 passes, but only 8 bytes follow the header, so the last
        // readFully throws EOFException.
        if (originalLen < 0 || markedLen < 0 || metaLen < 0
                || (long) originalLen + markedLen + metaLen > payload.length) {
            throw new IOException("Invalid payload lengths");
        }

        byte[] originalBytes = new byte[originalLen];
        byte[] markedBytes = new byte[markedLen];
        byte[] metaBytes = new byte[metaLen];

        dis.readFully(originalBytes);
        dis.readFully(markedBytes);
        dis.readFully(metaBytes);

        // Any bytes after the three parts are ignored.
        String metaJson = new String(metaBytes, StandardCharsets.UTF_8);
        return new WatermarkPayload(originalBytes, markedBytes, metaJson);
    }
}
