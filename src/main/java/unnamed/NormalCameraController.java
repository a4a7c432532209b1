/*
 * Builds and drives one MTCamera inside a fragment. createCamera attaches face detection, preview
 * capture, focus, zoom, filter, noise, beauty, AR makeup, audio, recording and segmentation
 * components, and chains the beauty, filter, makeup and noise frame callbacks into the preview
 * manager. The host calls initCamera first, then forwards lifecycle and permission events through
 * the forwarding methods; each of these skips the camera call while camera is null. Camera,
 * gesture, frame and capture events become CameraListener calls, and each one that uses the
 * callback checks it for null, because onDestroy4 clears it. Camera info is kept in the shared
 * FilterCameraConfig, which getFacing and getOutputSize read.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.partynow.videotool.component.effectrender.MTFilterRendererProxy;
import com.renvozo.partynow.videotool.model.FilterEntity;

import java.io.FileNotFoundException;

/**
 * 普通相机控制器：组装相机组件，负责美颜、滤镜、贴纸渲染以及预览回调
 */
public class NormalCameraController extends BaseCameraController implements MakeupArController.ArReadyListener {
    public static final String TAG = "NormalCameraController";

    // CameraActivity maybe destroyed, handle callback carefully
    private CameraListener callback;

    /**
     * The object CameraStateProvider.getInstance() returned during createCamera; its
     * facingProvider is rewritten when the camera opens and when it switches. Null before
     * initCamera.
     */
    private FilterCameraConfig cameraState;

    // Only valid when created.
    private MTCamera camera;
    // Renderer.
    private BeautyRenderer beautyProcessor;
    private MTFilterRendererProxy filterRendererProxy;
    /**
     * Null below API 21; createCamera and setRealTimeFilterEffect3 check this field before using
     * it.
     */
    private MTFilterRendererProxy noiseRendererProxy;
    /**
     * Stays unattached to the camera when the model file is missing.
     */
    private MTSegmentDetector stickerRenderer;

    // Basic components.
    private FaceDetectionManager faceView;
    private MTCameraFocusManager focusManager;
    private ZoomController exposureController;
    /**
     * Captured bitmaps come back through previewListener.
     */
    private MTCameraPreviewManager previewManager;

    // AR
    private MakeupArController makeupRenderer;
    // Beauty
    private MakeupDataBundle beautyConfig;
    /**
     * Read from CameraPrefs at construction and applied in initCamera once the beauty renderer
     * exists; setBeautyEnabled does not update it.
     */
    private boolean beautyEnabled;

    public NormalCameraController(CameraListener callback) {
        this.callback = callback;
        beautyEnabled = CameraPrefs.isBeautyEnabled();
    }

    private MTCamera.FrameListener firstFrameListener = new MTCamera.FrameListener() {
        @Override
        public void onFirstFrameAvailable() {
            // Pauses the preview right after the first frame when the host's
            // isStartPreviewOnFirstFrame returns true; otherwise the preview keeps running.
            // startPreview3 resumes it.
            super.onFirstFrameAvailable();
            //第一帧回调时按需停止预览
            boolean shouldStartPreviewOnFirstFrame = shouldStartPreviewOnFirstFrame();
            PartyLog.debug(TAG, "onFirstFrameAvailable() called flag=" + shouldStartPreviewOnFirstFrame);
            if (shouldStartPreviewOnFirstFrame) {
                camera.pausePreview();
            }
        }
    };

    private MTCamera.GestureListener gestureListener = new MTCamera.GestureListener() {
        @Override
        public boolean onTap(MotionEvent e1, MotionEvent e2) {
            // Passes the result of onDown for the second event to the host as the enabled state,
            // then lets the superclass handle the tap.
            if (callback != null) {
                callback.onEnabledChange(onDown(e2));
            }
            return super.onTap(e1, e2);
        }

        @Override
        public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning true marks the fling as handled. Left-to-right sends onShowChange(false)
            // and right-to-left sends onShowChange(true).
            if (callback != null) {
                callback.onShowChange(false);
            }
            return true;
        }

