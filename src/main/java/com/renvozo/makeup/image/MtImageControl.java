/*
 * Wraps one native image engine behind a lazily created singleton; the handle from nCreate is
 * shared by every instance method through mNativeInstance. Each load method, from JPEG capture
 * bytes, a file, a Bitmap or a NativeBitmap, first calls release() and then hands the data to
 * native code. Later calls act on that loaded image: doBeauty and doRotate change it, reset goes
 * back to the original, and the get, fill and save methods read out one stage chosen by a
 * TYPE_IMAGE_* value. Static helpers rescale an image file on disk or compose a list of
 * MtImageNode into one output file.
 */
package com.renvozo.makeup.image;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.makeup.render.MakeupSetting;
import com.renvozo.makeup.tool.MakeupDebug;

import java.io.File;
import java.util.ArrayList;

public class MtImageControl {

    // 得到图片数据的类型
    public static final int TYPE_IMAGE_ORIGINAL = 0;// 原始图片
    /**
     * Passed as the type argument of the save, get and fill calls to choose which stage of the
     * loaded image native code reads.
     */
    public static final int TYPE_IMAGE_BEAUTY = 1;// 美化
    public static final int TYPE_IMAGE_RESULT = 2;// 效果

    // 特效
    public static final int EFFECT_NONE = 0; // 无效果

    /**
     * The same values saveCurrentImage(String) passes as literals: scale 1.0 keeps full size and
     * level 100 is forwarded as the save level.
     */
    public static final float DEFAULT_SAVE_SCALE = 1.0f;
    public static final int DEFAULT_SAVE_LEVEL = 100;
    public static final float DEFAULT_FILTER_ALPHA = 1.0f;

    public static final int DEFAULT_MAX_SHOWSIZE = 400;

    public static final int DEFAULT_MAX_REALSIZE = 1024;


    // EXIF 数据 (图片旋转)
    public static final int kExif_Normal = 1;
    /**
     * The values follow the EXIF Orientation tag numbering from 1 to 8, which is why they are not
     * declared in numeric order.
     */
    public static final int kExif_H = 2;
    public static final int kExif_180 = 3;
    public static final int kExif_270 = 8;
    public static final int kExif_V = 4;
    public static final int kExif_90H = 5;
    public static final int kExif_90 = 6;
    public static final int kExif_90V = 7;

    private static final String TAG = "lier";

    /**
     * Set only inside instance(), so every caller of instance() shares one object and one native
     * handle.
     */
    private static MtImageControl mImageControl = null;
    private String mTempPath = null;


    // Single Class Solution
    public static MtImageControl instance() {
        // The first call runs the private constructor, which allocates the native instance; later
        // calls return the same object.
        if (mImageControl == null) {
            mImageControl  = new MtImageControl();
        }
        return mImageControl;
    }

    /**
     * Created once by nCreate and passed as the first argument of every instance native call; it
     * is final, so it never changes for the object's lifetime and is freed in finalize.
     */
    public final long mNativeInstance;

    private MtImageControl() {
        mNativeInstance = nCreate();
    }
    private static native void nFinalize(long instance);

    public boolean setMaxShowSize(int size){
        return nSetMaxShowSize(mNativeInstance, size);
    }

    public boolean loadFromCapture(byte[] imageData, final int exif, int dstSize,
                                   boolean saveOriginPic, String originPicPath, RectF cutRect, boolean isC) {
        // Same as the full overload with sizelimit set to true.
        return loadFromCapture(imageData,  exif,  dstSize,
                saveOriginPic,  originPicPath,  cutRect,  isC,true);
    }


    public boolean loadFromCapture(byte[] imageData,final int exif,int dstSize,
                                   boolean saveOriginPic,String originPicPath, RectF cutRect,boolean isC,boolean sizelimit) {

        // Both checks throw before release(), so a rejected call leaves the previously loaded
        // image in place.
        if (imageData == null) {
            throw new RuntimeException(
                    "loadFromCapture failed: captureData is null");
        } else if (dstSize <= 0) {
            throw new RuntimeException(
                    "loadFromCapture failed: dst size can not be zero or a negative number");
        }
        // release() runs before the native load, so the old image is already released even when
        // the load then returns false.
        release();
        // Always four floats in left, top, right, bottom order; when isC is false they stay 0 and
        // cutRect is never read, so it may be null, but with isC true a null cutRect throws
        // NullPointerException.
        float[] cutFactor = new float[4];
        if (isC) {
            cutFactor[0] = cutRect.left;
            cutFactor[1] = cutRect.top;
            cutFactor[2] = cutRect.right;
            cutFactor[3] = cutRect.bottom;
        }
        return nLoadJPEGDataWithCut(mNativeInstance, imageData, dstSize, exif, saveOriginPic, originPicPath, cutFactor,isC,sizelimit);
    }

