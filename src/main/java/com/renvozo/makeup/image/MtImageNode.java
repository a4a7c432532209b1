/*
 * Describes one panel of a composed output image, backed by a native node created when the object
 * is constructed. Each addImage overload flattens its RectF arguments to float[4] in left, top,
 * right, bottom order and adds either a stage of an MtImageControl image, chosen by imageType, or
 * a plain Bitmap. The background-colour overloads also send a colour rectangle and the colour
 * split into red, green, blue and alpha. Nodes are then handed as a list to
 * MtImageControl.puzzleImage or puzzleImageWithBgColor, which read mNativeInstance.
 */
package com.renvozo.makeup.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

/*需要生成的图像节点, 比如 原始, 美妆, 特效 */
public class MtImageNode {

    private native long nativeCreate(String node_name);
    private native boolean nativeAddImage(long instance, long srcImageInstance,
                                          int imageType, float[] rectArrai,float[] resRectArrai);
    private native boolean nativeAddImageWithBgColor(long instance,
                                                     long srcImageInstance, int imageType, float[] rectArr,
                                                     float[] resRectArr,float[] bgColorRec,int[] rgb);

    private native boolean nativeAddImageBitmap(long instance,
                                          Bitmap src, float[] rectArrai,float[] resRectArrai);
    private native boolean nativeAddImageBitmapWithBgColor(long instance,
                                                     Bitmap src, float[] rectArr,
                                                     float[] resRectArr,float[] bgColorRec,int[] rgb);

    private native void finalizer(long createInstance);

    /**
     * Protected so that MtImageControl, in the same package, can collect it for the compose calls.
     */
    protected final long  mNativeInstance;

    public MtImageNode(){
        // The native node's name is the current time in milliseconds plus ".ppm", so two nodes
        // made in the same millisecond get the same name.
        this.mNativeInstance = this.nativeCreate(Long.toString(System.currentTimeMillis()) + ".ppm");
    }
    
    
    /**
     * rect, resRect and mtImage must be non-null, since their fields are read directly; only
     * mtImage's native handle is passed, and imageType is forwarded unchanged.
     */
    public boolean addImage(MtImageControl mtImage, int imageType,
                            RectF rect, RectF resRect) {
        float[] rectArr = new float[4];
        rectArr[0] = rect.left;
        rectArr[1] = rect.top;
        rectArr[2] = rect.right;
        rectArr[3] = rect.bottom;

        float[] resRectArr = new float[4];
        resRectArr[0] = resRect.left;
        resRectArr[1] = resRect.top;
        resRectArr[2] = resRect.right;
        resRectArr[3] = resRect.bottom;
        return this.nativeAddImage(this.mNativeInstance, mtImage.mNativeInstance, imageType, rectArr, resRectArr);

    }


    /**
     * Same as the MtImageControl overload, but the Bitmap object itself is passed to native code
     * instead of a handle and no image type is needed.
     */
    public boolean addImage(Bitmap mtImage, RectF rect, RectF resRect) {
        float[] rectArr = new float[4];
        rectArr[0] = rect.left;
        rectArr[1] = rect.top;
        rectArr[2] = rect.right;
        rectArr[3] = rect.bottom;

        float[] resRectArr = new float[4];
        resRectArr[0] = resRect.left;
        resRectArr[1] = resRect.top;
        resRectArr[2] = resRect.right;
        resRectArr[3] = resRect.bottom;

        return this.nativeAddImageBitmap(this.mNativeInstance, mtImage, rectArr, resRectArr);

    }
    
    /**
     * bgColorRec must also be non-null; it and bgColor go to native code next to the two placement
     * rectangles.
     */
    public boolean addImage(MtImageControl mtImage, int imageType,
                            RectF rect, RectF resRect,RectF bgColorRec,int bgColor){
        float[] rectArr = new float[4];
        rectArr[0] = rect.left;
        rectArr[1] = rect.top;
        rectArr[2] = rect.right;
        rectArr[3] = rect.bottom;

        float[] resRectArr = new float[4];
        resRectArr[0] = resRect.left;
        resRectArr[1] = resRect.top;
        resRectArr[2] = resRect.right;
        resRectArr[3] = resRect.bottom;
        
        float[] fbgColorRec = new float[4];
        fbgColorRec[0] = bgColorRec.left;
        fbgColorRec[1] = bgColorRec.top;
        fbgColorRec[2] = bgColorRec.right;
        fbgColorRec[3] = bgColorRec.bottom;
        
        // Color.red, green, blue and alpha each extract one channel from 0 to 255, and they are
        // sent in R, G, B, A order, e.g. 0x80FF0000 becomes {255, 0, 0, 128}.
        int[] bgcolor = new int[4];
        bgcolor[0] = Color.red(bgColor);
        bgcolor[1] = Color.green(bgColor);
        bgcolor[2] = Color.blue(bgColor);
        bgcolor[3] = Color.alpha(bgColor);

        return this.nativeAddImageWithBgColor(this.mNativeInstance, mtImage.mNativeInstance,
                imageType, rectArr, resRectArr,fbgColorRec,bgcolor);
    }

    /**
     * The Bitmap form of the background-colour overload, with the same rectangle and R, G, B, A
     * colour layout.
     */
    public boolean addImage(Bitmap mtImage, RectF rect,
                            RectF resRect,RectF bgColorRec,int bgColor){
        float[] rectArr = new float[4];
        rectArr[0] = rect.left;
        rectArr[1] = rect.top;
        rectArr[2] = rect.right;
        rectArr[3] = rect.bottom;

        float[] resRectArr = new float[4];
        resRectArr[0] = resRect.left;
        resRectArr[1] = resRect.top;
        resRectArr[2] = resRect.right;
        resRectArr[3] = resRect.bottom;

        float[] fbgColorRec = new float[4];
        fbgColorRec[0] = bgColorRec.left;
        fbgColorRec[1] = bgColorRec.top;
        fbgColorRec[2] = bgColorRec.right;
        fbgColorRec[3] = bgColorRec.bottom;

        int[] bgcolor = new int[4];
        bgcolor[0] = Color.red(bgColor);
        bgcolor[1] = Color.green(bgColor);
        bgcolor[2] = Color.blue(bgColor);
        bgcolor[3] = Color.alpha(bgColor);

        return this.nativeAddImageBitmapWithBgColor(this.mNativeInstance, mtImage,
                rectArr, resRectArr,fbgColorRec,bgcolor);
    }
    
    
    /**
     * Frees the native node; a node should stay referenced until any compose call using its handle
     * has returned.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            finalizer(mNativeInstance);
        } finally {
            super.finalize();
        }
    }

}
