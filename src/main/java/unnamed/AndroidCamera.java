/*
 * Wraps the legacy android.hardware.Camera API behind BaseCamera. It enumerates devices at
 * construction, opens one by numeric id on the camera thread, tracks whether a surface and a
 * preview size are both set, and drives preview start and stop, tap-to-focus with a timed
 * fallback, and batched parameter changes through the inner SettingsBuilder. A static
 * ConditionVariable orders opening against closing: setParameter waits on it and closes it before
 * opening, while onCameraClosed and handleOpenError open it again. The camera field is the gate
 * most methods check first. Preview frames arrive in three reused buffers sized from the preview
 * size and pixel format.
 */
package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera.Area;
import com.renvozo.library.camera.MTCamera.CameraError;
import com.renvozo.library.camera.MTCamera.Facing;
import com.renvozo.library.camera.MTCamera.FlashMode;
import com.renvozo.library.camera.MTCamera.FocusMode;
import com.renvozo.library.camera.MTCamera.PictureSize;
import com.renvozo.library.camera.MTCamera.PreviewSize;
import com.renvozo.library.camera.MTCamera.Size;

import java.util.ArrayList;
import java.util.List;

import unnamed.Camera2.ParameterBuilder;

/**
 * 老版本系统相关
 */
public class AndroidCamera extends BaseCamera {
    private Context context;
    /**
     * Static, so it is shared by every instance; it starts open (true), so the first open attempt
     * does not wait. It stays closed from the moment an open begins until the camera is released
     * or the open fails.
     */
    private static final ConditionVariable closeCondition = new ConditionVariable(true);

    private long lastCloseTime = 0L;

    /**
     * Assigned inside posted runnables (switchCamera, onCameraClosed, handleOpenError) and read by
     * the public methods, so volatile makes each write visible to reads on other threads.
     */
    private volatile Camera camera;  // 关闭相机时置为null
    /**
     * Only the identity of the last texture or holder is kept, so that setting the same object
     * again is skipped.
     */
    private SurfaceTexture surfaceTexture;
    private SurfaceHolder surfaceHolder;
    /**
     * True only after camera.startPreview returned without throwing, and false again after
     * stopPreview; it guards stopPreview and focus triggering.
     */
    private boolean previewing;
    /**
     * surfaceSet and previewSizeSet must both be true before tryStartPreview reports readiness,
     * and startPreview refuses to run without them.
     */
    private boolean surfaceSet;   // whether set preview surface or not
    private boolean previewSizeSet;  // Does preview size set or not
    /**
     * Makes onPreparedToPreview fire at most once; it is cleared when a surface is cleared, when a
     * camera is opened and when it is closed, so readiness can be reported again.
     */
    private boolean prepared;  // 表示是否已通知可以开始预览
    /**
     * True from startAutoFocus until restoreFocusMode or a cancel; while it is true, closeCamera
     * and setFocusMode cancel the device focus first.
     */
    private boolean autoFocusing;
    /**
     * The pending 3-second fallback on the main thread; it is removed when the device callback
     * arrives or when a new focus starts, so at most one is queued.
     */
    private Runnable autoFocusTimeoutTask;

    /**
     * Cameras are enumerated right away, so an enumeration failure is reported through notifyError
     * during construction.
     */
    public AndroidCamera(Context context) {
        this.context = context;
        enumerateCameras();
    }

    /**
     * Each call returns a fresh builder with nothing pending; nothing reaches the device until its
     * apply() is called.
     */
    public SettingsBuilder newSettingsBuilder() {
        return new SettingsBuilder();
    }

    /**
     * Registers a CameraSettings for every index from 0 to getNumberOfCameras()-1. A front-facing
     * device becomes the ready camera and a back-facing one the pending camera; with several of
     * one facing, the last index wins. Any exception ends the loop, keeps the cameras already
     * added and reports FAILED_TO_GET_CAMERA_INFO.
     */
    private void enumerateCameras() {
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                CameraSettings cameraSettings = new CameraSettings(i, cameraInfo);
                addCamera(cameraSettings);
                if (cameraSettings.getFacing() == Facing.FRONT) {
                    setReadyCamera(cameraSettings);
                } else if (cameraSettings.getFacing() == Facing.BACK) {
                    setPendingCamera(cameraSettings);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(CameraError.FAILED_TO_GET_CAMERA_INFO);
        }
    }

    private void startAutoFocus() {
        CameraLog.logDebug("BaseCamera", "Start auto focus.");
        autoFocusing = true;
        notifyFocusStarted();
    }

    /**
     * Clears only the local flag and notifies listeners; it does not touch the device, so callers
     * call camera.cancelAutoFocus() before it.
     */
    private void cancelAutoFocusState() {
        CameraLog.logDebug("BaseCamera", "Cancel auto focus.");
        autoFocusing = false;
        notifyCaptureEnded();
    }