    public boolean saveJPEGWithExif(byte[] creatBitmap, RectF fRegion,
                                    int exif, String filename) {
        // Unlike the load methods, null arguments return false here instead of throwing.
        if (creatBitmap == null || fRegion == null || filename == null) {
            return false;
        }

        // Uses no loaded image or handle: the byte data and the region, flattened to left, top,
        // right, bottom, go straight to native code.
        return nSaveJPEGWithExif(creatBitmap, new float[]{fRegion.left,fRegion.top,fRegion.right,fRegion.bottom},
                exif, filename);
    }

    public native boolean nSaveJPEGWithExif(byte[] imageData, float[] unknow, int exif, String filePath);

    public boolean loadFromImageFile(String imageFile, int maxAdjustSize) {
        if (imageFile == null) {
            throw new RuntimeException(
                    "loadFromImageFile faield: image path is null");
        } else if (!new File(imageFile).exists()) {
            throw new RuntimeException(
                    "loadFromImageFile faield: image file is not exist: "
                            + imageFile);
        }
        release();
        return nLoadPictureFile(mNativeInstance, imageFile, maxAdjustSize);
    }

    public boolean loadFromImageBitmap(Bitmap bitmap) {
        release();
        return nLoadPictureBitmap(mNativeInstance, bitmap);
    }

    public boolean loadFromImageNativeBitmap(NativeBitmap bitmap) {
        release();
        // A null bitmap is sent as handle 0 rather than throwing in Java.
        long b = 0;
        if(bitmap != null) {
            b = bitmap.nativeInstance();
        }
        return nLoadPictureNativeBitmap(mNativeInstance, b);
    }



    /***
     * 保存当前对象.1.0f,100,TYPE_IMAGE_ORIGINAL,1.0f
     *
     * @param fileName
     * @return
     */

    public boolean saveCurrentImage(String fileName) {
        return saveCurrentImage(fileName, 1.0f, 100, TYPE_IMAGE_ORIGINAL,1.0f);
    }

    /***保存原始图片, 最长边缩放到 size (不放大)
     *
     * @param fileName
     * @param size
     *
     * @return
     */
    public boolean saveCurrentImage(String fileName, int size) {
        return saveCurrentImage(fileName, size, TYPE_IMAGE_ORIGINAL);
    }

    /***最长边缩放到 size, scale = size/imagesize, 最大为 1.f (不放大)
     *
     * @param fileName
     * @param size
     * @param type  0 原始 1 美化  2 特效
     * @return
     */
    public boolean saveCurrentImage(String fileName, int size,
                                    int type) {

        // getWidth and getHeight give the real size of the loaded image. Example: size 800 on a
        // 1600 x 1200 image gives 800 / 1600 = 0.5; size 2000 gives 1.25, which is clamped to 1.0
        // so the image is never enlarged. With a 0 x 0 image the float division gives Infinity,
        // which is also clamped to 1.0.
        float scale = (size + 0.0f)
                / (float) (Math.max(this.getWidth(), this.getHeight()));
        float fffres =  scale > 1.0f ? 1.0f :scale;
        return saveCurrentImage(fileName, fffres, 100, type,1.0f);
    }


    // type: 0 原始 1 美化  2 特效
    public boolean saveCurrentImage(String fileName, float scale, int level, int type,float filterAlpha){

        // The native side takes the alpha as a one-element float array rather than a plain float.
        float[] eceh = {filterAlpha};
        if (fileName == null) {
            MakeupDebug
                    .e(TAG,
                            "saveCurrentImage failed: save path is null");
            return false;
        }
        return nSaveCurrentImage(mNativeInstance, fileName, scale, level, type,eceh);
    }

