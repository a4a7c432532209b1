/*
 * Runs face detection through one shared native detector held by a lazily created singleton.
 * faceDetect_init must run first to obtain the native handle, which every detect call then passes
 * along; faceDetect_release frees it and resets it to 0. Each detect method allocates a new
 * FaceData, lets native code fill it through its native instance, and returns it, or returns null
 * when the image argument is null. The withFace variants flatten caller rectangles into four
 * floats each, and the manual variants first build those rectangles from eye and mouth points.
 * Methods that touch the handle are synchronized on the singleton.
 */
package com.renvozo.core.facedetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Keep;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

import unnamed.LibraryLoader;

@Keep
public class FaceDetector {
    /**
     * The JVM creates the shared detector the first time instance() touches this holder, relying
     * on class initialization for thread safety instead of explicit locking.
     */
    static class ApplicationConfigureHolder {
        static final FaceDetector sharedApplicationConfigure = new FaceDetector();

        private ApplicationConfigureHolder() {
        }
    }
    /**
     * Native detector handle; 0 before a successful init and after release.
     */
    private long nativeDetector;

    public static FaceDetector instance() {
        return ApplicationConfigureHolder.sharedApplicationConfigure;
    }

    // Declare as private
    private FaceDetector() {

    }

    /**
     * 像素格式 可以根据该值进行位运算 即 如 RGBA为 (1<<1),NV12 为(1<<2)
     */
    public static final int PIXEL_FORMAT_GRAY = 0;
    /**
     * The values are bit positions, so the default mask 1 << 0 | 1 << 1 used by the overloads
     * below equals 3 and selects GRAY and RGBA.
     */
    public static final int PIXEL_FORMAT_RGBA = 1;
    public static final int PIXEL_FORMAT_NV12 = 2;
    public static final int PIXEL_FORMAT_NV21 = 3;
    public static final int PIXEL_FORMAT_I420 = 4;

    public boolean faceDetect_init(Context context) {
        // Delegates to the synchronized overload; with a null Context nothing is initialized and
        // false is returned.
        return faceDetect_init(context, 1 << 0 | 1 << 1);
    }

    /**
     * This method is synchronized, like the others. The handle is reset to 0 after the
     * native release.
     */
    public synchronized void faceDetect_release() {
        // Zeroing the handle makes later calls pass 0 instead of the released value.
        nativeRelease(nativeDetector);
        nativeDetector = 0;
    }

    /**
     * 
     * [faceDetect_init 初始化 ]
     * 
     * @param bits
     *            表示检测的图像格式
     *            该值为该类定义的PIXEL_FORMAT_ 进行位运算后的结果
     *            
     */
    public synchronized boolean faceDetect_init(Context context, int bits) {
        boolean result = false;
        if (context != null) {
            // The current handle is passed in, so a repeated init hands native code the existing
            // detector; a 0 result throws instead of returning false.
            nativeDetector = nativeInit(nativeDetector, context, bits);
            if (nativeDetector == 0)
                throw new RuntimeException("ERROR: face detector init failed.");
            result = true;
        }
        return result;
    }

    /**
     * 设置人脸识别的最大人脸个数
     *
     * @param faceCount
     *            最大人脸个数
     */
    public synchronized void faceDetect_setMaxFaceCount(int faceCount) {
        // Acts on the current handle only, so a call before init or after release passes 0.
        nativeSetMaxFaceCount(nativeDetector, faceCount);
    }

    /**
     * 获取人脸识别的最大人脸个数
     */
    public synchronized int faceDetect_GetMaxFaceCount() {
        // Returns whatever native code reports for the current handle; nothing is cached in Java.
        return nativeGetMaxFaceCount(nativeDetector);
    }

    public synchronized FaceData faceDetect_Data(
            int pixels_bits, byte[] data,int width, int height, int format, int stride) {
        // The int returned by nativeDetectData is ignored, so a non-null FaceData comes back
        // whether or not any face was found.
        FaceData result = null;
        if (data != null) {
            result = new FaceData();
            // The exif orientation argument is fixed at 1 here.
            nativeDetectData(nativeDetector, pixels_bits, result.nativeInstance(),
                    data, format, width, height, stride,
                    1);
        }
        return result;
    }