    /**
     * Does nothing when no focus is running; when one is, it needs a non-null camera.
     */
    private void cancelRunningAutoFocus() {
        if (autoFocusing) {
            camera.cancelAutoFocus();
            cancelAutoFocusState();
        }
    }

    /**
     * Called only from restoreFocusMode, once the device reported success or the timeout fired.
     */
    private void onAutoFocusSuccess() {
        CameraLog.logDebug("BaseCamera", "Auto focus success.");
        notifyFocusEnded();
    }

    private void onAutoFocusFailed() {
        CameraLog.logError("BaseCamera", "Failed to auto focus.");
        notifyCaptureStarted();
    }

    /**
     * Runs on the camera thread right after release. currentCamera is reset before it is nulled,
     * and every readiness flag and surface reference is cleared, so the next open starts from
     * scratch. Opening closeCondition is the last step, so a waiting setParameter only continues
     * once this state is clean.
     */
    private void onCameraClosed() {
        CameraLog.logDebug("BaseCamera", "On camera closed.");
        camera = null;
        // 复位相机数据
        currentCamera.reset();
        currentCamera = null;
        surfaceSet = false;
        previewSizeSet = false;
        prepared = false;
        autoFocusing = false;
        surfaceHolder = null;
        surfaceTexture = null;
        notifyCameraOpened();
        closeCondition.open();
    }

    /**
     * Sizes each callback buffer as width * height * bitsPerPixel / 8. For example, a 1280x720
     * preview in a format reporting 12 bits per pixel gives 1280*720*12/8 = 1,382,400 bytes. The
     * multiplication happens before the division, so no fraction is lost to integer division. When
     * the parameters cannot be read, no buffers or callback are installed, so no frames arrive,
     * but listeners are still notified.
     */
    private void onBeforePreviewStart() {
        CameraLog.logDebug("BaseCamera", "Before camera start preview.");
        Camera.Parameters parameters = getParameters();
        if (null != parameters) {
            Size size = currentCamera.getPreviewSize();
            final int fmt = parameters.getPreviewFormat();
            final int width = size.width;
            final int height = size.height;
            PixelFormat pixelFormat = new PixelFormat();
            PixelFormat.getPixelFormatInfo(fmt, pixelFormat);
            int bufferSize = width * height * pixelFormat.bitsPerPixel / 8;
            // Three buffers are queued so the device can fill one while others are still being
            // dispatched; PreviewBufferCallback queues each buffer again after use.
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(new PreviewBufferCallback());
        } else {
            CameraLog.logError("BaseCamera", "Failed to set preview buffer and listener for camera parameters is null.");
        }
        notifyCameraStarted();
    }

    private void onAfterPreviewStart() {
        CameraLog.logDebug("BaseCamera", "After camera start preview.");
        previewing = true;
        notifyCameraStopped();
    }

    /**
     * The buffer callback is detached before camera.stopPreview(), so no frame is dispatched while
     * preview is stopping.
     */
    private void onBeforePreviewStop() {
        CameraLog.logDebug("BaseCamera", "Before camera stop preview.");
        camera.setPreviewCallbackWithBuffer(null);
        notifyPreviewStarted();
    }

    private void onAfterPreviewStop() {
        CameraLog.logDebug("BaseCamera", "After camera stop preview.");
        previewing = false;
        notifyPreviewStopped();
    }

    // 预览尺寸和预览画面都已设置后，通知可以开始预览
    private void tryStartPreview() {
        // prepared is set after the notification, so later calls do nothing until something clears
        // prepared again.
        if (previewSizeSet && surfaceSet && !prepared) {
            onPreparedToPreview();
            prepared = true;
        }
    }

    // 准备好可以开始预览时
    private void onPreparedToPreview() {
        CameraLog.logDebug("BaseCamera", "Camera is prepared to start preview.");
        notifyCameraReleased();
    }

    /**
     * 在相机聚焦流程完毕追后恢复原来的状态
     *
     * @param focusMode  聚焦模式
     * @param parameters 相机参数
     * @param success    聚焦是否成功
     */
    private void restoreFocusMode(FocusMode focusMode, Camera.Parameters parameters, boolean success) {
        // Reached from either the 3-second main-thread fallback (success=true) or the device
        // AutoFocusCallback. Failure is only reported when the device supports focus, so a
        // metering-only device always reports success. If the camera was closed in the meantime,
        // notification is skipped, but the finally block still runs; applyParameters then returns
        // false and only an error is logged.
        try {
            if (null != camera) {
                if (!success && currentCamera.isFocusSupported()) {
                    onAutoFocusFailed();
                } else {
                    onAutoFocusSuccess();
                }
                autoFocusing = false;
                camera.cancelAutoFocus();
            }
        } catch (Exception e) {
            autoFocusing = false;
            e.printStackTrace();
        } finally {
            // 恢复之前的聚焦模式
            if (focusMode != FocusMode.AUTO) {
                // The whole Parameters snapshot taken when focus was triggered is sent back, with
                // only its focus mode changed, so the areas set then are sent again. When the
                // earlier mode was AUTO, nothing was switched and this step is skipped.
                parameters.setFocusMode(focusMode.toString());
                boolean applySuccess = applyParameters(parameters);
                if (applySuccess) {
                    CameraLog.logDebug("BaseCamera", "Resume to " + focusMode + " mode and clear areas.");
                } else {
                    CameraLog.logError("BaseCamera", "Failed to resume to " + focusMode + " mode.");
                }
            }
        }
    }

