/*
 * Wraps a native real-time makeup and AR renderer in a Java object. The constructor creates a
 * native instance, and its handle is the first argument of every native call that acts on that
 * instance. Callers call init, which initializes the native side and then registers this object
 * with it. They then pass in face data, masks, orientation, matrices and effect configs, draw
 * through onDrawFrame, and finish with release, which undoes both steps of init. Camera angles are
 * turned into small orientation codes, and lists of configs, rectangles and points are flattened
 * into primitive arrays before crossing JNI. Messages that come back through
 * processARMessageCallback are forwarded to an optional Java listener.
 */
package com.renvozo.makeup.render;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.util.Log;

import com.renvozo.core.types.FaceData;
import com.renvozo.makeup.MteMakeup3XNativeBaseClass;
import com.renvozo.makeup.parse.MakeupData;

import java.util.List;

public class MakeupRealTimeRenderer extends MteMakeup3XNativeBaseClass {
    /**
     * Opaque handle returned by nativeCreate and fixed for the object's lifetime. release does not
     * clear it, so finalize still passes the same value to nativeFinalizer later.
     */
    private final long nativeInstance;
    /**
     * Null until setProcessARMessageCallback is called; while it is null, incoming messages are
     * only logged.
     */
    private ListenerProcessARMessageCallback mProcessARMessageCallback;
    
    /**
     * Creates the native instance eagerly, but nothing is initialized or registered with native
     * code until init is called.
     */
    public MakeupRealTimeRenderer() {
        super();
        nativeInstance = nativeCreate();
    }

    /**
     * Native init runs before this object is handed to native code through SetRealTimeRender, so
     * the registration happens on an already initialized instance.
     */
    public void init() {
        nativeInit(nativeInstance);
        SetRealTimeRender(this);
    }

    /**
     * Mirrors init in the same order: the native release comes first, then the registration is
     * cleared.
     */
    public void release() {
        nativeRelease(nativeInstance);
        ClearRealTimeRender();
    }

    @Deprecated
    public void onSurfaceChanged(int width, int height) {
        nativeOnSurfaceChanged(nativeInstance, width, height);
    }

    public void updateFaceData(byte[] data, FaceData bean, int imgW, int imgH, int degree, boolean CameraBack) {
        // Uses image format 0. The angle and camera flag are converted exactly as in the full
        // overload.
        updateFaceData(data, 0, bean, imgW, imgH, degree, CameraBack);
    }

    /**
     * Turns the camera angle into an orientation code and sends the face data's native handle. The
     * angle must be exactly 0, 90, 180 or 270; any other value, such as 360 or -90, falls to code
     * 7.
     */
    public void updateFaceData(byte[] data, int imageFormat, FaceData bean, int imgW, int imgH, int degree, boolean CameraBack) {

        int orientation = 0;

        // Back camera table: 0→1, 90→6, 180→3, 270→8. For example, a back camera at degree 180
        // sends 3.
        if (CameraBack){
            switch (degree) {
                case 0:    orientation = 1;     break;
                case 90:   orientation = 6;     break;
                case 180:  orientation = 3;     break;
                case 270:  orientation = 8;     break;
                default :  orientation = 7;     break;

            }
        }
        else {
            // Front camera table: 0→2, 90→7, 180→4, 270→5. A front camera at 90 therefore sends
            // the same 7 as an unknown angle.
            switch (degree) {
                case 0:    orientation = 2;     break;
                case 90:   orientation = 7;     break;
                case 180:  orientation = 4;     break;
                case 270:  orientation = 5;     break;
                default :  orientation = 7;     break;
            }
        }
        // A null FaceData is sent as handle 0 instead of throwing, so a frame without face data
        // can still be passed on.
        nativeUpdateFaceData(nativeInstance, data, imageFormat, bean == null ? 0 : bean.nativeInstance(), imgW, imgH, orientation);
    }

    /**
     * 传入分割得到的人体Mask，对人有特效
     */
    public void setBodyMaskTexture(int bodyMaskTexture, int maskWidth, int maskHeigth) {
        // The mask id and size are forwarded unchanged; nothing is checked or stored on the Java
        // side.
        nativeSetBodyMaskTexture(nativeInstance,bodyMaskTexture, maskWidth, maskHeigth);
    }