    public Bitmap getCurrentImage(float fixSize, int type, float alpha) {

        // fixSize, type and alpha go to native code as they are; the result is a new Bitmap rather
        // than a filled one.
        float[] eceh = {alpha};
        return nGetCurrentImage(mNativeInstance, fixSize, type,eceh);
    }


    /***重置  回到原图
     *
     */
    public boolean reset() {
        return nReset(mNativeInstance);
    }


    /***销毁图片
     *
     */
    public boolean release() {
        // deletefather is false, so the files and subfolders under mTempPath are deleted but the
        // folder itself is kept.
        if(mTempPath != null) {
            deleteDirectory(new File(mTempPath), false);
        }
        return nRelease(mNativeInstance);
    }

    /*
     	delete the resource of old image and keep the resource of origin image
     */
    public boolean releaseOriginal() {
        return nReseWidthOrignal(mNativeInstance);
    }





    public boolean doBeauty(final MakeupSetting cb,float alpha) {
        // A null setting is sent as handle 0; otherwise the setting's own native handle is passed
        // so native code reads its parameters directly.
        long beautyInstance = 0;
        if(cb != null) {
            beautyInstance = cb.mNativeInstance;
        }
        return nBeauty(mNativeInstance, beautyInstance,alpha);
    }




    public boolean doRotate(int orien) {
        return nRotate(mNativeInstance, orien);
    }


    // type: 0 原始图像  1 美妆后的图像  2 效果后图像; 滤镜透明度固定为 1.f
    public Bitmap getShowImage() {
        return getShowImage(TYPE_IMAGE_ORIGINAL, DEFAULT_FILTER_ALPHA);
    }
    public Bitmap getShowImage(int type) {
        return getShowImage(type, DEFAULT_FILTER_ALPHA);
    }
    public Bitmap getShowImage(int type, float filterAlpha) {
        float[] eceh = {1.0f};
        // Measures only the native call and logs its duration in milliseconds.
        long t = System.currentTimeMillis();
        Bitmap showbmp = nGetShowImage(mNativeInstance, type,eceh);
        MakeupDebug.i(TAG,"getShowImage use  " + (System.currentTimeMillis() - t)+"ms");
        return showbmp;
    }

    public Bitmap getImage(int type, float filterAlpha) {
        float[] eceh = {1.0f};
        long t = System.currentTimeMillis();
        Bitmap showbmp = nGetImage(mNativeInstance, type,eceh);
        MakeupDebug.i(TAG, "getShowImage use  " + (System.currentTimeMillis() - t) + "ms");
        return showbmp;
    }

    // ====================GET SHOW IMAGE FILL BITMAP ====================
    public boolean getShowImageFill(Bitmap show) {
        // Defaults to type 0, which is TYPE_IMAGE_ORIGINAL.
        return getShowImageFill(show, 0, 1.f);
    }
    public boolean getShowImageFill(Bitmap show, int type, float alpha) {
        float[] eceh = {1.0f};
        // Writes into the caller's Bitmap instead of allocating one; the boolean is the native
        // status.
        return nFillShowImage(mNativeInstance, show, type,eceh);
    }

    //==============Pub=====================

    public int getWidth() {
        // The real size of the loaded image, used for save scaling; getShowWidth and getShowHeight
        // return the separate display size.
        return nGetRealWidth(mNativeInstance);
    }

    public int getHeight() {
        return nGetRealHeight(mNativeInstance);
    }

    public int getShowWidth() {
        return nGetShowWidth(mNativeInstance);
    }

    public int getShowHeight() {
        return nGetShowHeight(mNativeInstance);
    }

    public boolean rescaleImage(String pathInput, String pathOutput, int maxWidth, int maxHeight){
        // The product is at most 0 when either side is 0 or exactly one side is negative, e.g. 800
        // x 0 or -1 x 600, and such input throws.
        if(pathInput == null || pathOutput == null || maxWidth * maxHeight <= 0){
            throw new RuntimeException("arguments is invalidate");
        }
        // Works on files only and does not touch the loaded image; the level is always 100.
        return nResizeImage(pathInput, pathOutput, maxWidth, maxHeight, 100);
    }

