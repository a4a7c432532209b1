/*
 * Runs a camera preview for an activity or fragment host. Lifecycle callbacks open the camera once
 * the runtime permission is granted, and once the camera reports its settings they apply the
 * configured sizes, flash and focus. Preview starts and stops as the host resumes and pauses. A
 * set of atomic flags tracks work in progress (camera switch, aspect-ratio switch, pending reopen,
 * first frame), and isBusy() combines them. Switches are multi-step: they stop preview,
 * onPreviewStopped then closes the camera or reapplies sizes and restarts preview, and the first
 * frame hides the layout's cover.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.state.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class CameraPreviewController extends CameraBaseController {
    /**
     * Fallback order for focus modes when the configured mode is null or unsupported; the first
     * entry the camera supports wins, so CONTINUOUS_PICTURE is preferred over AUTO, and AUTO over
     * FIXED.
     */
    private static final MTCamera.FocusMode[] focusModes = new MTCamera.FocusMode[]{MTCamera.FocusMode.CONTINUOUS_PICTURE,
            MTCamera.FocusMode.AUTO,
            MTCamera.FocusMode.FIXED};
    private CameraContainer cameraHost;
    private StateCamera cameraController;
    private CameraSettings cameraInfo;
    private int layoutId;
    private MTCameraLayout cameraLayout;
    private MTCamera.CameraConfig cameraConfig;
    private MTCamera.PreviewSize pendingPreviewSize;
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    private DisplayOrientationListener orientationListener;
    /**
     * Current preview params; replaced only through setPreviewParams when the new value differs,
     * and handed out to callers only as a copy.
     */
    private MTCamera.PreviewParams previewParams = new MTCamera.PreviewParams();
    private PermissionCheckHandler handler;
    private boolean fpsEnabled;
    private List<MTCamera.SecurityProgram> securityPrograms = new ArrayList<>();
    private MTGestureDetector gestureDetector;
    private int securityProgramResId;
    private boolean highlightScreen;

    /**
     * Set by every onPreviewFrame call and cleared in onCameraStarted; the delayed check in
     * PermissionCheckHandler reads it to see whether any frame arrived since preview began.
     */
    private final AtomicBoolean frameReceived = new AtomicBoolean(false);
    private final AtomicBoolean switchingCamera = new AtomicBoolean(false);
    private final AtomicBoolean switchingAspectRatio = new AtomicBoolean(false);
    /**
     * True while a params change is being applied; cleared when the params are equal, when only
     * non-ratio fields changed, or when finishAspectRatioSwitch runs.
     */
    private final AtomicBoolean previewParamsPending = new AtomicBoolean(false);
    /**
     * Gate that lets onPreviewFrame post handleFirstFrame once per preview run: cleared on the
     * first accepted frame and set again in onPreviewStopped.
     */
    private final AtomicBoolean readyForFrame = new AtomicBoolean(true);
    private final AtomicBoolean frameEnabled = new AtomicBoolean(true);
    private final AtomicBoolean firstFrameAvailable = new AtomicBoolean(false);
    /**
     * Checked by isBusy, onCameraStopped and onPreviewStopped; cleared in onCameraSwitched and
     * onCameraStopped.
     */
    private final AtomicBoolean reopenPending = new AtomicBoolean(false);
    /**
     * Cleared by onPause2 and set again by onPreviewStopped and onCameraOpened; the cover is only
     * shown while it is true.
     */
    private final AtomicBoolean resumed = new AtomicBoolean(true);
    private boolean showCoverOnSwitch = true;
    private boolean cameraOpened;
    /**
     * Set when onCreate2 already started an open, so onStart2 does not open a second time; cleared
     * once settings arrive or an open error is reported.
     */
    private boolean cameraOpenPending = false;
    /**
     * Id of the camera to open next during a switch; chosen in switchCamera and used by
     * onCameraOpened.
     */
    private String otherCameraId;

    /**
     * Copies builder settings into fields. The orientation listener is created here but only
     * enabled in onResume2; the handler is bound to the main looper.
     */
    public CameraPreviewController(StateCamera controller, MTCamera.Builder config) {
        super(controller);
        this.cameraHost = config.cameraHost;
        this.cameraController = controller;
        this.layoutId = config.cameraLayoutId;
        this.cameraConfig = config.cameraConfig;
        orientationListener = new DisplayOrientationListener(this.cameraHost.getContext());
        handler = new PermissionCheckHandler(this);

        fpsEnabled = config.fpsEnabled;
        gestureDetector = config.gestureDetector;
        securityProgramResId = config.securityProgramsResId;
        highlightScreen = config.highlightScreen;
        showCoverOnSwitch = config.showCoverOnSwitch;
    }

    /**
     * Skipped when the host has no activity; reads cameraInfo, so it is only meaningful after
     * onCameraSwitched stored it.
     */
    private void applyDisplayRotation() {
        if (cameraHost.getActivity() != null) {
            int rotation = CameraUtils.getCameraDisplayOrientation(cameraInfo, cameraHost.getActivity());
            cameraController.setDisplayOrientation(rotation);
        }
    }

    private int getPreviewFormat() {
        return cameraConfig.getPreviewFormat();
    }

    private boolean isHdrEnabled() {
        return cameraConfig.isHdrEnabled();
    }

    private int getPreviewFrameRate() {
        return cameraConfig.getPreviewFrameRate();
    }

    /**
     * Runs only once isCameraReady is true. The config receives a copy, so it cannot change the
     * current params in place, and setPreviewParams then decides by equality whether anything
     * changed.
     */
    private void initPreviewParams() {
        if (isCameraReady()) {
            MTCamera.PreviewParams initParams = cameraConfig.configPreviewParams(previewParams.copy());
            CameraLog.logDebug("MTCameraImpl", "Initialize preview params: " + initParams);
            setPreviewParams(initParams);
        }
    }

    /**
     * Pushes the current params to the layout and lets it recompute its display area; a no-op
     * without a layout.
     */
    private void updateDisplayRect() {
        CameraLog.logDebug("MTCameraImpl", "Update display rect: " + previewParams);
        if (cameraLayout != null) {
            cameraLayout.setPreviewParams(previewParams);
            cameraLayout.updateDisplayArea();
        }
    }

    /**
     * Reads cameraInfo, so whenever a layout exists cameraInfo must already be set.
     */
    private void updateSurfaceRect() {
        if (cameraLayout != null) {
            CameraLog.logDebug("MTCameraImpl", "Update surface rect.");
            cameraLayout.setPreviewSize(cameraInfo.getPreviewSize());
            cameraLayout.updatePreviewRect();
        }
    }

    /**
     * A null size from the config counts as no change, so the method returns false rather than
     * comparing.
     */
    private boolean isPictureSizeChanged() {
        assert cameraInfo != null : "Camera info must not be null on config picture size.";

        MTCamera.PictureSize newPictureSize = cameraConfig.configPictureSize(cameraInfo);
        return newPictureSize != null && !newPictureSize.equals(cameraInfo.getPictureSize());
    }

    /**
     * A null preview size from the config is replaced by 640x480 before the comparison; for
     * example, with a current size of 1280x720 and a null from the config, the result is true.
     */
    private boolean isPreviewSizeChanged() {
        assert cameraInfo != null : "Camera info must not be null on config preview size.";

        MTCamera.PictureSize pictureSize = cameraConfig.configPictureSize(cameraInfo);
        MTCamera.PreviewSize newPreviewSize = cameraConfig.configPreviewSize(cameraInfo, pictureSize);
        if (newPreviewSize == null) {
            newPreviewSize = new MTCamera.PreviewSize(640, 480);
        }
        boolean previewSizeChanged = false;
        if (!newPreviewSize.equals(cameraInfo.getPreviewSize())) {
            previewSizeChanged = true;
            CameraLog.logDebug("MTCameraImpl", "Preview size changed from " + cameraInfo.getPreviewSize() + " to " + newPreviewSize);
        }
        return previewSizeChanged;
    }

    /**
     * Returns null both when the config gives no size and when it equals the current one, so a
     * non-null result is always a different size.
     */
    private MTCamera.PictureSize getChangedPictureSize() {
        MTCamera.PictureSize pictureSize = cameraConfig.configPictureSize(cameraInfo);
        if (pictureSize == null || pictureSize.equals(cameraInfo.getPictureSize())) {
            pictureSize = null;
        }
        return pictureSize;
    }

    /**
     * Also yields null when cameraInfo is null, because isFlashModeSupported then returns false.
     */
    private MTCamera.FlashMode getSupportedFlashMode() {
        MTCamera.FlashMode flashMode = cameraConfig.configFlashMode(cameraInfo);
        if (!isFlashModeSupported(flashMode)) {
            flashMode = null;
        }
        return flashMode;
    }

    /**
     * Example: the config asks for a mode the camera lacks, and the camera supports AUTO and FIXED
     * only; the loop skips CONTINUOUS_PICTURE and returns AUTO. Returns null if no listed mode is
     * supported.
     */
    private MTCamera.FocusMode getSupportedFocusMode() {
        MTCamera.FocusMode focusMode = cameraConfig.configFocusMode(cameraInfo);
        if (focusMode == null || !isFocusModeSupported(focusMode)) {
            focusMode = null;
            for (MTCamera.FocusMode mode : focusModes) {
                if (isFocusModeSupported(mode)) {
                    focusMode = mode;
                    break;
                }
            }
        }
        return focusMode;
    }

    /**
     * The front flag comes from hasReadyCamera and pairs with getReadyCameraId; the back flag
     * comes from hasPendingCamera and pairs with getPendingCameraId. The config picks a facing
     * from these flags; null falls back to front, then back. If the chosen facing is unavailable,
     * front is tried before back. Example: config says BACK, no pending camera, a ready camera
     * exists, so the ready id is returned.
     */
    private String resolveCameraId() {
        boolean hasBack = cameraController.hasPendingCamera();
        boolean hasFront = cameraController.hasReadyCamera();
        MTCamera.Facing preferFacing = cameraConfig.configDefaultFacing(hasFront, hasBack);
        if (preferFacing == null) {
            if (hasFront) {
                preferFacing = MTCamera.Facing.FRONT;
            } else if (hasBack) {
                preferFacing = MTCamera.Facing.BACK;
            }
        }
        String cameraId;
        if (preferFacing == MTCamera.Facing.FRONT && hasFront) {
            cameraId = cameraController.getReadyCameraId();
        } else if (preferFacing == MTCamera.Facing.BACK && hasBack) {
            cameraId = cameraController.getPendingCameraId();
        } else if (hasFront) {
            cameraId = cameraController.getReadyCameraId();
        } else if (hasBack) {
            cameraId = cameraController.getPendingCameraId();
        } else {
            cameraId = null;
        }
        return cameraId;
    }

    /**
     * Does nothing when no camera id could be resolved (null or empty).
     */
    private void openCamera() {
        String cameraId = resolveCameraId();
        if (!TextUtils.isEmpty(cameraId)) {
            cameraController.setParameter(cameraId, 5000L);
        }
    }

    /**
     * Called on open failures. A non-empty program list is logged as a warning, and an empty one
     * goes to onPermissionDenied.
     */
    private void checkSecurityPrograms() {
        List<MTCamera.SecurityProgram> programs = loadSecurityPrograms();
        if (!programs.isEmpty()) {
            warnDoubtfulPrograms(securityPrograms);
        } else {
            onPermissionDenied();
        }
    }

    /**
     * Loads into the cached list only while it is empty, using the configured array resource when
     * the id is non-zero and the default array otherwise. A null or empty result leaves the cache
     * empty, so the next call loads again.
     */
    private List<MTCamera.SecurityProgram> loadSecurityPrograms() {
        Context context = cameraHost.getContext();
        if (securityPrograms.isEmpty() && context != null) {
            SecurityProgramFinder finder = new SecurityProgramFinder(context);
            if (securityProgramResId != 0) {
                List<MTCamera.SecurityProgram> programs = finder
                        .loadSecurityPrograms(securityProgramResId);
                if (programs != null) {
                    securityPrograms.addAll(programs);
                }
            } else {
                List<MTCamera.SecurityProgram> programs = finder.loadSecurityPrograms(CameraResources.ArrayResources.mtcamera_security_programs);
                if (programs != null) {
                    securityPrograms.addAll(programs);
                }
            }
        }
        return securityPrograms;
    }

    /**
     * While a camera switch runs, the cover appears only if showCoverOnSwitch is set; otherwise it
     * appears whenever resumed. This method never hides the cover.
     */
    private void updatePreviewCover() {
        if (switchingCamera.get()) {
            if (resumed.get() && showCoverOnSwitch) {
                showPreviewCover();
            }
        } else {
            if (resumed.get()) {
                showPreviewCover();
            }
        }
    }

    /**
     * Message 0 is handled by PermissionCheckHandler after 3500 ms; onPreviewStopped removes any
     * such message still queued.
     */
    private void scheduleCameraPermissionCheck() {
        handler.sendEmptyMessageDelayed(0, 3500);
    }

    private boolean hasCameraPermission() {
        Context context = cameraHost.getContext();
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs on the main looper after the delay; hidePreviewCover tolerates a missing layout.
     */
    private void hidePreviewCoverDelayed(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePreviewCover();
            }
        }, delayMillis);
    }

    /**
     * Only logs. Ratios are compared with a 0.05 tolerance: 4000x3000 gives 1.333 and 1920x1080
     * gives 1.778, a difference of 0.444, so it warns; 1280x960 also gives 1.333 and passes
     * silently.
     */
    private void checkPictureRatio(MTCamera.CameraInfo cameraInfo) {
        if (cameraInfo != null) {
            MTCamera.Size pictureSize = cameraInfo.getPictureSize();
            MTCamera.Size previewSize = cameraInfo.getPreviewSize();
            if (pictureSize != null && previewSize != null) {
                float pictureRatio = (float) pictureSize.width / (float) pictureSize.height;
                float previewRatio = (float) previewSize.width / (float) previewSize.height;
                if (Math.abs(pictureRatio - previewRatio) > 0.05f) {
                    CameraLog.logWarn(
                            "MTCameraImpl", "Picture size ratio [" + pictureSize + ", " + pictureRatio + "] must equal to preview size ratio [" + previewSize + ", " + previewRatio + "].");
                }
            }
        }
    }

    /**
     * Null or equal params change nothing and only clear the pending flag. Otherwise a copy of the
     * old params is kept before the swap, so the callback can compare old and new.
     */
    private void setPreviewParams(MTCamera.PreviewParams params) {
        if (params != null && !previewParams.equals(params)) {
            MTCamera.PreviewParams oldParams = previewParams.copy();
            previewParams = params;
            onPreviewParamsChanged(previewParams, oldParams);
        } else {
            previewParamsPending.set(false);
        }
    }

    /**
     * A new aspect ratio starts the multi-step switch, which clears the pending flag later in
     * finishAspectRatioSwitch; any other change updates the display at once and clears the flag
     * here.
     */
    private void onPreviewParamsChanged(MTCamera.PreviewParams newParams, MTCamera.PreviewParams oldParams) {
        CameraLog.logDebug("MTCameraImpl", "On preview params changed:\nNewParams: " + newParams + "\nOldParams: " + oldParams);
        if (!newParams.aspectRatio.equals(oldParams.aspectRatio)) {
            CameraLog.logDebug("MTCameraImpl", "Aspect ratio changed from " + oldParams.aspectRatio + " to " + newParams.aspectRatio);
            switchAspectRatio(newParams.aspectRatio, oldParams.aspectRatio);
        } else {
            CameraLog.logDebug("MTCameraImpl", "Aspect ratio no changed.");
            updateDisplayRect();
            previewParamsPending.set(false);
        }
    }

    /**
     * A null layout is ignored and any earlier layout is kept; a non-null layout is registered to
     * call back into this controller.
     */
    private void setCameraLayout(MTCameraLayout cameraLayout) {
        if (cameraLayout != null) {
            cameraLayout.setCameraLayoutCallback(this);
            this.cameraLayout = cameraLayout;
        }
    }

    /**
     * Same fallback to 640x480 as isPreviewSizeChanged, but returns the size itself, or null when
     * it equals the current preview size; pictureSize may be null.
     */
    private MTCamera.PreviewSize getPreviewSizeFor(MTCamera.PictureSize pictureSize) {
        MTCamera.PreviewSize newPreviewSize = cameraConfig.configPreviewSize(cameraInfo, pictureSize);
        if (newPreviewSize == null) {
            newPreviewSize = new MTCamera.PreviewSize(640, 480);
        }
        if (newPreviewSize.equals(cameraInfo.getPreviewSize())) {
            newPreviewSize = null;
        }
        return newPreviewSize;
    }

    /**
     * Binds the surface only when the controller can open; a SurfaceHolder takes precedence over a
     * SurfaceTexture.
     */
    protected void attachSurface() {
        if (cameraController.canOpen()) {
            if (surfaceHolder != null) {
                cameraController.setPreviewDisplay(surfaceHolder);
            } else if (surfaceTexture != null) {
                cameraController.setPreviewTexture(surfaceTexture);
            }
        }
    }

    /**
     * Clears whichever surface field is set, holder first. The field is cleared even when the
     * controller cannot open and is therefore not told.
     */
    protected void detachSurface() {
        if (surfaceHolder != null) {
            surfaceHolder = null;
            if (cameraController.canOpen()) {
                cameraController.setPreviewDisplay((SurfaceHolder) null);
            }
        } else if (surfaceTexture != null) {
            surfaceTexture = null;
            if (cameraController.canOpen()) {
                cameraController.setPreviewTexture((SurfaceTexture) null);
            }
        }
    }

    /**
     * The assertion is reached only when the controller is openable; otherwise the ratio is not
     * written.
     */
    protected void applyAspectRatio() {
        if (cameraController.isOpenable()) {
            assert cameraInfo != null : "Camera info must not be null on config aspect ratio.";

            cameraInfo.setAspectRatio(previewParams.aspectRatio);
        }
    }

    public MTCamera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Opens only from IDLE, so a grant that arrives after an open has started does nothing.
     */
    protected void onCameraPermissionGranted() {
        CameraLog.logDebug("MTCameraImpl", "Camera permission has been granted at runtime.");
        CameraLog.logDebug("MTCameraImpl", "Open camera on permission granted.");
        if (cameraController.getState() == StateCamera.CameraState.IDLE) {
            openCamera();
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If CAMERA appears more than once, the last index wins.
        int permissionIndex = -1;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                permissionIndex = i;
            }
        }
        // Acts only on API 23 and later, and only when the CAMERA entry was requested and granted.
        if (permissionIndex != -1 && grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED) {
            onCameraPermissionGranted();
        }
    }

    @Override
    public void onSurfaceAvailable(SurfaceTexture surfaceTexture) {
        CameraLog.logDebug("MTCameraImpl", "onSurfaceChanged() called with: surface = [" + surfaceTexture + "]");
        this.surfaceTexture = surfaceTexture;
        attachSurface();
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        CameraLog.logDebug("MTCameraImpl", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        if (cameraHost.getActivity() != null && highlightScreen) {
            CameraLog.logDebug("MTCameraImpl", "Highlight screen.");

            Window window = cameraHost.getActivity().getWindow();
            // Falls back to manual mode when the setting is absent; brightness is raised to 0.7
            // only under automatic brightness.
            final int brightnessMode = Settings.System.getInt(cameraHost.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.screenBrightness = 0.7f;
                window.setAttributes(params);
            }
        }
        // The camera open starts before the layout is looked up. Only an activity container sets
        // up the layout here; other hosts do it in onViewCreated.
        openCameraOnCreate(cameraHost, savedInstanceState);
        if (cameraHost.isActivityContainer()) {
            MTCameraLayout cameraLayout = (MTCameraLayout) cameraHost.findView(layoutId);
            setCameraLayout(cameraLayout);
            setupLayout(cameraHost, cameraLayout, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MTCameraLayout cameraLayout = (MTCameraLayout) cameraHost.findView(layoutId);
        setCameraLayout(cameraLayout);
        setupLayout(cameraHost, cameraLayout, savedInstanceState);
    }

    protected void openCameraOnCreate(CameraContainer cameraHost, Bundle savedInstanceState) {
        if (hasCameraPermission()) {
            CameraLog.logDebug("MTCameraImpl", "Open camera onCreate");
            cameraOpenPending = true;
            openCamera();
        } else {
            CameraLog.logWarn("MTCameraImpl", "Failed to open camera on start due to camera permission denied at runtime.");
        }
    }

    /**
     * The params the config returns go to the layout only; previewParams itself is set later by
     * initPreviewParams once the camera is ready.
     */
    protected void setupLayout(CameraContainer cameraHost, MTCameraLayout cameraLayout, Bundle savedInstanceState) {
        cameraLayout.setFpsEnabled(fpsEnabled);
        cameraLayout.setExtraGestureDetector(gestureDetector);

        MTCamera.PreviewParams params = cameraConfig.configPreviewParams(previewParams.copy());
        cameraLayout.setPreviewParams(params);
        cameraLayout.updateDisplayArea();
    }

    @Override
    public void onCameraOpened(Camera2 camera2) {
        // During a switch with a chosen id, that other camera is opened; otherwise layout
        // animation is turned off. In both cases cameraOpened stays false until onCameraSwitched
        // delivers settings.
        if (switchingCamera.get() && !TextUtils.isEmpty(otherCameraId)) {
            CameraLog.logDebug("MTCameraImpl", "Open the other one camera.");
            cameraController.setParameter(otherCameraId, 5000L);
        } else {
            if (cameraLayout != null) {
                cameraLayout.setAnimEnabled(false);
            }
        }
        cameraOpened = false;
        resumed.set(true);
        updatePreviewCover();
    }

    @Override
    public void onCameraSwitched(Camera2 camera2, CameraSettings cameraInfo) {
        CameraLog.logDebug("MTCameraImpl", "onCameraOpenSuccess");
        cameraOpened = true;
        cameraOpenPending = false;
        this.cameraInfo = cameraInfo;
        initPreviewParams();
        applyAspectRatio();
        applyDisplayRotation();
        attachSurface();

        // Sizes are null when unchanged, and flash or focus null when unsupported, before they go
        // into one parameter batch.
        MTCamera.PictureSize pictureSize = getChangedPictureSize();
        MTCamera.PreviewSize previewSize = getPreviewSizeFor(pictureSize);
        MTCamera.FlashMode flashMode = getSupportedFlashMode();
        MTCamera.FocusMode focusMode = getSupportedFocusMode();
        int previewFrameRate = getPreviewFrameRate();
        boolean hdrEnabled = isHdrEnabled();
        int previewFormat = getPreviewFormat();
        cameraController.getParameterBuilder()
                .setPictureSize(pictureSize)
                .setPreviewSize(previewSize)
                .setFlashMode(flashMode)
                .setFocusMode(focusMode)
                .setPreviewFormat(previewFrameRate)
                .setEnabled(hdrEnabled)
                .setQuality(previewFormat)
                .apply();
        // The layout is marked opened before its preview rect is updated from the new preview
        // size.
        if (cameraLayout != null) {
            cameraLayout.setCameraOpened(true);
            updateSurfaceRect();
        }
        Context context = cameraHost.getContext();
        if (context != null) {
            // Stores the supported picture and preview sizes under the camera's facing.
            CameraSizePrefs.saveSupportedPictureSizes(context, cameraInfo.getFacing(), cameraInfo.getPictureSizes());
            CameraSizePrefs.saveSupportedPreviewSizes(context, cameraInfo.getFacing(), cameraInfo.getPreviewSizes());
        }
        // A fresh camera has had no first frame yet, and any pending reopen is finished.
        firstFrameAvailable.set(false);
        reopenPending.set(false);
    }

    @Override
    public void onCameraError(Camera2 camera2, MTCamera.CameraError error) {
        // Both open failure and permission denial run the security program check; other errors
        // only clear the pending-open flag.
        cameraOpenPending = false;
        switch (error) {
            case OPEN_CAMERA_ERROR:
            case CAMERA_PERMISSION_DENIED:
                checkSecurityPrograms();
                break;
            default:
                break;
        }
    }

    /**
     * The cover is hidden after the delay only if preview is running and a first frame has
     * arrived; the switch and pending flags are cleared either way.
     */
    protected void finishAspectRatioSwitch(MTCamera.AspectRatio aspectRatio, int delayMillis) {
        if (isPreviewing() && isFirstFrameAvailable()) {
            hidePreviewCoverDelayed(delayMillis);
        }
        switchingAspectRatio.set(false);
        previewParamsPending.set(false);
        CameraLog.logDebug("MTCameraImpl", "----------------------- Switch Aspect Ratio Finish ------------------------");
    }

    /**
     * Requires a ready camera. The new ratio goes into cameraInfo before the size checks. If a
     * size changed, preview is stopped and onPreviewStopped reapplies sizes and restarts, with
     * handleFirstFrame finishing the switch. If no size changed, the surface rect is refreshed
     * when needed and the switch finishes after 100 ms.
     */
    protected void switchAspectRatio(final MTCamera.AspectRatio newAspectRatio, final MTCamera.AspectRatio oldAspectRatio) {
        if (isCameraReady()) {
            CameraLog.logDebug("MTCameraImpl", "----------------------- Switch Aspect Ratio Start ------------------------");
            CameraLog.logDebug("MTCameraImpl", "Switch aspect ratio from " + oldAspectRatio + " to " + newAspectRatio);
            switchingAspectRatio.set(true);
            applyAspectRatio();

            final boolean previewChanged = isPreviewSizeChanged();
            final boolean pictureChanged = isPictureSizeChanged();

            beforeAspectRatioChanged(oldAspectRatio, previewChanged, pictureChanged);
            // Posted to the main looper, so the display update and stop or finish run after
            // beforeAspectRatioChanged has shown the cover.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateDisplayRect();
                    if (isPreviewing() && (previewChanged || pictureChanged)) {
                        cameraController.stopPreview();
                    } else if (isPreviewing()) {
                        if (cameraLayout != null && cameraLayout.isPreviewRectChanged()) {
                            updateSurfaceRect();
                        }
                        finishAspectRatioSwitch(newAspectRatio, 100);
                    }
                }
            });
        } else {
            CameraLog.logWarn("MTCameraImpl", "Failed to switch aspect ratio for camera is not opened.");
        }
    }

    /**
     * Receives the old ratio. The cover is shown only when something visible will change: the
     * layout's preview rect, or the preview or picture size.
     */
    protected void beforeAspectRatioChanged(MTCamera.AspectRatio aspectRatio, boolean previewChanged, boolean pictureChanged) {
        CameraLog.logDebug("MTCameraImpl", "beforeAspectRatioChanged");
        if ((cameraLayout != null && cameraLayout.isPreviewRectChanged()) || previewChanged || pictureChanged) {
            updatePreviewCover();
        }
    }

    @Override
    public void onError(MTCamera.CameraError error) {
        // Runs the base handling first; a failure to read camera info is treated like an open
        // failure.
        super.onError(error);
        if (error == MTCamera.CameraError.FAILED_TO_GET_CAMERA_INFO) {
            checkSecurityPrograms();
        }
    }

    @Override
    public void onPreviewSizeChanged(MTCamera.PreviewSize previewSize) {
        CameraLog.logDebug("MTCameraImpl", "On preview size changed: " + previewSize);
        if (cameraLayout != null) {
            cameraLayout.setPreviewSize(previewSize);
            cameraLayout.updatePreviewRect();
        }
    }

    /**
     * Only logs the list; subclasses may override.
     */
    protected void warnDoubtfulPrograms(List<MTCamera.SecurityProgram> programs) {
        CameraLog.logWarn("MTCameraImpl", "Doubtful security programs: " + programs);
    }

    @Override
    public void onPreviewSizesChanged(List<MTCamera.Area> previewSizes, List<MTCamera.Area> pictureSizes) {
        if (cameraController.isPreviewing2()) {
            cameraController.setPreviewSizes(previewSizes, pictureSizes);
        }
    }

    @Override
    public void setFrameEnabled(boolean enabled) {
        frameEnabled.set(enabled);
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        frameReceived.set(true);
        if (frameEnabled.get() && readyForFrame.get()) {
            readyForFrame.set(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleFirstFrame();
                }
            });
        }
    }

    @Override
    public boolean isBusy() {
        return reopenPending.get()
                || previewParamsPending.get()
                || switchingCamera.get()
                || switchingAspectRatio.get()
                || reopenPending.get()
                || cameraController.isBusy();
    }

    @Override
    public boolean setZoom(int zoom) {
        // Returns whatever the builder's apply reports.
        return cameraController.getParameterBuilder().setZoom(zoom).apply();
    }

    @Override
    public boolean setFocusMode(MTCamera.FocusMode focusMode) {
        boolean result = false;
        if (cameraController.isReadyForCapture()) {
            if (focusMode == null || !isFocusModeSupported(focusMode)) {
                for (MTCamera.FocusMode mode : focusModes) {
                    if (isFocusModeSupported(mode)) {
                        return cameraController.getParameterBuilder().setFocusMode(mode).apply();
                    }
                }
            } else {
                result = cameraController.getParameterBuilder().setFocusMode(focusMode).apply();
            }
        }
        return result;
    }

    @Override
    public void onStart2() {
        CameraLog.logDebug("MTCameraImpl", "onStart() called");
        updatePreviewCover();
        if (!cameraOpenPending) {
            if (hasCameraPermission()) {
                CameraLog.logDebug("MTCameraImpl", "Open camera onStart");
                openCamera();
            } else {
                CameraLog.logWarn("MTCameraImpl", "Failed to open camera on start due to camera permission denied at runtime.");
            }
        }
    }

    /**
     * Hook for subclasses; receives every known raw sensor angle.
     */
    protected void onRawOrientationChanged(int orientation) {
    }

    @Override
    public void onSurfaceDestroyed2(SurfaceTexture surfaceTexture) {
        CameraLog.logDebug("MTCameraImpl", "onSurfaceDestroyed() called with: surface = [" + surfaceTexture + "]");
        this.surfaceTexture = surfaceTexture;
        detachSurface();
    }

    @Override
    public void onSaveInstanceState2(Bundle outState) {
        CameraLog.logDebug("MTCameraImpl", "onSaveInstanceState() called with: outState = [" + outState + "]");
    }

    @Override
    public void onCameraStarted(Camera2 camera2) {
        frameReceived.set(false);
        firstFrameAvailable.set(false);

        assert cameraInfo != null : "Opened camera info must not be null before start preview.";

        checkPictureRatio(cameraInfo);
    }

    public boolean isFlashModeSupported(MTCamera.FlashMode flashMode) {
        // False when no camera info is known yet.
        return cameraInfo != null && CameraUtils.listContains(flashMode, cameraInfo.getFlashModes());
    }

    @Override
    public void onResume2() {
        CameraLog.logDebug("MTCameraImpl", "onResume() called");
        orientationListener.enable();
        if (cameraController.isPrepared()) {
            cameraController.startPreview();
        }
    }

    /**
     * Hook for subclasses; called only when the rotation bucket changes.
     */
    protected void onDisplayRotated(int rotation) {
    }

    @Override
    public void onCameraStopped(Camera2 camera2) {
        if (switchingCamera.get()) {
            onSwitchCameraSuccess();
        } else if (reopenPending.get()) {
            reopenPending.set(false);
            checkPictureRatio(cameraInfo);
        } else {
            scheduleCameraPermissionCheck();
        }
        if (cameraLayout != null) {
            cameraLayout.setAnimEnabled(true);
        }
    }

    public boolean isFocusModeSupported(MTCamera.FocusMode mode) {
        // False when no camera info is known yet.
        return cameraInfo != null && CameraUtils.listContains(mode, cameraInfo.getFocusModes());
    }

    @Override
    public void onPause2() {
        CameraLog.logDebug("MTCameraImpl", "onPause() called");
        orientationListener.disable();
        resumed.set(false);
        cameraController.stopPreview();
    }

    @Override
    public void onPreviewStarted(Camera2 camera) {
        super.onPreviewStarted(camera);
    }

    @Override
    public void onStop2() {
        CameraLog.logDebug("MTCameraImpl", "onStop() called");
        switchingCamera.set(false);
        switchingAspectRatio.set(false);
        cameraController.reset();
        cameraController.closeCamera();
        updatePreviewCover();
    }

    @Override
    public void onPreviewStopped(Camera2 camera) {
        super.onPreviewStopped(camera);
        readyForFrame.set(true);
        firstFrameAvailable.set(false);
        resumed.set(true);
        handler.removeMessages(0);

        if (switchingCamera.get()) {
            cameraController.closeCamera();
        } else if (switchingAspectRatio.get()) {
            MTCamera.PictureSize pictureSize = getChangedPictureSize();
            MTCamera.PreviewSize previewSize = getPreviewSizeFor(pictureSize);
            cameraController.getParameterBuilder()
                    .setPictureSize(pictureSize)
                    .setPreviewSize(previewSize)
                    .apply();
            updateSurfaceRect();
            cameraController.startPreview();
        } else if (reopenPending.get() && pendingPreviewSize != null) {
            cameraController.getParameterBuilder().setPreviewSize(pendingPreviewSize).apply();
            cameraController.startPreview();
        }
    }

    @Override
    public void onDestroy2() {
        CameraLog.logDebug("MTCameraImpl", "onDestroy() called");
        cameraController.release();
    }

    @Override
    public void onCameraReleased(Camera2 camera) {
        if (cameraController.isPrepared()) {
            cameraController.startPreview();
        }
    }

    @Override
    public synchronized void switchCamera() {
        if (isPreviewing() && !isBusy()) {
            if (!isBusy()) {
                switchingCamera.set(false);
                otherCameraId = null;
                if (cameraController.isPreviewing() && cameraController.hasPendingCamera()) {
                    otherCameraId = cameraController.getPendingCameraId();
                } else if (cameraController.isSwitching() && cameraController.hasReadyCamera()) {
                    otherCameraId = cameraController.getReadyCameraId();
                }
                if (!TextUtils.isEmpty(otherCameraId)) {
                    onSwitchCameraStart();
                    CameraLog.logDebug("MTCameraImpl", "----------------------- Switch Camera Start ------------------------");
                    CameraLog.logDebug("MTCameraImpl", "Switch camera from front facing to back facing.");
                    switchingCamera.set(true);
                    CameraLog.logDebug("MTCameraImpl", "Close current opened camera.");
                    if (cameraController.isPreviewActive()) {
                        cameraController.stopPreview();
                    } else {
                        cameraController.closeCamera();
                    }
                }
            } else {
                CameraLog.logWarn("MTCameraImpl", "Failed to switch camera for camera is processing.");
            }
        } else {
            CameraLog.logWarn("MTCameraImpl", "You must start preview before switch camera.");
        }
    }

    @Override
    public boolean isPreviewing() {
        // Based on isPreviewActive, while isFrontCameraOpened uses the controller's isPreviewing
        // instead.
        return cameraController.isPreviewActive();
    }

    @Override
    public boolean isFirstFrameAvailable() {
        return firstFrameAvailable.get();
    }

    @Override
    public boolean isFrontCameraOpened() {
        // True only when the controller reports isPreviewing and onCameraSwitched has set
        // cameraOpened.
        return cameraController.isPreviewing() && cameraOpened;
    }

    @Override
    public boolean isCameraReady() {
        // Requires both a current camera in the controller and delivered settings, so it stays
        // false between onCameraOpened and onCameraSwitched.
        return cameraController.hasCurrentCamera() && cameraOpened;
    }

    @Override
    public void resumePreview() {
        // Delegates without checking state.
        cameraController.startPreview();
    }

    @Override
    public void pausePreview() {
        cameraController.stopPreview();
    }

    @Override
    public MTCamera.PreviewParams getPreviewParams() {
        // Returns a copy so callers cannot change the controller's params.
        return previewParams.copy();
    }

    @Override
    public void onFrameAvailable() {
        if (!firstFrameAvailable.get()) {
            handleFirstFrame();
        }
    }

    @Override
    public void onFocusStarted() {
    }

    @Override
    public void onFocusEnded() {
    }

    @Override
    public void onCaptureStarted() {
    }

    @Override
    public void onCaptureEnded() {
    }

    protected void onSwitchCameraStart() {
    }

    protected void onSwitchCameraSuccess() {
        switchingCamera.set(false);
        CameraLog.logDebug("MTCameraImpl", "Switch camera success.");
        CameraLog.logDebug("MTCameraImpl", "----------------------- Switch Camera Finish ------------------------");
    }

    protected void onPermissionDenied() {
        CameraLog.logWarn("MTCameraImpl", "Camera permission denied by unknown security programs.");
    }

    /**
     * Finishes any aspect-ratio work: the cover hides after 50 ms during a ratio switch and
     * immediately otherwise. Reads cameraInfo, which must be set.
     */
    protected void handleFirstFrame() {
        CameraLog.logDebug("MTCameraImpl", "On first frame available.");
        firstFrameAvailable.set(true);
        if (switchingAspectRatio.get()) {
            finishAspectRatioSwitch(cameraInfo.getAspectRatio(), 50);
        } else {
            finishAspectRatioSwitch(cameraInfo.getAspectRatio(), 0);
        }
    }

    protected void showPreviewCover() {
        CameraLog.logDebug("MTCameraImpl", "onShowPreviewCover() called");
        if (cameraLayout != null) {
            cameraLayout.showPreviewCover();
        }
    }

    protected void hidePreviewCover() {
        CameraLog.logDebug("MTCameraImpl", "onHidePreviewCover() called");
        if (cameraLayout != null) {
            cameraLayout.hidePreviewCover();
        }
    }

    protected CameraContainer getCameraHost() {
        return cameraHost;
    }

    /**
     * Holds the controller only weakly, so queued delayed messages do not keep it alive; messages
     * arriving after it is collected are ignored.
     */
    static class PermissionCheckHandler extends Handler {
        private WeakReference<CameraPreviewController> activityRef;

        public PermissionCheckHandler(CameraPreviewController controller) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraPreviewController controller = activityRef.get();
            if (controller != null) {
                switch (msg.what) {
                    case 0:
                        // No preview frame arrived while previewing: a security app may be blocking the camera.
                        StateCamera camera = controller.cameraController;
                        final Context context = controller.cameraHost.getContext();
                        final boolean noFrameReceived = !controller.frameReceived.get();
                        // The camera error is reported only when preview is active, no frame has
                        // arrived since preview started, and the named package is installed.
                        if (context != null && camera != null && camera.isPreviewActive()) {
                            if (noFrameReceived) {
                                if (CameraUtils.isPackageInstalled(context, "com.iqoo.secure")) {
                                    CameraLog.logWarn("MTCameraImpl", "Failed to open camera, maybe the camera permission is denied.");
                                    controller.onCameraError(camera, MTCamera.CameraError.CAMERA_PERMISSION_DENIED);
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Inner class, so it can call the controller's rotation hooks.
     */
    class DisplayOrientationListener extends OrientationEventListener {
        private int lastOrientation;

        public DisplayOrientationListener(Context context) {
            super(context);
        }

        /**
         * Maps angles to 0, 90, 180 or 270, with 10-degree gaps between buckets where the previous
         * value is kept. Examples: 100 gives 90, 330 gives 0, and 45 or 315 keep the last bucket.
         */
        private int mapOrientation(int orientation, int lastOrientation) {
            int wantedOrientation;
            if ((orientation >= 0 && orientation <= 40) || orientation < 360 && orientation >= 320) {
                wantedOrientation = 0;
            } else if (orientation >= 50 && orientation <= 130) {
                wantedOrientation = 90;
            } else if (orientation >= 140 && orientation <= 220) {
                wantedOrientation = 180;
            } else if (orientation >= 230 && orientation <= 310) {
                wantedOrientation = 270;
            } else {
                wantedOrientation = lastOrientation;
            }
            return wantedOrientation;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown angles are ignored. onDisplayRotated fires only when the bucket changes,
            // while every known raw angle reaches onRawOrientationChanged.
            if (orientation != ORIENTATION_UNKNOWN) {
                int lastOrientation = mapOrientation(orientation, this.lastOrientation);
                if (this.lastOrientation != lastOrientation) {
                    this.lastOrientation = lastOrientation;
                    onDisplayRotated(lastOrientation);
                }
                onRawOrientationChanged(orientation);
            }
        }
    }
}