    /**
     * 传入分割得到的头发Mask，对人有特效
     */
    public void setHairMaskTexture(int hairMaskTexture, int maskWidth, int maskHeigth) {
        nativeSetHairMaskTexture(nativeInstance, hairMaskTexture, maskWidth, maskHeigth);
    }

    /**
     * Returns the native draw result as is. All six ints pass through untouched, and no Java state
     * changes from frame to frame.
     */
    public int onDrawFrame(int inputTex, int outputTex, int realWidth, int realHeight, int inputFBO,int outputFBO) {
        return nativeOnDrawFrame(nativeInstance,inputTex, outputTex, realWidth, realHeight, inputFBO, outputFBO);
    }

    /**
     * Collects each config's native handle into an array in list order and loads them with the
     * given type. A null or empty list returns before any native call, so this method cannot send
     * an empty set. A null element in the list throws a NullPointerException at nativeInstance().
     */
    public void loadMakeupEffect(List<MakeupData> makeupConfig, int type) {
        if (makeupConfig == null || makeupConfig.size() <= 0) {
            return;
        }
        long[] handles = new long[makeupConfig.size()];
        for (int i = 0; i < makeupConfig.size(); i++) {
            handles[i] = makeupConfig.get(i).nativeInstance();
        }
        nativeLoadMakeupEffect(nativeInstance, handles, type);
    }

    public void loadMakeupEffect(List<MakeupData> makeupConfigList) {
        // Same as the typed overload with type 0.
        loadMakeupEffect(makeupConfigList, 0);
    }

    /**
     * Wraps the single handle in a one-element array, so native code gets the same shape as from
     * the list form. A null config returns silently.
     */
    public void loadMakeupEffect(MakeupData makeupConfig, int type) {
        if (makeupConfig == null) {
            return;
        }
        long[] handles = new long[1];
        handles[0] = makeupConfig.nativeInstance();

        nativeLoadMakeupEffect(nativeInstance, handles, type);
    }

    public void loadMakeupEffect(MakeupData makeupConfigList) {
        // Same as the typed single-config overload with type 0.
        loadMakeupEffect(makeupConfigList, 0);
    }

    /**
     * Flattens configs into handles the same way as loadMakeupEffect but sends no type. A null or
     * empty list returns early.
     */
    public void loadMakeupColorFilter(List<MakeupData> makeupFilterConfig) {
        if (makeupFilterConfig == null || makeupFilterConfig.size() <= 0) {
            return;
        }
        long[] handles = new long[makeupFilterConfig.size()];
        for (int i = 0; i < makeupFilterConfig.size(); i++) {
            handles[i] = makeupFilterConfig.get(i).nativeInstance();
        }
        nativeLoadMakeupColorFilter(nativeInstance, handles);
    }

    public void loadMakeupColorFilter(MakeupData makeupFilterConfig) {
        if (makeupFilterConfig == null) {
            return;
        }
        // One-element array, matching the list overload's array form.
        long[] handles = new long[1];
        handles[0] = makeupFilterConfig.nativeInstance();

        nativeLoadMakeupColorFilter(nativeInstance, handles);
    }

    public void setTrackPointsVisible(boolean flag) {
        nativeSetTrackPointsVisible(nativeInstance, flag);
    }

    public void setSoundEnable(boolean flag) {
        nativeSetSoundEnable(nativeInstance, flag);
    }

    /**
     * The alpha is forwarded without a range check.
     */
    public void setBeautifyAlpha(float fAlpha) {
        nativeSetBeautifyAlpha(nativeInstance, fAlpha);
    }

    public void setSoundVolume(float fAlpha) {
        nativeSetSoundVolume(nativeInstance, fAlpha);
    }

    /**
     * Sends the enum's id, not its ordinal. FL_LIPSTICK sends 100 although its ordinal is 19. A
     * null type throws a NullPointerException at type.id.
     */
    public void setFaceLiftParam(FaceLiftType type, float fAlpha) {
        nativeSetFaceLiftParam(nativeInstance, type.id, fAlpha);
    }

    /**
     * 只针对 实时AR 使用
     * @param type 已经废弃的性别校正类型：1 为眼睛，0 为嘴唇
     * @param value
     */
    @Deprecated
    public void setFaceBeautityGatherParam(int type, float value) {
        // Legacy codes: 1 goes to FL_BLACK_EYE (id 6) and 0 goes to FL_LIPSTICK (id 100). Any
        // other value is ignored and makes no native call.
        if(type == 1){
            setFaceLiftParam(FaceLiftType.FL_BLACK_EYE, value);
        } else if (type == 0){
            setFaceLiftParam(FaceLiftType.FL_LIPSTICK, value);
        }
    }

