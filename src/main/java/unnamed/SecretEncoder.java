/*
 * Wraps MtSecret.ToolMtEncode, returning null for empty or null input and also when encoding
 * throws, after logging the exception at debug level.
 */
package unnamed;

import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.renvozo.secret.MtSecret;

public class SecretEncoder {
    public static String encode(String string, boolean isShowLog) {
        String encodeString = null;
        if (!TextUtils.isEmpty(string)) {
            try {
                encodeString = MtSecret.ToolMtEncode(string, isShowLog);
            } catch (Exception ex) {
                SNSLog.debug(ex.toString());
            }
        }
        return encodeString;
    }
}