    /**
     * [检测人脸]
     *
     * @param bitmap Bitmap类型人脸
     */
    public synchronized FaceData faceDetect_Bitmap(Bitmap bitmap) {
        // Calls the two-argument overload with mask 3 (GRAY and RGBA); synchronized is reentrant,
        // so the nested call takes the same lock.
        return faceDetect_Bitmap(1 << 0 | 1 << 1, bitmap);
    }

    /**
     * 
     * [faceDetect_Bitmap 检测人脸]
     * 
     * @param pixels_bits 像素格式
     * @param bitmap Bitmap类型人脸 
     */
    public synchronized FaceData faceDetect_Bitmap(int pixels_bits, Bitmap bitmap) {
        // A null bitmap returns null without touching the detector; a recycled bitmap is not
        // checked here.
        FaceData result = null;
        if (bitmap != null) {
            result = new FaceData();
            nativeDetectBitmap(nativeDetector, pixels_bits, bitmap,
                    result.nativeInstance());
        }
        return result;
    }

    /**
     * [检测人脸]
     * @param nativeBitmap NativeBitmap 类型人脸
     */
    public synchronized FaceData faceDetect_NativeBitmap(NativeBitmap nativeBitmap) {
        FaceData result = null;
        if (nativeBitmap != null) {
            result = new FaceData();
            // Same as the pixels_bits overload below, but with the fixed mask 3.
            nativeDetect(nativeDetector, 1 << 0 | 1 << 1,
                    nativeBitmap.nativeInstance(), result.nativeInstance());
        }
        return result;
    }

    /**
     * 
     * [faceDetect_NativeBitmap 检测人脸]
     *
     * @param pixels_bits Bitmap像素格式
     * @param nativeBitmap
     */
    public synchronized FaceData faceDetect_NativeBitmap(int pixels_bits,
            NativeBitmap nativeBitmap) {
        FaceData result = null;
        if (nativeBitmap != null) {
            result = new FaceData();
            nativeDetect(nativeDetector, pixels_bits,
                    nativeBitmap.nativeInstance(), result.nativeInstance());
        }
        return result;
    }

    public synchronized FaceData faceDetect_Data_withFace(
            int pixels_bits,byte[] data, int width, int height, int format, int stride ,ArrayList<Rect> faceRect) {
        FaceData result = null;
        if (data != null) {
            result = new FaceData();
            // Four floats per rectangle in left, top, right, bottom order, so Rect(10, 20, 110,
            // 140) fills offsets 0 to 3 with 10, 20, 110, 140, and an empty list yields an empty
            // array. faceRect must be non-null once data is non-null, because size() is called on
            // it.
            float[] fdarray = new float[faceRect.size()*4];
            int faceCount = 0;
            for (Rect rect : faceRect) {
                fdarray[faceCount*4+0] = rect.left;
                fdarray[faceCount*4+1] = rect.top;
                fdarray[faceCount*4+2] = rect.right;
                fdarray[faceCount*4+3] = rect.bottom;
                faceCount ++;
            }
            // Like faceDetect_Data but with the caller's rectangles added; the native result is
            // again ignored.
            nativeDetectDataOutFace(nativeDetector, pixels_bits, result.nativeInstance(),
                            data, format, width, height, stride,
                            1, fdarray);
        }
        return result;
    }

    /**
     *
     * [faceDetect_Bitmap 检测人脸]
     *
     * @param bitmap Bitmap类型人脸
     */
    public synchronized FaceData faceDetect_Bitmap_withFace(Bitmap bitmap, ArrayList<Rect> faceRects) {
        return faceDetect_Bitmap_withFace(1 << 0 | 1 << 1, bitmap, faceRects);
    }


    /**
     * [检测人脸（使用用户标记的人脸位置进行判断）]
     * @param pixels_bits 像素格式
     * @param bitmap Bitmap类型人
     * @param faceRects 人脸位置矩形
     */
    public synchronized FaceData faceDetect_Bitmap_withFace(int pixels_bits, Bitmap bitmap, ArrayList<Rect> faceRects) {
        FaceData result = null;
        if (bitmap != null) {
            result = new FaceData();
            // Same flattening as faceDetect_Data_withFace; coordinates are copied as pixel values
            // without clamping to the bitmap size.
            float[] fdarray = new float[faceRects.size()*4];
            int faceCount = 0;
            for (Rect rect : faceRects) {
                fdarray[faceCount*4+0] = rect.left;
                fdarray[faceCount*4+1] = rect.top;
                fdarray[faceCount*4+2] = rect.right;
                fdarray[faceCount*4+3] = rect.bottom;
                faceCount ++;
            }
            // -1.0f is passed as thresholdScore when the caller gives none; the overloads that
            // take a threshold pass it through unchanged.
            nativeDetectBitmapWithOutFace(nativeDetector, pixels_bits,
                    bitmap, result.nativeInstance(), fdarray, -1.0f);
        }
        return result;
    }


