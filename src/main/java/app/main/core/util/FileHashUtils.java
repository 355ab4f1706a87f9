/*
 * Reads a file through an MD5 digest in 8 KB chunks, then turns the 16-byte digest into a
 * 32-character hex string.
 */
package app.main.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The content hash of a file: the MD5 of its bytes in lower-case hex.
 */
public class FileHashUtils {

    public static String getFileHash(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                // A read may fill only part of the buffer, so only its first n bytes go into the
                // digest.
                digest.update(buf, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Formatter treats a negative byte as unsigned, so -1 becomes "ff" and 10 becomes
            // "0a", never a sign or one digit.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
