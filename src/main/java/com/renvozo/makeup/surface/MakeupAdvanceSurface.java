/*
 * Wraps a MakeupAdvanceRender in a background thread that owns the EGL context. Makeup calls go to
 * the renderer, and some of them wake the thread to redraw. The constructor creates the renderer
 * and starts the thread exactly once. On its first pass the thread sets up EGL at 720x1280. After
 * that it loops: requestRender sets a flag and notifies, and the loop clears the flag and calls
 * update. onDestroy clears the GL pool, then blocks until the thread has terminated EGL and
 * returned. Most forwarding methods return quietly when the renderer or an input is null. Only
 * some of them also request a render.
 */
package com.renvozo.makeup.surface;

import android.graphics.Bitmap;

import com.renvozo.core.types.FaceData;
import com.renvozo.makeup.image.MtImageControl;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupEffectColor;
import com.renvozo.makeup.render.MakeupAdvanceRender;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.MakeupSetting;

import java.lang.ref.WeakReference;

public class MakeupAdvanceSurface {

    /**
     * The thread reads these only once, on its first pass, for createEGLContext and
     * onSurfaceChanged. A later change would not resize a running context.
     */
    private int surfaceWidth = DEFAULT_SURFACE_WIDTH;
    private int surfaceHeight = DEFAULT_SURFACE_HEIGHT;

    public void setOnGLRunListener(MakeupAdvanceRender.OnGLRunListener listener) {
        if (mRenderer != null) {
            mRenderer.setOnGLRunListener(listener);
        }
    }

    private GLThread mGLThread;

    /**
     * The GL thread holds only this weak reference, so it does not keep the surface reachable. If
     * the referent is gone, the loop skips every renderer call but still honours exit.
     */
    private final WeakReference<MakeupAdvanceSurface> mThisWeakRef = new WeakReference<MakeupAdvanceSurface>(
            this);
    private MakeupAdvanceRender mRenderer;

    public MakeupAdvanceSurface() {
        mRenderer = new MakeupAdvanceRender();
        // setGLRenderer reassigns the same instance and starts the thread. Because a second call
        // throws, this is the only place a thread is started for an instance.
        setGLRenderer(mRenderer);
    }

    public void requestRender() {
        // This only sets a flag and notifies. The draw happens later on the GL thread. There is no
        // null check, so it relies on the constructor having started the thread.
        mGLThread.requestRender();
    }

    public void setGLRenderer(MakeupAdvanceRender renderer) {
        // This check comes first, so a repeated call throws IllegalStateException instead of
        // starting a second render thread.
        checkRenderThreadState();
        if (renderer == null) {
            throw new IllegalArgumentException(
                    "setRenderer: renderer can not be null!!!");
        }
        mRenderer = renderer;
        // mRenderer is assigned before the thread starts because the thread's first pass reads
        // surface.mRenderer to create the EGL context.
        mGLThread = new GLThread(mThisWeakRef);

        mGLThread.start();
    }

    public void loadImage(MtImageControl mt, FaceData facedata, int faceindex) {
        if ((mt == null) || (facedata == null) || (mRenderer == null)) {
            return;
        }
        // No render is requested here; OnLoadImageEnd is the call that requests the draw.
        mRenderer.loadImage(mt, facedata, faceindex);
    }

    public void loadImage(MtImageControl mt, FaceData facedata, int faceindex, Bitmap skinMask) {
        if ((mt == null) || (facedata == null) || (mRenderer == null)) {
            return;
        }

        mRenderer.loadImage(mt, facedata, faceindex, skinMask);
    }

    public void DoAdvancedMeiYanProc(MakeupSetting settting) {
        if (settting == null || mRenderer == null) {
            return;
        }

        mRenderer.DoAdvancedMeiYanProc(settting);
        // The renderer's state is set before the flag is raised, so the draw that follows runs
        // with the new setting.
        requestRender();
    }

    public void DoRealtimeMeiYanProc(int param) {
        if (mRenderer == null) {
            return;
        }

        mRenderer.DoRealtimeMeiYanProc(param);
        requestRender();
    }

    public void UpdateRealtimeMeiYanImage(Bitmap param) {
        if (mRenderer == null) {
            return;
        }

        // Unlike DoRealtimeMeiYanProc, this only hands over the bitmap and does not request a
        // render.
        mRenderer.UpdateRealtimeMeiYanImage(param);
    }