    /**
     *
     * [faceDetect_Bitmap 检测人脸]
     *
     * @param bitmap Bitmap类型人脸
     */
    public synchronized FaceData faceDetect_Bitmap_withFace(Bitmap bitmap, ArrayList<Rect> faceRects, float thresholdScore) {
        return faceDetect_Bitmap_withFace(1 << 0 | 1 << 1, bitmap, faceRects, thresholdScore);
    }

    public synchronized FaceData faceDetect_Bitmap_withFace(int pixels_bits, Bitmap bitmap, ArrayList<Rect> faceRects, float thresholdScore) {
        FaceData result = null;
        if (bitmap != null) {
            result = new FaceData();
            float[] fdarray = new float[faceRects.size()*4];
            int faceCount = 0;
            for (Rect rect : faceRects) {
                fdarray[faceCount*4+0] = rect.left;
                fdarray[faceCount*4+1] = rect.top;
                fdarray[faceCount*4+2] = rect.right;
                fdarray[faceCount*4+3] = rect.bottom;
                faceCount ++;
            }
            // The threshold is forwarded unchanged; otherwise this body matches the three-argument
            // overload.
            nativeDetectBitmapWithOutFace(nativeDetector, pixels_bits,
                    bitmap, result.nativeInstance(), fdarray, thresholdScore);
        }
        return result;
    }

    /**
     *
     * [faceDetect_Bitmap 检测人脸]
     *
     * @param nativeBitmap Bitmap类型人脸
     */
    public synchronized FaceData faceDetect_NativeBitmap_withFace(NativeBitmap nativeBitmap, ArrayList<Rect> faceRects) {
        return faceDetect_NativeBitmap_withFace(1 << 0 | 1 << 1, nativeBitmap, faceRects);
    }


    /**
     * [检测人脸（使用用户标记的人脸位置进行判断）]
     * @param pixels_bits 像素格式
     * @param nativeBitmap Bitmap类型人
     * @param faceRects 人脸位置矩形
     */
    public synchronized FaceData faceDetect_NativeBitmap_withFace(int pixels_bits, NativeBitmap nativeBitmap, ArrayList<Rect> faceRects) {
        FaceData result = null;
        if (nativeBitmap != null) {
            result = new FaceData();
            // Flattened the same way as in the Bitmap variant; only the native call differs,
            // taking the NativeBitmap's handle.
            float[] fdarray = new float[faceRects.size()*4];
            int faceCount = 0;
            for (Rect rect : faceRects) {
                fdarray[faceCount*4+0] = rect.left;
                fdarray[faceCount*4+1] = rect.top;
                fdarray[faceCount*4+2] = rect.right;
                fdarray[faceCount*4+3] = rect.bottom;
                faceCount ++;
            }
            nativeDetectWithOutFace(nativeDetector, pixels_bits,
                    nativeBitmap.nativeInstance(), result.nativeInstance(), fdarray, -1.0f);
        }
        return result;
    }


    /**
     *
     * [faceDetect_Bitmap 检测人脸]
     *
     * @param nativeBitmap Bitmap类型人脸
     */
    public synchronized FaceData faceDetect_NativeBitmap_withFace(NativeBitmap nativeBitmap, ArrayList<Rect> faceRects, float thresholdScore) {
        return faceDetect_NativeBitmap_withFace(1 << 0 | 1 << 1, nativeBitmap, faceRects, thresholdScore);
    }

    public synchronized FaceData faceDetect_NativeBitmap_withFace(int pixels_bits, NativeBitmap nativeBitmap, ArrayList<Rect> faceRects, float thresholdScore) {
        FaceData result = null;
        if (nativeBitmap != null) {
            result = new FaceData();
            float[] fdarray = new float[faceRects.size()*4];
            int faceCount = 0;
            for (Rect rect : faceRects) {
                fdarray[faceCount*4+0] = rect.left;
                fdarray[faceCount*4+1] = rect.top;
                fdarray[faceCount*4+2] = rect.right;
                fdarray[faceCount*4+3] = rect.bottom;
                faceCount ++;
            }
            // Matches the NativeBitmap overload without a threshold, except that thresholdScore is
            // forwarded instead of -1.0f.
            nativeDetectWithOutFace(nativeDetector, pixels_bits,
                    nativeBitmap.nativeInstance(), result.nativeInstance(), fdarray, thresholdScore);
        }
        return result;
    }