    /**
     * The id and camera arguments are not read; listeners get the CameraSettings that switchCamera
     * just looked up.
     */
    private void onCameraOpened(String cameraId, Camera camera) {
        CameraLog.logDebug("BaseCamera", "Camera has been opened success.");
        notifyCameraSwitched(currentCamera);
    }

    /**
     * Returns true only when both camera and parameters are non-null and setParameters did not
     * throw. A value the device rejects, such as an unsupported size, makes the whole call fail
     * and returns false.
     */
    private boolean applyParameters(Camera.Parameters parameters) {
        if (null != camera && null != parameters) {
            try {
                camera.setParameters(parameters);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void dispatchPreviewFrame(byte[] data) {
        notifyPreviewFrame(data);
    }

    /**
     * Releases a camera that was opened partway, then opens closeCondition so later open attempts
     * are not blocked. The error is reported twice, through notifyCameraError and notifyError.
     * currentCamera is left as it is.
     */
    private void handleOpenError(CameraError error) {
        CameraLog.logWarn("BaseCamera", "Failed to open camera.");
        try {
            if (null != camera) {
                camera.release();
                camera = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        closeCondition.open();
        notifyCameraError(error);
        notifyError(error);
    }

    @Override
    public void setDisplayOrientation(final int displayOrientation) {
        if (null == camera) {
            CameraLog.logError("BaseCamera", "You must open camera before set display orientation.");
            return;
        }
        final CameraSettings cameraSettings = this.currentCamera;
        // The assert only runs when the VM has assertions enabled; otherwise a null here surfaces
        // inside the try as a caught exception.
        assert null != cameraSettings : "Opened camera info must not be null on set display orientation.";
        try {
            camera.setDisplayOrientation(displayOrientation);
            // The settings copy is updated only after the device call succeeded, so the two stay
            // in agreement on failure.
            cameraSettings.setDisplayOrientation(displayOrientation);
        } catch (Exception e) {
            e.printStackTrace();
            CameraLog.logError("BaseCamera", e.getMessage());
        }
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (null == camera) {
            CameraLog.logError("BaseCamera", "You must open camera before set surface.");
            return;
        }
        // A null texture clears the local state and prepared, so the next non-null surface reports
        // readiness again; the device itself is not given a null texture.
        if (null == surfaceTexture) {
            CameraLog.logDebug("BaseCamera", "Clear camera preview surface.");
            this.surfaceTexture = null;
            surfaceSet = false;
            prepared = false;
            return;
        }
        // Passing the same texture again is a no-op, so readiness is not reported twice. On
        // failure surfaceSet keeps its previous value.
        if (surfaceTexture != this.surfaceTexture) {
            try {
                CameraLog.logDebug("BaseCamera", "Set camera preview surface.");
                camera.setPreviewTexture(surfaceTexture);
                this.surfaceTexture = surfaceTexture;
                surfaceSet = true;
                tryStartPreview();
            } catch (Exception e) {
                e.printStackTrace();
                CameraLog.logError("BaseCamera", "Failed to set preview surface texture.");
                notifyError(CameraError.SET_SURFACE_ERROR);
            }
        }
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        if (null == camera) {
            CameraLog.logError("BaseCamera", "You must open camera before set surface.");
            return;
        }
        // Same rules as setPreviewTexture: null clears state and prepared, the same holder is
        // skipped, and a failure leaves surfaceSet unchanged.
        if (null == surfaceHolder) {
            this.surfaceHolder = null;
            surfaceSet = false;
            prepared = false;
            return;
        }
        if (surfaceHolder != this.surfaceHolder) {
            try {
                CameraLog.logDebug("BaseCamera", "Set camera preview surface.");
                camera.setPreviewDisplay(surfaceHolder);
                this.surfaceHolder = surfaceHolder;
                surfaceSet = true;
                tryStartPreview();
            } catch (Exception e) {
                e.printStackTrace();
                CameraLog.logError("BaseCamera", "Failed to set preview surface holder.");
                notifyError(CameraError.SET_SURFACE_ERROR);
            }
        }
    }

    @Override
    public void setParameter(final String cameraId, final long timeoutMs) {
        // The wait runs on the camera thread, so anything posted to that thread after this call
        // runs only once the wait ends.
        postOnCameraThread(new Runnable() {
            @Override
            public void run() {
                final long currentTime = System.currentTimeMillis();
                // block returns false when timeoutMs elapses with the condition still closed,
                // meaning the previous camera has not finished closing.
                boolean success = closeCondition.block(timeoutMs);
                if (!success) {
                    CameraLog.logError("BaseCamera", "Open camera timeout.");
                    handleOpenError(CameraError.OPEN_CAMERA_TIMEOUT);
                } else {
                    // Closing the condition right away makes a second open request wait until this
                    // camera is closed or its open fails.
                    closeCondition.close();
                    final long takenTime = System.currentTimeMillis() - currentTime;
                    if (takenTime > 0) {
                        CameraLog.logWarn("BaseCamera", "It takes " + takenTime + "ms to close previous camera.");
                    }
                    // switchCamera posts another runnable, so the actual open runs after this one
                    // returns.
                    switchCamera(cameraId);
                }
            }
        });
    }

    @Override
    public void setPreviewSizes(final List<Area> focusAreas, final List<Area> meteringAreas) {
        // Despite its name, this method triggers a one-shot focus and metering pass on the given
        // areas. It needs a running preview, an open camera's settings, support for focus or
        // metering, and a known current focus mode.
        if (!previewing) {
            CameraLog.logError("BaseCamera", "You must start preview before trigger focus.");
            return;
        }
        if (currentCamera == null) {
            CameraLog.logError("BaseCamera", "Opened camera info must not be null on auto focus.");
            return;
        }
        // 1. 当相机不支持自动聚焦也不支持区域测光时直接返回
        if (!currentCamera.isFocusSupported() && !currentCamera.isMeteringSupported()) {
            CameraLog.logWarn("BaseCamera", "Camera device don't support focus or metering.");
            return;
        }
        final FocusMode currentFocusMode = currentCamera.getFocusMode();
        // 2. 当前聚焦模式为空时直接返回
        if (null == currentFocusMode) {
            CameraLog.logWarn("BaseCamera", "Failed to auto focus for current focus mode is null.");
            return;
        }
        try {
            // 停止正在自动聚焦
            cancelRunningAutoFocus();

            // 3. 获取相机当前参数
            final Camera.Parameters params = getParameters();
            if (null == params) {
                CameraLog.logError("BaseCamera", "Failed to trigger auto focus for camera parameters is null.");
                return;
            }

            if (currentCamera.isFocusSupported()) {
                // Each Area becomes a Camera.Area with the same rect and weight; a null or empty
                // list sends null, which clears earlier areas on the device.
                if (null != focusAreas && !focusAreas.isEmpty()) {
                    // 设置聚焦区域
                    List<Camera.Area> cameraFocusAreas = new ArrayList<Camera.Area>();
                    for (Area area : focusAreas) {
                        cameraFocusAreas.add(new Camera.Area(area.rect, area.weight));
                    }
                    params.setFocusAreas(cameraFocusAreas);
                } else {
                    // 清除之前的聚焦参数
                    params.setFocusAreas(null);
                }
            }

            if (currentCamera.isMeteringSupported()) {
                if (null != meteringAreas && !meteringAreas.isEmpty()) {
                    // 设置区域测光参数
                    List<Camera.Area> cameraMeteringAreas = new ArrayList<Camera.Area>();
                    for (Area area : meteringAreas) {
                        cameraMeteringAreas.add(new Camera.Area(area.rect, area.weight));
                    }
                    params.setMeteringAreas(cameraMeteringAreas);
                } else {
                    // 清除之前的测光参数
                    params.setMeteringAreas(null);
                }
            }

            // 4. 设置自动聚焦模式触发聚焦
            List<FocusMode> supportedFocusModes = currentCamera.getFocusModes();
            // AUTO is only used when the device lists it; otherwise the current mode stays and
            // focus is triggered in it. When the current mode is already AUTO, restoreFocusMode
            // later skips restoring.
            if (currentFocusMode != FocusMode.AUTO
                    && CameraUtils.listContains(FocusMode.AUTO, supportedFocusModes)) {
                CameraLog.logDebug("BaseCamera", "Switch to AUTO mode to trigger focus.");
                params.setFocusMode(FocusMode.AUTO.toString());
            }
            // 设置失败则记录错误
            if (!applyParameters(params)) {
                CameraLog.logError("BaseCamera", "Failed to trigger auto focus for unable to apply camera parameters.");
                return;
            }
            // 标记开始聚焦
            startAutoFocus();
            // Removes an older fallback, so only the one for this request can fire.
            if (null != autoFocusTimeoutTask) {
                removeFromMainThread(autoFocusTimeoutTask);
                autoFocusTimeoutTask = null;
            }
            // 3秒后执行聚焦自定义回调
            autoFocusTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    CameraLog.logDebug("BaseCamera", "Execute custom autoFocus callback.");
                    // The timeout path reports success=true, so a device that never calls back is
                    // treated as focused and its earlier focus mode is still restored.
                    restoreFocusMode(currentFocusMode, params, true);
                }
            };
            postDelayedOnMainThread(autoFocusTimeoutTask, 3000L);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // The device answered, so the fallback is removed before restoring; otherwise
                    // restoreFocusMode could run a second time three seconds later.
                    if (null != autoFocusTimeoutTask) {
                        removeFromMainThread(autoFocusTimeoutTask);
                        autoFocusTimeoutTask = null;
                    }
                    restoreFocusMode(currentFocusMode, params, success);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            try {
                CameraLog.logError("BaseCamera", "Failed to trigger auto focus: " + e.getMessage());
                notifyError(CameraError.TRIGGER_AUTO_FOCUS_ERROR);
                postDelayedOnMainThread(autoFocusTimeoutTask, 3000L);
                // If focus had already been marked as started, the failure is reported and the
                // device focus is cancelled; errors raised during this cleanup are only printed.
                if (autoFocusing) {
                    onAutoFocusFailed();
                    autoFocusing = false;
                    camera.cancelAutoFocus();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void switchCamera(final String cameraId) {
        postOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opening is refused while another camera is held; closeCamera must release it
                    // first.
                    if (null != camera) {
                        CameraLog.logError("BaseCamera", "You must close current camera before open a new camera.");
                        return;
                    }
                    // The id must be the decimal index used by Camera.open; for example, "1" opens
                    // index 1, and a non-numeric id throws NumberFormatException, which is
                    // reported as OPEN_CAMERA_ERROR.
                    if (TextUtils.isEmpty(cameraId)) {
                        CameraLog.logError("BaseCamera", "Camera id must not be null or empty on open camera.");
                        return;
                    }
                    // Reset so that readiness is reported anew for the newly opened device.
                    prepared = false;
                    camera = Camera.open(Integer.parseInt(cameraId));
                    currentCamera = findCamera(cameraId);

                    // getParameters also copies the device values into currentCamera, so it must
                    // run after findCamera has set currentCamera.
                    final Camera.Parameters parameters = getParameters();
                    if (null != camera && null != parameters) {
                        // 初始化 camera settings 参数
                        currentCamera.applyParameters(parameters);
                        onCameraOpened(cameraId, camera);
                    } else {
                        CameraLog.logError("BaseCamera", "Failed to open camera for camera parameters is null.");
                        handleOpenError(CameraError.OPEN_CAMERA_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CameraLog.logError("BaseCamera", "Failed to open camera for " + e.getMessage());
                    handleOpenError(CameraError.OPEN_CAMERA_ERROR);
                }
            }
        });
    }

    @Override
    public boolean hasCurrentCamera() {
        return null != camera;
    }

    @Override
    public void closeCamera() {
        // Focus cancel and flash-off run at once on the calling thread, and only the release is
        // posted to the camera thread.
        if (null == camera) {
            CameraLog.logError("BaseCamera", "You must open camera before close it.");
            return;
        }
        if (autoFocusing) {
            camera.cancelAutoFocus();
            cancelAutoFocusState();
        }

        final CameraSettings cameraSettings = currentCamera;

        // 关闭之前重置相机相关配置
        List<FlashMode> supportedFlashModes = cameraSettings.getFlashModes();
        // Flash is turned off through a builder with applyNow=false, so apply() updates the
        // settings without notifying listeners about the flash change. When the current mode is
        // already OFF, nothing is pending and apply() just sends the unchanged parameters again.
        if (CameraUtils.listContains(FlashMode.OFF, supportedFlashModes)) {
            newSettingsBuilder()
                    .setFlashModeNow(FlashMode.OFF, false)
                    .apply();
        }
        postOnCameraThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the field may already have been cleared by the time the
                // runnable runs. If release throws, onCameraClosed is not reached, so
                // closeCondition stays closed and the camera field stays set.
                if (null != camera) {
                    try {
                        camera.release();
                        onCameraClosed();
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError(CameraError.CLOSE_CAMERA_ERROR);
                    }
                }
            }
        });
    }

    @Override
    public void startPreview() {
        // The three checks run on the calling thread; the device work is posted. If
        // camera.startPreview throws, previewing stays false even though the buffers and callback
        // were already installed.
        if (null == camera) {
            CameraLog.logError("BaseCamera", "You must open camera before start preview.");
            return;
        }
        if (!surfaceSet) {
            CameraLog.logError("BaseCamera", "You must set surface before start preview.");
            return;
        }
        if (!previewSizeSet) {
            CameraLog.logError("BaseCamera", "You must set preview size before start preview.");
            return;
        }
        postOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onBeforePreviewStart();
                    camera.startPreview();
                    CameraLog.logDebug("BaseCamera", "Start preview.");
                    onAfterPreviewStart();
                } catch (Exception e) {
                    e.printStackTrace();
                    CameraLog.logError("BaseCamera", "Failed to start preview.");
                    notifyError(CameraError.START_PREVIEW_ERROR);
                }
            }
        });
    }

    @Override
    public void stopPreview() {
        // Only the previewing flag is checked before the stop is posted to the camera thread.
        if (!previewing) {
            CameraLog.logError("BaseCamera", "You must start preview before stop preview.");
            return;
        }
        postOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onBeforePreviewStop();
                    camera.stopPreview();
                    CameraLog.logDebug("BaseCamera", "Stop preview.");
                    onAfterPreviewStop();
                } catch (Exception e) {
                    e.printStackTrace();
                    CameraLog.logError("BaseCamera", "Failed to stop preview: " + e.getMessage());
                    notifyError(CameraError.STOP_PREVIEW_ERROR);
                }
            }
        });
    }

    @Override
    public ParameterBuilder getParameterBuilder() {
        return newSettingsBuilder();
    }

    public Camera.Parameters getParameters() {
        // Each successful read also copies the device values into currentCamera, so the settings
        // mirror what the device reports. Returns null when no camera is open or the read throws.
        if (null != camera) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                currentCamera.applyParameters(parameters);
                return parameters;
            } catch (Exception e) {
                e.printStackTrace();
                CameraLog.logError("BaseCamera", "Failed to get camera parameters for " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Collects pending changes in fields where null or -1 means no change. Most setters require an
     * open camera and skip a value equal to the current setting. apply() sends every pending value
     * in one setParameters call and, on success, copies them into CameraSettings and notifies
     * listeners. Pending values are not cleared after apply, so calling apply again sends the same
     * batch.
     */
    public class SettingsBuilder implements ParameterBuilder {

        /**
         * Decides whether apply() notifies listeners about a flash change: true when set through
         * setFlashMode, false on the closeCamera path.
         */
        private boolean flashApplyNow;

        private FlashMode flashMode = null;
        private FocusMode focusMode = null;
        private PreviewSize previewSize = null;
        private PictureSize pictureSize = null;
        /**
         * -1 marks these int fields as not requested, so a request for exactly -1 is treated as no
         * change.
         */
        private int zoom = -1;
        private int previewFps = -1;
        private int exposureCompensation = -1;
        private Boolean oisEnabled = null;
        /**
         * Only used when it holds exactly two entries, minimum then maximum.
         */
        private int[] fpsRange = null;
        private int beautyLevel = -1;
        private Boolean videoStabilization = null;

        private SettingsBuilder() {
        }

        /**
         * An unsupported mode is dropped with a warning. A mode equal to the current one leaves
         * both the pending mode and flashApplyNow untouched.
         */
        private ParameterBuilder setFlashModeNow(FlashMode flashMode, boolean applyNow) {
            if (null == camera) {
                CameraLog.logError("BaseCamera", "You must open camera before set flash mode.");
                return this;
            }
            final CameraSettings cameraSettings = AndroidCamera.this.currentCamera;
            assert null != cameraSettings : "Opened camera info must not be null on set flash mode.";

            List<FlashMode> supportedFlashModes = cameraSettings.getFlashModes();
            if (!CameraUtils.listContains(flashMode, supportedFlashModes)) {
                CameraLog.logWarn("BaseCamera", "Flash mode [" + flashMode + "] is not supported.");
                return this;
            }
            FlashMode currentFlashMode = cameraSettings.getFlashMode();
            if (null == currentFlashMode || !currentFlashMode.equals(flashMode)) {
                this.flashMode = flashMode;
                this.flashApplyNow = applyNow;
            }
            return this;
        }

        /**
         * 将之前设置的参数全部应用在Camera对象上
         *
         * @return 是否应用成功
         */
        private boolean applyToCamera() {
            // Starts from a fresh read of the device parameters and overlays only the pending
            // fields. Because everything goes out in one setParameters call, a single rejected
            // value makes the whole batch fail.
            boolean success = false;
            Camera.Parameters parameters = AndroidCamera.this.getParameters();
            if (parameters != null) {
                if (flashMode != null) {
                    parameters.setFlashMode(flashMode.toString());
                }
                if (focusMode != null) {
                    parameters.setFocusMode(focusMode.toString());
                }
                if (pictureSize != null) {
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                    // Setting a picture size also forces JPEG as the picture format.
                    parameters.setPictureFormat(ImageFormat.JPEG);
                }
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }
                if (zoom != -1) {
                    parameters.setZoom(zoom);
                }
                if (previewFps != -1) {
                    List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
                    if (fpsRanges != null && !fpsRanges.isEmpty()) {
                        for (int[] range : fpsRanges) {
                            // Only fixed ranges whose ends are equal and scaled by 1000 match; for
                            // example, previewFps 30 picks {30000, 30000} and skips {15000,
                            // 30000}. When no range matches, the fps is left unchanged without any
                            // error.
                            if (range[0] == range[1] && range[0] == previewFps * 1000) {
                                parameters.setPreviewFpsRange(range[0], range[1]);
                                break;
                            }
                        }
                    }
                }
                if (exposureCompensation != -1) {
                    parameters.setExposureCompensation(exposureCompensation);
                }
                if (oisEnabled != null) {
                    // Written under a vendor-specific key as 1 or 0.
                    parameters.set("meitu-ois-onoff", oisEnabled ? 1 : 0);
                }

                if (null != fpsRange && fpsRange.length == 2) {
                    // Applied after the previewFps match, so an explicit range wins when both are
                    // pending.
                    parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                }

                if (beautyLevel != -1) {
                    parameters.set("face-beauty", beautyLevel);
                }

                if (videoStabilization != null) {
                    parameters.setVideoStabilization(videoStabilization);
                }
                success = AndroidCamera.this.applyParameters(parameters);
            }
            return success;
        }

        @Override
        public ParameterBuilder setZoom(int zoom) {
            if (null == camera) {
                CameraLog.logError("BaseCamera", "You must open camera before set zoom.");
                return this;
            }
            // The given value is stored in the zoom field. apply() then sends it to the camera's
            // setZoom and to the settings' setZoom.
            final CameraSettings cameraSettings = currentCamera;
            assert null != cameraSettings : "Opened camera info must not be null on set zoom";
            // The current setting is compared with this builder's pending zoom field, which starts
            // at -1, and not with the argument.
            int currentZoomValue = cameraSettings.getZoom();
            if (currentZoomValue != this.zoom) {
                this.zoom = zoom;
            }
            return this;
        }

        @Override
        public ParameterBuilder setFlashMode(FlashMode flashMode) {
            // applyNow=true, so a successful apply() notifies listeners about the new flash mode.
            setFlashModeNow(flashMode, true);
            return this;
        }

        @Override
        public ParameterBuilder setFocusMode(FocusMode focusMode) {
            if (null == camera) {
                CameraLog.logError("BaseCamera", "You must open camera before set focus mode.");
                return this;
            }
            final CameraSettings cameraSettings = currentCamera;
            assert null != cameraSettings : "Opened camera info must not be null on set focus mode.";

            List<FocusMode> supportedFocusModes = cameraSettings.getFocusModes();

            // An unsupported mode only logs a warning and leaves the pending mode unchanged.
            if (!CameraUtils.listContains(focusMode, supportedFocusModes)) {
                CameraLog.logWarn("BaseCamera", "Focus mode [" + focusMode + "] is not supported.");
            } else {
                // 当相机正在聚焦时取消自动聚焦状态和回调
                if (autoFocusing) {
                    camera.cancelAutoFocus();
                    cancelAutoFocusState();
                }
                FocusMode supportFocusMode = cameraSettings.getFocusMode();
                if (null == supportFocusMode || !supportFocusMode.equals(focusMode)) {
                    this.focusMode = focusMode;
                }
            }
            return this;
        }

        @Override
        public ParameterBuilder setPictureSize(PictureSize pictureSize) {
            if (null == camera) {
                CameraLog.logError("BaseCamera", "You must open camera before set picture size.");
                return this;
            }
            // Unlike flash and focus modes, no support check is done here; an unsupported size is
            // only caught when the device rejects it in apply().
            if (null == pictureSize) {
                CameraLog.logError("BaseCamera", "Picture size must not be null.");
                return this;
            }
            final CameraSettings cameraSettings = currentCamera;
            assert null != cameraSettings : "Opened camera info must not be null on set picture size";

            Size supportPicturSize = cameraSettings.getPictureSize();
            if (null == supportPicturSize || !supportPicturSize.equals(pictureSize)) {
                this.pictureSize = pictureSize;
            }
            return this;
        }

        @Override
        public ParameterBuilder setPreviewSize(PreviewSize previewSize) {
            // Only apply() marks previewSizeSet, which can then trigger the readiness
            // notification.
            if (null == previewSize) {
                CameraLog.logError("BaseCamera", "Preview size must not be null on set preview size.");
                return this;
            }
            if (null == camera) {
                CameraLog.logError("BaseCamera", "You must open camera before set preview size.");
                return this;
            }
            final CameraSettings cameraSettings = currentCamera;
            assert null != cameraSettings : "Opened camera info must not be null on set preview size.";

            Size supportPreviewSize = cameraSettings.getPreviewSize();
            if (null == supportPreviewSize || !supportPreviewSize.equals(previewSize)) {
                this.previewSize = previewSize;
            }
            return this;
        }

        @Override
        public ParameterBuilder setEnabled(boolean enabled) {
            if (null == camera) {
                CameraLog.logError("BaseCamera", "You must open camera before setMeiosOisEnabled.");
                return this;
            }
            final CameraSettings cameraSettings = currentCamera;
            assert null != cameraSettings : "Opened camera info must not be null on setMeiosOisEnabled";
            // 仅特定厂商设备 并且 非后置相机 才支持
            if (!"Meitu".equalsIgnoreCase(android.os.Build.MANUFACTURER) || cameraSettings.getFacing() == Facing.BACK) {
                return this;
            }
            oisEnabled = enabled;
            return this;
        }

        @Override
        public boolean apply() {
            boolean success = applyToCamera();
            CameraSettings cameraSettings = AndroidCamera.this.currentCamera;
            // Only flash, focus, preview size, picture size and zoom are copied into
            // CameraSettings; fps, exposure and stabilization are only logged.
            if (success) {
                if (null != cameraSettings) {
                    if (null != flashMode) {
                        cameraSettings.setFlashMode(flashMode);

                        if (flashApplyNow) {
                            notifyFlashModeChanged(flashMode);
                        }
                        CameraLog.logDebug("BaseCamera", "Set flash mode: " + flashMode);
                    }

                    if (null != focusMode) {
                        cameraSettings.setFocusMode(focusMode);

                        notifyFocusModeChanged(focusMode);
                        CameraLog.logDebug("BaseCamera", "Set focus mode: " + focusMode);
                    }

                    if (null != previewSize) {
                        cameraSettings.setPreviewSize(previewSize);
                        // The readiness notification from tryStartPreview fires before
                        // notifyPreviewSizeChanged.
                        previewSizeSet = true;
                        tryStartPreview();

                        notifyPreviewSizeChanged(previewSize);
                        CameraLog.logDebug("BaseCamera", "Set preview size: " + previewSize);
                    }

                    if (null != pictureSize) {
                        cameraSettings.setPictureSize(pictureSize);

                        notifyPictureSizeChanged(pictureSize);
                        CameraLog.logDebug("BaseCamera", "Set picture size: " + pictureSize);
                    }

                    if (zoom != -1) {
                        cameraSettings.setZoom(zoom);
                        CameraLog.logDebug("BaseCamera", "Set zoom value: " + zoom);
                    }

                    if (previewFps != -1) {
                        CameraLog.logDebug("BaseCamera", "Set preview fps: " + previewFps);
                    }

                    if (exposureCompensation != -1) {
                        CameraLog.logDebug("BaseCamera", "Set exposure value: " + exposureCompensation);
                    }

                    if (videoStabilization != null) {
                        CameraLog.logDebug("BaseCamera", "Set video stabilization: " + videoStabilization);
                    }
                }
            } else {
                if (null != flashMode) {
                    CameraLog.logError("BaseCamera", "Failed to set flash mode: " + flashMode);
                }
                if (null != focusMode) {
                    CameraLog.logError("BaseCamera", "Failed to set focus mode: " + focusMode);
                }
                if (null != previewSize) {
                    CameraLog.logError("BaseCamera", "Failed to set preview size: " + previewSize);
                }
                if (null != pictureSize) {
                    CameraLog.logError("BaseCamera", "Failed to set picture size: " + pictureSize);
                }
                if (zoom != -1) {
                    CameraLog.logError("BaseCamera", "Failed to set zoom value: " + zoom);
                }

                if (previewFps != -1) {
                    CameraLog.logError("BaseCamera", "Failed to set preview fps: " + previewFps);
                }

                if (exposureCompensation != -1) {
                    CameraLog.logError("BaseCamera", "Failed to set exposure value: " + exposureCompensation);
                }

                if (videoStabilization != null) {
                    CameraLog.logError("BaseCamera", "Failed Set video stabilization: " + videoStabilization);
                }
                notifyError(CameraError.INIT_CAMERA_PARAMETERS_ERROR);
            }
            return success;
        }

        @Override
        public ParameterBuilder setPreviewFormat(int previewFormat) {
            if (null == camera) {
                CameraLog.logError("BaseCamera", "You must open camera before setPreviewFps.");
                return this;
            }
            // The value is stored in previewFps and used as frames per second in applyToCamera,
            // where it is multiplied by 1000 to match a range.
            this.previewFps = previewFormat;
            return this;
        }

        @Override
        public ParameterBuilder setQuality(int quality) {
            if (null == camera) {
                CameraLog.logError("BaseCamera", "You must open camera before setMeiosBeautyLevel.");
                return this;
            }
            // 仅特定厂商设备支持
            if (!"Meitu".equalsIgnoreCase(android.os.Build.MANUFACTURER) || quality < 0) {
                return this;
            }
            beautyLevel = quality;
            return this;
        }
    }

    /*
    * 摄像头预览数据回调，处理后将缓冲区归还给相机
    * */
    class PreviewBufferCallback implements Camera.PreviewCallback {
        private PreviewBufferCallback() {
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The same array is queued again for filling right after dispatch, so a listener that
            // holds it past this call will later see its contents overwritten.
            dispatchPreviewFrame(data);
            camera.addCallbackBuffer(data);
        }
    }
}
