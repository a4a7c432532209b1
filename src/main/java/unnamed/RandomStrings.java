/*
 * Builds random strings from the 62 digits and ASCII letters in CHARS.
 */
package unnamed;

import java.util.Random;

public final class RandomStrings {

    private static final byte[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();

    public static String randomString(int strLen) {
        if (strLen <= 0) {
            return "";
        }

        String result;
        StringBuilder builder = new StringBuilder();
        // A new java.util.Random per call, not a cryptographic source; each character is chosen
        // uniformly from CHARS.
        Random random = new Random();
        int charsLen = CHARS.length;
        for (int i = 0; i < strLen; i++) {
            byte c = CHARS[random.nextInt(charsLen)];
            builder.append((char) c);
        }
        result = builder.toString();

        return result;
    }
}
