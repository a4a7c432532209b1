/*
 * Defines the public camera surface: abstract lifecycle, surface, preview, zoom and focus calls,
 * plus the value types, enums, callback bases and configuration hooks passed around with them.
 * Builder collects host, layout id, config, listeners and components; build() wraps an
 * AndroidCamera in a StateCamera, hands it to CameraModuleDispatcher, and gives each added
 * component the context, that dispatcher and the shared component list. Callers then drive the
 * returned object through the abstract methods; the listener bases do nothing by default, so
 * subclasses override only the events they want.
 */
package com.renvozo.library.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.camera.state.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.util.ArrayList;
import java.util.List;

import unnamed.AndroidCamera;
import unnamed.CameraComponent;
import unnamed.CameraContainer;
import unnamed.CameraLog;
import unnamed.CameraModuleDispatcher;

/**
 * The camera facade. It is built only by {@link Builder}; the implementation is the chain
 * CameraModuleDispatcher -> CameraPreviewController -> CameraBaseController on a StateCamera that
 * queues the calls to an AndroidCamera (Camera1).
 */
public abstract class MTCamera {

    /**
     * Host lifecycle hooks; the object build() returns is a CameraModuleDispatcher, so that class
     * implements them.
     */
    public abstract void onCreate2(Bundle savedInstanceState);

    public abstract void onViewCreated(View view, Bundle savedInstanceState);

    public abstract void onStart2();

    public abstract void onResume2();

    public abstract void onPause2();

    public abstract void onStop2();

    public abstract void onDestroy2();

    public abstract void onSaveInstanceState2(Bundle outState);

    public abstract void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * The preview surface arrives as a SurfaceTexture and is withdrawn through
     * onSurfaceDestroyed2.
     */
    public abstract void onSurfaceAvailable(SurfaceTexture surfaceTexture);

    public abstract void onSurfaceDestroyed2(SurfaceTexture surfaceTexture);

    public abstract void switchCamera();

    public abstract boolean isPreviewing();

    public abstract boolean isFirstFrameAvailable();

    public abstract boolean isFrontCameraOpened();

    public abstract boolean isCameraReady();

    public abstract void resumePreview();

    public abstract void pausePreview();

    public abstract PreviewParams getPreviewParams();

    /**
     * The preview view reports its first rendered frame here.
     */
    public abstract void onFrameAvailable();

    /**
     * Whether preview frames from the camera may mark the first frame.
     */
    public abstract void setFrameEnabled(boolean enabled);

    public abstract boolean isBusy();

    /**
     * Sets the zoom value; true when the camera took it.
     */
    public abstract boolean setZoom(int zoom);

    public abstract boolean setFocusMode(FocusMode focusMode);

    /**
     * Triggers a focus on the given focus and metering areas.
     */
    public abstract void onPreviewSizesChanged(List<Area> focusAreas, List<Area> meteringAreas);

    /**
     * May return null; getCameraId below guards for that.
     */
    public abstract CameraInfo getCameraInfo();

    /**
     * Null while no camera is open.
     */
    public String getCameraId() {
        // The id is read only when info exists, otherwise null comes back.
        CameraInfo info = getCameraInfo();
        return info != null ? info.getId() : null;
    }

    /**
     * Facings the default-facing hook of CameraConfig can return, with EXTERNAL beside front and
     * back.
     */
    public enum Facing {
        FRONT, BACK, EXTERNAL
    }

    /**
     * Each constant carries its Camera1 parameter string, and toString returns that string rather
     * than the constant name, so RED_EYE prints as red-eye.
     */
    public enum FlashMode {
        OFF("off"), AUTO("auto"), ON("on"), RED_EYE("red-eye"), TORCH("torch");

        private final String value;

        FlashMode(String value) {
            this.value = value;
        }

