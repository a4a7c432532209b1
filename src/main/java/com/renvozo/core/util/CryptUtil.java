/*
 * Decrypts data held in byte arrays, plain files or asset files into either a String or a byte
 * array, each public method checking its input and then delegating to one native function. The
 * native library is loaded when the class initialises, so it must be present before any call;
 * containSizeHead is forwarded unchanged.
 */
package com.renvozo.core.util;

import android.content.res.AssetManager;
import android.support.annotation.Keep;

import com.renvozo.core.types.NDebug;

@Keep
public class CryptUtil {
    static {
        // Runs once at class initialisation; if the library cannot be loaded the class fails to
        // initialise and none of its methods can be used.
        System.loadLibrary("mttypes");

    }

    /**
     * Null or zero-length input returns null without calling native code; otherwise the native
     * result is returned as is. The same check guards deCryptBytes2Bytes.
     */
    public static String deCryptBytes2String(byte[] bytes, boolean containSizeHead) {
        String str = null;
        if (bytes != null && bytes.length > 0) {
            str = nativeDeCryptBytes2String(bytes, containSizeHead);
        }
        return str;
    }

    public static byte[] deCryptBytes2Bytes(byte[] bytes, boolean containSizeHead) {
        byte[] btys = null;
        if (bytes != null && bytes.length > 0) {
            btys = nativeDeCryptBytes2Bytes(bytes, containSizeHead);
        }
        return btys;
    }

    /**
     * Only null is rejected here, so an empty path string still reaches the native call; the same
     * holds for deCryptFile2Bytes.
     */
    public static String deCryptFile2String(String file, boolean containSizeHead) {
        String str = null;
        if (file != null) {
            str = nativeDeCryptFile2String(file, containSizeHead);
        }
        return str;
    }

    public static byte[] deCryptFile2Bytes(String file, boolean containSizeHead) {
        byte[] btys = null;
        if (file != null) {
            btys = nativeDeCryptFile2Bytes(file, containSizeHead);
        }
        return btys;
    }

    /**
     * Both file and assetManager must be non-null; if either is null both values are logged under
     * the cryptlog tag and null is returned.
     */
    public static String deCryptFile2StringFromAssets(String file, boolean containSizeHead, AssetManager assetManager) {
        String str = null;
        if (file != null && assetManager != null) {
            str = nativeDeCryptFile2StringFromAssets(file, containSizeHead, assetManager);
        } else {
            NDebug.e("cryptlog", "ERROR:file = " + file + "; assetManager = " + assetManager);
        }
        return str;
    }

    public static byte[] deCryptFile2BytesAssets(String file, boolean containSizeHead, AssetManager assetManager) {
        byte[] btys = null;
        if (file != null && assetManager != null) {
            btys = nativeDeCryptFile2BytesFromAssets(file, containSizeHead, assetManager);
        } else {
            NDebug.e("cryptlog", "ERROR:file = " + file + "; assetManager = " + assetManager);
        }
        return btys;
    }

    private native static String nativeDeCryptFile2StringFromAssets(String file, boolean containSizeHead,
            AssetManager assetManager);

    private native static byte[] nativeDeCryptFile2BytesFromAssets(String file, boolean containSizeHead,
            AssetManager assetManager);

    private native static String nativeDeCryptBytes2String(byte[] bytes, boolean containSizeHead);

    private native static byte[] nativeDeCryptBytes2Bytes(byte[] bytes, boolean containSizeHead);

    private native static String nativeDeCryptFile2String(String file, boolean containSizeHead);

    private native static byte[] nativeDeCryptFile2Bytes(String file, boolean containSizeHead);

}
