/*
 * Saves Android bitmaps, native images and face data to cache files and reads them back, with each
 * public method wrapping one private native call. The save methods skip the native call and log an
 * error when given null; otherwise they time the call and log the elapsed milliseconds. The load
 * methods either fill an object the caller passes in or create a fresh one and return it.
 */
package com.renvozo.core.util;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

@Keep
public class CacheUtil {
    /**
     * Returns false without touching the cache file when bmp is null; otherwise returns the native
     * result, and the logged time covers only the native write.
     */
    public static boolean androidBitmap2Cache(Bitmap bmp, String cacheFile) {
        boolean ret = false;
        long begin = System.currentTimeMillis();
        if (bmp != null) {
            ret = nativeAndroidBtimap2Cache(bmp, cacheFile);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore image2cache(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use"
                    + (end - begin) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "ERROR:effectcore image2cache image is null");
        }
        return ret;
    }

    /**
     * Passes cacheFile straight to native code and returns whatever bitmap it produces, with no
     * null check or logging.
     */
    public static Bitmap cache2AndroidBitmap(String cacheFile) {
        Bitmap ret = null;
        ret = nativeCache2AndroidBtimap(cacheFile);
        return ret;
    }

    public static boolean image2cache(NativeBitmap image, String cacheFile) {
        boolean ret = false;
        long begin = System.currentTimeMillis();
        if (image != null) {
            ret = nativeImage2Cache(image.nativeInstance(), cacheFile);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore image2cache(" + image.getWidth() + "*" + image.getHeight() + ") use"
                    + (end - begin) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "ERROR:effectcore image2cache image is null");
        }
        return ret;
    }

    /**
     * Fills an existing NativeBitmap through its native handle; a null image yields false with no
     * log. invalidate runs whether or not the native load succeeded.
     */
    public static boolean cache2image(String cacheFile, NativeBitmap image) {
        boolean ret = false;
        if (image != null) {
            ret = nativeCache2Image(cacheFile, image.nativeInstance());
            image.invalidate();
        }
        return ret;
    }

    /**
     * The return is always a newly created NativeBitmap and the load result is discarded; the
     * two-argument overload reports success.
     */
    public static NativeBitmap cache2image(String cacheFile) {
        NativeBitmap image = NativeBitmap.createBitmap();
        cache2image(cacheFile, image);
        return image;
    }

    public static boolean faceData2Cache(FaceData faceData, String cacheFile) {
        boolean ret = false;
        long begin = System.currentTimeMillis();
        if (faceData != null) {
            ret = nativeFaceData2Cache(faceData.nativeInstance(), cacheFile);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore faceData2Cache use" + (end - begin) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "ERROR:faceData2Cache face data is null");
        }
        return ret;
    }

    /**
     * faceData must be non-null: it is dereferenced with no guard, unlike faceData2Cache.
     */
    public static boolean cache2FaceData(String cacheFile, FaceData faceData) {
        return nativeCache2FaceData(cacheFile, faceData.nativeInstance());
    }

    /**
     * Returns a new FaceData whether or not the native load succeeded, since the load flag is
     * dropped.
     */
    public static FaceData cache2FaceData(String cacheFile) {
        FaceData faceData = new FaceData();
        nativeCache2FaceData(cacheFile, faceData.nativeInstance());
        return faceData;
    }

    private native static boolean nativeAndroidBtimap2Cache(Bitmap image, String cacheFile);

    private native static Bitmap nativeCache2AndroidBtimap(String cacheFile);

    private native static boolean nativeImage2Cache(long image, String cacheFile);

    private native static boolean nativeCache2Image(String cacheFile, long image);

    private native static boolean nativeFaceData2Cache(long faceData, String cacheFile);

    private native static boolean nativeCache2FaceData(String cacheFile, long faceData);

}
