/*
 * Handles RSA public keys given as Base64 X.509 text. It parses them, encrypts data of any length
 * under them, and checks MD5withRSA signatures. parsePublicKey turns each failure into a plain
 * Exception with a Chinese message. encrypt passes JCE exceptions through. verifySignature reuses
 * parsePublicKey and reports any failure as false.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * a util to help process rsa
 */
public class RsaUtil {
    public static RSAPublicKey parsePublicKey(String pubKey) throws Exception {
        try {
            // A null key makes the decode throw NullPointerException, which the last catch maps to
            // the empty-key message.
            byte[] decoded = Base64.decode(pubKey, Base64.DEFAULT);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
            return (RSAPublicKey) fact.generatePublic(spec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }

    public static byte[] encrypt(String key, byte[] data) throws InvalidKeyException,
                                                          NoSuchAlgorithmException, InvalidKeySpecException,
                                                          BadPaddingException, IllegalBlockSizeException,
                                                          NoSuchPaddingException {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);

        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);

        KeyFactory kf = KeyFactory.getInstance("RSA");

        PublicKey pubKey = kf.generatePublic(spec);

        // PKCS#1 v1.5 padding costs 11 bytes per block, so a 1024-bit key (128-byte block) takes
        // at most 117 plaintext bytes per doFinal. That limit is why the loop below cuts the data
        // at 117.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        // Empty data skips the loop and returns an empty array.
        int len = data.length;

        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            int blockCount = 0;
            int offset;
            // 按117字节分块加密
            while ((len - (offset = blockCount * 117)) > 0) {
                // offset is blockCount times 117. For 250 bytes the blocks start at 0, 117 and 234
                // with lengths 117, 117 and 16. Each encrypted block is one key length long, so a
                // 1024-bit key yields 384 bytes.
                byte[] cache;
                if (len - offset > 117) {
                    // doFinal resets the cipher, so each block is encrypted on its own under the
                    // same key.
                    cache = cipher.doFinal(data, offset, 117);
                } else {
                    cache = cipher.doFinal(data, offset, len - offset);
                }
                bos.write(cache, 0, cache.length);
                blockCount++;
            }
            return bos.toByteArray();
        } finally {
            IoUtils2.close(bos);
        }
    }

    public static boolean verifySignature(byte[] origin, byte[] signature, String key) {
        try {
            RSAPublicKey pubKey = parsePublicKey(key);
            // The digest is fixed to MD5, so signatures made with another digest do not verify.
            Signature sig = Signature.getInstance("MD5withRSA");
            sig.initVerify(pubKey);
            sig.update(origin);
            // A mismatched signature returns false here, and malformed input throws and also ends
            // as false.
            return sig.verify(signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