    /**
     * Builds one square box per face from normalized points: coordinates are scaled by width and
     * height, the box is centred halfway between the eye midpoint and the mouth, and its half-side
     * equals the eye distance. Example with width 200, height 100, left eye (0.4, 0.4), right eye
     * (0.6, 0.4), mouth (0.5, 0.7): pixels (80, 40), (120, 40), (100, 70); eye centre (100, 40);
     * centre (100, 55); eye distance 40; box [60, 15, 140, 95].
     */
    public float[] createFaceRectFromPoints(ArrayList<PointF> leftEyes, ArrayList<PointF> rightEyes, ArrayList<PointF> mouths,int width,int height){
        float[] fdarray = null;
        // Returns null if any list is null or the three sizes differ, since faces are matched by
        // index across the lists.
        if(leftEyes != null && rightEyes != null && mouths != null) {
            if(leftEyes.size() == rightEyes.size() && leftEyes.size() == mouths.size()){
                int faceCount = leftEyes.size();
                fdarray = new float[faceCount*4];
                for (int i = 0; i < faceCount; i++) {
                    PointF leftEye = new PointF(leftEyes.get(i).x*width, leftEyes.get(i).y*height);
                    PointF rightEye = new PointF(rightEyes.get(i).x*width, rightEyes.get(i).y*height);
                    PointF mouth = new PointF(mouths.get(i).x*width, mouths.get(i).y*height);

                    PointF eyeCentre = new PointF(0.5f*(leftEye.x+rightEye.x),0.5f*(leftEye.y+rightEye.y));
                    PointF center = new PointF(0.5f*(eyeCentre.x+mouth.x),0.5f*(eyeCentre.y+mouth.y));

                    // Euclidean distance between the eyes in pixels; it is never negative, so
                    // right exceeds left unless the eyes coincide.
                    float eyeSpace = (float) Math.sqrt((double)(leftEye.x-rightEye.x)*(leftEye.x-rightEye.x)+(leftEye.y-rightEye.y)*(leftEye.y-rightEye.y));

                    float initleft = (float) (center.x-eyeSpace*1.0f);
                    float inittop = (float) (center.y-eyeSpace*1.0f);
                    float initright = (float) (center.x+eyeSpace*1.0f);
                    float initbottom = (float) (center.y+eyeSpace*1.0f);


                    // A box narrower than 20 pixels (eye distance under 10) falls back to the
                    // middle half of the image, for example 50 to 150 for width 200, using integer
                    // division.
                    if(initright <= initleft || (initright-initleft) < 20){
                        initleft = width / 4;
                        initright = width * 3 / 4;
                    }

                    // The same fallback applies vertically, independently of the horizontal one.
                    if(initbottom<=inittop || (initbottom-inittop) < 20){
                        inittop = height / 4;
                        initbottom = height * 3 / 4;
                    }

                    // Casting truncates toward zero before clamping into [0, width] or [0,
                    // height], so a box partly outside the image is cut at the edge, and a box
                    // fully outside collapses to zero size.
                    int left  = Math.min(width, Math.max(0,(int) initleft));
                    int top = Math.min(height, Math.max(0, (int) inittop));
                    int right = Math.min(width, Math.max(0, (int) initright));
                    int bottom = Math.min(height, Math.max(0,(int) initbottom));


                    fdarray[4*i+0] = left;
                    fdarray[4*i+1] = top;
                    fdarray[4*i+2] = right;
                    fdarray[4*i+3] = bottom;
                    NDebug.i("lier","faceDetectByManual faceIndex : "+i+" FaceRect["+fdarray[4*i+0]+","+fdarray[4*i+1]+","+fdarray[4*i+2]+","+fdarray[4*i+3]+"]");

                }

            }
        }
        return fdarray;
    }




    public synchronized FaceData faceDetectByManual_bitmap(Bitmap bitmap,ArrayList<PointF> leftEyes, ArrayList<PointF> rightEyes, ArrayList<PointF> mouths ) {
        return faceDetectByManual_bitmap(1 << 0 | 1 << 1, bitmap,leftEyes, rightEyes, mouths);
    }


