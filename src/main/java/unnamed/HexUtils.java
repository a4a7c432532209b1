package unnamed;

public final class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();
    private static final String HEX_TABLE = "0123456789ABCDEF";

    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first, lower case: 0xAF gives "af". The mask drops the sign bits of a
            // negative byte.
            chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
            chars[2 * i + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    /**
     * Two hex digits a byte, either case; an odd last digit is dropped. A character that is no hex
     * digit counts as -1, as in DataSecurity, so a random key string still gives its bytes.
     */
    public static byte[] hexToBytes(String hex) {
        // Upper-casing lets lower-case digits match the table: "0a" gives 10. A -1 from the low
        // digit makes the whole byte -1.
        String digits = hex.toUpperCase();
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (HEX_TABLE.indexOf(digits.charAt(2 * i)) << 4 | HEX_TABLE.indexOf(digits.charAt(2 * i + 1)));
        }
        return bytes;
    }
}
