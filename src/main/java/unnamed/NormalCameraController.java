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
public class NormalCameraController extends BaseCameraController implements MakeupManager.ArReadyListener {
    public static final String TAG = "NormalCameraController";

    // CameraActivity maybe destroyed, handle callback carefully
    private CameraListener callback;

    private CameraState cameraState;

    // Only valid when created.
    private MTCamera camera;
    // Renderer.
    private BeautyRenderer beautyProcessor;
    private MTFilterRendererProxy filterRendererProxy;
    private MTFilterRendererProxy noiseRendererProxy;
    private StickerRenderer stickerRenderer;

    // Basic components.
    private FaceViewComponent faceView;
    private MTCameraFocusManager focusManager;
    private ExposureComponent exposureController;
    private MTCameraPreviewManager previewManager;

    // AR
    private MakeupManager makeupRenderer;
    // Beauty
    private MakeupConfig beautyConfig;
    private boolean beautyEnabled;

    /**
     * The beauty flag is read from preferences once, here; initCamera applies it after the
     * components exist, because setBeautyEnabled does nothing while beautyProcessor is null.
     */
    public NormalCameraController(CameraListener callback) {
        this.callback = callback;
        beautyEnabled = CameraPrefs.isBeautyEnabled();
    }

    /**
     * Runs when the camera delivers its first frame; stops preview only when the listener asks for
     * it, so a listener released by onDestroy4 never stops it.
     */
    private MTCamera.j firstFrameListener = new MTCamera.j() {
        @Override
        protected void a() {
            super.a();
            //第一帧回调时按需停止预览
            boolean shouldStartPreviewOnFirstFrame = shouldStartPreviewOnFirstFrame();
            PartyLog.debug(TAG, "onFirstFrameAvailable() called flag=" + shouldStartPreviewOnFirstFrame);
            if (shouldStartPreviewOnFirstFrame) {
                camera.m();
            }
        }
    };

    private MTCamera.i gestureListener = new MTCamera.i() {
        @Override
        protected boolean a(MotionEvent e1, MotionEvent e2) {
            // The callback is cleared in onDestroy4, so every listener checks it before use.
            if (callback != null) {
                callback.onEnabledChange(a(e2));
            }
            return super.a(e1, e2);
        }

        @Override
        protected boolean d(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (callback != null) {
                callback.onShowChange(false);
            }
            return true;
        }

        @Override
        protected boolean e(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (callback != null) {
                callback.onShowChange(true);
            }
            return true;
        }
    };
    /**
     * Keeps the shared CameraState's facing provider in step with the camera so getFacing can
     * answer without asking the camera.
     */
    private MTCamera.g cameraStateListener = new MTCamera.g() {
        @Override
        protected void a(MTCamera camera, MTCamera.d facingProvider) {
            cameraState.facingProvider = facingProvider;
        }

        @Override
        protected void d(MTCamera camera, MTCamera.d cameraInfo) {
            String info = null;
            if (AppConfigure.isDebugLogEnabled()) {
                MTCamera.o previewSize = cameraInfo.h();
                if (previewSize != null) {
                    info = "分辨率:" + previewSize.b + " x " + previewSize.c + '\n';
                    // Debug text only: the second figure is width * height * 6.5, e.g. 1280 x 720
                    // gives 5990400.
                    float bitrate = (float) previewSize.b * 6.5f;
                    info += "码率:" + (float) previewSize.c * bitrate + '\n';
                }
            }
            // Called even when debug logging is off, with null, so the listener can clear its
            // text.
            if (callback != null) {
                callback.onInfoText(info);
            }
        }

        @Override
        protected void h(MTCamera camera, MTCamera.d cameraInfo) {
            cameraState.facingProvider = cameraInfo;
            if (callback != null) {
                callback.onCameraInfoUpdated(cameraInfo);
            }
        }

        @Override
        protected void f(MTCamera camera, MTCamera.d cameraInfo) {
            super.f(camera, cameraInfo);
            PartyLog.debug(TAG, "afterCameraStopPreview() called with: camera = [" + camera + "], cameraInfo = [" + cameraInfo + "]");
            if (callback != null) {
                callback.onPreviewStopped();
            }
        }
    };
    private MTCameraPreviewManager.m previewListener = new MTCameraPreviewManager.m() {
        @Override
        protected void b(Bitmap bitmap, int rotation) {
            super.b(bitmap, rotation);
            if (callback != null) {
                callback.onPreviewBitmap(bitmap);
            }
        }
    };

    /**
     * Implemented by the screen hosting the camera; may be gone by the time camera callbacks
     * arrive.
     */
    public interface CameraListener extends ToggleListener {
        /**
         * 第一帧回调时是否需要停止预览
         */
        boolean isStartPreviewOnFirstFrame();