    /**
     * [检测人脸（使用用户标记的人脸位置进行判断）]
     * @param pixels_bits 像素格式
     * @param bitmap Bitmap类型人
     * @param leftEyes 人脸位置左眼位置
     * @param rightEyes 人脸位置右眼位置
     * @param mouths 人脸位置嘴巴位置
     */
    public synchronized FaceData faceDetectByManual_bitmap(int pixels_bits, Bitmap bitmap,ArrayList<PointF> leftEyes, ArrayList<PointF> rightEyes, ArrayList<PointF> mouths) {
        FaceData result = null;
        if (bitmap != null) {
            result = new FaceData();
            // fdarray is null when the point lists are null or of unequal length, and it is passed
            // on as is; the threshold is fixed at -1.0f.
            float[] fdarray = createFaceRectFromPoints(leftEyes, rightEyes, mouths, bitmap.getWidth(), bitmap.getHeight());
            nativeDetectBitmapWithOutFace(nativeDetector, pixels_bits,
                    bitmap, result.nativeInstance(), fdarray, -1.0f);
        }
        return result;
    }



    public synchronized FaceData faceDetectByManual_NativeBitmap(NativeBitmap nativeBitmap,ArrayList<PointF> leftEyes, ArrayList<PointF> rightEyes, ArrayList<PointF> mouths ) {
        return faceDetectByManual_NativeBitmap(1 << 0 | 1 << 1, nativeBitmap,leftEyes, rightEyes, mouths);
    }


    /**
     * [检测人脸（使用用户标记的人脸位置进行判断）]
     * @param pixels_bits 像素格式
     * @param nativeBitmap Bitmap类型人
     * @param leftEyes 人脸位置左眼位置
     * @param rightEyes 人脸位置右眼位置
     * @param mouths 人脸位置嘴巴位置
     */
    public synchronized FaceData faceDetectByManual_NativeBitmap(int pixels_bits, NativeBitmap nativeBitmap,ArrayList<PointF> leftEyes, ArrayList<PointF> rightEyes, ArrayList<PointF> mouths) {
        FaceData result = null;
        // Unlike the Bitmap variant, a recycled NativeBitmap also returns null without calling
        // native code.
        if (nativeBitmap != null && !nativeBitmap.isRecycled()) {
            result = new FaceData();
            // Width and height come from the NativeBitmap, so the normalized points are scaled to
            // its pixel size.
            float[] fdarray = createFaceRectFromPoints(leftEyes, rightEyes, mouths, nativeBitmap.getWidth(), nativeBitmap.getHeight());
            nativeDetectWithOutFace(nativeDetector, pixels_bits,
                    nativeBitmap.nativeInstance(), result.nativeInstance(), fdarray, -1.0f);
        }
        return result;
    }

    /**
     * Every native detect entry takes the detector handle first and writes into the FaceData
     * identified by its native instance.
     */
    private static native int nativeDetectData(
            long detector, int pixels_bits, long faceData,
            byte[] data, int format, int width, int height, int stride,
            int exif_orientation);

    private static native int nativeDetectDataOutFace(
            long detector, int pixels_bits, long faceData,
            byte[] data, int format, int width, int height, int stride,
            int exif_orientation,float[] faceRects);

    private static native int nativeDetectWithOutFace(final long detector,
                                                      final int pixels_bits, final long nativeInstance, final long faceData,
                                                      float[] faceRects, float thresholdScore);


    private static native int nativeDetectBitmapWithOutFace(final long detector,
                                                      final int pixels_bits, final Bitmap bitmap, final long faceData,
                                                      float[] faceRects, float thresholdScore);


    /**
     * Receives the previous handle and returns the new one; faceDetect_init treats a 0 result as
     * failure.
     */
    private static native long nativeInit(final long detector,
            final Context context, final int bitmask);

    private static native void nativeRelease(final long detector);

    private static native int nativeDetectBitmap(final long detector,
            final int pixels_bits, final Bitmap bitmap, final long faceData);

    private static native int nativeDetect(final long detector,
            final int pixels_bits, final long nativeInstance, final long faceData);

    private static native void nativeSetMaxFaceCount(final long detector, final int num);

    private static native int nativeGetMaxFaceCount(final long detector);

    static {
        // Touching MteApplication runs its own static initializer first. Here mttypes is loaded
        // before mtfacedetect; a failure loading MTLabFace is swallowed, while failures for the
        // other two propagate and stop this class from initializing.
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
