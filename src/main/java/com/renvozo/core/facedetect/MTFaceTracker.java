/*
 * Drives frame-by-frame face tracking through one native tracker owned by a lazily created
 * singleton. Settings are kept in a Java Config object: nativeInit receives it whole, and after
 * init, changes made through getConfig reach native code only when flushConfig is called.
 * faceDetect_init is guarded by mInitSuccessful, so only the first successful call creates the
 * tracker, until faceDetect_release clears both the flag and the handle.
 */
package com.renvozo.core.facedetect;

import android.content.Context;
import android.support.annotation.Keep;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.FaceData;

import unnamed.LibraryLoader;

@Keep
public class MTFaceTracker {
    static class ApplicationConfigureHolder {
        static final MTFaceTracker sharedApplicationConfigure = new MTFaceTracker();

        private ApplicationConfigureHolder() {
        }
    }

    /**
     * Non-static inner class, so each Config belongs to a tracker; its fields start at Java
     * defaults (0 and false) until the caller sets them.
     */
    public class Config
    {
        public int     max_track_faces;
        public boolean run_opticalFlow;
        public int     optical_flow_wsize;
        public int     fd_gap_frames_no_face;
        public boolean gender_enable;
    }

    public static MTFaceTracker instance() {
        return ApplicationConfigureHolder.sharedApplicationConfigure;
    }

    // Declare as private
    private MTFaceTracker() {

    }

    /**
     * 像素格式 可以根据该值进行位运算 即 如 RGBA为 (1<<1),NV12 为(1<<2)
     */
    public static final int PIXEL_FORMAT_GRAY = 0;
    public static final int PIXEL_FORMAT_RGBA = 1;
    public static final int PIXEL_FORMAT_NV12 = 2;
    public static final int PIXEL_FORMAT_NV21 = 3;
    public static final int PIXEL_FORMAT_I420 = 4;

    private long nativeDetector;
    /**
     * Set only after nativeInit returns a non-zero handle; it turns repeated init calls into
     * no-ops that return true.
     */
    private boolean mInitSuccessful;
    private Config mConfig = new Config();

    /**
     * Returns the live object rather than a copy, so writes to it change what the next flushConfig
     * or init sends.
     */
    public Config getConfig() { return mConfig;}

    /**
     * Synchronized with init and release. It sends the current Config fields in declaration order.
     */
    public synchronized void flushConfig() {
        nativeSetConfig(nativeDetector, mConfig.max_track_faces, mConfig.run_opticalFlow, mConfig.optical_flow_wsize, mConfig.fd_gap_frames_no_face, mConfig.gender_enable);
    }

    public synchronized boolean faceDetect_init(Context context) {
        boolean result = true;
        if (!mInitSuccessful)
        {
            if (context != null) {
                // The previous handle is passed in, which is 0 on the first call and after
                // release.
                nativeDetector = nativeInit(nativeDetector, context, mConfig);
                if (nativeDetector == 0)
                    throw new RuntimeException("ERROR: face tracker init failed.");
                mInitSuccessful = true;
            }
            else
                result = false;
        }
        return result;
    }

    public synchronized void faceDetect_release() {
        nativeRelease(nativeDetector);
        nativeDetector = 0;
        mInitSuccessful = false;
    }

    /**
     * 设置人脸识别的最大人脸个数
     *
     * @param faceCount
     *            最大人脸个数
     */
    @Deprecated
    public synchronized void faceDetect_setMaxFaceCount(int faceCount) {
        nativeSetMaxFaceCount(nativeDetector, faceCount);
    }

    /**
     * 获取人脸识别的最大人脸个数
     */
    @Deprecated
    public synchronized int faceDetect_GetMaxFaceCount() {
        return nativeGetMaxFaceCount(nativeDetector);
    }

    public synchronized void faceDetect_StopTracking()
    {
        // Leaves the handle and the initialized flag in place; only release clears them.
        nativeStopTracking(nativeDetector);
    }

    public synchronized int faceDetect_detect(
            byte[] data, int width, int height, int format, int stride,
            int exif_orientation, final FaceData output) {
        int faceCount = 0;
        // A null output skips native code and reports 0 faces; otherwise the count returned by
        // nativeTracking is passed back. data is not checked in Java.
        if (output != null)
            faceCount = nativeTracking(nativeDetector, output.nativeInstance(), data, format, width, height, stride, exif_orientation);
        return faceCount;
    }

    private static native int nativeTracking(final long detector, final long faceData, final byte[] data,
            final int format, final int width, final  int height, final int stride, final int exif_orientation);

    private static native long nativeInit(final long detector,final Context context, final Config config);

    private static native void nativeRelease(final long detector);

    private static native void nativeStopTracking(final long detector);

    private static native void nativeSetConfig(final long detector, final int num, final boolean runOpticalFlow, final int opticalFlowWsize, final int fdGapFramesNoFace, final boolean genderEnable);

    private static native void nativeSetMaxFaceCount(final long detector, final int num);

    private static native int nativeGetMaxFaceCount(final long detector);

    static {
        // Same loading order and error handling as FaceDetector: only a failure to load MTLabFace
        // is ignored.
        if (MteApplication.getInstance().getContext() != null) {
            LibraryLoader.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            try {
                LibraryLoader.loadLibrary(MteApplication.getInstance().getContext(), "MTLabFace");
            } catch (Throwable e) {
            }
            LibraryLoader.loadLibrary(MteApplication.getInstance().getContext(), "mtfacedetect");
        } else {
            System.loadLibrary("mttypes");
            try {
                System.loadLibrary("MTLabFace");
            } catch (Throwable e) {
            }
            System.loadLibrary("mtfacedetect");
        }
    }
}