        void onCameraReady();

        void onPreviewStopped();

        MTVideoRecorder getVideoRecorder();

        /**
         * 相机参数变了
         */
        void onCameraInfoUpdated(MTCamera.d cameraInfo);

        /**
         * 拍照得到的预览图回调
         */
        void onPreviewBitmap(Bitmap bitmap);

        /**
         * 用来显示调试信息
         */
        void onInfoText(String info);
    }

    public void switchCamera3() {
        PartyLog.debug(TAG, "switchCamera() called mCamera=" + camera);
        if (camera != null) {
            camera.g();
        }
    }

    public void startPreview3() {
        PartyLog.debug(TAG, "startPreview() called mCamera=" + camera);
        if (camera != null) {
            camera.l();
        }
    }

    public void stopPreview3() {
        PartyLog.debug(TAG, "stopPreview() called mCamera=" + camera);
        if (camera != null) {
            camera.m();
        }
    }

    public void takePicture3() {
        PartyLog.debug(TAG, "takePicture() called");
        if (previewManager != null) {
            previewManager.a(true, true);
        }
    }

    /**
     * The effect config is merged with the beauty config so that applying an AR effect keeps
     * beauty on; effect must not be null here.
     */
    public void applyArEffect3(FilterEntity effect) {
        PartyLog.debug(TAG, "applyArEffect() called with: effect = [" + effect + "]");
        if (makeupRenderer != null) {
            MakeupManager.EffectBatch effectBatch = makeupRenderer.newEffectBatch();
            MakeupConfig newConfig = MakeupConfig.parseMakeupFile(effect.effectConfigPath, effect.effectResDir, null);
            newConfig.addConfig(getBeautyConfig());
            effectBatch.addEffect(newConfig, 2);
            effectBatch.setGroupId(3);
            effectBatch.commit();
        }
    }

    /**
     * Puts back only the beauty config; it passes beautyConfig as is, which stays null until
     * getBeautyConfig has run once.
     */
    public void resetArEffect() {
        if (makeupRenderer != null) {
            MakeupManager.EffectBatch effectBatch = makeupRenderer.newEffectBatch();
            effectBatch.addEffect(beautyConfig, 2);
            effectBatch.commit();
        }
    }

    /**
     * A null effect leaves both filters unchanged; the noise filter is only set on devices where
     * it was created.
     */
    public void setRealTimeFilterEffect3(FilterEntity effect) {
        PartyLog.debug(TAG, "setRealTimeFilterEffect() called with: effect = [" + effect + "]");
        if (effect != null) {
            if (filterRendererProxy != null) {
                filterRendererProxy.a(effect.filterId, 0, effect.configPath, effect.materialDir);
                PartyLog.debug(TAG, "setRealTimeFilterEffect() called with: mMTFilterRendererProxy effect.filterId = [" + effect.filterId + "] effect.configPath=" + effect.configPath);
            }

            if (noiseRendererProxy != null) {
                noiseRendererProxy.a(effect.noiseId, 0, effect.noiseConfigPath, effect.noiseResDir);
                PartyLog.debug(TAG, "setRealTimeFilterEffect() called with: mMTNoisePointRendererProxy effect.noiseId = [" + effect.noiseId + "] effect.noiseConfigPath=" + effect.noiseConfigPath);
            }
        }

    }

    @Override
    public void onArReady(Object arData, boolean isReady) {
        // onCameraReady is only reported when debug logging is on; isReady is not consulted.
        if (AppConfigure.isDebugLogEnabled()) {
            if (callback != null) {
                callback.onCameraReady();
            }
        }
    }

    /**
     * Init full camera.
     */
    public void initCamera(Bundle savedInstanceState, Fragment fragment, MTCamera.f securityListener, MTAudioProcessor.b audioListener) {
        // Must run before any lifecycle method: every other camera call is skipped while camera is
        // null.
        camera = createCamera(fragment, securityListener, audioListener);
        camera.a(savedInstanceState);

        // Applied after createCamera so beautyProcessor and makeupRenderer exist.
        setBeautyEnabled(beautyEnabled);
    }

    public void onResume4() {
        PartyLog.debug(TAG, "onResume() called mCamera=" + camera);
        if (camera != null) {
            camera.c();
        }
    }

    public void onPause4() {
        PartyLog.debug(TAG, "onPause() called mCamera=" + camera);
        if (camera != null) {
            camera.d();
        }
    }

    public void onStart3() {
        PartyLog.debug(TAG, "onStart() called mCamera=" + camera);
        if (camera != null) {
            camera.b();
        }
    }