        /**
         * Null for a value Camera1 reports that is not listed here.
         */
        public static FlashMode get(String value) {
            // Linear search comparing the stored strings; a null value matches none, because
            // equals is called on the constant's string, so it returns null rather than throwing.
            for (FlashMode mode : values()) {
                if (mode.value.equals(value)) {
                    return mode;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Same scheme as FlashMode: the strings are Camera1 focus mode values and toString returns
     * them, e.g. CONTINUOUS_PICTURE prints as continuous-picture.
     */
    public enum FocusMode {
        AUTO("auto"), CONTINUOUS_PICTURE("continuous-picture"), CONTINUOUS_VIDEO("continuous-video"),
        EDOF("edof"), FIXED("fixed"), INFINITY("infinity"), MACRO("macro");

        private final String value;

        FocusMode(String value) {
            this.value = value;
        }

        public static FocusMode get(String value) {
            // Unknown or null strings give null, so callers must handle a missing mode.
            for (FocusMode mode : values()) {
                if (mode.value.equals(value)) {
                    return mode;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * value() is the display height over its width in portrait. The full screen ratio takes the
     * sides of the camera layout (MTCameraLayout sets them); until then it is 16:9.
     */
    public enum AspectRatio {
        FULL_SCREEN(16f / 9f), RATIO_4_3(4f / 3f), RATIO_1_1(1f), RATIO_9_16(16f / 9f);

        /**
         * Mutable inside each constant, and enum constants are single instances, so a side set
         * through one reference changes value() for every user of that ratio.
         */
        private float value;
        private int shortSide;
        private int longSide;

        AspectRatio(float value) {
            this.value = value;
        }

        public void setShortSide(int shortSide) {
            this.shortSide = shortSide;
            updateValue();
        }

        public void setLongSide(int longSide) {
            this.longSide = longSide;
            updateValue();
        }

        private void updateValue() {
            // Recomputed only when both sides are positive; e.g. 1080 and 2340 give 2340 / 1080 ≈
            // 2.167. Until both are known, or if one is later set to 0, the last value stays.
            if (shortSide > 0 && longSide > 0) {
                value = (float) longSide / shortSide;
            }
        }

        public float value() {
            return value;
        }
    }

    /**
     * The type onCameraOpenFailed reports its failure with.
     */
    public enum CameraError {
        FAILED_TO_GET_CAMERA_INFO, OPEN_CAMERA_ERROR, OPEN_CAMERA_TIMEOUT, CAMERA_PERMISSION_DENIED,
        INIT_CAMERA_PARAMETERS_ERROR, SET_SURFACE_ERROR, START_PREVIEW_ERROR, STOP_PREVIEW_ERROR,
        TRIGGER_AUTO_FOCUS_ERROR, CLOSE_CAMERA_ERROR
    }

    /**
     * Width and height are fixed at construction; equality, hash and text all derive from them.
     */
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof rather than a class check, so a PreviewSize and a PictureSize with the
            // same sides are equal.
            if (!(o instanceof Size)) {
                return false;
            }
            Size other = (Size) o;
            return width == other.width && height == other.height;
        }

        @Override
        public int hashCode() {
            // E.g. 1280x720 hashes to 1280 * 31 + 720 = 40400; equal sizes always share a hash.
            return width * 31 + height;
        }

        @Override
        public String toString() {
            // Renders as width x height with no spaces, e.g. 1280x720.
            return width + "x" + height;
        }
    }

    public static class PreviewSize extends Size {
        public PreviewSize(int width, int height) {
            super(width, height);
        }
    }

    public static class PictureSize extends Size {
        public PictureSize(int width, int height) {
            super(width, height);
        }
    }

    /**
     * A focus or metering area in the camera's -1000..1000 space.
     */
    public static class Area {
        public final int weight;
        public final Rect rect;

        /**
         * Stores weight and rect as given; the Rect is kept, not copied, so later edits to it show
         * through.
         */
        public Area(int weight, Rect rect) {
            this.weight = weight;
            this.rect = rect;
        }
    }

    /**
     * Where the display area sits in the camera layout (MTCameraLayout) and where the preview
     * surface sits behind it. Align modes: 1 top, 2 bottom, others centre.
     */
    public static class PreviewParams {
        /**
         * Public mutable fields: a caller or CameraConfig.configPreviewParams edits them in place,
         * and copy() is the way to keep a snapshot.
         */
        public int previewAlign;
        public int previewOffsetY;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public int displayOffsetY;
        public int displayAlign;
        public AspectRatio aspectRatio = AspectRatio.FULL_SCREEN;

        /**
         * Field-by-field copy of all nine fields; aspectRatio is an enum constant, so both copies
         * point at the same shared ratio.
         */
        public PreviewParams copy() {
            PreviewParams params = new PreviewParams();
            params.previewAlign = previewAlign;
            params.previewOffsetY = previewOffsetY;
            params.paddingLeft = paddingLeft;
            params.paddingTop = paddingTop;
            params.paddingRight = paddingRight;
            params.paddingBottom = paddingBottom;
            params.displayOffsetY = displayOffsetY;
            params.displayAlign = displayAlign;
            params.aspectRatio = aspectRatio;
            return params;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PreviewParams)) {
                return false;
            }
            PreviewParams p = (PreviewParams) o;
            // All nine fields must match; aspectRatio compares by identity, which is exact for
            // enum constants.
            return previewAlign == p.previewAlign && previewOffsetY == p.previewOffsetY
                    && paddingLeft == p.paddingLeft && paddingTop == p.paddingTop
                    && paddingRight == p.paddingRight && paddingBottom == p.paddingBottom
                    && displayOffsetY == p.displayOffsetY && displayAlign == p.displayAlign
                    && aspectRatio == p.aspectRatio;
        }

        @Override
        public int hashCode() {
            // Hashes only aspectRatio; that stays consistent with equals because equal params
            // always share it, though params differing only in offsets collide.
            return aspectRatio == null ? 0 : aspectRatio.hashCode();
        }

        @Override
        public String toString() {
            // Text for logging, with the four paddings grouped in brackets in left, top, right,
            // bottom order.
            return "PreviewParams{aspectRatio=" + aspectRatio + ", displayAlign=" + displayAlign
                    + ", displayOffsetY=" + displayOffsetY + ", padding=[" + paddingLeft + ", " + paddingTop
                    + ", " + paddingRight + ", " + paddingBottom + "], previewAlign=" + previewAlign
                    + ", previewOffsetY=" + previewOffsetY + "}";
        }
    }

    /**
     * An installed program that may block the camera permission (security-programs XML).
     */
    public static class SecurityProgram {
        /**
         * All set once by the constructor; only name and intent are read outside toString.
         */
        private final String name;
        private final Intent intent;
        private final int versionCode;
        private final String versionName;
        private final String packageName;
        private final String brand;
        private final String manufacturer;
        private final String type;
        private final String value;

        public SecurityProgram(String name, Intent intent, int versionCode, String versionName, String packageName,
                               String brand, String manufacturer, String type, String value) {
            this.name = name;
            this.intent = intent;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.packageName = packageName;
            this.brand = brand;
            this.manufacturer = manufacturer;
            this.type = type;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        /**
         * Opens the program (or this app's settings page) so the user can allow the camera.
         */
        public void launch(Activity activity) {
            // Does nothing when the activity or the intent is null, so a program built with a null
            // intent never launches.
            if (activity != null && intent != null) {
                activity.startActivity(intent);
            }
        }

        @Override
        public String toString() {
            // Lists every field except the intent.
            return "SecurityProgram{name=" + name + ", packageName=" + packageName + ", versionName=" + versionName
                    + ", versionCode=" + versionCode + ", brand=" + brand + ", manufacturer=" + manufacturer
                    + ", type=" + type + ", value=" + value + "}";
        }
    }

    /**
     * What the opened camera offers and what is set on it (CameraSettings).
     */
    public interface CameraInfo {
        /**
         * Read-only view of the opened camera; getId feeds MTCamera.getCameraId.
         */
        String getId();

        int getOrientation();

        Facing getFacing();

        boolean isZoomSupported();

        int getMaxZoom();

        List<PreviewSize> getPreviewSizes();

        FocusMode getFocusMode();

        PreviewSize getPreviewSize();

        PictureSize getPictureSize();

        int getDisplayOrientation();

        AspectRatio getAspectRatio();

        /**
         * The zoom value last applied.
         */
        int getZoom();
    }

    /**
     * The choices the camera is opened with; a null answer lets the camera pick.
     */
    public abstract static class CameraConfig {
        /**
         * Every hook has a default, so a subclass overrides only what it needs: facing null, flash
         * OFF, focus CONTINUOUS_PICTURE and both sizes null.
         */
        public Facing configDefaultFacing(boolean hasFront, boolean hasBack) {
            return null;
        }

        public FlashMode configFlashMode(CameraInfo cameraInfo) {
            return FlashMode.OFF;
        }

        public FocusMode configFocusMode(CameraInfo cameraInfo) {
            return FocusMode.CONTINUOUS_PICTURE;
        }

        public PictureSize configPictureSize(CameraInfo cameraInfo) {
            return null;
        }

        /**
         * Receives a PictureSize alongside the camera info; the default ignores both and returns
         * null.
         */
        public PreviewSize configPreviewSize(CameraInfo cameraInfo, PictureSize pictureSize) {
            return null;
        }

        public PreviewParams configPreviewParams(PreviewParams params) {
            // Identity by default: the params passed in come back unchanged, so overriding this is
            // where preview layout gets adjusted.
            return params;
        }

        /**
         * The vendor beauty level (-1: not set).
         */
        public int getPreviewFormat() {
            return -1;
        }

        /**
         * A fixed preview frame rate (-1: not set).
         */
        public int getPreviewFrameRate() {
            return -1;
        }

        /**
         * The vendor stabilisation switch.
         */
        public boolean isHdrEnabled() {
            return false;
        }
    }

    /**
     * Auto focus progress of the camera.
     */
    public abstract static class AutoFocusListener {
        /**
         * All four callbacks are empty; the camera and its info come with each call.
         */
        public void onAutoFocusStart(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void onAutoFocusSuccess(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void onAutoFocusFailed(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void onAutoFocusCanceled(MTCamera camera, CameraInfo cameraInfo) {
        }
    }

    public abstract static class SecurityProgramsListener {
        /**
         * Two outcomes: a list of matching known programs, or none recognised.
         */
        public void onCameraPermissionDeniedBySecurityPrograms(List<SecurityProgram> programs) {
        }

        public void onCameraPermissionDeniedByUnknownSecurityPrograms() {
        }
    }

    public abstract static class CameraStateListener {
        /**
         * Every callback is empty by default; the before/after pairs bracket preview start and
         * stop, and switch start and success bracket a camera switch.
         */
        public void onCameraOpenSuccess(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void onCameraOpenFailed(MTCamera camera, CameraError error) {
        }

        public void onCameraClosed(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void beforeCameraStartPreview(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void afterCameraStartPreview(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void beforeCameraStopPreview(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void afterCameraStopPreview(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void onSwitchCameraStart(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void onSwitchCameraSuccess(MTCamera camera, CameraInfo cameraInfo) {
        }

        public void onFlashModeChanged(FlashMode flashMode) {
        }

        public void onFocusModeChanged(FocusMode focusMode) {
        }

        public void beforeAspectRatioChanged(AspectRatio aspectRatio) {
        }

        public void afterAspectRatioChanged(AspectRatio aspectRatio) {
        }
    }

    public abstract static class OrientationListener {
        /**
         * Device orientation and display rotation arrive separately as plain ints.
         */
        public void onDeviceOrientationChanged(int orientation) {
        }

        public void onDisplayRotationChanged(int rotation) {
        }
    }

    /**
     * Gestures on the camera layout; a true answer consumes the gesture.
     */
    public abstract static class GestureListener {
        /**
         * The void methods are notifications; the boolean ones all default to false, leaving the
         * gesture unconsumed.
         */
        public void onCancel(PointF point, MotionEvent event) {
        }

        public void onSingleTapInArea(MotionEvent downEvent, MotionEvent upEvent, boolean insideDisplayArea) {
        }

        /**
         * Gets the MTCameraLayout; being void, it cannot consume anything.
         */
        public void onLayoutReady(MTCameraLayout layout) {
        }

        public boolean onDown(MotionEvent event) {
            return false;
        }

        public boolean onTap(MotionEvent downEvent, MotionEvent upEvent) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
            return false;
        }

        /**
         * Pinch callbacks receive the detector itself rather than an event; onPinchEnd returns
         * nothing.
         */
        public boolean onPinchBegin(MTGestureDetector detector) {
            return false;
        }

        public boolean onPinch(MTGestureDetector detector) {
            return false;
        }

        public void onPinchEnd(MTGestureDetector detector) {
        }

        public void onShowPress(MotionEvent event) {
        }

        public boolean onTouch(MotionEvent event) {
            return false;
        }

        public boolean onMajorFingerDown(MotionEvent event) {
            return false;
        }

        public boolean onMajorFingerUp(MotionEvent event) {
            return false;
        }

        public boolean onMinorFingerDown(MotionEvent event) {
            return false;
        }

        public boolean onMinorFingerUp(MotionEvent event) {
            return false;
        }

        public boolean onLongPress(MotionEvent event) {
            return false;
        }

        public boolean onLongPressUp(MotionEvent event) {
            return false;
        }

        public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            return false;
        }

        public boolean onMajorScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            return false;
        }

        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            return false;
        }

        /**
         * Four direction-specific flings beside the generic onFling; like it, each defaults to
         * false.
         */
        public boolean onFlingFromLeftToRight(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            return false;
        }

        public boolean onFlingFromRightToLeft(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            return false;
        }

        public boolean onFlingFromTopToBottom(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            return false;
        }

        public boolean onFlingFromBottomToTop(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            return false;
        }
    }

    public abstract static class FrameListener {
        /**
         * onFirstFrameAvailable carries no data; onPreviewFrame passes raw frame bytes with the
         * camera and its info.
         */
        public void onFirstFrameAvailable() {
        }

        public void onPreviewFrame(MTCamera camera, CameraInfo cameraInfo, byte[] data) {
        }
    }

    public static class Builder {
        /**
         * Fields are public and build() passes the whole builder to CameraModuleDispatcher; the
         * setters only assign and return the builder for chaining.
         */
        public final CameraContainer cameraHost;
        public final int cameraLayoutId;
        /**
         * An empty anonymous subclass, so a builder without setCameraConfig still gets every
         * CameraConfig default.
         */
        public CameraConfig cameraConfig = new CameraConfig() {
        };
        public boolean fpsEnabled;
        public MTGestureDetector gestureDetector;
        public int securityProgramsResId;
        public boolean highlightScreen;
        public boolean showCoverOnSwitch = true;
        public SecurityProgramsListener securityProgramsListener;
        public CameraStateListener cameraStateListener;
        public OrientationListener orientationListener;
        public GestureListener gestureListener;
        public FrameListener frameListener;
        public AutoFocusListener autoFocusListener;
        /**
         * Final and shared by reference: build() hands this same list to every component.
         */
        public final List<CameraComponent> components = new ArrayList<>();

        /**
         * @param host        the Activity, Fragment or support Fragment holding the camera layout
         * @param surfaceType the preview surface type; the preview view always hands a SurfaceTexture
         * @param layoutId    id of the MTCameraLayout in the host's views
         */
        public Builder(Object host, Class<?> surfaceType, int layoutId) {
            // The host object goes straight into CameraContainer, which later supplies the Context
            // in build().
            cameraHost = new CameraContainer(host);
            cameraLayoutId = layoutId;
        }

        public Builder setSecurityProgramsListener(SecurityProgramsListener listener) {
            securityProgramsListener = listener;
            return this;
        }

        public Builder setCameraStateListener(CameraStateListener listener) {
            cameraStateListener = listener;
            return this;
        }

        public Builder setGestureListener(GestureListener listener) {
            gestureListener = listener;
            return this;
        }

        public Builder setFrameListener(FrameListener listener) {
            frameListener = listener;
            return this;
        }

        public Builder setCameraConfig(CameraConfig config) {
            cameraConfig = config;
            return this;
        }

        public Builder addComponent(CameraComponent component) {
            // Null components are dropped, so build() never calls into a null entry.
            if (component != null) {
                components.add(component);
            }
            return this;
        }

        public Builder setFpsEnabled(boolean enabled) {
            fpsEnabled = enabled;
            return this;
        }

        public Builder setDebugEnabled(boolean enabled) {
            // Sets a class-level switch on CameraLog, so it reaches beyond this builder's camera.
            CameraLog.setDebugEnabled(enabled);
            return this;
        }

        public MTCamera build() {
            Context context = cameraHost.getContext();
            // The layers nest inside out: AndroidCamera from the host's context, wrapped by
            // StateCamera, then CameraModuleDispatcher, which also gets this builder with all its
            // fields.
            CameraModuleDispatcher camera = new CameraModuleDispatcher(new StateCamera(new AndroidCamera(context)), this);
            // Each component gets context, camera and the full list in that order, so it can reach
            // its siblings; components added after build() are not wired.
            for (CameraComponent component : components) {
                component.setContext(context);
                component.setCamera(camera);
                component.setComponents(components);
            }
            // The dispatcher itself is the MTCamera returned.
            return camera;
        }
    }
}
