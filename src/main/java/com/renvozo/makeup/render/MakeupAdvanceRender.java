/*
 * Wraps a native makeup renderer, identified by the handle that nativeCreate returns, behind a
 * GLSurfaceView.Renderer. Most public methods do not call native code at once. They capture their
 * arguments in a Runnable and add it to a shared queue, which update() or onSurfaceCreated later
 * drains in FIFO order on whatever thread calls them. Getters and a few setters call the native
 * side directly on the caller's thread, so they run ahead of any tasks still waiting in the queue.
 * Queued render and save tasks report completion through an optional OnGLRunListener, and the
 * native object is released only from finalize().
 */
package com.renvozo.makeup.render;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.renvozo.core.types.FaceData;
import com.renvozo.makeup.image.MtImageControl;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupEffectColor;
import com.renvozo.makeup.tool.BitmapData;
import com.renvozo.makeup.tool.BitmapType;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(3)
public class MakeupAdvanceRender implements GLSurfaceView.Renderer {

    private static final String TAG = "MakeupAdvanceRender";

    /**
     * Native handle passed as the first argument to every native call. It is final and keeps its
     * value even after finalize() has handed it to finalizer.
     */
    protected final long mNativeMakeupRender ;

    /**
     * Pending tasks in submission order; the queue object is also the lock for every add and
     * drain, since LinkedList itself is not synchronized.
     */
    private final Queue<Runnable> mRunOnDraw;

    /**
     * Read when each queued task runs, not when it is queued, so a listener set in between still
     * gets the callback; null means no callbacks are made.
     */
    private OnGLRunListener mGLRunListener = null;

    /**
     * Every callback is invoked from inside a queued task, so it runs on the thread draining the
     * queue.
     */
    public interface OnGLRunListener{

        final int ERROR_CODE_SUCAI = 1;

        public void onMuEffectRenderCompleted();
        public void onSaveWithWaterEnd();
        /**
         * type is a BitmapType constant; data carries mask and face points for the makeup and
         * hair-mask tasks and is null for the plain image saves.
         */
        public void onSaveBitmap(boolean success, int type, BitmapData data);
        public void onSetHairMaskEnd();
        public void onLoadImageEnd();

    }

    public void setOnGLRunListener(OnGLRunListener mOnGLRunListener) {
        this.mGLRunListener = mOnGLRunListener;
    }

    public MakeupAdvanceRender(){
        mNativeMakeupRender = nativeCreate();
        mRunOnDraw = new LinkedList<Runnable>();
        Log.d(TAG, "MakeupRender create address=" + mNativeMakeupRender);
    }

    /**
     * Runs tasks while holding the lock, so another thread calling runOnDraw blocks until the
     * drain ends. A task that queues another task from this thread re-enters the lock, and the new
     * task runs in the same drain. If a task throws, the drain stops; that task is already
     * removed, and the rest stay queued.
     */
    public void update() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Drains the same queue when the surface is created, so tasks submitted before a surface
        // exists run at that point.
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    /**
     * Nothing is drawn or drained per frame; queued work runs only through update() or
     * onSurfaceCreated.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
    }

    /**
     * The runnable keeps references to its captured arguments, so passed objects are read when the
     * task runs, not when it is queued.
     */
    public void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    /**
     * Called directly, not queued, so it takes effect before any pending tasks.
     */
    public void createEGLContext(int width,int height) {
        nativeCreateEGLContext(mNativeMakeupRender,width, height);
    }

    public void terminateEGL() {
        nativeTerminateEGL(mNativeMakeupRender);
    }

