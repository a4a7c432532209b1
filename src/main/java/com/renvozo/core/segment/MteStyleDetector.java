/*
 * Wraps a native style-transfer instance that runs on Bitmaps. Two constructors create and
 * initialise in one step, catching any Throwable and only logging it. The no-argument constructor
 * only creates the instance; afterwards isSupport must be called before init, because the init
 * methods and run test the cached isSupport_ flag. The stop-flag, memory and size queries reach
 * native code only once isInit is set.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;
import android.util.Log;

public class MteStyleDetector extends MteSegmentNativeBaseClass {
    private static final String TAG = "MteStyleDetector";
    /**
     * 0 until nativeCreate succeeds; a creation failure in the two-argument constructors leaves it
     * at 0.
     */
    private long nativeInstance = 0;
    /**
     * Set when an init path is attempted, not from nativeInit's result.
     */
    private boolean isInit = false;
    /**
     * Cached result of the most recent isSupport call. It stays false until that call, including
     * after either two-argument constructor.
     */
    private boolean isSupport_ = false;

    public MteStyleDetector(final String model_file, final boolean needDeCrypt) {
        // Catching Throwable also covers UnsatisfiedLinkError, which is logged but not retried
        // here, unlike the no-argument constructor.
        try {
            nativeInstance = nativeCreate();
            isInit = true;
            nativeInit(nativeInstance, model_file, needDeCrypt);
        } catch (Throwable e) {
            Log.i("MteStyleDetector", "error:public MteStyleDetector(String model_file, boolean needDeCrypt)");
        }
    }

    public MteStyleDetector(String proto, String model) {
        try {
            nativeInstance = nativeCreate();
            isInit = true;
            nativeInit(nativeInstance, proto, model);
        } catch (Throwable e) {
            Log.i("MteStyleDetector", "error: public MteStyleDetector(String proto, String model) ");
        }
    }

    public MteStyleDetector() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    /**
     * Queries native support and caches it for init and run.
     */
    public boolean isSupport() {
        isSupport_ = nativeIsSupport(nativeInstance);
        return isSupport_;
    }

    public boolean init(final String model_file, final boolean needDeCrypt) {
        boolean isOk = false;

        // Without an earlier isSupport() returning true, this returns false and sends nothing to
        // native code.
        if (isSupport_) {
            isInit = true;
            isOk = nativeInit(nativeInstance, model_file, needDeCrypt);
        }
        return isOk;
    }

    public boolean init(final String proto, final String model_file) {
        boolean isOk = false;

        if (isSupport_) {
            isInit = true;
            isOk = nativeInit(nativeInstance, proto, model_file);
        }
        return isOk;
    }

    public boolean run(Bitmap image_data, Bitmap styleparm, long param0, long param1, long param2, double rate) {
        boolean res = false;
        // Needs both a true isSupport() result and an init; otherwise it returns false without
        // calling native code.
        if (isSupport_ && isInit) {
            res = nativeStyleRun(nativeInstance, image_data, styleparm, param0, param1, param2, rate);
        }
        return res;
    }

    public boolean runStopFlag() {
        boolean res = false;
        // Returns false before init instead of querying native state.
        if (isInit) {
            res = nativeRunStopFlag(nativeInstance);
        }
        return res;
    }

    public boolean setRunStopFlag(final boolean flag) {
        boolean res = false;
        if (isInit) {
            res = nativeSetRunStopFlag(nativeInstance, flag);
        }
        return res;
    }

    public boolean memFreeOk() {
        boolean res = false;
        if (isInit) {
            res = nativeMemFreeOk(nativeInstance);
        }
        return res;
    }

    public boolean setParam(long param0, long param1) {
        return nativeSetParam(nativeInstance, param0, param1);
    }

    /**
     * Returns 0 before init; otherwise native code computes the size from the width and height.
     */
    public long calMemSize(long nWidth, long nHeight) {
        long res = 0;
        if (isInit) {
            res = nativeCalMaxMemSize(nativeInstance, nWidth, nHeight);
        }
        return res;
    }

    /**
     * Frees the native handle when collected; the handle may still be 0 if creation never
     * succeeded.
     */
    @Override
    protected void finalize() throws Throwable {
        finalizer(nativeInstance);
        super.finalize();
    }

    native private static void finalizer(long jarg1);

    native private static long nativeCreate();

    native private static boolean nativeIsSupport(long jarg1);

    native private static boolean nativeInit(long jarg1, String model_file, boolean needDeCrypt);

    native private static boolean nativeInit(long jarg1, String proto, String model);

    native private static boolean nativeStyleRun(long jarg1, Bitmap image_data, Bitmap styleparm, long param0, long param1, long param2, double rate);

    native private static boolean nativeSetParam(long jarg1, long param0, long param1);

    native private static boolean nativeRunStopFlag(long jarg1);

    native private static boolean nativeSetRunStopFlag(long jarg1, boolean flag);

    native private static long nativeCalMaxMemSize(long jarg1, long nWidth, long nHeight);

    native private static boolean nativeMemFreeOk(long jarg1);
}
