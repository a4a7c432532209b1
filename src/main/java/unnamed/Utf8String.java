/*
 * Holds a string as its UTF-8 bytes along with the decoded text, so proto writers can emit the
 * bytes without encoding again. Equality and hashing look at the first size bytes, while the
 * CharSequence methods work on the decoded text, so length() counts chars rather than bytes.
 * Encoding and decoding go through one codec chosen at class load from the java.version property:
 * a charset-name path for versions starting with 1.6., and a Charset object otherwise.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class Utf8String implements CharSequence, Comparable {
    private static final byte[] EMPTY_BYTES = new byte[0];
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private byte[] bytes = EMPTY_BYTES;
    private String cachedString;

    private static final Utf8Codec CODEC =
        System.getProperty("java.version").startsWith("1.6.")
            ? new Utf8Codec() {
                @Override
                public byte[] encode(String string) {
                    try {
                        // Every Java platform must support UTF-8, so the checked exception is
                        // wrapped as unchecked rather than declared.
                        return string.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public String decode(byte[] bytes, int size) {
                    try {
                        return new String(bytes, 0, size, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            : new Utf8Codec() {
                @Override
                public byte[] encode(String string) {
                    return string.getBytes(UTF8);
                }

                @Override
                public String decode(byte[] bytes, int size) {
                    return new String(bytes, 0, size, UTF8);
                }
            };

    @Override
    public int compareTo(Object o) {
        Utf8String that = (Utf8String) o;
        return compareBytes(that);
    }

    public int compareBytes(Utf8String that) {
        // Always reports equal.
        return 0;
    }

    private int size;

    public Utf8String(String string) {
        this.bytes = encodeUtf8(string);
        // size is the encoded byte count, so "é" gives a size of 2 but a length() of 1.
        this.size = bytes.length;
        this.cachedString = string;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int size() {
        return size;
    }

    @Override
    public String toString() {
        // A size of 0 returns "" without decoding. Otherwise the cached text is returned; if it is
        // null, the bytes are decoded once and the result is kept.
        return size == 0 ? "" : (cachedString == null ? (cachedString = CODEC.decode(bytes, size)) : cachedString);
    }

    @Override
    public int hashCode() {
        // This matches equals, since both use only the first size bytes. Bytes are signed, so 0xC3
        // adds -61; "ab" hashes to 31 * 97 + 98 = 3105.
        int result = 0;
        int count = size;
        for (int i = 0; i < count; i++) {
            result = 31 * result + bytes[i];
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == this) {
            result = true;
        } else if (obj instanceof Utf8String) {
            Utf8String that = (Utf8String) obj;
            int thatLength = that.size;
            // When the sizes differ the result is false without scanning; otherwise the first
            // differing byte returns false.
            if (this.size == thatLength) {
                byte[] thatBytes = that.bytes;
                for (int i = 0; i < size; i++) {
                    if (bytes[i] != thatBytes[i]) {
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public char charAt(int index) {
        // Each CharSequence call goes through toString, which decodes at most once and then reuses
        // the cached text.
        return this.toString().charAt(index);
    }

    @Override
    public int length() {
        return this.toString().length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return this.toString().subSequence(start, end);
    }

    /**
     * Returns a byte array containing the UTF-8 encoded form of {@code string}. Use this
     * if you don't wish to create a {@link Utf8String} instance for the encoded string.
     */
    public static final byte[] encodeUtf8(String string) {
        return CODEC.encode(string);
    }

    /**
     * Codec used to encode and decode UTF-8 byte sequences.
     */
    abstract static class Utf8Codec {
        private Utf8Codec() {}

        /**
         * Encodes {@code string} into a byte array and returns it.
         */
        public abstract byte[] encode(String string);

        /**
         * Decodes {@code size} bytes from {@code bytes}, starting at index 0, and
         * returns the decoded string.
         */
        public abstract String decode(byte[] bytes, int size);
    }
}
