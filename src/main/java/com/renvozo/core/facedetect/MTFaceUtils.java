/*
 * Static helpers that pass FaceData and NativeBitmap objects to the native face libraries by their
 * nativeInstance() handles, so the actual face work runs in native code. Each wrapper returns
 * either nothing or the native call's boolean, except cropFaceImage, which returns a bitmap. The
 * static initializer runs once, on first use of the class, and must load the libraries before any
 * native method can bind. No Java state is kept. Only the blink checks and the cluster and crop
 * wrappers do work of their own: checking inputs, gathering handles or comparing landmark
 * distances before, or instead of, calling native code.
 */
package com.renvozo.core.facedetect;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Keep;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

import com.getkeepsafe.relinker.ReLinker;

@Keep
public class MTFaceUtils {
    static {
        // When an application context is available, loading goes through ReLinker. Otherwise it falls
        // back to the plain System.loadLibrary search path, in the same order.
        if (MteApplication.getInstance().getContext() != null) {
            // A failure to load "mttypes" or "mtfacedetect" is not caught, so it escapes the
            // static initializer and the class fails to initialize; only "MTLabFace" is allowed to
            // fail, in either branch.
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            try {
                ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "MTLabFace");
            } catch (Throwable t) {
                // just give up loading this one.
            }
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mtfacedetect");
        } else {
            System.loadLibrary("mttypes");
            try {
                System.loadLibrary("MTLabFace");
            } catch (Throwable t) {
                // just give up loading this one.
            }
            System.loadLibrary("mtfacedetect");
        }
    }

    /**
     * A null faceData throws NullPointerException before native code is reached; the same holds
     * for every wrapper here that calls nativeInstance() on an argument without a null check.
     */
    public static void rotateFaceDataByExifOrientation(FaceData faceData, int orientation) {
        nativeRotateFaceDataByExifOrientation(faceData.nativeInstance(), orientation);
    }

    public static void scaleFaceData(FaceData faceData, float scaleRotate) {
        nativeScaleFaceData(faceData.nativeInstance(), scaleRotate);
    }

    /**
     * The Rect goes to native code as origin plus size, not as two corners: Rect(10, 20, 110, 220)
     * becomes x 10, y 20, width 100, height 200.
     */
    public static void cutFaceData(FaceData faceData, Rect cutRect) {
        nativeCutFaceData(
                faceData.nativeInstance(), cutRect.left, cutRect.top, cutRect.width(), cutRect.height());
    }

    /**
     * Only the point's x and y go to native code, followed by the width and height passed in.
     */
    public static void spliceFaceData(
            FaceData faceData, Point splicePoint, int spliceImageWidth, int spliceImageHeight) {
        nativeSpliceFaceData(
                faceData.nativeInstance(), splicePoint.x, splicePoint.y, spliceImageWidth, spliceImageHeight);
    }

    public static boolean checkFaceDataIsValid(FaceData faceData) {
        return nativeCheckFaceDataIsValid(faceData.nativeInstance());
    }

    /**
     * An empty list returns false without calling native code; otherwise the handles are passed in
     * list order and the native result is returned. A null list or null element throws
     * NullPointerException.
     */
    public static boolean calculateFaceCluster(ArrayList<FaceData> facedataArray) {
        boolean retFaceCluster = false;
        if (facedataArray.size() > 0) {
            long[] nativeArray = new long[facedataArray.size()];
            for (int ix = 0; ix < facedataArray.size(); ++ix) {
                nativeArray[ix] = facedataArray.get(ix).nativeInstance();
            }
            retFaceCluster = nativeCalculateFaceCluster(nativeArray);
        }
        return retFaceCluster;
    }

    /**
     * Returns null when any of the three objects is null; otherwise a new NativeBitmap is created,
     * handed to native code as the output next to resultFaceData, and returned. index and
     * resultFaceImageWidth pass through unchanged.
     */
    public static NativeBitmap cropFaceImage(
            NativeBitmap srcBitmap, FaceData faceData, FaceData resultFaceData, int index, int resultFaceImageWidth) {
        NativeBitmap dstBitmap = null;
        if (srcBitmap != null && faceData != null && resultFaceData != null) {
            dstBitmap = NativeBitmap.createBitmap();
            nativeCropFaceImage(srcBitmap.nativeInstance(), faceData.nativeInstance(), dstBitmap.nativeInstance(),
                    resultFaceData.nativeInstance(), index, resultFaceImageWidth);
        }
        return dstBitmap;
    }

    /*
     * Function: find if an faceID's eye is blink
     * Params:
     * faceData: member Variable is detect result data. contains sum of faces in picture and all face data.
     * index: index of the wanted face
     * ***/
    public static boolean isLeftEyeBlink(FaceData faceData, int index) {
        boolean isEyeBlink = false;
        // Returns false for null data, no faces, or an index at or past the face count; the
        // landmark list must hold at least eight points because indices 4 to 7 are read.
        if (faceData != null && faceData.getFaceCount() > 0 && index < faceData.getFaceCount()) {
            ArrayList<PointF> faceLandmark = faceData.getFaceLandmark(index, 2, faceData.getDetectWidth(), faceData.getDetectHeight());
            if (faceLandmark != null && faceLandmark.size() > 0) {
                // The eye counts as closed when the vertical gap from point 5 to 7 is under a
                // quarter of the horizontal gap from point 4 to 6 (offSet1Y holds an x
                // difference): dy 2 over dx 10 gives 0.2, a blink; dy 4 over dx 10 gives 0.4, not
                // one. A zero x gap gives infinity or NaN rather than an exception, and neither
                // positive infinity nor NaN passes the test.
                float offSet0Y = faceLandmark.get(7).y - faceLandmark.get(5).y;
                float offSet1Y = faceLandmark.get(6).x - faceLandmark.get(4).x;
                if (offSet0Y / offSet1Y < 0.25f) {
                    isEyeBlink = true;
                }
            }
        }
        return isEyeBlink;
    }

    /*
     * Function: find if an faceID's eye is blink
     * Params:
     * faceData: member Variable is detect result data. contains sum of faces in picture and all face data.
     * index: index of the wanted face
     * ***/
    public static boolean isRightEyeBlink(FaceData faceData, int index) {
        boolean isEyeBlink = false;
        if (faceData != null && faceData.getFaceCount() > 0 && index < faceData.getFaceCount()) {
            ArrayList<PointF> faceLandmark = faceData.getFaceLandmark(index, 2, faceData.getDetectWidth(), faceData.getDetectHeight());
            if (faceLandmark != null && faceLandmark.size() > 0) {
                // Same 0.25 test as the left eye, on the y gap from point 14 to 16 over the x gap
                // from point 15 to 13, so the landmark list must hold at least seventeen points.
                float offSet0Y = faceLandmark.get(16).y - faceLandmark.get(14).y;
                float offSet1Y = faceLandmark.get(13).x - faceLandmark.get(15).x;
                if (offSet0Y / offSet1Y < 0.25f) {
                    isEyeBlink = true;
                }
            }
        }
        return isEyeBlink;
    }


    public static boolean runPoseEstimate(FaceData faceData) {
        return nativeRunPoseEstimate(faceData.nativeInstance());
    }

    /**
     * The arrays and face count go to native code as given, with no size or null checks here, and
     * the native boolean is returned.
     */
    public static boolean FacialRatio(
            float[] FacialLandmark,
            int nFace,
            int[] FacialScore_type,
            float[] FacialScore
    ) {
        return nativeFacialRatio(
                FacialLandmark, nFace, FacialScore_type,
                FacialScore);
    }

    /**
     * Like FacialRatio: the arrays and face count pass through unchanged and the native boolean is
     * returned.
     */
    public static boolean JawLength(
            float[] point_data,
            int nFace,
            int[] JawLength_type,
            float[] JawLength_score
    ) {
        return nativeJawLength(
                point_data, nFace, JawLength_type,
                JawLength_score);
    }

    /**
     * Both objects go to native code by handle together with cheek_type; a null bitmap or fdata
     * throws NullPointerException.
     */
    public static boolean CheekShape(
            NativeBitmap bitmap,
            FaceData fdata,
            int[] cheek_type
    ) {
        return nativeDetectCheek(
                bitmap.nativeInstance(),
                fdata.nativeInstance(),
                cheek_type);
    }

    /**
     * Same handle passing as CheekShape, with jaw_type in place of cheek_type.
     */
    public static boolean JawShape(
            NativeBitmap bitmap,
            FaceData fdata,
            int[] jaw_type
    ) {
        return nativeDetectJaw(
                bitmap.nativeInstance(),
                fdata.nativeInstance(),
                jaw_type);
    }

    /**
     * The warp width and height go to native code unchanged, together with the face handle.
     */
    public static boolean computeFaceTransParamAndcomputeWarpFAPoints(FaceData faceData,
                                                                      int warpImageWidth, int warpImageHeight) {
        return nativeComputeFaceTransParamAndcomputeWarpFAPoints(faceData.nativeInstance(),
                warpImageWidth, warpImageHeight);
    }

    /**
     * Each native method takes the long handle from nativeInstance() in place of the Java object;
     * their names and parameter lists must match what the loaded libraries provide.
     */
    private static native void nativeRotateFaceDataByExifOrientation(long faceData, int orientation);

    private static native void nativeScaleFaceData(long faceData, float scaleRotate);

    private static native void nativeCutFaceData(long faceData, int cutX, int cutY, int cutWidth, int cutHeight);

    private static native void nativeSpliceFaceData(long faceData, int x, int y, int width, int height);

    private static native boolean nativeCheckFaceDataIsValid(long faceData);

    private static native boolean nativeCalculateFaceCluster(long[] facedata_array);

    private static native void nativeCropFaceImage(long srcBitmap, long faceData, long dstBitmap,
                                                   long resultFaceData, int index, int resultFaceImageWidth);

    private static native boolean nativeRunPoseEstimate(long faceData);

    private static native boolean nativeSearchFaceByFace(long[] allFacedata, long Facedata, int[] select, int[] select_score);

    private static native boolean nativeFacialRatio(
            float[] FacialLandmark,
            int nFace,
            int[] FacialScore_type,
            float[] FacialScore);

    private static native boolean nativeJawLength(
            float[] point_data,
            int nFace,
            int[] JawLength_type,
            float[] JawLength_score);

    private static native boolean nativeDetectCheek(long bitmap, long fdata, int[] cheek_type);

    private static native boolean nativeDetectJaw(long bitmap, long fdata, int[] jaw_type);

    private static native boolean nativeComputeFaceTransParamAndcomputeWarpFAPoints(
            long faceData, int warpImageWidth, int warpImageHeight);

    private static native boolean nativeCalculateAvgBrightnessByGrayData(long faceData, byte[] grayData,
                                                                         int width, int height, int stride);

	/**
	 * Config for facedata.
	 */
	public static boolean convertFaceDataByType(FaceData in_face_data, int image_process_type){
		// The type value passes through unchanged and the native boolean is returned.
		return nativeConvertFaceDataByType(in_face_data.nativeInstance(), image_process_type);
	}
    private static native boolean nativeConvertFaceDataByType(long nativeInstance, int type);

    /**
     * 计算脸部平均亮度.
     *
     * @param grayData       gray数据.
     * @param width          宽度.
     * @param height         高度.
     * @param stride         行跨度.
     * @param inOutFaceData  (in/out) 输入人脸检测数据.
     * @return               是否成功.
     */
    public static boolean nativeCalculateAvgBrightnessByGrayData(byte[] grayData, int width,
                                                                 int height, int stride, FaceData inOutFaceData) {
        // This public method shares its name with the private native one; the call binds to the
        // native overload because its first argument is a long, and the face handle moves from
        // last parameter to first.
        return nativeCalculateAvgBrightnessByGrayData(inOutFaceData.nativeInstance(), grayData, width, height, stride);
    }
}
