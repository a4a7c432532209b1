package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.state.e;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.util.List;

/**
 * Fans each camera, lifecycle and gesture callback out in a fixed order: the superclass first,
 * then every CameraComponent in list order, then the matching listener taken from the builder
 * parameter, if one was set. Components therefore always see state the base controller has already
 * updated, and listeners always run after every component.
 */
public class CameraModuleDispatcher extends CameraPreviewController {
    private MTCamera.e previewStateListener;
    private MTCamera.g cameraListener;
    private MTCamera.i gestureListener;
    private MTCamera.j pictureListener;
    private MTCamera.k autoFocusListener;
    private MTCamera.h zoomListener;
    private MTCamera.l statusListener;
    private MTCamera.f securityListener;
    /**
     * Taken by reference from the builder parameter and indexed in every callback. It must be
     * non-null, or the first dispatch throws. Components see changes to the list made after
     * construction.
     */
    private List<CameraComponent> modules;

    /**
     * Every listener may be null and is null-checked before each call. The component list is not
     * checked.
     */
    public CameraModuleDispatcher(e stateCamera, MTCamera.b param) {
        super(stateCamera, param);
        securityListener = param.l;
        cameraListener = param.g;
        statusListener = param.h;
        pictureListener = param.i;
        previewStateListener = param.m;
        gestureListener = param.j;
        zoomListener = param.k;
        this.modules = param.o;
        autoFocusListener = param.n;
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTouchPoint(PointF pointF, MotionEvent motionEvent) {
        super.onTouchPoint(pointF, motionEvent);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onTouchPoint(pointF, motionEvent);
        }

        if (gestureListener != null) {
            gestureListener.a(pointF, motionEvent);
        }
    }

    @Override
    public void onTouchPair(MotionEvent ev1, MotionEvent ev2, boolean endMode) {
        super.onTouchPair(ev1, ev2, endMode);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onTouchPair(ev1, ev2, endMode);
        }

