/*
 * Loads the native security library when the class initializes, exposes its analytics-data
 * transform, and wraps a bare public key string in PEM text.
 */
package com.renvozo.library.analytics.data.security;

import unnamed.LibraryLoader;

public class AnalyticsDataSecurity {
    static {
        LibraryLoader.load();
    }

    public static native byte[] processAnalyticsData(String appKey, String publicKey, String extra, int type, int version, byte[] data);

    /**
     * Splits the key into 64-character lines between the PEM header and footer. For example, a
     * 100-character key gives one line of 64 and one of 36, and an empty key gives only the header
     * and footer.
     */
    public static String toPublicKeyPem(String publicKey) {
        StringBuilder result = new StringBuilder();
        result.append("-----BEGIN PUBLIC KEY-----\n");
        for (int i = 0; i < publicKey.length(); i += 64) {
            if (i + 64 > publicKey.length()) {
                result.append(publicKey.substring(i));
                result.append("\n");
            } else {
                result.append(publicKey.substring(i, i + 64));
                result.append("\n");
            }
        }
        result.append("-----END PUBLIC KEY-----\n");
        return result.toString();
    }
}