    public static boolean puzzleImage(ArrayList<MtImageNode> list, String pathOutput,
                                      int outputWidth, int outputHeight, int bgColor){
        // Copies each node's handle in list order, so list order is the order native code receives
        // the nodes; an empty list sends an empty array. The list keeps the nodes reachable during
        // the call, which the raw longs alone would not.
        long[] nativeInstArray = new long[list.size()];
        for(int i = 0;i < list.size();i++){
            nativeInstArray[i] = list.get(i).mNativeInstance;
        }
        return nSaveContrastImage(outputWidth, outputHeight,
                nativeInstArray, pathOutput, bgColor);
    }

    public static boolean puzzleImageWithBgColor(ArrayList<MtImageNode> list, String pathOutput,
                                                 int outputWidth, int outputHeight, int bgColor){
        // Same collection as puzzleImage; only the native compositing call differs.
        long[] nativeInstArray = new long[list.size()];
        for(int i = 0;i < list.size();i++){
            nativeInstArray[i] = list.get(i).mNativeInstance;
        }
        return nSaveContrastImageWithEachBgColor(outputWidth, outputHeight,
                nativeInstArray, pathOutput, bgColor);
    }




    /**
     * Recurses into every child with deletefather true, so everything below itemLocation is
     * removed, and itemLocation itself only when deletefather is true. It returns false for null
     * or missing input; otherwise only the delete of a file or an empty folder sets the result, so
     * a non-empty folder returns true whatever the children's deletes returned.
     */
    static public boolean deleteDirectory(File itemLocation, boolean deletefather) {
        boolean re = true;
        if (itemLocation == null || !itemLocation.exists()) {
            return false;
        }
        if (itemLocation.isFile()) {
            re = itemLocation.delete();
        } else if (itemLocation.isDirectory()) {
            File[] files = itemLocation.listFiles();
            if (files == null || files.length == 0) {
                if (deletefather) {
                    re = itemLocation.delete();
                }
            }
            else {
                for (File fs : files) {
                    deleteDirectory(fs, true);
                }
                if (deletefather) {
                    itemLocation.delete();
                }
            }
        }
        return re;
    }

    /**
     * Frees the native engine; the static singleton field keeps the instance() object reachable,
     * so this does not run for it while that field holds it.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            MakeupDebug.d(TAG, "java MtImageControl finalize");
            nFinalize(mNativeInstance);
        } finally {
            super.finalize();
        }
    }


    // native  start -------------------------------------------------------------
    private static native long nCreate();
    private static native boolean nSetMaxShowSize(long instance, int size);
    private native static boolean nLoadJPEGDataWithCut(long instance,
                                                       byte[] imageData, int dstSize, final int exif,
                                                       boolean saveOriginPic, String originPicPath, float[] cutFactor,boolean isC,boolean sizelimit);

    private native static boolean nLoadPictureFile(long instance,
                                                   String filepath, int  maxAdjustSize);

    private native static boolean nLoadPictureBitmap(long instance,
                                                     Bitmap src);

    private native static boolean nLoadPictureNativeBitmap(long instance,
                                                     long  nativeInstance);

    private native static boolean nSaveCurrentImage(long instance, String filePath, float factor,  int level,
                                                    int mtimage_type, float[] eceh);

    //=======================美化效果======================
    private native static boolean nBeauty(long instance, long beauty,float alpha);


    private native static boolean nRotate(long instance, int degrees);

    private native static boolean nReset(long instance);

    private native static boolean nRelease(long instance);

    private native static boolean nReseWidthOrignal(long instance);

    private native static Bitmap nGetShowImage(long instance, int type, float[] filterAlpha);

    private native static Bitmap nGetImage(long instance, int type, float[] filterAlpha);
    private native static Bitmap nGetCurrentImage(long instance, float fixSize,
                                                  int type, float[] filterAlpha);

    private native static boolean nFillShowImage(long instance, Bitmap show, int type,
                                                 float[] eceh);

    private native static int nGetRealWidth(long instance);
    private native static int nGetRealHeight(long instance);
    private native static int nGetShowWidth(long instance);
    private native static int nGetShowHeight(long instance);

    private native static boolean nResizeImage(String pathInput,
                                               String pathOutput, int w, int h,int level);

    private native static boolean nSaveContrastImage(int nDstWidth_,
                                                     int nDstHeight_, long[] nativeInstArray, String pathOutput, int nBgColor);

    private native static boolean nSaveContrastImageWithEachBgColor(int nDstWidth_,
                                                                    int nDstHeight_, long[] nativeInstArray, String pathOutput, int nBgColor);

}