    /**
     * 设置陀螺仪信息
     */
    public void setGyroscopeInfo(float[] gyroscopeInfo) {
        // The array is passed as given; its length is not checked here.
        nativeSetGyroscopeInfo(nativeInstance, gyroscopeInfo);
    }

    /**
     * 设置场景特效是否显示
     */
    public void setSceneEffectVisible(boolean isVisible) {
        nativeSetSceneEffectVisible(nativeInstance, isVisible);
    }

    /**
     * 设置笔刷效果是否显示
     */
    public void setStrokeEffectVisible(boolean isVisible) {
        nativeSetStrokeEffectVisible(nativeInstance, isVisible);
    }


    /**
     * 设置设备朝向
     * @param orientation: 0 -> ARMAKEUP_DEVICE_ORIENTATION_NORMAL
     *                    90 -> ARMAKEUP_DEVICE_ORIENTATION_ROTATION_90
     *                    180-> ARMAKEUP_DEVICE_ORIENTATION_ROTATION_180
     *                    270->ARMAKEUP_DEVICE_ORIENTATION_ROTATION_270
     *
     * @param isBackCamera:true 后置摄像头, false:前置摄像头
     */
    public void setDeviceOrientation(int orientation, boolean isBackCamera) {
        // Starts at 7 and then uses the same two tables as updateFaceData. For example, a front
        // camera at 180 sends 4, and a back camera at 45 keeps 7.
        int iOri = 7;
        if (isBackCamera){
            switch (orientation) {
                case 0:    iOri = 1;     break;
                case 90:   iOri = 6;     break;
                case 180:  iOri = 3;     break;
                case 270:  iOri = 8;     break;
                default :  iOri = 7;     break;
            }
        } else {
            switch (orientation) {
                case 0:    iOri = 2;     break;
                case 90:  iOri = 7;     break;
                case 180:   iOri = 4;     break;
                case 270:   iOri = 5;     break;
                default :  iOri = 7;     break;
            }
        }
        nativeSetDeviceOrientation(nativeInstance, iOri);
    }


    /**
     * 设置纹理朝向
     * @param rotation: 0 -> ARMAKEUP_DEVICE_ORIENTATION_NORMAL
     *                    90 -> ARMAKEUP_DEVICE_ORIENTATION_ROTATION_90
     *                    180-> ARMAKEUP_DEVICE_ORIENTATION_ROTATION_180
     *                    270->ARMAKEUP_DEVICE_ORIENTATION_ROTATION_270
     *
     * @param isBackCamera:true 后置摄像头, false:前置摄像头
     * @param inverted: true 表示需要旋转
     */
    public void setTextureOrientation(int rotation, boolean isBackCamera, boolean inverted) {
        // The initial 1 is always overwritten, because every case and the default assign a value.
        // Unknown angles give 7 whether or not inverted is set.
        int orientation = 1;
        if (isBackCamera) {
            switch (rotation) {
                case 0:
                    // With inverted, each angle takes the code of the angle 180 degrees away in
                    // the same table. Back camera 0 inverted gives 3, the plain code for 180, and
                    // 90 inverted gives 8, the plain code for 270.
                    orientation = inverted ? 3 : 1;
                    break;
                case 90:
                    orientation = inverted ? 8 : 6;
                    break;
                case 180:
                    orientation = inverted ? 1 : 3;
                    break;
                case 270:
                    orientation = inverted ? 6 : 8;
                    break;
                default:
                    orientation = 7;
            }
        } else {
            switch (rotation) {
                case 0:
                    // The front camera follows the same rule: 0 inverted gives 4 (plain 180), 90
                    // inverted gives 5 (plain 270), and 270 inverted gives 7 (plain 90).
                    orientation = inverted ? 4 : 2;
                    break;
                case 90:
                    orientation = inverted ? 5 : 7;
                    break;
                case 180:
                    orientation = inverted ? 2 : 4;
                    break;
                case 270:
                    orientation = inverted ? 7 : 5;
                    break;
                default:
                    orientation = 7;
            }
        }
        nativeSetTextureOrientation(nativeInstance, orientation);
    }