    public void OnLoadImageEnd() {
        if (mRenderer == null)
            return;

        mRenderer.OnLoadImageEnd();
        requestRender();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * The order matters. The pool is cleared first, then stopGL blocks the caller until the loop
     * has run terminateEGL and returned. A requestRender after this only sets a flag that no
     * thread reads.
     */
    public void onDestroy() {
        if (mGLThread != null) {
            glPoolClear();
            mGLThread.stopGL();
        }

    }

    /**
     * updateMuEffect and updateMuEffectWithWater differ only in which renderer method they call.
     * Both request a draw afterwards.
     */
    public void updateMuEffect() {
        if (mRenderer == null) {
            return;
        }
        mRenderer.renderMuEffect();
        requestRender();

    }

    public void updateMuEffectWithWater() {
        if (mRenderer == null) {
            return;
        }
        mRenderer.renderMuEffectWithWater();
        requestRender();
    }

    public void glPoolClear() {
        if (mRenderer != null) {
            mRenderer.glPoolClear();
        }
    }

    /**
     * A null or empty index array returns before the renderer is touched. Otherwise every listed
     * face gets the same part and alpha, in array order.
     */
    public void setPartMakeupAlpha(int part, int alpha, int[] faceindex) {
        if (faceindex == null || faceindex.length == 0)
            return;
        if (mRenderer != null) {
            for (int i : faceindex) {
                mRenderer.setMakingUpPartColorAlpha(i, part, alpha);
            }
        }
    }

    public void disableMUFACE(int faceindex, int mufacetype) {
        if (mRenderer != null) {
            mRenderer.disableMUFACE(faceindex, mufacetype);
        }
    }

    public void enableMUFACE(int faceindex, int mufacetype) {
        if (mRenderer != null) {
            mRenderer.enableMUFACE(faceindex, mufacetype);
        }
    }

    public void setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType face_liftType, float param) {
        if (mRenderer != null && face_liftType != null) {
            mRenderer.setFaceLiftParam(face_liftType, param);
        }
    }

