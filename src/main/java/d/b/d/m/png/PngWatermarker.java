package d.b.d.m.png;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * PNG 水印内嵌工具类
 * <p>
 * 将原始文件、水印内容和元数据打包后，
 * 以自定义私有块 prIV 写入 PNG 的 IEND 之前
 */
public final class PngWatermarker {
    /**
     * PNG 文件签名 (Magic Number 防伪头)。
     * 前8字节标识该文件是 PNG，防止随意传入一个 jpg/gif 等让块解析器读崩
     */
    private static final byte[] PNG_SIGNATURE = new byte[]{
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };

    /**
     * 4 字节 ASCII 块类型名，作为我们私有的 PNG 块标识
     * 标准的 PNG 块名必须为大小驼峰组合的 4 字节 ASCII。
     * 而为了不破坏 PNG 图片流的解析程序，“大写开头”代表了“标准关键块”。我们这里写“小写开头”（"prIV"），使其成为“安全可忽略”的辅助块
     */
    private static final byte[] WATERMARK_CHUNK_TYPE = "prIV".getBytes(StandardCharsets.US_ASCII);

    /**
     * 将数据作为 prIV 块插入到 IEND 块之前，IEND 是最后一个块，不能把数据放在 IEND 之后
     *
     * @param png       原始 PNG 文件字节
     * @param dataChunk 要写入的块数据，为 null 时写入空块
     * @return 插入后的 PNG 字节
     * @throws IOException 块长度超出文件大小时
     */
    public static byte[] insertPayloadChunk(byte[] png,byte[] dataChunk) throws IOException {
        // 判断是否为安全的 PNG 文件
        if (!isPng(png)) {
            // Anything without the 8-byte PNG signature is rejected before any chunk is walked, so
            // non-PNG input never reaches the length reads.
            throw new IllegalArgumentException("Not a valid PNG file");
        }

        // 做基本判定, 不可为 null 的数据块
        if (dataChunk == null) {
            // A null payload still produces a prIV chunk, with length 0 and a CRC over the type
            // alone.
            dataChunk = new byte[0];
        }
        // Capacity is only a starting hint; 64 spare bytes cover the new chunk's 12 bytes of
        // framing with room to spare.
        ByteArrayOutputStream bao = new ByteArrayOutputStream(png.length + dataChunk.length + 64);
        int off = 8;
        // 写入 PNG 签名
        bao.write(png, 0, off);
        // The chunk layout is [4 length][4 type][data][4 CRC], so each step advances 8 +
        // dataLength + 4 bytes. A 13-byte IHDR, for example, takes up 25 bytes.
        while (true) {
            // 剩余字节不足一个块头（长度 + 类型）时结束
            if (off + 8 > png.length) {
                // Trailing bytes shorter than a chunk header are silently dropped. If no IEND
                // appears first, the output holds no prIV chunk.
                break;
            }

            // 读取块数据长度
            int dataLength = readInt32(png, off);
            // The check is widened to long so that a huge length cannot overflow int and slip past
            // the bounds test. Lengths with the sign bit set are rejected too.
            if (dataLength < 0 || (long) off + 8 + dataLength + 4 > png.length) {
                throw new IOException("Corrupted PNG: chunk exceeds file size");
            }

            // 当前块的type区块
            byte[] t = new byte[4];
            System.arraycopy(png, off + 4, t, 0, 4);
            // 如果碰到的是IEND字块，则将水印数据作为一个新块插入到IEND字块之前
            boolean isIend = t[0] == 'I' && t[1] == 'E' && t[2] == 'N' && t[3] == 'D';
            if (isIend) {
                // The new chunk is written before the IEND bytes are copied, so IEND stays last in
                // the output.
                writeChunk(bao, WATERMARK_CHUNK_TYPE, dataChunk);
            }
            // Existing chunks are copied byte for byte, including their CRCs. Their CRCs are never
            // checked.
            bao.write(png, off, 8 + dataLength + 4);

            // IEND 之后不再处理
            if (isIend) {
                break;
            }
            // Any bytes after IEND are left out of the output.
            off += 8 + dataLength + 4;
        }
        return bao.toByteArray();
    }

    /**
     * 在 PNG 中嵌入 prIV 水印块
     *
     * @param png           原始 PNG 文件字节
     * @param originalBytes 原始图片字节
     * @param marked        水印图片字节
     * @param metaJson      元数据JSON字符串
     * @return 嵌入后的PNG字节
     */
    public static byte[] embedWatermark(byte[] png, byte[] originalBytes, byte[] marked, String metaJson) throws IOException {
        byte[] payload = packPayload(originalBytes, marked, metaJson);

        // Any existing prIV chunk is not removed, so a second call adds another one.
        return insertPayloadChunk(png, payload);
    }

    /**
     * 将原始图、水印图和元数据打包为：三个长度头 + 三段数据
     */
    private static byte[] packPayload(byte[] original, byte[] marked, String metaJson) throws IOException {
        if (original == null) {
            original = new byte[0];
        }
        if (marked == null) {
            marked = new byte[0];
        }
        byte[] metaBytes = (metaJson != null) ? metaJson.getBytes(StandardCharsets.UTF_8) : new byte[0];
        // The 12 is for three 4-byte length headers.
        ByteArrayOutputStream data = new ByteArrayOutputStream(12 + original.length + marked.length + metaBytes.length);
        DataOutputStream dos = new DataOutputStream(data);

        // 写入三段数据的长度头(Big-Endian)
        dos.writeInt(original.length);
        dos.writeInt(marked.length);
        // The layout is [origLen][markedLen][metaLen][orig][marked][meta].
        // PngExtractor.parsePayload reads it back in this same order.
        dos.writeInt(metaBytes.length);
        dos.write(original);
        dos.write(marked);
        dos.write(metaBytes);
        dos.flush();
        return data.toByteArray();
    }

    private static void writeInt32(ByteArrayOutputStream os, int val) throws IOException {
        os.write((val >>> 24) & 0xFF);
        os.write((val >>> 16) & 0xFF);
        os.write((val >>> 8) & 0xFF);
        os.write((val) & 0xFF);
    }

    /**
     * 判断是否为PNG文件
     */
    private static boolean isPng(byte[] data) {
        if (data == null || data.length < 8) {
            return false;
        }
        for (int i = 0; i < 8; i++) {
            if (data[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    private static int readInt32(byte[] data, int off) {
        return ((data[off] & 0xFF) << 24)
                | ((data[off + 1] & 0xFF) << 16)
                | ((data[off + 2] & 0xFF) << 8)
                | (data[off + 3] & 0xFF);
    }

    /**
     * 将一个 PNG 数据块写入输出流: [4字节长度] [4字节块类型] [数据] [4字节CRC]
     */
    private static void writeChunk(ByteArrayOutputStream out, byte[] type4, byte[] data) throws IOException {
        writeInt32(out, data.length);
        CRC32 crc = new CRC32();
        // CRC 需要把类型名和数据都喂进去
        crc.update(type4);
        crc.update(data);

        out.write(type4);
        out.write(data);

        // Only the low 32 bits of the CRC are kept, and writeInt32 writes them big-endian as PNG
        // expects.
        int value = (int) crc.getValue();
        writeInt32(out, value);
    }
}