        @Override
        public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (callback != null) {
                callback.onShowChange(true);
            }
            return true;
        }
    };
    private MTCamera.CameraStateListener cameraStateListener = new MTCamera.CameraStateListener() {
        @Override
        public void onCameraOpenSuccess(MTCamera camera, MTCamera.CameraInfo facingProvider) {
            // Stored in the shared state so that getFacing and getOutputSize see the camera that
            // was just opened.
            cameraState.facingProvider = facingProvider;
        }

        @Override
        public void afterCameraStartPreview(MTCamera camera, MTCamera.CameraInfo cameraInfo) {
            // The text is built only while debug logging is on and a preview size is known;
            // otherwise null is sent. Example: 1280x720 gives 1280 * 6.5 = 8320, then 8320 * 720 =
            // 5990400.0 for the rate line.
            String info = null;
            if (AppConfigure.isDebugLogEnabled()) {
                MTCamera.PreviewSize previewSize = cameraInfo.getPreviewSize();
                if (previewSize != null) {
                    info = "分辨率:" + previewSize.width + " x " + previewSize.height + '\n';
                    float bitrate = (float) previewSize.width * 6.5f;
                    info += "码率:" + (float) previewSize.height * bitrate + '\n';
                }
            }
            if (callback != null) {
                callback.onInfoText(info);
            }
        }

        @Override
        public void onSwitchCameraSuccess(MTCamera camera, MTCamera.CameraInfo cameraInfo) {
            // The shared state is updated before the host is told, so a host calling getFacing
            // inside onCameraInfoUpdated sees the new camera.
            cameraState.facingProvider = cameraInfo;
            if (callback != null) {
                callback.onCameraInfoUpdated(cameraInfo);
            }
        }

        @Override
        public void afterCameraStopPreview(MTCamera camera, MTCamera.CameraInfo cameraInfo) {
            super.afterCameraStopPreview(camera, cameraInfo);
            PartyLog.debug(TAG, "afterCameraStopPreview() called with: camera = [" + camera + "], cameraInfo = [" + cameraInfo + "]");
            if (callback != null) {
                callback.onPreviewStopped();
            }
        }
    };
    private MTCameraPreviewManager.CaptureCallback previewListener = new MTCameraPreviewManager.CaptureCallback() {
        @Override
        public void onProcessedCaptured(Bitmap bitmap, int rotation) {
            // Capture requests from takePicture3 produce this bitmap.
            super.onProcessedCaptured(bitmap, rotation);
            if (callback != null) {
                callback.onPreviewBitmap(bitmap);
            }
        }
    };

    /**
     * onEnabledChange and onShowChange, used by the gesture listener, come from
     * ToggleEvents.ToggleListener, which this interface extends.
     */
    public interface CameraListener extends ToggleEvents.ToggleListener {
        /**
         * 第一帧回调时是否需要停止预览
         */
        boolean isStartPreviewOnFirstFrame();

        void onCameraReady();

        void onPreviewStopped();

        /**
         * Called once, in setupAudio during initCamera, and only if a callback is set; the
         * returned recorder is attached as a camera component.
         */
        MTVideoRecorder getVideoRecorder();

        /**
         * 相机参数变了
         */
        void onCameraInfoUpdated(MTCamera.CameraInfo cameraInfo);

        /**
         * 拍照得到的预览图回调
         */
        void onPreviewBitmap(Bitmap bitmap);

        /**
         * 用来显示调试信息
         */
        void onInfoText(String info);
    }

    /**
     * This and the preview methods below do nothing before initCamera has created the camera.
     */
    public void switchCamera3() {
        PartyLog.debug(TAG, "switchCamera() called mCamera=" + camera);
        if (camera != null) {
            camera.switchCamera();
        }
    }

    public void startPreview3() {
        PartyLog.debug(TAG, "startPreview() called mCamera=" + camera);
        if (camera != null) {
            camera.resumePreview();
        }
    }

    public void stopPreview3() {
        PartyLog.debug(TAG, "stopPreview() called mCamera=" + camera);
        if (camera != null) {
            camera.pausePreview();
        }
    }

    public void takePicture3() {
        PartyLog.debug(TAG, "takePicture() called");
        // The request's bitmap arrives through previewListener and reaches the host as
        // onPreviewBitmap.
        if (previewManager != null) {
            previewManager.capture(true, true);
        }
    }

    /**
     * effect must be non-null. Its config is parsed and the beauty config is merged into it, so
     * beauty settings travel with the AR effect; the result is applied as one batch, as kind 2
     * with group id 3.
     */
    public void applyArEffect3(FilterEntity effect) {
        PartyLog.debug(TAG, "applyArEffect() called with: effect = [" + effect + "]");
        if (makeupRenderer != null) {
            MakeupArController.EffectBatch effectBatch = makeupRenderer.createEffectBatch();
            MakeupDataBundle newConfig = MakeupDataBundle.parseMakeupFile(effect.effectConfigPath, effect.effectResDir, null);
            newConfig.mergeFrom(getBeautyConfig());
            effectBatch.addEffect(newConfig, 2);
            effectBatch.setGroupId(3);
            effectBatch.apply();
        }
    }

    public void resetArEffect() {
        if (makeupRenderer != null) {
            // Applies a batch holding only the cached beauty config, with the same kind 2 as
            // applyArEffect3 but with no group id set.
            MakeupArController.EffectBatch effectBatch = makeupRenderer.createEffectBatch();
            effectBatch.addEffect(beautyConfig, 2);
            effectBatch.apply();
        }
    }

    public void setRealTimeFilterEffect3(FilterEntity effect) {
        PartyLog.debug(TAG, "setRealTimeFilterEffect() called with: effect = [" + effect + "]");
        // A null effect is ignored. The noise layer is set only when its proxy exists (API 21 and
        // up); both calls pass 0 as the second argument.
        if (effect != null) {
            if (filterRendererProxy != null) {
                filterRendererProxy.setFilter(effect.filterId, 0, effect.configPath, effect.materialDir);
                PartyLog.debug(TAG, "setRealTimeFilterEffect() called with: mMTFilterRendererProxy effect.filterId = [" + effect.filterId + "] effect.configPath=" + effect.configPath);
            }

            if (noiseRendererProxy != null) {
                noiseRendererProxy.setFilter(effect.noiseId, 0, effect.noiseConfigPath, effect.noiseResDir);
                PartyLog.debug(TAG, "setRealTimeFilterEffect() called with: mMTNoisePointRendererProxy effect.noiseId = [" + effect.noiseId + "] effect.noiseConfigPath=" + effect.noiseConfigPath);
            }
        }

    }

    @Override
    public void onArReady(Object arData, boolean isReady) {
        // Calls the host's onCameraReady only while debug logging is enabled, whatever isReady
        // says.
        if (AppConfigure.isDebugLogEnabled()) {
            if (callback != null) {
                callback.onCameraReady();
            }
        }
    }

    /**
     * Init full camera.
     */
    public void initCamera(Bundle savedInstanceState, Fragment fragment, MTCamera.SecurityProgramsListener securityListener, MTAudioProcessor.PermissionListener audioListener) {
        // Must run before the other methods. It builds the camera with the given listeners, which
        // fit CameraPermissionUtil's listener fields, then applies the stored beauty preference
        // now that the beauty renderer exists.
        camera = createCamera(fragment, securityListener, audioListener);
        camera.onCreate2(savedInstanceState);

        setBeautyEnabled(beautyEnabled);
    }

    public void onResume4() {
        PartyLog.debug(TAG, "onResume() called mCamera=" + camera);
        if (camera != null) {
            camera.onResume2();
        }
    }

    public void onPause4() {
        PartyLog.debug(TAG, "onPause() called mCamera=" + camera);
        if (camera != null) {
            camera.onPause2();
        }
    }

    public void onStart3() {
        PartyLog.debug(TAG, "onStart() called mCamera=" + camera);
        if (camera != null) {
            camera.onStart2();
        }
    }

    public void onStop3() {
        PartyLog.debug(TAG, "onStop() called mCamera=" + camera);
        if (camera != null) {
            camera.onStop2();
        }
    }

    public void onDestroy4() {
        PartyLog.debug(TAG, "onDestroy() called mCamera=" + camera);
        if (camera != null) {
            camera.onDestroy2();
        }
        // After this, listener callbacks reach no host, and shouldStartPreviewOnFirstFrame returns
        // false.
        callback = null;
    }

    public void onViewCreated3(View view, Bundle savedInstanceState) {
        PartyLog.debug(TAG, "onViewCreated() called with: view = [" + view + "], savedInstanceState = [" + savedInstanceState + "]" + "mCamera=" + camera);
        if (camera != null) {
            camera.onViewCreated(view, savedInstanceState);
        }
    }

    public void onSaveInstanceState3(Bundle outState) {
        PartyLog.debug(TAG, "onSaveInstanceState() called with: outState = [" + outState + "] " + "mCamera=" + camera);
        if (camera != null) {
            camera.onSaveInstanceState2(outState);
        }
    }

    @SuppressLint("RestrictedApi")
    private MTCamera createCamera(Fragment fragment, MTCamera.SecurityProgramsListener securityListener, MTAudioProcessor.PermissionListener audioListener) {
        // The camera renders through a SurfaceTexture into the view with id camera_layout in the
        // fragment.
        MTCamera.Builder sessionBuilder = new MTCamera.Builder(fragment, SurfaceTexture.class, R.id.camera_layout);
        sessionBuilder.setSecurityProgramsListener(securityListener);
        sessionBuilder.setCameraStateListener(cameraStateListener);
        sessionBuilder.setFrameListener(firstFrameListener);
        // 共享的相机状态
        cameraState = CameraStateProvider.getInstance();
        sessionBuilder.setCameraConfig(cameraState);
        // 以下为各组件构建及配置过程
        setupFaceView(sessionBuilder);
        setupPreviewManager(sessionBuilder);
        setupFocusManager(sessionBuilder);
        setupExposureController(sessionBuilder);
        setupFilterRenderers(sessionBuilder);
        setupArManager(sessionBuilder);
        setupAudio(sessionBuilder, audioListener);
        setupStickerRenderer(sessionBuilder);
        //gesture;
        sessionBuilder.setGestureListener(gestureListener);
        if (AppConfigure.isDebugLogEnabled()) {
            sessionBuilder.setFpsEnabled(true);
            sessionBuilder.setDebugEnabled(true);
        }
        MTCameraPreviewManager.PreviewFilter[] effects;
        // 预览滤镜
        if (noiseRendererProxy != null) {
            effects = new MTCameraPreviewManager.PreviewFilter[]{
                    beautyProcessor.getRenderCallback(),
                    filterRendererProxy.getPreviewCallback(),
                    makeupRenderer.getFrameCallback(),
                    noiseRendererProxy.getPreviewCallback()
            };
        }else {
            effects = new MTCameraPreviewManager.PreviewFilter[]{
                    beautyProcessor.getRenderCallback(),
                    filterRendererProxy.getPreviewCallback(),
                    makeupRenderer.getFrameCallback(),
            };
        }
        previewManager.setFilters(effects);
        // 回调数据
        previewManager.setPriorityFilters(effects);
        return sessionBuilder.build();
    }

    private void setupPreviewManager(MTCamera.Builder sessionBuilder) {
        previewManager = new MTCameraPreviewManager.Builder()
            // 预览方向处理：使用自动识别预览方向模式
            .setOrientationMode(MTCameraPreviewManager.OrientationModeEnum.ORIENTATION_AUTO)
            //拍照预览图回调listener
            .setCaptureCallback(previewListener)
            .build();
        sessionBuilder.addComponent(previewManager);
    }

    private void setupArManager(MTCamera.Builder sessionBuilder) {
        // Turns on body segmentation and face detection, registers this controller so onArReady is
        // called, and switches face lift on when the camera is built.
        makeupRenderer = new MakeupArController();
        makeupRenderer.setBodySegmentEnabled(true);
        makeupRenderer.setFaceDetectEnabled(true);
        makeupRenderer.setArReadyListener(this);
        applyFaceLift(true);
        sessionBuilder.addComponent(makeupRenderer);
    }

    private void setupFaceView(MTCamera.Builder sessionBuilder) {
        faceView = new FaceDetectionManager.Builder()
                .setMode(R.id.musv_camera_face_view)
                .build();
        sessionBuilder.addComponent(faceView);
    }

    private void setupFocusManager(MTCamera.Builder sessionBuilder) {
        // Uses a 50dp square focus indicator. Preview focus only focuses, while a touch both
        // focuses and meters.
        int focusSize = DisplayUtils.dpToPx(50f);
        focusManager = new MTCameraFocusManager.Builder(focusSize, focusSize)
                .setComponentId(R.id.musv_camera_focus_view)
                .setPreviewFocus(MTCameraFocusManager.Action.FOCUS_ONLY, true)
                .setTouchFocus(MTCameraFocusManager.Action.FOCUS_AND_METERING, true)
                .build();
        sessionBuilder.addComponent(focusManager);
    }

    private void setupExposureController(MTCamera.Builder sessionBuilder) {
        exposureController = new ZoomController(true);
        sessionBuilder.addComponent(exposureController);
    }

    private void setupFilterRenderers(MTCamera.Builder sessionBuilder) {
        // 实时滤镜
        filterRendererProxy = new MTFilterRendererProxy.Builder()
            .setRotationMode(MTFilterRendererProxy.RotationModeEnum.FIXED)
            .build();
        sessionBuilder.addComponent(filterRendererProxy);

        // The noise renderer exists only on API 21 and up, which leaves noiseRendererProxy null on
        // older devices.
        if (isAndroidLollipopOrLater()) {
            noiseRendererProxy = new MTFilterRendererProxy.Builder()
                    .setRotationMode(MTFilterRendererProxy.RotationModeEnum.FIXED)
                    .build();
            sessionBuilder.addComponent(noiseRendererProxy);
        }
        // 美颜
        beautyProcessor = new BeautyRenderer.Builder().build();
        // Set whiten level and smooth level.
        beautyProcessor.setSmoothLevel(40);
        beautyProcessor.setWhitenLevel(25);
        sessionBuilder.addComponent(beautyProcessor);
    }

    private void setupAudio(MTCamera.Builder sessionBuilder, MTAudioProcessor.PermissionListener audioListener) {
        // 音频
        MTAudioProcessor audioProcessor = new MTAudioProcessor.MTAudioProcessorBuilder()
                .setPermissionListener(audioListener)
                .build();
        sessionBuilder.addComponent(audioProcessor);
        // 录制处理
        if (callback != null) {
            MTVideoRecorder videoRecorder = callback.getVideoRecorder();
            sessionBuilder.addComponent(videoRecorder);
        }
    }

    private void setupStickerRenderer(MTCamera.Builder sessionBuilder) {
        // If the model file is missing, the exception is logged and the camera is built without
        // the detector.
        String MODEL_PATH = SegmentDetectorPaths.getModelPath();
        try {
            stickerRenderer = new MTSegmentDetector(BaseApplication.getInstance2());
            stickerRenderer.setRequestedMode(0);
            stickerRenderer.setModelPath(MODEL_PATH, true, 0);

            sessionBuilder.addComponent(stickerRenderer);
        } catch (FileNotFoundException e) {
            PartyLog.warnTrace(e);
        }
    }

    /**
     * Does nothing before initCamera, because beautyProcessor is null then. Otherwise it switches
     * both the beauty renderer and the AR beauty.
     */
    public void setBeautyEnabled(boolean flag) {
        if (beautyProcessor != null) {
            beautyProcessor.setEnabled(flag);
            toggleArBeauty(flag);
        }
    }

    /**
     * 显示脸型扭曲
     */
    private void applyFaceLift(boolean flag) {
        // Enabled sets face 0.7 and eye 0.75; disabled sets both to 0.
        makeupRenderer.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_FACE_TRANS, flag ? 0.7f : 0f);
        makeupRenderer.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_EYE_TRANS, flag ? 0.75f : 0f);
    }

    /**
     * 开关AR美颜效果，同时开关脸型扭曲
     */
    private void toggleArBeauty(boolean flag) {
        // On enable, when no config is cached yet, the beauty config is loaded and applied as a
        // batch; when one is cached, only face lift is restored. On disable, face lift goes to 0
        // and a new batch is applied with no effect added.
        if (makeupRenderer != null) {
            if (flag) {
                //美颜开启
                if (beautyConfig == null) {
                    MakeupArController.EffectBatch effectBatch = makeupRenderer.createEffectBatch();
                    effectBatch.addEffect(getBeautyConfig(), 2);
                    effectBatch.apply();
                } else {
                    applyFaceLift(true);
                }
            } else {
                //美颜关闭
                MakeupArController.EffectBatch effectBatch = makeupRenderer.createEffectBatch();
                applyFaceLift(false);
                effectBatch.apply();
            }
        }
    }

    private MakeupDataBundle getBeautyConfig() {
        // Parsed once from the beauty material directory plus "/beauty/configuration.plist"; later
        // calls return the same cached object.
        if (beautyConfig == null) {
            String path = PathUtils.getBeautyMaterialDir() + "/beauty/configuration.plist";
            beautyConfig = MakeupDataBundle.parseMakeupFile(path, null, null);
        }
        return beautyConfig;
    }

    public void setFocusAndExposureEnabled(boolean flag) {
        setFocusEnabled(flag);
        // The ZoomController is switched along with focus; each is null-checked, so the call does
        // nothing before initCamera.
        if (exposureController != null) {
            exposureController.setEnabled(flag);
        }
    }

    public void setFocusEnabled(boolean flag) {
        if (focusManager != null) {
            focusManager.setEnabled(flag);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Gives the camera the system's permission answer; nothing happens before initCamera.
        if (camera != null) {
            camera.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public MTCamera.Size getPreviewSize() {
        // Null before initCamera, because previewManager is only built in createCamera.
        return previewManager == null ? null : previewManager.ensureExecutor();
    }

    /**
     * The size of the video the recorder writes: the camera's preview frames, turned upright by
     * the camera's orientation (640x480 frames of a camera at 90 degrees give 480x640).
     */
    public MTCamera.Size getOutputSize() {
        // Null until onCameraOpenSuccess has stored camera info, and also when no preview size is
        // known.
        MTCamera.CameraInfo cameraInfo = cameraState != null ? cameraState.facingProvider : null;
        MTCamera.PreviewSize size = cameraInfo != null ? cameraInfo.getPreviewSize() : null;
        if (size == null) {
            return null;
        }
        return cameraInfo.getOrientation() % 180 == 0 ? new MTCamera.Size(size.width, size.height)
                : new MTCamera.Size(size.height, size.width);
    }

    public boolean isCameraAvailable() {
        // False before initCamera; afterwards the camera itself reports readiness.
        return camera != null ? camera.isCameraReady() : false;
    }

    public MTCamera.Facing getFacing() {
        // The facing of the camera that was last opened or switched to; null until a camera has
        // opened.
        return cameraState != null && cameraState.facingProvider != null ? cameraState.facingProvider.getFacing() : null;
    }

    private boolean isAndroidLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    private boolean shouldStartPreviewOnFirstFrame() {
        // False once onDestroy4 has cleared the callback.
        return callback != null && callback.isStartPreviewOnFirstFrame();
    }
}