    /**
     * Queued, unlike resetGlPool, which calls the native side at once.
     */
    public void glPoolClear() {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                nativeGLPoolClear(mNativeMakeupRender);
            }
        });
    }

    /**
     * A null imgCtl or faceData is sent as handle 0, and no skin mask is passed (null Bitmap).
     */
    public void loadImage(final MtImageControl imgCtl, final FaceData faceData,final int nFaceIndex) {

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeLoadImage(mNativeMakeupRender, imgCtl != null?imgCtl.mNativeInstance:0, faceData != null ?faceData.nativeInstance():0,nFaceIndex,null);
            }
        });
    }

    /**
     * Same as the overload above, but forwards skinMask to the native load.
     */
    public void loadImage(final MtImageControl imgCtl, final FaceData faceData,
                final int nFaceIndex, final Bitmap skinMask) {

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeLoadImage(mNativeMakeupRender, imgCtl != null?imgCtl.mNativeInstance:0, faceData != null?faceData.nativeInstance():0,nFaceIndex,skinMask);
            }
        });
    }

    /**
     * A null faceData becomes handle 0.
     */
    public void setFacePoint(final FaceData faceData, final int nFaceIndex) {

        runOnDraw(new Runnable() {
            @Override
            public void run() {

                nativeSetFacePoint(mNativeMakeupRender, faceData != null ?faceData.nativeInstance():0, nFaceIndex);
            }
        });
    }

    public void disableMUFACE(final int nFaceIndex,final int mskPCATempl){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeDisableMUFACE(mNativeMakeupRender,nFaceIndex,mskPCATempl);
            }
        });
    }

    public void enableMUFACE(final int nFaceIndex,final int mskPCATempl){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeEnableMUFACE(mNativeMakeupRender,nFaceIndex,mskPCATempl);
            }
        });
    }

    /**
     * faceLiftType must be non-null. Its id is read only when the task runs, so a null throws from
     * update(), not from here.
     */
    public void setFaceLiftParam(final MakeupRealTimeRenderer.FaceLiftType faceLiftType,final float nLevel) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetFaceLiftParam(mNativeMakeupRender,faceLiftType.id, nLevel);
            }
        });
    }

    /**
     * Per-face variant; the extra faceIndex goes to the four-argument native overload.
     */
    public void setFaceLiftParam(final MakeupRealTimeRenderer.FaceLiftType faceLiftType, final float nLevel, final int faceIndex) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetFaceLiftParam(mNativeMakeupRender,faceLiftType.id, nLevel,faceIndex);
            }
        });
    }

    /**
     * A null config skips the native call entirely, unlike the overload below, which sends handle
     * 0.
     */
    public void setMakingUpPart(final MakeupData makeupEffectConfig) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (makeupEffectConfig != null) {
                    nativeSetMakingUpPart(mNativeMakeupRender, makeupEffectConfig.nativeInstance());
                }
            }
        });
    }

    /**
     * A null makeupData is sent as handle 0 together with the face index and position.
     */
    public void setMakingUpPart(final MakeupData makeupData,int faceIndex,int position) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetMakingUpPart(mNativeMakeupRender,makeupData != null?makeupData.nativeInstance():0,faceIndex,position);
            }
        });
    }

    public void clearMakingUpPart(final int nFaceIndex,final int nPart) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeClearMakingUpPart(mNativeMakeupRender,nFaceIndex,nPart);
            }
        });
    }

    /**
     * Runs immediately, so the face is selected before any part changes still waiting in the queue
     * are applied.
     */
    public void selectFace(final int nFaceIndex,final boolean bresetEffectFaceNum) {
        nativeSelectFace(mNativeMakeupRender,nFaceIndex,bresetEffectFaceNum);
    }

    /**
     * A null effectColor becomes handle 0.
     */
    public void setMakingUpPartColor(final MakeupEffectColor effectColor,final int facenum,final int nPart) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetMakingUpPartColor(mNativeMakeupRender,effectColor != null?effectColor.nativeInstance:0,facenum,nPart);
            }
        });
    }

    /**
     * processValue is forwarded as the alpha argument of nativeSetMakingUpPositionAlpha.
     */
    public void setMakingUpPartColorAlpha(final int faceIndex,final int partIndex,final int processValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetMakingUpPositionAlpha(mNativeMakeupRender,faceIndex,partIndex,processValue);
            }
        });
    }

    /**
     * The foundation and result images are each fetched, saved as JPEG and recycled. The result
     * save overwrites isBmpSave: foundation ok with result failed reports false, and a null result
     * bitmap leaves the foundation outcome. The type reported is always BITMAP_FUONDATION.
     */
    public void saveAdjustRubberBitmap(final String foundationPath,final String resultPath) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap mFoundationBmp = nativeGetFoundationBitmap(mNativeMakeupRender);
                boolean isBmpSave = false;
                if (mFoundationBmp != null && !mFoundationBmp.isRecycled()) {
                    isBmpSave = BitmapData.saveBitmap2SD(mFoundationBmp, foundationPath, Bitmap.CompressFormat.JPEG);
                    // Recycled right after saving because this task holds the only use of the
                    // bitmap here.
                    mFoundationBmp.recycle();
                }
                Bitmap mResultBmp = nativeGetResultBitmap(mNativeMakeupRender);
                if (mResultBmp != null && !mResultBmp.isRecycled()) {
                    isBmpSave = BitmapData.saveBitmap2SD(mResultBmp, resultPath, Bitmap.CompressFormat.JPEG);
                    mResultBmp.recycle();
                }

                if (mGLRunListener != null){
                    mGLRunListener.onSaveBitmap(isBmpSave, BitmapType.BITMAP_FUONDATION, null);
                }
            }
        });
    }

    /**
     * Both images go through saveShowBitmap; success is reported only if both saves succeed, and a
     * null show bitmap counts as a failure.
     */
    public void saveShowAdjustRubberBitmap(final String foundationPath,final String resultPath) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                boolean isFoundationBmpSave = saveShowBitmap(foundationPath, BitmapType.BITMAP_FUONDATION);
                boolean isResultBmpSave = saveShowBitmap(resultPath, BitmapType.BITMAP_RESULT);
                if (mGLRunListener != null){
                    mGLRunListener.onSaveBitmap(isFoundationBmpSave && isResultBmpSave, BitmapType.BITMAP_FUONDATION, null);
                }
            }
        });
    }

    /**
     * Reports false when the native side returns no bitmap or an already recycled one.
     */
    public void saveResultBitmap(final String resultPath) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap mResultBmp = nativeGetResultBitmap(mNativeMakeupRender);
                boolean isResultBmpSave = false;
                if (mResultBmp != null && !mResultBmp.isRecycled()) {
                    isResultBmpSave = BitmapData.saveBitmap2SD(mResultBmp, resultPath, Bitmap.CompressFormat.JPEG);
                    mResultBmp.recycle();
                }

                if (mGLRunListener != null){
                    mGLRunListener.onSaveBitmap(isResultBmpSave, BitmapType.BITMAP_RESULT, null);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread when called directly, and inside the task when called from the
     * queued savers. It returns false for a null or recycled bitmap and recycles the bitmap after
     * saving it.
     */
    public boolean saveShowBitmap(String savePath,int imageType) {
        Bitmap bitmap = nativeGetShowBitmap(mNativeMakeupRender, imageType);
        boolean isSave = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            isSave = BitmapData.saveBitmap2SD(bitmap, savePath, Bitmap.CompressFormat.JPEG);
            bitmap.recycle();
        }
        return isSave;
    }

    /**
     * The mask file is loaded through getHairMaskWithFile before getHairMaskPoint, so the points
     * reflect maskPath. The reported success covers only the two image saves, not the mask load.
     */
    public void saveShowMakeUpBitmap(final String showMakeUpPath,final String maskPath, final String foundationPath, final int faceIndex) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                boolean isFoundationBmpSave = saveShowBitmap(foundationPath, BitmapType.BITMAP_FUONDATION);
                boolean isMakeUpBmpSave = saveShowBitmap(showMakeUpPath, BitmapType.BITMAP_MAKEUP);
                getHairMaskWithFile(maskPath);
                float[] hairMaskPoint;
                hairMaskPoint = getHairMaskPoint();

                BitmapData bitmapData = new BitmapData();
                bitmapData.setPointMask(hairMaskPoint);
                bitmapData.setFaceResPoint(getFaceResPoint(faceIndex));

                if (mGLRunListener != null){
                    mGLRunListener.onSaveBitmap(isFoundationBmpSave && isMakeUpBmpSave, BitmapType.BITMAP_MAKEUP, bitmapData);
                }
            }
        });
    }

    /**
     * The makeup bitmap is fetched before the mask file is loaded. isBmpSave is overwritten by the
     * makeup save when that bitmap exists, so it then reports only the makeup save.
     */
    public void saveMakeUpBitmap(final String makeUpPath,final String maskPath, final String foundationPath, final int faceIndex) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                Bitmap mFoundationBmp = nativeGetFoundationBitmap(mNativeMakeupRender);
                boolean isBmpSave = false;
                if (mFoundationBmp != null && !mFoundationBmp.isRecycled()) {
                    isBmpSave = BitmapData.saveBitmap2SD(mFoundationBmp, foundationPath, Bitmap.CompressFormat.JPEG);
                    mFoundationBmp.recycle();
                }

                Bitmap mMakeUpBmp = nativeGetMakeUpBitmap(mNativeMakeupRender);
                float[] hairMaskPoint;
                getHairMaskWithFile(maskPath);
                hairMaskPoint = getHairMaskPoint();

                BitmapData bitmapData = new BitmapData();
                bitmapData.setPointMask(hairMaskPoint);
                bitmapData.setFaceResPoint(getFaceResPoint(faceIndex));

                if (mMakeUpBmp != null && !mMakeUpBmp.isRecycled()) {
                    isBmpSave = BitmapData.saveBitmap2SD(mMakeUpBmp, makeUpPath, Bitmap.CompressFormat.JPEG);
                    mMakeUpBmp.recycle();
                }
                if (mGLRunListener != null){
                    mGLRunListener.onSaveBitmap(isBmpSave, BitmapType.BITMAP_MAKEUP, bitmapData);
                }
            }
        });
    }

    /**
     * Saves no image and always reports true. It reuses onSaveBitmap only to deliver the mask and
     * face points.
     */
    public void getHairMaskData(final String maskPath, final int faceIndex) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {

                getHairMaskWithFile(maskPath);
                float[] hairMaskPoint;
                hairMaskPoint = getHairMaskPoint();
                BitmapData bitmapData = new BitmapData();
                bitmapData.setPointMask(hairMaskPoint);
                bitmapData.setFaceResPoint(getFaceResPoint(faceIndex));
                if (mGLRunListener != null){
                    mGLRunListener.onSaveBitmap(true, BitmapType.BITMAP_MAKEUP, bitmapData);
                }

            }
        });
    }

    /**
     * Direct call; each call wraps the returned native handle in a new MakeupData.
     */
    public MakeupData getMakeupInfo(final int nFaceIndex, final int nPart) {

        long  makeupInfo = nativeGetMakeupInfo(mNativeMakeupRender,nFaceIndex,nPart);
        return new MakeupData(makeupInfo);
    }

    /**
     * filePath must be non-null. When it is empty, only the mask is applied; otherwise the same
     * bitmap is also saved as JPEG after the native mix. The bitmap is not recycled here.
     */
    public void setEraserMaskMix(final Bitmap eraserBitmap,final String filePath) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                nativeSetEraserMaskMix(mNativeMakeupRender,eraserBitmap);
                if(!filePath.equals("")){
                    BitmapData.saveBitmap2SD(eraserBitmap, filePath, Bitmap.CompressFormat.JPEG);
                }
            }
        });
    }

    /**
     * Direct and without callback, unlike setHairMaskWithFile, which is queued and signals
     * onSetHairMaskEnd.
     */
    public void setHairMask(final Bitmap hairMask) {
        nativeSetHairMask(mNativeMakeupRender,hairMask);
    }

    public void setHairMaskWithFile(final String hairmaskSdcardPath) {

        runOnDraw(new Runnable() {

            @Override
            public void run() {
                nativeSetHairMaskWithFile(mNativeMakeupRender,hairmaskSdcardPath);
                if (mGLRunListener != null){
                    mGLRunListener.onSetHairMaskEnd();
                }
            }
        });
    }

    /**
     * Direct read; it reflects only mask state from tasks already drained or from direct
     * getHairMaskWithFile calls.
     */
    public float[] getHairMaskPoint() {
       return nativeGetHairMaskPoint(mNativeMakeupRender);
    }

    public float[] getFaceResPoint(int nfaceIndex) {
        return nativeGetFaceResPoint(mNativeMakeupRender,nfaceIndex);
    }

    public void setBeautyAlpha(final int nLevel) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {

                nativeSetMakingUpBeautyAlpha(mNativeMakeupRender,nLevel);
            }
        });
    }

    public void setDeEyebrow(final boolean bdeEyeBrow,final int facenum) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                nativeSetDeEyebrow(mNativeMakeupRender,bdeEyeBrow,facenum);
            }
        });
    }

    public boolean isHaveDeEyeBrow() {
        return nativeIsHaveDeEyeBrow(mNativeMakeupRender);
    }

    /**
     * Direct call; the queued savers call it just before getHairMaskPoint so the points match the
     * loaded file.
     */
    public void getHairMaskWithFile(String hairmaskSdcardPath) {
        nativeGetHairMaskWithFile(mNativeMakeupRender,hairmaskSdcardPath);
    }

    public void setAreaParameter(int parameter)
    {
        nativeSetAreaParameter(mNativeMakeupRender,parameter);
    }

    public void setEyePupilCenterRadio(int nfaceIndex,float nfCenterRadio,float nfBorderRadio)
    {
        nativeSetEyePupilCenterRadio(mNativeMakeupRender,nfaceIndex,nfCenterRadio,nfBorderRadio);
    }

    /**
     * The int returned by the native side is discarded.
     */
    public void setWaterWithLanguage(boolean flag,int nLanguage)
    {
        nativeSetWaterWithLanguage(mNativeMakeupRender,flag,nLanguage);
    }

    public float[] getEyePupilCenterRadio(int nfaceIndex)
    {
        return nativeGetEyePupilCenterRadio(mNativeMakeupRender,nfaceIndex);
    }

    public int getBeautyLevel()
    {
        return nativeGetBeautyLevel(mNativeMakeupRender);
    }

    public int getSuggestMouthLevel(int nfaceIndex)
    {
        return nativeGetSuggestMouthLevel(mNativeMakeupRender,nfaceIndex);
    }

    public void setIsHalfFace(boolean bhalfFace,int index)
    {
        nativeSetIsHalfFace(mNativeMakeupRender,bhalfFace,index);
    }

    public void resetGlPool()
    {
        nativeResetGlPool(mNativeMakeupRender);
    }

    /**
     * Uses the same native render as renderMuEffectWithWater; the two differ only in which
     * callback fires.
     */
    public void   renderMuEffect () {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                nativeRenderMuEffect(mNativeMakeupRender);
                if (mGLRunListener != null){
                    mGLRunListener.onMuEffectRenderCompleted();
                 }
            }
        });
    }

    public void   renderMuEffectWithWater () {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                nativeRenderMuEffect(mNativeMakeupRender);
                if (mGLRunListener != null){
                    mGLRunListener.onSaveWithWaterEnd();
                }
            }
        });
    }

    /**
     * The native object is released only when the garbage collector finalizes this instance. No
     * explicit release method exists, and super.finalize runs even if finalizer throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.e(TAG, "java finalize render obj address=" + mNativeMakeupRender);
            finalizer(mNativeMakeupRender);
        } finally {
            super.finalize();
        }
    }


    /**
     * A null makeupSetting is sent as handle 0. The processing result is ignored; the effect is
     * re-rendered and then onLoadImageEnd fires.
     */
    public void DoAdvancedMeiYanProc(final MakeupSetting makeupSetting ) {

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeDoAdvancedMeiYanProc(mNativeMakeupRender,makeupSetting != null?makeupSetting.mNativeInstance:0);
                nativeRenderMuEffect(mNativeMakeupRender);
                if (mGLRunListener != null){
                    mGLRunListener.onLoadImageEnd();
                }
            }
        });
    }
    /**
     * meiYanAlpha goes to the realtime processing, followed by a render and onLoadImageEnd, as in
     * DoAdvancedMeiYanProc.
     */
    public void DoRealtimeMeiYanProc(final int meiYanAlpha ) {

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeDoRealtimeMeiYanProc(mNativeMakeupRender,meiYanAlpha);
                nativeRenderMuEffect(mNativeMakeupRender);
                if (mGLRunListener != null){
                    mGLRunListener.onLoadImageEnd();
                }
            }
        });
    }
    public void SetHaveOutFilter(final boolean haveOutFilter ) {

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetHaveOutFilter(mNativeMakeupRender,haveOutFilter);
            }
        });
    }

    public void SetPreferUseEPBeautityFaceLift(final boolean PreferUseEPBeautityFaceLift ) {

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetPreferUseEPBeautityFaceLift(mNativeMakeupRender, PreferUseEPBeautityFaceLift);
            }
        });
    }

    /**
     * The bitmap reference is passed to the native side when the task runs, so it must still be
     * valid at drain time.
     */
    public void UpdateRealtimeMeiYanImage(final Bitmap image) {

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeUpdateRealtimeMeiYanImage(mNativeMakeupRender,image);
            }
        });
    }

    /**
     * Queues a render followed by the onLoadImageEnd callback, with no processing step before it.
     */
    public void OnLoadImageEnd() {

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeRenderMuEffect(mNativeMakeupRender);
                if (mGLRunListener != null){
                    mGLRunListener.onLoadImageEnd();
                }
            }
        });
    }

    public void setTeethWhiten(final boolean bTeethWhiten){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetTeethWhiten(mNativeMakeupRender,bTeethWhiten);
            }
        });
    }

    /**
     * Every native entry point is static and receives the handle explicitly; the Java side never
     * checks it before calling.
     */
    private static native boolean nativeDoAdvancedMeiYanProc(long NativeRender, long nativeMeiYanSetting);
    private static native boolean nativeDoRealtimeMeiYanProc(long nativeRender, int  meiYanAlpha );
    private static native void nativeSetHaveOutFilter(long nativeRender, boolean haveOutFilter);
    private static native void nativeSetPreferUseEPBeautityFaceLift(long nativeRender, boolean PreferUseEPeautityFaceLift);
    private static native boolean nativeUpdateRealtimeMeiYanImage(long nativeRender, Bitmap bitmap);
    private static native void  nativeSetTeethWhiten(long nativeRender, boolean teethWhiten);

    private static native void  finalizer(long nativeRender);
    private static native long nativeCreate();
    private static native void nativeCreateEGLContext(long nativeRender,int width, int height);
    private static native void nativeTerminateEGL(long nativeRender);
    private static native void nativeGLPoolClear(long nativeRender);
    private static native void nativeLoadImage(long nativeRender,long pImg,long ptr, int m_nFaceIndex,Bitmap bitmap);
    private static native void nativeSetFacePoint(long nativeRender,long ptr,int m_nFaceIndex);
    private static native void nativeDisableMUFACE(long nativeRender,int m_nFaceIndex,int maskPCATempl);
    private static native void nativeEnableMUFACE(long nativeRender,int m_nFaceIndex,int maskPCATempl);
    private static native void nativeSetFaceLiftParam (long nativeRender,int nParamId,float nLevel);
    private static native void nativeSetFaceLiftParam (long nativeRender,int nParamId,float nLevel,int faceIndex);
    private static native void nativeSetMakingUpPart(long nativeRender,long makeupEffectConfig);
    private static native void nativeSetMakingUpPart(long nativeRender,long makeupData,int facenum,int nPart);
    private static native boolean nativeCheckCurrentHavePart(long nativeRender, int[] nEffectOverlayPart, int[] facenum);
    private static native void nativeClearMakingUpPart(long nativeRender, int nFaceIndex, int nPart);
    private static native void nativeSetMakingUpBeautyAlpha(long nativeRender, int nAlpha);
    private static native void nativeSelectFace(long nativeRender, int nFaceIndex,boolean bresetEffectFaceNum);
    private static native void nativeSetMakingUpPartColor(long nativeRender, long effectColor, int nFaceIndex, int nPart);
    private static native void nativeSetMakingUpPositionAlpha(long nativeRender, int nFaceIndex, int nPart,int alpha);
    private static native void nativeSetDeEyebrow(long nativeRender, boolean bdeEyebrow, int nFaceIndex);
    private static native boolean nativeIsHaveDeEyeBrow(long nativeRender);
    private static native void nativeSetHairMaskWithFile(long nativeRender,String mifileSDCardPath);
    private static native void nativeGetHairMaskWithFile(long nativeRender,String mifileSDCardPath);
    private static native void nativeSetHairMask(long nativeRender,Bitmap mibitmap);
    private static native void nativeSetEraserMaskMix(long nativeRender, Bitmap mibitmap);
    private static native Bitmap nativeGetFoundationBitmap(long nativeRender);
    private static native Bitmap nativeGetResultBitmap(long nativeRender);
    private static native Bitmap nativeGetShowBitmap(long nativeRender, int nImageType);
    private static native Bitmap nativeGetMakeUpBitmap(long nativeRender);
    private static native void nativeRenderMuEffect(long nativeRender);
    private static native long nativeGetMakeupInfo(long nativerRender,int facenum, int part);
    private static native void nativeSetAreaParameter(long nativeRender,int m_Parameter);
    private static native void nativeSetEyePupilCenterRadio(long nativerRender,int m_faceIndex, float nfCenterRadio, float nfBorderRadio);
    private static native void nativeResetGlPool(long nativeRender);
    private static native void nativeSetTrialAssemblyModel(long nativeRender,boolean isTrialAssembly);
    private static native int nativeSetWaterWithLanguage(long nativeRender, boolean flag, int nLanguage);
    private static native float[] nativeGetFaceResPoint(long nativeRender,int nfaceIndex);
    private static native float[] nativeGetHairMaskPoint(long nativeRender);
    private static native float[] nativeGetEyePupilCenterRadio(long nativeRender, int nFaceIndex);
    private static native int nativeGetBeautyLevel(long nativeRender);
    private static native int nativeGetSuggestMouthLevel(long nativeRender, int nFaceIndex);
    private static native void nativeSetIsHalfFace(long nativeRender, boolean isHalfFace, int nFaceIndex);
}