    /**
     *
     * @deprecated 可以替换成直接使用 {@link #setValidRect(int, int, int, int, int, int)}
     *
     * @params previewWidth --- 预览宽度
     * @params previewHeight --- 预览高度
     * @params displayWidth --- 显示宽度
     * @params displayHeight --- 显示高度
     * @params validRectLeft.x --- 有效绘制区域坐标
     * @params validRectTop.y --- 有效绘制区域坐标
     * @params validRectWidth --- 有效绘制区域宽度
     * @params validRectHeight --- 有效绘制区域高度
     */
    @Deprecated
    public void setValidRect(int previewWidth, int previewHeight, int displayWidth, int displayHeight, int validRectLeft, int validRectTop, int validRectWidth, int validRectHeight) {
        // Sends the same two arrays as the six-argument overload; previewWidth and previewHeight
        // are not forwarded.
        int[] displaysize = {displayWidth, displayHeight};
        int[] validrect = {validRectLeft, validRectTop, validRectWidth, validRectHeight};
        nativeSetValidRect(nativeInstance, displaysize, validrect);
    }

    /**
     * @params displayWidth --- 显示宽度
     * @params displayHeight --- 显示高度
     * @params validRectLeft.x --- 有效绘制区域坐标
     * @params validRectTop.y --- 有效绘制区域坐标
     * @params validRectWidth --- 有效绘制区域宽度
     * @params validRectHeight --- 有效绘制区域高度
     */
    public void setValidRect(int displayWidth, int displayHeight, int validRectLeft, int validRectTop, int validRectWidth, int validRectHeight) {
        // Packs the values as [width, height] and [left, top, width, height]. nativeSetValidRect
        // reads them in this order, so reordering the array entries changes their meaning.
        int[] displaysize = {displayWidth, displayHeight};
        int[] validrect = {validRectLeft, validRectTop, validRectWidth, validRectHeight};
        nativeSetValidRect(nativeInstance, displaysize, validrect);
    }

    /**
     * 恢复美妆、AR、背景的初始状态
     */
    public void resetTrigger() {
        // Passed straight through; any reset logic lives in native code.
        nativeResetTrigger(nativeInstance);
    }

    public void resetAR() {
        nativeResetAR(nativeInstance);
    }

