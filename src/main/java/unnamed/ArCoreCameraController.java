/*
 * Runs an ARCore camera session whose preview can be painted on and recorded, and relays its
 * events to an ArCoreCallback host. onDisplayViewCreate2 works out an encode size from the display
 * view, builds a CameraCoreManager with a chain of a beauty filter, two effect filters and a
 * makeup filter that outputs to the DisplayView, and starts it. The preview, capture, recording,
 * effect, undo and touch methods then pass their work to that manager or to the filters. The
 * manager's listener reports tracking, record progress and completion back through the callback,
 * and painting callbacks drive a delayed hide of UI elements through the handler. takePicture2,
 * recordVideo2 and stopRecord3 use cameraManager, which is set only after onDisplayViewCreate2
 * succeeds, and onDisplayViewDestroy2 clears it again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.renvozo.gpuimagex.ARCoreCamera;
import com.renvozo.gpuimagex.Camera;
import com.renvozo.gpuimagex.DisplayView;
import com.renvozo.gpuimagex.Filter;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.partynow.videotool.model.FilterEntity;
import com.renvozo.render.MTBeautyRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sits between the host screen, the camera core manager and the painting layer. It implements
 * PaintingCallback so the makeup filter can report painting, undo and freeze changes here.
 */
public class ArCoreCameraController extends BaseCameraController
        implements PaintingController.PaintingCallback {

    private static final String TAG = "ArCoreCameraController";
    /**
     * Message code for the delayed message that reports elements as not visible. Painting that
     * starts while the message is still pending cancels it.
     */
    private static final int MSG_ELEMENTS_DO_SHOW = 0x157;
    private String savePath;
    private ArCoreCallback callback;
    private EffectFilter primaryFilter;
    private EffectFilter noiseFilter;
    private BeautyFilter beautyFilter;
    /**
     * Created in onDisplayViewCreate2 and destroyed in onDisplayViewDestroy2. It receives the AR
     * matrices, touch input, effect paths and undo requests, and every use except setMatrices
     * checks it for null.
     */
    private MakeupFilter makeupFilter = null;
    private DisplayView displayView;
    /**
     * Encode size from onDisplayViewCreate2, always an even width and height. startRecord3 records
     * at this size and fails while it is still null.
     */
    private MTCamera.Size previewSize;
    private int previewWidth;
    private int previewHeight;
    private CameraCoreManager cameraManager = null;
    /**
     * Limit in milliseconds, compared in onRecordTime against the elapsed recording time converted
     * to milliseconds.
     */
    private AtomicLong maxRecordTime = new AtomicLong();
    /**
     * Remembered so the setting can be applied again once the beauty filter exists, because
     * setBeautyEnabled2 may run before the filter is built.
     */
    private boolean beautyEnabled;
    /**
     * Atomic because painting callbacks write it while isPainting() can read it from other code
     * paths.
     */
    private AtomicBoolean isPainting = new AtomicBoolean();
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * controller, so the delayed hide runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ELEMENTS_DO_SHOW:
                    if (callback != null) {
                        callback.onElementsVisibilityChanged(false);
                    }
                    break;
            }
        }
    };
    /**
     * Last AR effect config path. Keeping it lets a makeup filter built later in
     * onDisplayViewCreate2 start with the effect that was already chosen.
     */
    private String configPath;
    /**
     * Last tracking state sent to the callback. It starts null, so the first non-null state of a
     * frame is always reported.
     */
    private ARCoreCamera.ARCoreCameraTrackingState trackingState;
    private CameraCoreManager.CameraCoreCallback cameraListener = new CameraCoreManager.CameraCoreCallback() {

        @Override
        public void onFaceResult(CameraCoreManager coreManager, ArTrackingData.ArTrackingBase data) {
            // Only ArTrackingFrame results carry a tracking state and matrices. Other tracking
            // data is ignored.
            if (data instanceof ArTrackingData.ArTrackingFrame) {
                ArTrackingData.ArTrackingFrame frame = (ArTrackingData.ArTrackingFrame) data;
                if (callback != null) {
                    ARCoreCamera.ARCoreCameraTrackingState state = frame.getTrackingState();
                    // Reports the tracking state only when it changes, not on every frame.
                    if (trackingState != state) {
                        trackingState = state;
                        callback.onTrackingStateChanged(trackingState);
                    }
                }
                // Each frame passes the camera view and projection matrices on to the makeup
                // filter.
                makeupFilter.setMatrices(frame.getViewMatrix(), frame.getProjectionMatrix());
            }
        }

        @Override
        public void onCameraReady(CameraCoreManager coreManager) {
            PartyLog.debug(TAG, "onCameraCoreManagerStop()  stop");
        }

        @Override
        public void onRecordFrame(CameraCoreManager coreManager, int errorCode) {
            PartyLog.debug(TAG, "onCameraCoreManagerRecodingFailed() called");
            if (callback != null) {
                callback.onRecordFailed();
            }

        }

        @Override
        public void onRecordTime(final CameraCoreManager coreManager, double time) {
            // Converts seconds to milliseconds and drops any fraction by the cast. For example,
            // 2.5 s gives 2500 and 2.9996 s gives 2999.
            final long t1 = (long) (time * 1000);
            // Once the limit is reached the recording is paused, but this tick's progress is still
            // reported below.
            if (t1 >= maxRecordTime.get()) {
                stopRecord3();
            }
            if (callback != null) {
                callback.onRecordProgress(t1);
            }
            if (callback != null) {
                callback.onRecordTimeUpdate(t1);
            }
        }

        @Override
        public void onRecordingFinished(CameraCoreManager coreManager) {
            PartyLog.debug(TAG, "onCameraCoreManagerRecodingCompleted() called");
            if (callback != null) {
                callback.onRecordCompleted(savePath);
            }

        }

        @Override
        public void onArPosition(CameraCoreManager coreManager, float offsetX, float offsetY, float offsetZ) {
            if (callback != null) {
                callback.onTrackingOffset(offsetX, offsetY, offsetZ);
            }
        }
    };

    /**
     * Reads the saved beauty preference, which setBeautyEnabled2 applies once the beauty filter
     * has been built.
     */
    public ArCoreCameraController(ArCoreCallback callback) {
        this.callback = callback;
        beautyEnabled = CameraPrefs.isBeautyEnabled();
    }

    @Override
    public void onPrepare() {

    }

    public void startPreview2() {
        PartyLog.debug(TAG, "startPreview() called mCameraCoreManger=" + cameraManager);
        if (cameraManager != null) {
            cameraManager.resumeCamera();
        }
    }

    public void stopPreview2() {
        PartyLog.debug(TAG, "stopPreview() called mCameraCoreManger=" + cameraManager);
        if (cameraManager != null) {
            cameraManager.pauseCamera();
        }
    }

    /**
     * Captures one frame at the host's current orientation and passes the bitmap to
     * onPictureTaken. It does nothing when no callback is set.
     */
    public void takePicture2() {
        if (callback != null) {
            PartyLog.debug(TAG, "takePicture() called orientation = " + callback.getOrientation());
            cameraManager.captureFrame(callback.getOrientation(), (bitmap, info) -> {
                if (callback != null) {
                    callback.onPictureTaken(bitmap);
                }
            });
        }
    }

    /**
     * A null entity keeps the previous config path and applies it again. If the makeup filter does
     * not exist yet, the path is only stored, and the constructor in onDisplayViewCreate2 uses it.
     */
    public void applyArEffect2(FilterEntity entity) {
        PartyLog.debug(TAG, "PN-1951 applyArEffect() called with: entity = [" + entity + "]");
        if (entity != null) {
            configPath = entity.effectConfigPath;
        }
        if (makeupFilter != null) {
            PartyLog.debug(TAG, "PN-1951 applyArEffect() called mConfigPath=" + configPath);
            makeupFilter.setEffectPath(configPath);
        }
    }

    @Override
    public void onResume() {
    }

    /**
     * Sends the filter id, path and material directory to the primary filter and the noise id,
     * path and directory to the noise filter, both with the fixed arguments 0 and 100. A null
     * entity changes nothing.
     */
    public void setRealTimeFilterEffect2(FilterEntity entity) {
        PartyLog.debug(TAG, "setRealTimeFilterEffect() called with: effect = [" + entity + "]");
        if (entity != null) {
            PartyLog.debug(TAG, "setRealTimeFilterEffect() called");
            if (primaryFilter != null) {
                primaryFilter.applyEffect(entity.filterId, 0,  entity.configPath, entity.materialDir, 100);
            }
            if (noiseFilter != null) {
                noiseFilter.applyEffect(entity.noiseId, 0, entity.noiseConfigPath, entity.noiseResDir, 100);
            }
        }
    }

    @Override
    public void onUndoStateChanged(PaintingController pt, Object eventType, boolean isDraw) {
        if (callback != null) {
            callback.onPaintingChanged(isDraw);
        }
    }

    /**
     * Debounces the element visibility updates while painting. When painting stops, a hide is
     * queued 300 ms later, and only if none is already queued. When painting starts again before
     * the hide fires, the hide is cancelled and no show is sent, because the elements were never
     * hidden. Otherwise a show is reported at once. So a stroke, a lift and a new stroke within
     * 300 ms cause no flicker.
     */
    @Override
    public void onPaintingChanged(PaintingController pt, Object eventType, boolean isPainting) {
        PartyLog.debug(TAG, "PN-1951 onIsInPaintingCallback() isPainting = [" + isPainting + "]");
        this.isPainting.set(isPainting);
        if (isPainting) {
            if (handler.hasMessages(MSG_ELEMENTS_DO_SHOW)) {
                PartyLog.debug(TAG, "onIsInPaintingCallback not need do show");
                handler.removeMessages(MSG_ELEMENTS_DO_SHOW);
            } else {
                PartyLog.debug(TAG, "onIsInPaintingCallback show elements");
                if (callback != null) {
                    callback.onElementsVisibilityChanged(true);
                }
            }
        } else {
            PartyLog.debug(TAG, "onIsInPaintingCallback isPainting false");
            if (!handler.hasMessages(MSG_ELEMENTS_DO_SHOW)) {
                PartyLog.debug(TAG, "onIsInPaintingCallback isPainting false send Msg delay");
                handler.sendEmptyMessageDelayed(MSG_ELEMENTS_DO_SHOW, 300);
            }
        }
    }

    @Override
    public void onFreezeChanged(PaintingController pt, Object eventType, boolean isFreeze) {
        PartyLog.debug(TAG, "onIsInFreezeStateCallback() called with: isFreezeState = [" + isFreeze + "]");
    }

    /**
     * Stores the limit and path before starting, because onRecordTime and onRecordingFinished read
     * them. Any exception from the manager, including one thrown while cameraManager is still
     * null, is reported as onRecordFailed instead of being rethrown.
     */
    public void recordVideo2(String savePath, int outputWidth, int outputHeight, int rate, int outputAngle, int maxTime) {
        try {
            PartyLog.debug(TAG, "recordVideo() called with: savePath = [" + savePath + "], outputWidth = [" + outputWidth + "], outputHeight = [" + outputHeight + "], bitrate = [" + rate + "], maxTime = [" + maxTime + "] outputAngle:" + outputAngle);
            maxRecordTime.set(maxTime);
            this.savePath = savePath;
            // Turns the output angle by 270 degrees and wraps it at 360, so 0 becomes 270, 90
            // becomes 0, 180 becomes 90 and 270 becomes 180.
            int fixAngle = (270 + outputAngle) % 360;
            cameraManager.startRecording(savePath, outputWidth, outputHeight, rate, fixAngle, true);
            if (callback != null) {
                callback.onRecordStarted();
            }
        } catch (Exception e) {
            PartyLog.warnWithTrace(TAG, e);
            if (callback != null) {
                callback.onRecordFailed();
            }
        }
    }

    /**
     * Records at the encode size with a bitrate of width × height × 4. For example, 720×1560 gives
     * 4,492,800.
     */
    public void startRecord3(String savePath, int outputAngle, int maxTime) {
        PartyLog.debug(TAG, "startRecord() called with: savePath = [" + savePath + "], outputAngle = [" + outputAngle + "], maxTime = [" + maxTime + "]");
        if (previewSize != null) {
            int w = previewSize.width;
            int h = previewSize.height;
            recordVideo2(savePath, w, h, w * h * 4, outputAngle, maxTime);
        } else {
            if (callback != null) {
                callback.onRecordFailed();
            }
        }
    }

    /**
     * Pauses the recording through the manager rather than stopping it. Exceptions are logged
     * only, so the caller gets no error signal.
     */
    public void stopRecord3() {
        PartyLog.debug(TAG, "stopRecord() called");
        try {
            cameraManager.pauseRecording();
        } catch (Exception e) {
            PartyLog.warnWithTrace(TAG, e);
        }
    }

    public boolean isRecording() {
        return cameraManager != null && cameraManager.isRecording();
    }

    public boolean isPainting() {
        return isPainting.get();
    }

    /**
     * Undo is handled by the makeup filter and does nothing before the filter exists.
     */
    public void undo2() {
        PartyLog.debug(TAG, "undo() called mRealMakeupFilter=" + makeupFilter);
        if (makeupFilter != null) {
            makeupFilter.undo();
        }
    }

    /**
     * Pauses face tracking in the manager. stopCaptureMoving2 resumes it.
     */
    public void startCaptureMoving2() {
        PartyLog.debug(TAG, "startCaptureMoving() called mCameraCoreManger=" + cameraManager);
        if (cameraManager != null) {
            cameraManager.pauseFaceTracking();
        }
    }

    public void stopCaptureMoving2() {
        PartyLog.debug(TAG, "stopCaptureMoving() called mCameraCoreManger=" + cameraManager);
        if (cameraManager != null) {
            cameraManager.resumeFaceTracking();
        }
    }

    public MTCamera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Returns early when the activity is null or finishing, so no camera is built for a screen
     * that is closing.
     */
    public void onDisplayViewCreate2(Activity activity, DisplayView displayView) {
        int ENCODE_SIZE_OFFSET = 2;
        int SQUARE_ENCODE_SIZE = 720;
        int VERTICAL_ENCODE_SIZE = 720;
        int WIDER_ENCODE_SIZE = 720;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PartyLog.debug(TAG, "onDisplayViewCreate() called");
        this.displayView = displayView;
        this.previewWidth = displayView.getWidth();
        this.previewHeight = displayView.getHeight();
        int encodeWidth;
        int encodeHeight;
        // If the shorter side is above 720, it is scaled down to 720 and the other side keeps the
        // aspect ratio. For example, a portrait view of 1080×2340 becomes 720×1560, and a
        // landscape view of 2340×1080 becomes 1560×720. Smaller views keep their own size.
        int encodeLength = Math.min(previewWidth, previewHeight);
        if (encodeLength > SQUARE_ENCODE_SIZE) {
            // A square view also takes this branch, because the width equals the shorter side.
            if (previewWidth == encodeLength) {
                // 竖屏拍照
                encodeWidth = VERTICAL_ENCODE_SIZE;
                encodeHeight = previewHeight * VERTICAL_ENCODE_SIZE / previewWidth;
            } else {
                // 横屏拍照
                encodeHeight = VERTICAL_ENCODE_SIZE;
                encodeWidth = previewWidth * WIDER_ENCODE_SIZE / previewHeight;
            }
        } else {
            encodeWidth = previewWidth;
            encodeHeight = previewHeight;
        }
        // An odd size is made even by subtracting 1. For example, 715×1281 becomes 714×1280.
        if (encodeWidth % ENCODE_SIZE_OFFSET != 0) {
            encodeWidth = encodeWidth - 1;
        }
        if (encodeHeight % ENCODE_SIZE_OFFSET != 0) {
            encodeHeight = encodeHeight - 1;
        }
        CameraPrefs.setFacing(MTCamera.Facing.BACK);
        CameraStateProvider.reset();
        // The encode size is stored even if the ARCore check below fails, so getPreviewSize and
        // startRecord3 can see it without a running camera.
        previewSize = new MTCamera.Size(encodeWidth, encodeHeight);
        // A camera is built only when this ARCore check returns true. Otherwise cameraManager
        // stays null and the null-checked methods do nothing.
        if (ARCoreCamera.requestInstallIfNeeded(activity)) {
            try {
                CameraCoreManager coreManager = new CameraCoreManager(BaseApplication.getInstance2(), true, Camera.CameraPosition.Front);
                CameraCoreManager.CameraCoreConfig config = new CameraCoreManager.CameraCoreConfig();
                makeupFilter = new MakeupFilter(configPath);
                makeupFilter.setListener(this);
                // Filters are handed to the manager in this order: beauty, primary effect, noise
                // effect, makeup.
                ArrayList<Filter> filters = new ArrayList<>();
                primaryFilter = EffectFilter.create();
                noiseFilter = EffectFilter.create();

                // The beauty filter is built with fixed levels of 40 and 25. The saved preference
                // is applied afterwards through setBeautyEnabled2.
                HashMap<String, Object> param = createBeautyParams();
                beautyFilter = new BeautyFilter(param);

                filters.add(beautyFilter);
                filters.add(primaryFilter);
                filters.add(noiseFilter);
                filters.add(makeupFilter);
                config.filters = filters;
                config.faceDetectEnabled = true;
                // The manager outputs to the display view at the view's own size, not at the
                // encode size computed above.
                config.sink = displayView;
                config.width = previewWidth;
                config.height = previewHeight;
                // Configure, apply and start around registering the listener, in this order;
                // cameraManager is assigned only after all succeed.
                coreManager.setConfig(config);
                coreManager.applyConfig();
                coreManager.setListener(cameraListener);
                coreManager.startCamera();

                cameraManager = coreManager;
                // Applies the remembered beauty setting now that the beauty filter exists, which
                // overrides the fixed levels it was built with.
                setBeautyEnabled2(beautyEnabled);
            } catch (Exception e) {
                // Any failure is only printed. cameraManager then stays unset, although some of
                // the filters may already have been created.
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and releases the manager before destroying the filters it was given. Each field is set
     * to null, so calling this a second time does nothing.
     */
    public void onDisplayViewDestroy2(DisplayView displayView) {
        PartyLog.debug(TAG, "onDisplayViewDestroy() called");
        if (cameraManager != null) {
            cameraManager.stopCamera();
            cameraManager.release();
            cameraManager = null;
        }
        if (makeupFilter != null) {
            makeupFilter.destroy();
            makeupFilter = null;
        }
        if (beautyFilter != null) {
            beautyFilter.destroy();
            beautyFilter = null;
        }
        if (primaryFilter != null) {
            primaryFilter.destroy();
            primaryFilter = null;
        }
        if (noiseFilter != null) {
            noiseFilter.destroy();
            noiseFilter = null;
        }
    }

    /**
     * Releases the display view but keeps the reference. onArFragmentDestroy releases it again and
     * clears the field.
     */
    public void onArDisplayViewDispose() {
        PartyLog.debug(TAG, "onARCoreDisplayViewDispose() called");
        if (displayView != null) {
            displayView.release();
        }
    }

    /**
     * Clears pending delayed hides and drops the handler and the callback. After this, the
     * listener methods that check for a null callback no longer reach the host.
     */
    public void onArFragmentDestroy() {
        PartyLog.debug(TAG, "onARCoreFragmentDestory() called");
        if (displayView != null) {
            displayView.release();
            displayView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            callback = null;
        }
    }

    /**
     * Touches are passed on only while the makeup filter exists, and then every event counts as
     * handled even when its action matches none of the cases.
     */
    public boolean onDisplayTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        boolean handled = false;
        if (makeupFilter != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    PartyLog.debug(TAG, "PN-1951 onARCoreDisplayTouch(Down) called with: mConfigPath = [" + configPath + "]");
                    // Each pointer is passed with its index as the touch id, and the float
                    // coordinates are cut down to int.
                    for (int i = 0; i < pointerCount; i++) {
                        makeupFilter.touchBegin((int) event.getX(i), (int) event.getY(i), i);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < pointerCount; i++) {
                        makeupFilter.touchMove((int) event.getX(i), (int) event.getY(i), i);
                    }
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    for (int i = 0; i < pointerCount; i++) {
                        makeupFilter.touchEnd((int) event.getX(i), (int) event.getY(i), i);
                    }
                    break;
            }
            // every event is consumed while the makeup filter exists
            handled = true;
        }

        return handled;
    }

    /**
     * Stores the flag even when the beauty filter does not exist yet. Enabling sets skin 40 and
     * white 25, and disabling sets both to 0.
     */
    public void setBeautyEnabled2(boolean enable) {
        PartyLog.debug(TAG, "setBeautyEnabled() called with: enabled = [" + enable + "]");
        beautyEnabled = enable;
        if (beautyFilter != null) {
            beautyFilter.setSkinAlpha(enable ? 40 : 0);
            beautyFilter.setWhiteLevel(enable ? 25 : 0);
        }
    }

    /**
     * Starts from the factory's default config and overwrites the beauty type and the two levels.
     * The levels match the enabled values in setBeautyEnabled2.
     */
    private HashMap<String, Object> createBeautyParams() {
        HashMap<String, Object> filterParams = (HashMap<String, Object>) FilterFactory.createDefaultConfig();
        //美化类型：缩放
        filterParams.put("BeautyType", MTBeautyRender.BeautyType.Beauty_ScaleBeautyLevel);
        //皮肤强度参数
        filterParams.put("SkinAlpha", 40);
        //皮肤白度参数
        filterParams.put("WhiteLevel", 25);
        return filterParams;
    }

    /**
     * The host side of this controller, which receives tracking, painting, capture and recording
     * events. It also extends ToggleEvents.ToggleListener.
     */
    public interface ArCoreCallback extends ToggleEvents.ToggleListener {

        void onElementsVisibilityChanged(boolean isInPainting);

        void onTrackingOffset(float x, float y, float z);

        int getOrientation();

        void onPaintingChanged(boolean isPainting);

        void onRecordProgress(long recordTime);

        void onRecordFailed();

        void onPictureTaken(Bitmap bitmap);

        void onTrackingStateChanged(ARCoreCamera.ARCoreCameraTrackingState state);

        void onRecordCompleted(String savePath);

        void onRecordStarted();

        void onRecordTimeUpdate(long recordTime);
    }

}