    public void onStop3() {
        PartyLog.debug(TAG, "onStop() called mCamera=" + camera);
        if (camera != null) {
            camera.e();
        }
    }

    public void onDestroy4() {
        PartyLog.debug(TAG, "onDestroy() called mCamera=" + camera);
        if (camera != null) {
            camera.f();
        }
        // Dropped so late camera callbacks cannot reach a destroyed screen.
        callback = null;
    }

    public void onViewCreated3(View view, Bundle savedInstanceState) {
        PartyLog.debug(TAG, "onViewCreated() called with: view = [" + view + "], savedInstanceState = [" + savedInstanceState + "]" + "mCamera=" + camera);
        if (camera != null) {
            camera.a(view, savedInstanceState);
        }
    }

    public void onSaveInstanceState3(Bundle outState) {
        PartyLog.debug(TAG, "onSaveInstanceState() called with: outState = [" + outState + "] " + "mCamera=" + camera);
        if (camera != null) {
            camera.b(outState);
        }
    }

    @SuppressLint("RestrictedApi")
    private MTCamera createCamera(Fragment fragment, MTCamera.f securityListener, MTAudioProcessor.b audioListener) {
        MTCamera.b sessionBuilder = new MTCamera.b(fragment, SurfaceTexture.class, R.id.camera_layout);
        sessionBuilder.a(securityListener);
        sessionBuilder.a(cameraStateListener);
        // cameraState comes from a process-wide provider, so several controllers share the same
        // facing state.
        sessionBuilder.a(firstFrameListener);
        // 共享的相机状态
        cameraState = CameraStateProvider.getInstance();
        sessionBuilder.a(cameraState);
        // 以下为各组件构建及配置过程
        setupFaceView(sessionBuilder);
        setupPreviewManager(sessionBuilder);
        setupFocusManager(sessionBuilder);
        setupExposureController(sessionBuilder);
        setupFilterRenderers(sessionBuilder);
        // setupArManager calls applyFaceLift, which needs makeupRenderer, so makeupRenderer is
        // created there first.
        setupArManager(sessionBuilder);
        // Needs callback to be set, otherwise no video recorder is attached.
        setupAudio(sessionBuilder, audioListener);
        setupStickerRenderer(sessionBuilder);
        //gesture;
        sessionBuilder.a(gestureListener);
        if (AppConfigure.isDebugLogEnabled()) {
            sessionBuilder.b(true);
            sessionBuilder.a(true);
        }
        MTCameraPreviewManager.o[] effects;
        // 预览滤镜
        if (noiseRendererProxy != null) {
            effects = new MTCameraPreviewManager.o[]{
                    beautyProcessor.getRenderCallback(),
                    filterRendererProxy.q(),
                    makeupRenderer.getFrameCallback(),
                    noiseRendererProxy.q()
            };
        }else {
            effects = new MTCameraPreviewManager.o[]{
                    beautyProcessor.getRenderCallback(),
                    filterRendererProxy.q(),
                    makeupRenderer.getFrameCallback(),
            };
        }
        // The same chain is used for rendering and for frame data callbacks.
        previewManager.a(effects);
        // 回调数据
        previewManager.b(effects);
        return sessionBuilder.a();
    }

    private void setupPreviewManager(MTCamera.b sessionBuilder) {
        previewManager = new MTCameraPreviewManager.a()
            // 预览方向处理：使用自动识别预览方向模式
            .a(MTCameraPreviewManager.OrientationModeEnum.ORIENTATION_AUTO)
            //拍照预览图回调listener
            .a(previewListener)
            .a();
        sessionBuilder.a(previewManager);
    }

    private void setupArManager(MTCamera.b sessionBuilder) {
        makeupRenderer = new MakeupManager();
        makeupRenderer.setBodySegmentEnabled(true);
        makeupRenderer.setFaceDetectEnabled(true);
        makeupRenderer.setArReadyListener(this);
        applyFaceLift(true);
        sessionBuilder.a(makeupRenderer);
    }

    private void setupFaceView(MTCamera.b sessionBuilder) {
        faceView = new FaceViewComponent.Builder()
                .setMode(R.id.musv_camera_face_view)
                .build();
        sessionBuilder.a(faceView);
    }

    private void setupFocusManager(MTCamera.b sessionBuilder) {
        // The focus indicator is a 50dp square.
        int focusSize = DisplayUtils.dpToPx(50f);
        focusManager = new MTCameraFocusManager.a(focusSize, focusSize)
                .a(R.id.musv_camera_focus_view)
                .a(MTCameraFocusManager.Action.FOCUS_ONLY, true)
                .b(MTCameraFocusManager.Action.FOCUS_AND_METERING, true)
                .a();
        sessionBuilder.a(focusManager);
    }

