package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class SignatureVerifier {
    /**
     * Outside production this always passes. Otherwise the MD5 hex of every signature is
     * concatenated in array order and compared with one fixed digest. Null or empty input fails.
     * The context is unused.
     */
    public static boolean verifySignatures(Context context, Signature[] signatures, boolean isProduction) {
        boolean valid = true;
        if(!isProduction) {
            return true;
        } else if(signatures != null && signatures.length > 0) {
            StringBuffer sb = new StringBuffer();

            for(int i = 0; i < signatures.length; ++i) {
                Signature signature = signatures[i];
                byte[] bytes = signature.toByteArray();
                sb.append(Md5Util.md5Hex(bytes));
            }

            valid = "8e1d5ad9ea79e1b3068afa19c8e07ebe".equals(sb.toString());
            return valid;
        } else {
            return false;
        }
    }

    /**
     * Builds the concatenated hex of this app's own signatures. Returns null for a null context,
     * an unknown package, or no signatures.
     */
    public static String getSignatureHash(Context context) {
        if(context != null) {
            PackageManager packageManager = context.getPackageManager();

            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 64);
                Signature[] packageSignatures = packageInfo.signatures;
                if(packageSignatures != null && packageSignatures.length > 0) {
                    StringBuffer sb = new StringBuffer();

                    for(int i = 0; i < packageSignatures.length; ++i) {
                        Signature signature = packageSignatures[i];
                        byte[] bytes = signature.toByteArray();
                        sb.append(HexUtils.toHex(bytes));
                    }

                    return sb.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                ;
            }
        }

        return null;
    }
}