    /**
     * The same lift type and value go to each listed face index. The two-argument overload calls
     * the renderer without an index.
     */
    public void setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType face_liftType, float param, int[] faceindex) {
        if (mRenderer != null && face_liftType != null) {
            for (int i : faceindex) {
                mRenderer.setFaceLiftParam(face_liftType, param, i);
            }
        }
    }

    public void setTeethWhiten(boolean bTeethWhiten) {
        if (mRenderer == null)
            return;
        mRenderer.setTeethWhiten(bTeethWhiten);
    }

    public void setMakingUpPart(MakeupData makeupinfo) {
        if (makeupinfo == null || mRenderer == null) {
            return;
        }
        mRenderer.setMakingUpPart(makeupinfo);
    }

    public void setMakingUpPart(MakeupData makeupinfo, int partType, int[] faceIndex) {
        if (faceIndex == null || faceIndex.length == 0 || makeupinfo == null || mRenderer == null) {
            return;
        }

        for (int i : faceIndex) {
            mRenderer.setMakingUpPart(makeupinfo, i, partType);
        }
    }

    public void setMakingUpPartColor(MakeupEffectColor colorinfo, int parttype, int[] facecindex) {
        if (facecindex == null || facecindex.length == 0 || colorinfo == null || mRenderer == null)
            return;
        for (int i : facecindex) {
            mRenderer.setMakingUpPartColor(colorinfo, i, parttype);
        }
    }

    /**
     * One clearMakingUpPart call per listed face, with the same part type each time. A null or
     * empty array, or no renderer, does nothing.
     */
    public void clearPartMakeup(int parttype, int[] faceIndex) {
        if (faceIndex == null || faceIndex.length == 0 || mRenderer == null)
            return;

        for (int i : faceIndex) {
            mRenderer.clearMakingUpPart(i, parttype);
        }
    }

    public void setBeautyAlpha(int param) {
        if (mRenderer == null)
            return;
        mRenderer.setBeautyAlpha(param);
    }

    /**
     * Unlike most setters here, this one also requests a draw, but only when a renderer exists.
     */
    public void setHairMaskWithFile(String params) {
        if (mRenderer != null) {
            mRenderer.setHairMaskWithFile(params);
            requestRender();
        }
    }

    /**
     * requestRender runs even when there is no renderer. The four save methods follow this same
     * pattern.
     */
    public void saveMakeUpBitmap(String filepath, String facePath, String faceresultfilepath,
                                 int nFaceCount) {

        if (mRenderer != null) {
            mRenderer.saveMakeUpBitmap(filepath, facePath, faceresultfilepath, nFaceCount);
        }

        requestRender();

    }

    public void saveShowMakeUpBitmap(String filepath, String facePath, String faceresultfilepath,
                                     int nFaceCount) {

        if (mRenderer != null) {
            mRenderer.saveShowMakeUpBitmap(filepath, facePath, faceresultfilepath, nFaceCount);
        }

        requestRender();

    }

    public void saveAdjustRubberBitmap(String filepath, String faceresultfilepath) {

        if (mRenderer != null) {
            mRenderer.saveAdjustRubberBitmap(filepath, faceresultfilepath);
        }

        requestRender();
    }

    public void saveShowAdjustRubberBitmap(String filepath, String faceresultfilepath) {

        if (mRenderer != null) {
            mRenderer.saveShowAdjustRubberBitmap(filepath, faceresultfilepath);
        }

        requestRender();
    }

    public void setFacePoint(FaceData mFacedata, int faceIndex) {
        if (mRenderer != null) {
            mRenderer.setFacePoint(mFacedata, faceIndex);
        }
    }

    public void setEraserMaskMix(Bitmap param, String mask) {
        if (mRenderer != null) {
            mRenderer.setEraserMaskMix(param, mask);
        }
    }

    public void setDeEyebrow(boolean isdeeyebrow, int[] faceIndex) {
        if (faceIndex == null || faceIndex.length == 0)
            return;
        if (mRenderer != null) {
            for (int i : faceIndex) {
                mRenderer.setDeEyebrow(isdeeyebrow, i);
            }
        }
    }

    public void setEyePupilCenterRadio(int faceIndex, float left, float right) {
        if (mRenderer != null) {
            mRenderer.setEyePupilCenterRadio(faceIndex, left, right);
        }
    }

    /**
     * Returns {0, 0} when there is no renderer. Otherwise it returns exactly what the renderer
     * returns, with no copy or check.
     */
    public float[] getEyePupilCenterRadio(int faceIndex) {

        float[] ret = new float[] { 0, 0 };
        if (mRenderer != null) {
            ret = mRenderer.getEyePupilCenterRadio(faceIndex);
        }
        return ret;
    }

    public int getBeautyLevel() {

        int ret = 0;
        if (mRenderer != null) {
            ret = mRenderer.getBeautyLevel();
        }
        return ret;
    }

    public int getSuggestMouthLevel(int faceIndex) {
        int ret = 0;
        if (mRenderer != null) {
            ret = mRenderer.getSuggestMouthLevel(faceIndex);
        }
        return ret;

    }

    public boolean isHaveDeEyeBrow() {
        boolean ret = false;
        if (mRenderer != null) {
            ret = mRenderer.isHaveDeEyeBrow();
        }
        return ret;
    }

    /**
     * Returns null either when there is no renderer or when the renderer itself returns null.
     */
    public MakeupData getMakeupData(int nFaceIndex, int parttype) {

        MakeupData makeupData = null;

        if (mRenderer != null) {
            makeupData = mRenderer.getMakeupInfo(nFaceIndex, parttype);
        }

        return makeupData;
    }

    public void setAreaParameter(int area) {
        if (mRenderer != null) {
            mRenderer.setAreaParameter(area);
        }
    }

    public void setWaterWithLanguage(boolean ISWATER, int language) {
        if (mRenderer != null) {
            mRenderer.setWaterWithLanguage(ISWATER, language);
        }
    }

    /**
     * Each listed face index gets the same half-face flag, in array order.
     */
    public void setIsHalfFace(boolean ishalfface, int[] faceIndex) {
        if (mRenderer != null) {
            for (int i : faceIndex) {
                mRenderer.setIsHalfFace(ishalfface, i);
            }
        }
    }

    public void SetHaveOutFilter(boolean value) {
        if (mRenderer != null) {
            mRenderer.SetHaveOutFilter(value);
        }
    }

    public void SetPreferUseEPBeautityFaceLift(boolean value) {
        if (mRenderer != null) {
            mRenderer.SetPreferUseEPBeautityFaceLift(value);
        }
    }

    public void resetGlPool() {
        if (mRenderer != null) {
            mRenderer.resetGlPool();
        }
    }

    /**
     * A single render loop with two monitors. _lock guards the request and exit flags and the idle
     * wait. _stopGLLock lets stopGL wait until the loop confirms it has shut down.
     */
    static class GLThread extends Thread {

        private boolean mRequestRender = false;
        private Object _lock = new Object();
        private Object _stopGLLock = new Object();

        private boolean exit = false;
        private WeakReference<MakeupAdvanceSurface> mGLSurfaceWeakRef;

        public GLThread(WeakReference<MakeupAdvanceSurface> surfaceview) {
            this.mGLSurfaceWeakRef = surfaceview;
        }

        public void requestRender() {
            synchronized (_lock) {
                mRequestRender = true;
                _lock.notify();
            }
        }

        /**
         * Blocks the caller. It sets exit and a render request under _lock so a waiting loop
         * wakes, then waits on _stopGLLock until the loop sets exit back to false. An interrupt is
         * printed and the wait goes on. Calling this on the GL thread itself would wait forever,
         * because only the loop clears exit.
         */
        public void stopGL() {
            synchronized (_stopGLLock) {
                synchronized (_lock) {
                    exit = true;
                    mRequestRender = true;
                    _lock.notify();
                }

                while (exit) {
                    try {
                        _stopGLLock.wait();
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void run() {
            setName("GLThread " + getId());

            try {
                guardedRun();
            } catch (InterruptedException e) {
            } finally {
                Thread.currentThread().interrupt();
            }
        }

        private void guardedRun() throws InterruptedException {

            // needStart makes the EGL setup run only on the first iteration. If the surface is
            // already gone at that point, setup is skipped and never retried.
            boolean needStart = true;
            while (true) {

                MakeupAdvanceSurface surface = mGLSurfaceWeakRef.get();

                if (needStart) {
                    needStart = false;
                    if (surface != null && surface.mRenderer != null) {
                        surface.mRenderer.createEGLContext(surface.surfaceWidth,
                                surface.surfaceHeight);
                        surface.mRenderer.onSurfaceCreated(null, null);
                        surface.mRenderer.onSurfaceChanged(null, surface.surfaceWidth,
                                surface.surfaceHeight);
                    }
                }

                // 绘制
                if (mRequestRender) {
                    // The flag is read outside the lock but cleared inside it. A request that
                    // arrives after the clear sets the flag again, so the wait check below sees it
                    // and loops instead of sleeping.
                    synchronized (_lock) {
                        mRequestRender = false;
                    }

                    if (surface != null && surface.mRenderer != null) {
                        surface.mRenderer.update();
                    }
                }

                // 结束线程
                if (exit) {
                    // exit is checked after the draw step. Because stopGL also raises a render
                    // request, one final update runs before terminateEGL.
                    if (surface != null && surface.mRenderer != null) {
                        surface.mRenderer.terminateEGL();
                    }
                    synchronized (_stopGLLock) {
                        // Setting exit back to false is the exact condition stopGL's wait loop is
                        // watching for.
                        exit = false;
                        _stopGLLock.notify();
                    }
                    return;
                }

                synchronized (_lock) {
                    // Waiting on _lock releases it; a request or stop set before this point is
                    // seen by the flag check, so no wait happens.
                    if (!mRequestRender && !exit) {
                        _lock.wait();
                    }
                }
            }

        }
    }

    public void RunOnGLThread(Runnable param) {
        // Hands the runnable to the renderer's runOnDraw. It does not call requestRender itself,
        // and it has no null check on mRenderer.
        mRenderer.runOnDraw(param);
    }

    /**
     * Default EGL surface size of 720 wide by 1280 high, copied into surfaceWidth and
     * surfaceHeight.
     */
    private static int DEFAULT_SURFACE_WIDTH = 720;
    private static int DEFAULT_SURFACE_HEIGHT = 1280;

    /**
     * mGLThread is non-null once setGLRenderer has succeeded, so the renderer can be set only once
     * per instance.
     */
    private void checkRenderThreadState() {
        if (mGLThread != null) {
            throw new IllegalStateException(
                    "setRenderer has already been called for this instance.");
        }
    }
}
