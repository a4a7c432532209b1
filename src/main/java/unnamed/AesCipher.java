/*
 * Wraps AES in ECB mode with PKCS5 padding as two static byte-array operations, plus a key
 * generator. Each call builds its own Cipher, so calls share no state. Both methods print the
 * stack trace and return null when the key, algorithm or data is rejected.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * AES加密
     *
     * @param secretKey   秘钥
     * @param decryptData 明文数据
     * @return 加密数据
     */
    public static byte[] encrypt(byte[] secretKey, byte[] decryptData) {
        // Stays null if any step below throws, so callers must check for null.
        byte[] encryptData = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES accepts only 16, 24 or 32 key bytes; any other length fails in init and ends in
            // the catch below.
            SecretKeySpec spec = new SecretKeySpec(secretKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            // The output is the input rounded up to the next multiple of 16, with a full block
            // added when the input is already aligned: 20 bytes become 32, and 16 bytes also
            // become 32.
            encryptData = cipher.doFinal(decryptData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptData;
    }

    public static byte[] decrypt(byte[] secretKey, byte[] aesData) {
        byte[] decryptData = null;
        try {
            // SecretKeySpec throws IllegalArgumentException on a null or empty key; only the
            // listed checked exceptions are caught here, so that one reaches the caller.
            SecretKeySpec spec = new SecretKeySpec(secretKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            // A wrong key, or input whose length is not a multiple of 16, raises
            // BadPaddingException or IllegalBlockSizeException and leaves the result null.
            decryptData = cipher.doFinal(aesData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return decryptData;
    }

    public static String generateKey() {
        return RandomStrings.randomString(32);
    }
}