        if (gestureListener != null) {
            gestureListener.a(ev1, ev2, endMode);
        }
    }

    @Override
    protected void openCameraOnCreate(CameraContainer container, Bundle savedInstanceState) {
        super.openCameraOnCreate(container, savedInstanceState);
        for (int i = 0; i < modules.size(); i++) {
            // Components receive getContainer() rather than the container argument. This assumes
            // super.openCameraOnCreate has already stored it, which is why the superclass call
            // comes first.
            modules.get(i).onContainerCreate(getContainer(), savedInstanceState);
        }
    }

    @Override
    protected void setupLayout(CameraContainer container, MTCameraLayout layout, Bundle savedInstanceState) {
        super.setupLayout(container, layout, savedInstanceState);
        // The gesture listener gets the layout before the components, the reverse of the order
        // used elsewhere, so it is attached before any component sets up against the same layout.
        if (gestureListener != null) {
            gestureListener.a(layout);
        }

        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onSetupLayout(getContainer(), layout, savedInstanceState);
        }
    }

    @Override
    public void onCameraReleased(Camera2 camera) {
        super.onCameraReleased(camera);
        for (int i = 0; i < modules.size(); i++) {
            // Components and listeners receive this dispatcher, not the Camera2 argument, so they
            // work through this controller's API and camera info.
            modules.get(i).onCameraReleased(this);
        }
        if (cameraListener != null) {
            cameraListener.b(this, getCameraInfo());
        }
    }

    @Override
    public void onCameraOpened(Camera2 camera, CameraSettings cameraSettings) {
        super.onCameraOpened(camera, cameraSettings);
        // These checks run only when Java assertions are enabled. Otherwise, a null mode, ratio or
        // size reaches the components unchecked.
        assert cameraSettings.getCurrentFlashMode() != null : "Current flash mode must not be null on camera opened.";

        assert cameraSettings.getCurrentFocusMode() != null : "Current focus mode must not be null on camera opened.";

        assert cameraSettings.getCurrentPreviewRatio() != null : "Current preview ratio must not be null on camera opened.";

        assert cameraSettings.getCurrentPreviewSize() != null : "Current preview size must not be null on camera opened.";
        // Components are notified only after the superclass has handled the open, so the settings
        // they receive have already been applied.
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraOpened(this, cameraSettings);
        }
        if (cameraListener != null) {
            cameraListener.a(this, cameraSettings);
        }
    }

    @Override
    public void onCameraOpenError(Camera2 camera, MTCamera.CameraError error) {
        super.onCameraOpenError(camera, error);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraOpenError(this, error);
        }
        if (cameraListener != null) {
            cameraListener.a(this, error);
        }
    }

    @Override
    protected void finishAspectRatioSwitch(MTCamera.AspectRatio rt, int cropType) {
        super.finishAspectRatioSwitch(rt, cropType);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onAspectRatioSwitched(rt);
        }
        if (cameraListener != null) {
            cameraListener.b(rt);
        }
    }

    @Override
    protected void beforeAspectRatioChanged(MTCamera.AspectRatio rt, boolean forceSet, boolean hasModeChange) {
        super.beforeAspectRatioChanged(rt, forceSet, hasModeChange);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).beforeAspectRatioChanged(rt);
        }
        if (cameraListener != null) {
            cameraListener.a(rt);
        }
    }

    @Override
    public void onCameraError(MTCamera.CameraError type) {
        super.onCameraError(type);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraError(this, type);
        }
    }

    @Override
    public void onFlashModeChanged(MTCamera.FlashMode m) {
        super.onFlashModeChanged(m);
        if (cameraListener != null) {
            cameraListener.a(m);
        }
    }

    @Override
    public void onPreviewParamsChanged(MTCamera.m params) {
        super.onPreviewParamsChanged(params);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPreviewParamsChanged(params);
        }
    }

    @Override
    public void onPreviewSizeChanged(MTCamera.o selectedSize) {
        super.onPreviewSizeChanged(selectedSize);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPreviewSizeChanged(selectedSize);
        }
    }

    @Override
    public void onLayoutRectChanged(MTCameraLayout layout, Rect newCameraRect, Rect oldCameraRect) {
        super.onLayoutRectChanged(layout, newCameraRect, oldCameraRect);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onLayoutRectChanged(newCameraRect, oldCameraRect);
        }
    }

    @Override
    protected void warnDoubtfulPrograms(List<MTCamera.SecurityProgram> securityPrograms) {
        super.warnDoubtfulPrograms(securityPrograms);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onDoubtfulPrograms(securityPrograms);
        }
        if (securityListener != null) {
            securityListener.a(securityPrograms);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        super.onPreviewFrame(data);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPreviewFrame(data);
        }
        if (pictureListener != null) {
            // getCameraInfo() is called on every frame that has a picture listener attached. The
            // same data array goes to the components first, so any component that modifies it
            // changes what the listener receives.
            MTCamera.d cameraInfo = getCameraInfo();
            pictureListener.a(this, cameraInfo, data);
        }
    }

    @Override
    public boolean onTouchDown(MotionEvent event) {
        // There is no gesture-listener call for touch-down, so only the superclass and the
        // components decide whether it is consumed.
        boolean response = super.onTouchDown(event);
        for (int i = 0; i < modules.size(); i++) {
            // The |= operator does not short-circuit, so every component receives the event even
            // after one has returned true. The result is true if the superclass or any component
            // consumed it.
            response |= modules.get(i).onTouchDown(event);
        }
        return response;
    }

    @Override
    public boolean onFling(MotionEvent ev1, MotionEvent ev2) {
        boolean response = super.onFling(ev1, ev2);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onFling(ev1, ev2);
        }

        if (gestureListener != null) {
            // The listener is consulted even when the event is already consumed, and its answer is
            // ORed in the same way as a component's. The same pattern holds for every boolean
            // gesture handler below.
            response = response | gestureListener.a(ev1, ev2);
        }
        return response;
    }

    @Override
    public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        boolean response = super.onScroll(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onScroll(ev1, ev2, distanceX, distanceY);
        }

        if (gestureListener != null) {
            response = response | gestureListener.a(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public boolean onTouchTriple(MotionEvent ev1, MotionEvent ev2, MotionEvent ev3) {
        boolean response = super.onTouchTriple(ev1, ev2, ev3);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onTouchTriple(ev1, ev2, ev3);
        }
        if (gestureListener != null) {
            response = response | gestureListener.a(ev1, ev2, ev3);
        }
        return response;
    }

    @Override
    public boolean onGestureDetected(MTGestureDetector gestureDetector) {
        boolean response = super.onGestureDetected(gestureDetector);

        // Unlike the other boolean handlers, this loop uses short-circuit ||, but handlesGesture()
        // is evaluated before the OR. So every component is still asked and has setHandlingGesture
        // called, even after one earlier in the list has claimed the gesture.
        for (int i = 0; i < modules.size(); i++) {
            boolean tempResponse = modules.get(i).handlesGesture();
            modules.get(i).setHandlingGesture(tempResponse);
            response = response || tempResponse;
        }

        if (gestureListener != null) {
            response = response | gestureListener.a(gestureDetector);
        }
        return response;
    }

    @Override
    public void onStart2() {
        super.onStart2();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onStart(getContainer());
        }
    }

    @Override
    protected void onRawOrientationChanged(int currentOrientation) {
        super.onRawOrientationChanged(currentOrientation);

        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onRawOrientationChanged(currentOrientation);
        }
        if (zoomListener != null) {
            zoomListener.a(currentOrientation);
        }
    }

    @Override
    public void onSaveInstanceState2(Bundle outState) {
        super.onSaveInstanceState2(outState);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onSaveInstanceState(getContainer(), outState);
        }
    }

    @Override
    public void onCameraClosed(Camera2 camera) {
        super.onCameraClosed(camera);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraClosed(this);
        }
        if (cameraListener != null) {
            cameraListener.c(this, getCameraInfo());
        }
    }

    @Override
    public void onFocusModeChanged(MTCamera.FocusMode mode) {
        super.onFocusModeChanged(mode);
        if (cameraListener != null) {
            cameraListener.a(mode);
        }
    }

    @Override
    protected void onDisplayRotated(int currentOrientation) {
        super.onDisplayRotated(currentOrientation);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onDisplayRotated(currentOrientation);
        }
        if (zoomListener != null) {
            zoomListener.b(currentOrientation);
        }
    }

    @Override
    public void onTouchMove(MotionEvent t) {
        super.onTouchMove(t);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onTouchMove(t);
        }
        if (gestureListener != null) {
            gestureListener.c(t);
        }
    }

    @Override
    public void onCameraStarted(Camera2 camera) {
        super.onCameraStarted(camera);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraStarted(this);
        }
        if (cameraListener != null) {
            cameraListener.d(this, getCameraInfo());
        }
    }

    @Override
    public void onPreviewLayoutChanged(MTCameraLayout cameraLayout, Rect cameraPreviewFrame, Rect newCameraRect) {
        super.onPreviewLayoutChanged(cameraLayout, cameraPreviewFrame, newCameraRect);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPreviewLayoutChanged(cameraPreviewFrame, newCameraRect);
        }
    }

    @Override
    public void onScaleBegin(MTGestureDetector detector) {
        super.onScaleBegin(detector);

        // Components that have scaling turned off are skipped both here and when the scale ends,
        // so begin and end calls stay paired for each component.
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).isScaleEnabled()) {
                modules.get(i).onScaleBegin();
            }
        }
        if (gestureListener != null) {
            gestureListener.c(detector);
        }
    }

    @Override
    public boolean onScrollEvent(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        boolean response = super.onScrollEvent(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onScrollEvent(ev1, ev2, distanceX, distanceY);
        }

        if (gestureListener != null) {
            response = response | gestureListener.c(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public void onPause2() {
        super.onPause2();

        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPause(getContainer());
        }
    }

    @Override
    public void onCameraStopped(Camera2 camera) {
        super.onCameraStopped(camera);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraStopped(this);
        }
        if (cameraListener != null) {
            cameraListener.e(this, getCameraInfo());
        }
    }

    @Override
    public boolean onTouchCancel(MotionEvent t) {
        boolean response = super.onTouchCancel(t);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onTouchCancel(t);
        }
        if (gestureListener != null) {
            response = response | gestureListener.e(t);
        }
        return response;
    }

    @Override
    public boolean onDoubleTouchScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        boolean response = super.onDoubleTouchScroll(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onDoubleTouchScroll(ev1, ev2, distanceX, distanceY);
        }

        if (gestureListener != null) {
            response = response | gestureListener.d(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public void onStop2() {
        super.onStop2();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onStop(getContainer());
        }
    }

    @Override
    public void onCameraReady(Camera2 camera) {
        super.onCameraReady(camera);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraReady(this);
        }
        if (cameraListener != null) {
            cameraListener.f(this, getCameraInfo());
        }
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        boolean response = super.onLongPress(e);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onLongPress(e);
        }

        if (gestureListener != null) {
            response = response | gestureListener.f(e);
        }
        return response;
    }

    @Override
    public boolean onFlingVelocity(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
        boolean response = super.onFlingVelocity(ev1, ev2, velocityX, velocityY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onFlingVelocity(ev1, ev2, velocityX, velocityY);
        }
        if (gestureListener != null) {
            response = response | gestureListener.e(ev1, ev2, velocityX, velocityY);
        }
        return response;
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();

        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onDestroy(getContainer());
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean response = super.onDoubleTap(event);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onDoubleTap(event);
        }

        if (gestureListener != null) {
            response = response | gestureListener.g(event);
        }
        return response;
    }

    @Override
    public boolean onScrollDetail(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        boolean response = super.onScrollDetail(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onScrollDetail(ev1, ev2, distanceX, distanceY);
        }

        if (gestureListener != null) {
            response = response | gestureListener.f(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        boolean response = super.onSingleTap(e);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onSingleTap(e);
        }
        if (gestureListener != null) {
            response = response | gestureListener.h(e);
        }
        return response;
    }

    @Override
    public boolean onTwoFingerScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        boolean response = super.onTwoFingerScroll(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onTwoFingerScroll(ev1, ev2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            response = response | gestureListener.g(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public boolean onShowPress(MotionEvent e) {
        boolean response = super.onShowPress(e);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onShowPress(e);
        }
        if (gestureListener != null) {
            response = response | gestureListener.i(e);
        }
        return response;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent e) {
        boolean response = super.onMajorFingerDown(e);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onMajorFingerDown(e);
        }
        if (gestureListener != null) {
            response = response | gestureListener.d(e);
        }
        return response;
    }

    @Override
    public boolean onScaleEnd(MTGestureDetector detector) {
        // The scale factor is read once and the same value goes to every component whose
        // isScaleEnabled() is true. This override never calls super.onScaleEnd, so the base
        // controller takes no part in the end of a scale.
        float scaleTimes = detector.getScaleFactor();

        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).isScaleEnabled()) {
                modules.get(i).onScale(scaleTimes);
            }
        }
        if (gestureListener != null) {
            gestureListener.b(detector);
        }
        // Always reports the scale end as consumed, whatever the components or the gesture
        // listener do.
        return true;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onResume(getContainer());
        }
    }

    @Override
    public void onFocusAreaChanged() {
        super.onFocusAreaChanged();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onFocusAreaChanged(this);
        }
        if (previewStateListener != null) {
            previewStateListener.a(this, getCameraInfo());
        }
    }

    @Override
    public void onLayoutChanged(MTCameraLayout cameraLayout, Rect newCameraRect, Rect oldCameraRect) {
        super.onLayoutChanged(cameraLayout, newCameraRect, oldCameraRect);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onLayoutChanged(newCameraRect, oldCameraRect);
        }
    }

    @Override
    public boolean onTouchUp(MotionEvent t) {
        boolean response = super.onTouchUp(t);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onTouchUp(t);
        }

        if (gestureListener != null) {
            response = response | gestureListener.b(t);
        }
        return response;
    }

    @Override
    public boolean onFlingScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        boolean response = super.onFlingScroll(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onFlingScroll(ev1, ev2, distanceX, distanceY);
        }

        if (gestureListener != null) {
            response = response | gestureListener.b(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public void onExposureChanged() {
        super.onExposureChanged();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onExposureChanged(this);
        }
        if (previewStateListener != null) {
            previewStateListener.b(this, getCameraInfo());
        }
    }

    @Override
    public void onZoomChanged() {
        super.onZoomChanged();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onZoomChanged(this);
        }
        if (previewStateListener != null) {
            previewStateListener.c(this, getCameraInfo());
        }
    }

    @Override
    public void onFaceDetected() {
        super.onFaceDetected();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onFaceDetected(this);
        }
        if (previewStateListener != null) {
            previewStateListener.d(this, getCameraInfo());
        }
    }

    @Override
    protected void onSwitchCameraStart() {
        super.onSwitchCameraStart();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onSwitchCameraStart(this);
        }
        if (cameraListener != null) {
            cameraListener.g(this, getCameraInfo());
        }
    }

    @Override
    protected void onSwitchCameraSuccess() {
        super.onSwitchCameraSuccess();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onSwitchCameraSuccess(this);
        }
        if (cameraListener != null) {
            cameraListener.h(this, getCameraInfo());
        }
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPermissionDenied();
        }
        if (securityListener != null) {
            securityListener.a();
        }
    }

    @Override
    protected void handleFirstFrame() {
        super.handleFirstFrame();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onFirstFrame();
        }
        if (pictureListener != null) {
            pictureListener.a();
        }
    }

    @Override
    protected void showPreviewCover() {
        super.showPreviewCover();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onShowPreviewCover();
        }
    }

    @Override
    protected void hidePreviewCover() {
        super.hidePreviewCover();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onHidePreviewCover();
        }
    }
}