    private void setupExposureController(MTCamera.b sessionBuilder) {
        exposureController = new ExposureComponent(true);
        sessionBuilder.a(exposureController);
    }

    private void setupFilterRenderers(MTCamera.b sessionBuilder) {
        // 实时滤镜
        filterRendererProxy = new MTFilterRendererProxy.a()
            .a(MTFilterRendererProxy.RotationModeEnum.FIXED)
            .a();
        sessionBuilder.a(filterRendererProxy);

        // The noise filter is only created on Android 5.0 (API 21) and later; elsewhere
        // noiseRendererProxy stays null.
        if (isAndroidLollipopOrLater()) {
            noiseRendererProxy = new MTFilterRendererProxy.a()
                    .a(MTFilterRendererProxy.RotationModeEnum.FIXED)
                    .a();
            sessionBuilder.a(noiseRendererProxy);
        }
        // 美颜
        beautyProcessor = new BeautyRenderer.Builder().build();
        // Set whiten level and smooth level.
        beautyProcessor.setSmoothLevel(40);
        beautyProcessor.setWhitenLevel(25);
        sessionBuilder.a(beautyProcessor);
    }

    private void setupAudio(MTCamera.b sessionBuilder, MTAudioProcessor.b audioListener) {
        // 音频
        MTAudioProcessor audioProcessor = new MTAudioProcessor.a()
                .a(audioListener)
                .a();
        sessionBuilder.a(audioProcessor);
        // 录制处理
        if (callback != null) {
            MTVideoRecorder videoRecorder = callback.getVideoRecorder();
            sessionBuilder.a(videoRecorder);
        }
    }

    private void setupStickerRenderer(MTCamera.b sessionBuilder) {
        String MODEL_PATH = StoragePathUtils.getModelPath();
        try {
            stickerRenderer = new StickerRenderer(BaseApplication.getInstance2());
            stickerRenderer.setRequestedMode(0);
            stickerRenderer.setModelPath(MODEL_PATH, true, 0);

            sessionBuilder.a(stickerRenderer);
        } catch (FileNotFoundException e) {
            PartyLog.warnTrace(e);
        }
    }

    public void setBeautyEnabled(boolean flag) {
        // Does nothing before initCamera has built the renderers.
        if (beautyProcessor != null) {
            beautyProcessor.setEnabled(flag);
            toggleArBeauty(flag);
        }
    }

    /**
     * 显示脸型扭曲
     */
    private void applyFaceLift(boolean flag) {
        // Off sets both strengths to 0; on uses 0.7 for the face and 0.75 for the eyes.
        makeupRenderer.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_FACE_TRANS, flag ? 0.7f : 0f);
        makeupRenderer.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_EYE_TRANS, flag ? 0.75f : 0f);
    }

    /**
     * 开关AR美颜效果，同时开关脸型扭曲
     */
    private void toggleArBeauty(boolean flag) {
        if (makeupRenderer != null) {
            if (flag) {
                //美颜开启
                if (beautyConfig == null) {
                    MakeupManager.EffectBatch effectBatch = makeupRenderer.newEffectBatch();
                    effectBatch.addEffect(getBeautyConfig(), 2);
                    effectBatch.commit();
                } else {
                    applyFaceLift(true);
                }
            } else {
                //美颜关闭
                MakeupManager.EffectBatch effectBatch = makeupRenderer.newEffectBatch();
                applyFaceLift(false);
                effectBatch.commit();
            }
        }
    }

    /**
     * Parsed lazily and cached; later calls return the same config.
     */
    private MakeupConfig getBeautyConfig() {
        if (beautyConfig == null) {
            String path = ResourcePathUtils.getBeautyMaterialDir() + "/beauty/configuration.plist";
            beautyConfig = MakeupConfig.parseMakeupFile(path, null, null);
        }
        return beautyConfig;
    }

    public void setFocusAndExposureEnabled(boolean flag) {
        setFocusEnabled(flag);
        if (exposureController != null) {
            exposureController.setEnabled(flag);
        }
    }

    public void setFocusEnabled(boolean flag) {
        if (focusManager != null) {
            focusManager.c(flag);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (camera != null) {
            camera.a(requestCode, permissions, grantResults);
        }
    }

    public MTCamera.p getPreviewSize() {
        return previewManager == null ? null : previewManager.p();
    }

    public boolean isCameraAvailable() {
        return camera != null ? camera.a() : false;
    }

    public MTCamera.Facing getFacing() {
        return cameraState != null && cameraState.facingProvider != null ? cameraState.facingProvider.c() : null;
    }

    private boolean isAndroidLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    private boolean shouldStartPreviewOnFirstFrame() {
        return callback != null && callback.isStartPreviewOnFirstFrame();
    }
}
