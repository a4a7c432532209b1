/*
 * Encrypts and decrypts byte arrays through native code that is loaded when the class initializes.
 * The wrappers turn any thrown error into a printed stack trace and a null result.
 */
package com.renvozo.library.analytics.data.security;

import unnamed.LibraryLoader;

public class SdcardDataSecurity {
    public static native byte[] decryptData(byte[] data);

    public static native byte[] encryptData(byte[] data);

    static {
        LibraryLoader.load();
    }

    /**
     * Catching Throwable also covers native link errors, so callers must treat null as failure
     * instead of expecting an exception.
     */
    public static byte[] encrypt(byte[] input) {
        try {
            return encryptData(input);
        } catch (Throwable error) {
            error.printStackTrace();
            return null;
        }
    }

    public static byte[] decrypt(byte[] input) {
        try {
            return decryptData(input);
        } catch (Throwable error) {
            error.printStackTrace();
            return null;
        }
    }
}
