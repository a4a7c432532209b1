/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or null when the input is
 * null or MD5 is unavailable.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util2 {

    public static String md5(String s) {
        String result = null;

        if (s != null) {
            MessageDigest mdInst = null;

            try {
                mdInst = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                return result;
            }

            mdInst.update(s.getBytes());
            byte[] md = mdInst.digest();
            StringBuilder sb = new StringBuilder();

            for (byte aMd : md) {
                int tmp = aMd;
                // Each byte becomes two digits, high nibble first, so 0x0A gives "0a", and the
                // mask turns a negative byte 0xF3 into "f3".
                sb.append(Integer.toHexString(0x0F & tmp >> 4));
                sb.append(Integer.toHexString(0x0F & tmp));
            }

            result = sb.toString();
        }

        return result;
    }

}