    public void resetBGM() {
        nativeResetBGM(nativeInstance);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // nativeFinalizer is called inside try, so super.finalize still runs if it throws. It
            // receives the handle whether or not release was called.
            nativeFinalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    /**
     * Absolute difference below 1e-8. Near 0.1 one float step is about 7.5e-9, so adjacent floats
     * count as equal there. Near 1.0 one step is about 1.2e-7, so there this is exact equality.
     */
    static boolean FloatEquation(float a, float b) {
        final double ESP = 1e-08;
        return (Math.abs(a - b) < ESP);
    }

    // 四元数下标 3 为实部，0~2 为虚部
    public static boolean isQuaternionCorrect(float[] quanternion){
        // Index 3 is the real part and 0 to 2 are the imaginary parts. The array must have at
        // least four elements, or an ArrayIndexOutOfBoundsException is thrown; a null array throws
        // a NullPointerException.
        float w = quanternion[3];
        float x = quanternion[0];
        float y = quanternion[1];
        float z = quanternion[2];
        // Rejects w equal to 0, x, y and z all equal to 0, w outside [0, 1], and any of x, y, z
        // outside [-1, 1]. {0,0,0,1} returns false because its imaginary parts are all zero.
        // {0.5,0.5,0.5,0.5} returns true. Any negative w returns false.
        if (FloatEquation(w, 0) || (FloatEquation(x, 0) && (FloatEquation(y, 0) && FloatEquation(z, 0))) || w < 0 || w > 1 || x < -1.0 || x > 1 || y < -1.0 || y > 1 || z < -1 || z > 1) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Same handle flattening as loadMakeupEffect. A null or empty list makes no native call.
     */
    public void loadBackGroundFigure(List<MakeupData> makeupConfig) {
        if (makeupConfig == null || makeupConfig.size() <= 0) {
            return;
        }
        long[] handles = new long[makeupConfig.size()];
        for (int i = 0; i < makeupConfig.size(); i++) {
            handles[i] = makeupConfig.get(i).nativeInstance();
        }
        nativeLoadBackGroundFigure(nativeInstance, handles);
    }

    /**
     * 加载前背景色系
     */
    public void loadBackGroundFigure(MakeupData makeupConfig) {
        if (makeupConfig == null) {
            return;
        }
        // One-element array, so native code gets the same shape as from the list overload.
        long[] handles = new long[1];
        handles[0] = makeupConfig.nativeInstance();
        nativeLoadBackGroundFigure(nativeInstance, handles);
    }

    public void pauseBGM() {
        nativePauseBGM(nativeInstance);
    }

    public void resumeBGM() {
        nativeResumeBGM(nativeInstance);
    }

    /**
     * Coordinates and id go through as ints; no coordinate conversion is done on the Java side.
     */
    public void onTouchBegin(int x, int y, int id) {
        nativeOnTouchBegin(nativeInstance, x, y, id);
    }

    public void onTouchMove(int x, int y, int id) {
        nativeOnTouchMove(nativeInstance, x, y, id);
    }

    public void onTouchEnd(int x, int y, int id) {
        nativeOnTouchEnd(nativeInstance, x, y, id);
    }

    public void startRecord() {
        nativeStartRecord(nativeInstance);
    }

    public void stopRecord() {
        nativeStopRecord(nativeInstance);
    }

    public void changeEachFaceEffectByOrder() {
        nativeChangeEachFaceEffectByOrder(nativeInstance);
    }

    /**
     * Read from native code on each call; nothing is cached in Java.
     */
    public int getCurrenMakeupSuitCount() {
        return nativeGetCurrenMakeupSuitCount(nativeInstance);
    }

    /**
     * This and the other isNeed queries return the native answer directly on every call, with no
     * caching in Java.
     */
    public boolean isNeedRtFaceDetector() {
        return nativeIsNeedRtFaceDetector(nativeInstance);
    }

    public boolean isNeedRtBodySegemntDetector() {
        return nativeIsNeedRtBodySegemntDetector(nativeInstance);
    }

    public boolean isNeedRtHairSegemntDetector() {
        return nativeisNeedRtHairSegemntDetector(nativeInstance);
    }

    public boolean isNeedTouchListener() {
        return nativeIsNeedTouchListener(nativeInstance);
    }

    /**
     * 开启或关闭人体抠图
     *
     * @param bEnabled 开启人体抠图或关闭人体抠图
     */

    public void setBodyMaskProcessEnabled(boolean bEnabled) {
        nativeSetBodyMaskProcessEnabled(nativeInstance, bEnabled);
    }


    /************************ 实时AR静态图美妆相关 ****************************/

    /**
     * 设置实时AR静态图美妆的透明度, fAlpha 范围 [0,1]
     */
    public void setStaticMakeupAlpha(float fAlpha) {
        // The [0,1] range from the doc is not enforced here; values are forwarded unchanged.
        nativeSetStaticMakeupAlpha(nativeInstance, fAlpha);
    }

    public void preSetStaticMakeupAlpha(float alpha) {
        nativePreSetStaticMakeupAlpha(nativeInstance,alpha);
    }

    /************************ 调试界面 ****************************/
    public void SetHaveOutFilter(boolean haveOutFilter) {
        nativeSetHaveOutFilter(nativeInstance, haveOutFilter);
    }

    /**
     * SLAM, ARCORE 的接口
     */
    public void setSlamProjMatrix(float[] projM) {
        // Matrix arrays are forwarded as given; their length is not checked on the Java side.
        nativeSetSlamProjMatrix(nativeInstance,projM);
    }
    public void setSlamCameraViewMatrix(float[] viewM) {
        nativeSetSlamCameraViewMatrix(nativeInstance,viewM);
    }
    public void setARCoreProjMatrix(float[] projM) {
        nativeSetARCoreProjMatrix(nativeInstance,projM);
    }
    public void setARCoreCameraViewMatrix(float[] viewM) {
        nativeSetARCoreCameraViewMatrix(nativeInstance,viewM);
    }

    /**
     * 手势识别 请注意以下类型转换C++层的结构体是 float, 请维持浮点型
     *
     * @param handCount       图片中手的个数
     * @param handRects       Rect 结构体， 大小为 4*图片中手的个数， *4 对应 x, y(  通过 RectF.left,  RectF.top 即可), width, height
     * @param handKeyPoints   所检测的手的关键点坐标大小为图片中手的个数*2，+0 对应 x, +1 对应 y (通过 PointF.x, PointF.y 即可)
     * @param handActionType  手的动作结果，大小为图片中手的个数
     * @param handActionScore 手的动作得分，大小为图片中手的个数
     */
    public void setGestureConfigure(int handCount, RectF[] handRects, PointF[] handKeyPoints,
                                    long[] handActionType,
                                    float[] handActionScore) {
        // The arrays are sized from the input array lengths, but the loop runs handCount times.
        // handCount must not exceed handRects.length or handKeyPoints.length, or an
        // ArrayIndexOutOfBoundsException is thrown. A smaller handCount leaves zeros at the end of
        // both arrays.
        float[] handRectsTmp = new float[handRects.length * 4];
        float[] handKeyPointsTmp = new float[handKeyPoints.length * 2];

        // For two hands the rect array becomes [l0,t0,w0,h0,l1,t1,w1,h1] and the point array
        // [x0,y0,x1,y1]. All values stay float, as the doc requires.
        for (int i = 0; i < handCount; i++) {
            handRectsTmp[i * 4 + 0] = handRects[i].left;
            handRectsTmp[i * 4 + 1] = handRects[i].top;
            // width() and height() give right minus left and bottom minus top, so the native code
            // receives a size rather than the right and bottom edges.
            handRectsTmp[i * 4 + 2] = handRects[i].width();
            handRectsTmp[i * 4 + 3] = handRects[i].height();
            handKeyPointsTmp[i * 2 + 0] = handKeyPoints[i].x;
            handKeyPointsTmp[i * 2 + 1] = handKeyPoints[i].y;
        }

        // The action type and score arrays are passed exactly as received and are not checked
        // against handCount.
        nativeSetGestureConfigure(nativeInstance, handCount, handRectsTmp, handKeyPointsTmp, handActionType, handActionScore);
    }

    public boolean isNeedRtGenderDetector(){
        return nativeIsNeedRtGenderDetector(nativeInstance);
    }

    public boolean isNeedHumanActionDetector(){
        return nativeIsNeedHumanActionDetector(nativeInstance);
    }

    public boolean isNeedSlamDetector() {
        return nativeIsNeedSlamDetector(nativeInstance);
    }

    public boolean isNeedSlamReset(){
        return nativeIsNeedSlamReset(nativeInstance);
    }

    public void resetSlamEngine() {
        nativeResetSlamEngine(nativeInstance);
    }

    public boolean isUndoEnabled() {
        return nativeIsUndoEnabled(nativeInstance);
    }

    public void undoDraw() {
        nativeUndoDraw(nativeInstance);
    }

    public void setRendererCallBackObj(RealtimeRendererCallBack  renderer){
        // The renderer object is handed straight to native code; clearRendererCallBackObj is the
        // matching call that removes it.
        nativeSetRendererCallBackObj(nativeInstance, renderer);
    }

    public void setRendererCallBackTag(Object object, boolean flag) {
        nativeSetRendererCallBackTag(nativeInstance, object, flag);
    }

    public void clearRendererCallBackObj() {
        nativeClearRendererCallBackObj(nativeInstance);
    }

    @Deprecated
    public void clearRendererCallBackTag() {
        nativeClearRendererCallBackTag(nativeInstance);
    }

    public void setRenderFrameIsForImageCapture(boolean isFroImageCapture) {
        nativeSetRenderFrameIsForImageCapture(nativeInstance,isFroImageCapture);
    }

    public void setInputInfoWithKey(String path, String key) {
        nativeSetInputInfoWithKey(nativeInstance,path, key);
    }

    public void setAutoRemoveSports(boolean removeSports, boolean isMidBrowProtect){
        nativeSetAutoRemoveSports(nativeInstance,removeSports, isMidBrowProtect);
    }

    public void setParam(String key, String value){
        nativeSetParam(nativeInstance,key, value);
    }

    public void setPause(boolean isPause) {
        nativeSetPause(nativeInstance,isPause);
    }

    /**
     * Called only from init, right after native init, to hand this object to native code.
     */
    private void SetRealTimeRender(MakeupRealTimeRenderer renderer) {
        nativeSetRealTimeRender(nativeInstance,renderer);
    }

    /**
     * Called only from release, after the native release.
     */
    private void ClearRealTimeRender() {
        nativeClearRealTimeRender(nativeInstance);
    }

    public void setProcessARMessageCallback(ListenerProcessARMessageCallback listenerProcessARMessageCallback) {
        // Replaces any earlier listener; passing null stops forwarding, and later messages are
        // only logged.
        mProcessARMessageCallback = listenerProcessARMessageCallback;
    }

    @Keep
    public void processARMessageCallback(String name, String value) {
        Log.d("mlab", "processARMessageCallback");
        if (mProcessARMessageCallback != null) {
            Log.d("mlab", "processARMessageCallback: " + name + "," + value);
            mProcessARMessageCallback.processARMessageCallback(name, value);
        }
    }

    /**
     * Receives name and value pairs forwarded from processARMessageCallback, on whatever thread
     * invokes that method.
     */
    public interface ListenerProcessARMessageCallback {
        void processARMessageCallback(String name, String arg);
    }


    ///////////////////// jni 底层调用 ////////////////////////////

    private static native long nativeCreate();

    /**
     * Every native method is static; the instance it acts on is identified only by the handle
     * argument from nativeCreate.
     */
    private static native void nativeInit(long handle);

    private static native void nativeRelease(long handle);

    private static native void nativeOnSurfaceChanged(long handle,int width, int height);

    private static native void nativeChangeEachFaceEffectByOrder(long handle);

    private static native void nativeUpdateFaceData(long handle,byte[] data, int format, long faceDataHandle, int imgW, int imgH, int imgOrientation);

    private static native void nativeSetBodyMaskTexture(long handle, int bodyMaskTexture, int maskWidth, int maskHeigth);

    private static native void nativeSetHairMaskTexture(long handle, int hairMaskTexture, int maskWidth, int maskHeigth);

    private static native int nativeOnDrawFrame(long handle, int inputTex, int outputTex, int realWidth, int realHeight, int inputFBO, int outputFBO);

    private static native boolean nativeIsNeedRtFaceDetector(long handle);

    private static native boolean nativeIsNeedRtBodySegemntDetector(long handle);

    private static native boolean nativeIsNeedTouchListener(long handle);

    private static native boolean nativeisNeedRtHairSegemntDetector(long handle);

    private static native void nativeLoadMakeupEffect(long handle,long[] makeupConfig, int type);

    private static native void nativeLoadMakeupColorFilter(long handle,long[] makeupFilterConfig);

    private static native void nativeSetTrackPointsVisible(long handle,boolean flag);

    private static native void nativeSetSoundEnable(long handle,boolean flag);

    private static native void nativeSetBeautifyAlpha(long handle,float fAlpha);

    private static native void nativeSetSoundVolume(long handle,float fAlpha);

    private static native void nativeSetFaceLiftParam(long handle,int type, float fAlpha);

    private static native int nativeGetCurrenMakeupSuitCount(long handle);

    private static native void nativeSetGyroscopeInfo(long handle,float[] gyroscopeInfo);

    private static native void nativeSetSceneEffectVisible(long handle,boolean visible);

    private static native void nativeSetStrokeEffectVisible(long handle,boolean visible);

    private static native boolean nativeIsQuaternionCorrect(float[] quanternion);

    private static native void nativeSetDeviceOrientation(long handle,int orientation);

    private static native void nativeSetTextureOrientation(long handle,int oritentation);

    private static native void nativeSetValidRect(long handle,int[] displaysize, int[] validrect);

    private static native void nativeResetTrigger(long handle);

    private static native void nativeResetAR(long handle);
    private static native void nativeLoadBackGroundFigure(long handle,long[] makeupConfig);

    private static native void nativeResetBGM(long handle);

    private static native void nativePauseBGM(long handle);

    private static native void nativeResumeBGM(long handle);

    private static native void nativeOnTouchBegin(long handle,int x, int y, int id);

    private static native void nativeOnTouchMove(long handle,int x, int y, int id);

    private static native void nativeOnTouchEnd(long handle,int x, int y, int id);

    private static native void nativeStartRecord(long handle);

    private static native void nativeStopRecord(long handle);

    private static native void nativeSetBodyMaskProcessEnabled(long handle,boolean bEnabled);

    private static native void nativeSetStaticMakeupAlpha(long handle,float alpha);

    private static native void nativePreSetStaticMakeupAlpha(long handle,float alpha);

    private static native void nativeSetHaveOutFilter(long handle, boolean haveOutFilter);

    private static native void nativeSetSlamProjMatrix(long handle, float[] projM);

    private static native void nativeSetSlamCameraViewMatrix(long handle, float[] viewM);

    private static native void nativeSetARCoreProjMatrix(long handle, float[] projM);

    private static native void nativeSetARCoreCameraViewMatrix(long handle, float[] viewM);

    private static native void nativeSetGestureConfigure(long handle, int handcount, float[] handrect,
                                                         float[] handkeypoint, long[] handActionType, float[] handActionScore);

    private static native boolean nativeIsNeedRtGenderDetector(long handle);

    private static native boolean nativeIsNeedHumanActionDetector(long handle);

    private static native boolean nativeIsNeedSlamDetector(long handle);

    private static native boolean nativeIsNeedSlamReset(long handle);

    private static native void nativeResetSlamEngine(long handle);

    private static native boolean nativeIsUndoEnabled(long handle);

    private static native void nativeUndoDraw(long handle);

    private static native void nativeSetRendererCallBackObj(long handle,RealtimeRendererCallBack renderer);

    private static native void nativeSetRendererCallBackTag(long handle,Object object, boolean flag);

    private static native void nativeClearRendererCallBackObj(long handle);

    private static native void nativeClearRendererCallBackTag(long handle);

    private static native void nativeSetRenderFrameIsForImageCapture(long handle, boolean isForImageCapture);

    private static native void nativeSetInputInfoWithKey(long handle, String path, String key);

    private static native void nativeSetAutoRemoveSports(long handle, boolean removeSports, boolean isMidBrowProtect);

    private static native void nativeSetParam(long handle, String key, String valueS);

    private static native void nativeSetPause(long handle, boolean isPause);

    /**
     * Receives the Java object itself together with the handle, which is how native code gets a
     * reference back to this renderer.
     */
    private static native void nativeSetRealTimeRender(long handle, MakeupRealTimeRenderer renderer);

    private static native void nativeClearRealTimeRender(long handle);

    private static native void nativeFinalizer(long handle);

    /**
     * Ids sent to native code through setFaceLiftParam. -1 means none, 0 to 17 cover shape and
     * retouch items, and 100 to 105 cover makeup items. Because of the gap, ids cannot be derived
     * from ordinal().
     */
    public enum FaceLiftType {
        /**
         * 脸型
         */
        // 无
        FL_NONE(-1),

        /**
         * 眼睛缩放
         */
        FL_EYE_TRANS(0),

        /**
         * 面部缩放
         */
        FL_FACE_TRANS(1),

        /**
         * 下巴缩放
         */
        FL_JAW_TRANS(2),

        /**
         * 面部整形
         */
        FL_SCALE_ALANASI(3),
        
        /**
         *嘴型
         */
        FL_MOUTH_TRANS(4),

        /**
         * 亮眼
         */
        FL_BRIGHT_EYE(5),
        
        /**
         * 去黑眼圈
         */
        FL_BLACK_EYE(6),
        
        /**
         * 去斑
         */
        FL_BLACK_SPOT(7),
        
        /**
         * 眼距
         */
        FL_EYE_DISTANCE(8),
        
        /**
         * 眼角
         */
        FL_EYE_CORNER(9),


        /**
         * 鼻子长度
         */
        FL_NOSE_LONGER (10),

        /**
         * 削脸
         */
        FL_FACE_WHITTLE(11),

        /**
         * 窄脸
         */
        FL_FACE_SMALLER(12),

        /**
         * 额头
         */
        FL_FOREHEAD(13),

        /**
         * 美牙
         */
        FL_TEETH_WHITE(14),

        /**
         * 长腿
         */
        FL_TEETH_LONG_LEG(15),

        /**
         * 柳眉
         */
        FL_COMPRE_EYEBROW(16),

        /**
         * 卧蚕
         */
        FL_WOCAN(17),

        /**
         * 口红
         */
        FL_LIPSTICK(100),

        /**
         * 腮红
         */
        FL_CHEEK_COLOR(101),
        
        /**
         * 眉毛
         */
        FL_EYEBOW(102),
        
        /**
         * 眼线
         */
        FL_EYELINER(103),
        
        /**
         * 睫毛
         */
        FL_EYELASH(104),
        /**
         * 修容
         */
        FL_BRONZERS(105)
        ;

        /**
         * Set once per constant in the constructor; FL_NONE is the only negative value.
         */
        public final int id;
        
        FaceLiftType(int semantic) {
            this.id = semantic;
        }
    }
}
