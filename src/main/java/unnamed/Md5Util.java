/*
 * Computes MD5 digests of byte arrays and of file contents, rendered as hex through HexUtils.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5Hex(byte[] data) {
        byte[] result = md5(data);
        // md5 returns null only when MD5 is unavailable, which becomes "" here.
        return result != null ? HexUtils.toHex(result) : "";
    }

    public static byte[] md5(byte[] data) {
        byte[] result;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            result = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * MD5 of a file's content in hex, or null when the file cannot be read.
     */
    public static String getFileMd5(String path) {
        // Reads in 8192-byte chunks so a large file is never loaded whole; try-with-resources
        // closes the stream on every path, and a read failure returns null.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return HexUtils.toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
