/*
 * Fans camera controller callbacks out to a list of CameraComponent objects and to up to six
 * optional listeners read from an MTCamera.Builder. Each override except onPinch2 first runs the
 * CameraPreviewController behavior through super, then calls the matching method on each component
 * in list order, and in most handlers then calls the listener if one was supplied. Boolean gesture
 * handlers combine the superclass result with every component's answer and the listener's answer
 * using the non-short-circuit operator, so all of them see the event. Pinch handling carries state
 * between calls: onPinchBegin2 marks components active, and onPinch2 and onPinchEnd2 reach only
 * those whose isActive() is true.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.state.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.util.List;

/**
 * Holds no camera logic of its own beyond dispatch. Listener fields are null-checked at each use,
 * but modules must be non-null: every handler that iterates calls modules.size() without a check,
 * so a null component list throws NullPointerException on the first such event.
 */
public class CameraModuleDispatcher extends CameraPreviewController {
    /**
     * Holds the builder's autoFocusListener. onFocusStarted, onFocusEnded, onCaptureStarted and
     * onCaptureEnded report to it, each passing this dispatcher and the current camera info.
     */
    private MTCamera.AutoFocusListener previewStateListener;
    /**
     * May be null, in which case only the components hear lifecycle, preview, camera-switch and
     * aspect-ratio events, and flash and focus-mode changes reach no one here.
     */
    private MTCamera.CameraStateListener cameraListener;
    /**
     * Notified of touch gestures and, once per setupLayout call, of layout readiness. onDown2 is
     * the only boolean gesture handler that never consults it.
     */
    private MTCamera.GestureListener gestureListener;
    /**
     * Holds the builder's frameListener. It receives each preview frame after the components, and
     * a call from handleFirstFrame.
     */
    private MTCamera.FrameListener pictureListener;
    /**
     * Holds the builder's orientationListener. Raw orientation changes and display rotation
     * changes reach it through two different methods, in each case after the components.
     */
    private MTCamera.OrientationListener zoomListener;
    /**
     * Told through one method when warnDoubtfulPrograms passes a program list, and through a
     * different, argument-free method when onPermissionDenied fires.
     */
    private MTCamera.SecurityProgramsListener securityListener;
    /**
     * Iterated by index, so components are always called in list order. The reference is stored as
     * given rather than copied, and size() is re-read on each loop pass.
     */
    private List<CameraComponent> modules;

    /**
     * Hands stateCamera and the builder to the superclass first, then copies the listener and
     * component references off the same builder. Reassigning builder fields after construction
     * does not change these fields.
     */
    public CameraModuleDispatcher(StateCamera stateCamera, MTCamera.Builder param) {
        super(stateCamera, param);
        securityListener = param.securityProgramsListener;
        cameraListener = param.cameraStateListener;
        pictureListener = param.frameListener;
        previewStateListener = param.autoFocusListener;
        gestureListener = param.gestureListener;
        zoomListener = param.orientationListener;
        this.modules = param.components;
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Components get the permission result only after the superclass has processed it. No
        // listener exists for this event.
        super.onPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCancel2(PointF pointF, MotionEvent motionEvent) {
        // Each component's onFocusTouch runs before the gesture listener's onCancel, and all of
        // them get the same point and event objects.
        super.onCancel2(pointF, motionEvent);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onFocusTouch(pointF, motionEvent);
        }

        if (gestureListener != null) {
            gestureListener.onCancel(pointF, motionEvent);
        }
    }

    @Override
    public void onSingleTapInArea(MotionEvent ev1, MotionEvent ev2, boolean endMode) {
        // endMode is passed unchanged to each component's onGestureEnd and then to the listener.
        super.onSingleTapInArea(ev1, ev2, endMode);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onGestureEnd(ev1, ev2, endMode);
        }

        if (gestureListener != null) {
            gestureListener.onSingleTapInArea(ev1, ev2, endMode);
        }
    }

    @Override
    protected void openCameraOnCreate(CameraContainer container, Bundle savedInstanceState) {
        super.openCameraOnCreate(container, savedInstanceState);
        for (int i = 0; i < modules.size(); i++) {
            // Components receive getCameraHost() rather than the container argument. This assumes
            // super.openCameraOnCreate has already stored it, which is why the superclass call
            // comes first.
            modules.get(i).setContainer(getCameraHost(), savedInstanceState);
        }
    }

    @Override
    protected void setupLayout(CameraContainer container, MTCameraLayout layout, Bundle savedInstanceState) {
        // The layout comes from the caller. Components receive getCameraHost() rather than the
        // container argument, as in openCameraOnCreate.
        super.setupLayout(container, layout, savedInstanceState);
        // Here the listener is called before the components, the reverse of the order used in most
        // other handlers. It therefore sees the layout before any component's initLayout has run.
        if (gestureListener != null) {
            gestureListener.onLayoutReady(layout);
        }

        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).initLayout(getCameraHost(), layout, savedInstanceState);
        }
    }

    @Override
    public void onCameraOpened(Camera2 camera) {
        // Components get onCameraReleased and the state listener gets onCameraClosed for this
        // event. getCameraInfo() is read only after super and all components have returned.
        super.onCameraOpened(camera);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraReleased(this);
        }
        if (cameraListener != null) {
            cameraListener.onCameraClosed(this, getCameraInfo());
        }
    }

    @Override
    public void onCameraSwitched(Camera2 camera, CameraSettings cameraSettings) {
        super.onCameraSwitched(camera, cameraSettings);
        // These four checks run only when Java assertions are enabled for the runtime. When
        // enabled, a null value throws AssertionError before any component is notified. When
        // disabled, null settings reach the components and the listener unchecked.
        assert cameraSettings.getFlashMode() != null : "Current flash mode must not be null on camera opened.";

        assert cameraSettings.getFocusMode() != null : "Current focus mode must not be null on camera opened.";

        assert cameraSettings.getAspectRatio() != null : "Current preview ratio must not be null on camera opened.";

        assert cameraSettings.getPreviewSize() != null : "Current preview size must not be null on camera opened.";
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraDataChanged(this, cameraSettings);
        }
        if (cameraListener != null) {
            cameraListener.onCameraOpenSuccess(this, cameraSettings);
        }
    }

    @Override
    public void onCameraError(Camera2 camera, MTCamera.CameraError error) {
        // The same error object goes to every component's onCameraClosed and then to the
        // listener's onCameraOpenFailed.
        super.onCameraError(camera, error);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraClosed(this, error);
        }
        if (cameraListener != null) {
            cameraListener.onCameraOpenFailed(this, error);
        }
    }

    @Override
    protected void finishAspectRatioSwitch(MTCamera.AspectRatio rt, int cropType) {
        // cropType is used only by the superclass. Components and the listener receive just the
        // ratio.
        super.finishAspectRatioSwitch(rt, cropType);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onAspectRatioSelected(rt);
        }
        if (cameraListener != null) {
            cameraListener.afterAspectRatioChanged(rt);
        }
    }

    @Override
    protected void beforeAspectRatioChanged(MTCamera.AspectRatio rt, boolean forceSet, boolean hasModeChange) {
        // forceSet and hasModeChange likewise stop at the superclass. Components and the listener
        // see only rt, before the switch that finishAspectRatioSwitch later reports.
        super.beforeAspectRatioChanged(rt, forceSet, hasModeChange);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onAspectRatioChanged(rt);
        }
        if (cameraListener != null) {
            cameraListener.beforeAspectRatioChanged(rt);
        }
    }

    @Override
    public void onError(MTCamera.CameraError type) {
        // Unlike onCameraError, this path makes no listener call, so only the components learn of
        // the error.
        super.onError(type);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraError(this, type);
        }
    }

    @Override
    public void onFlashModeChanged(MTCamera.FlashMode m) {
        // Flash changes skip the components entirely and reach only the state listener, if it is
        // set.
        super.onFlashModeChanged(m);
        if (cameraListener != null) {
            cameraListener.onFlashModeChanged(m);
        }
    }

    @Override
    public void onPictureSizeChanged(MTCamera.PictureSize params) {
        // Only components are told of the new picture size. No listener field covers this event.
        super.onPictureSizeChanged(params);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPreviewStarted(params);
        }
    }

    @Override
    public void onPreviewSizeChanged(MTCamera.PreviewSize selectedSize) {
        // The preview size goes to each component's onPreviewStopped. No listener call follows.
        super.onPreviewSizeChanged(selectedSize);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPreviewStopped(selectedSize);
        }
    }

    @Override
    public void onLayoutChanged(MTCameraLayout layout, Rect newCameraRect, Rect oldCameraRect) {
        // The layout argument is used only by the superclass. Components get the new rect and then
        // the old rect, in that order.
        super.onLayoutChanged(layout, newCameraRect, oldCameraRect);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onLayoutRectChanged(newCameraRect, oldCameraRect);
        }
    }

    @Override
    protected void warnDoubtfulPrograms(List<MTCamera.SecurityProgram> securityPrograms) {
        // The same list instance goes to every component and then to the security listener. A
        // component that changes the list therefore changes what later components and the listener
        // receive.
        super.warnDoubtfulPrograms(securityPrograms);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onSecurityProgramsChanged(securityPrograms);
        }
        if (securityListener != null) {
            securityListener.onCameraPermissionDeniedBySecurityPrograms(securityPrograms);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        // The same byte array is handed to every component and then to the frame listener. Changes
        // a component makes to it are seen by later receivers. getCameraInfo() is fetched only
        // when a frame listener exists.
        super.onPreviewFrame(data);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPreviewFrame(data);
        }
        if (pictureListener != null) {
            MTCamera.CameraInfo cameraInfo = getCameraInfo();
            pictureListener.onPreviewFrame(this, cameraInfo, data);
        }
    }

    @Override
    public boolean onDown2(MotionEvent event) {
        // Returns true if the superclass or any component returns true. For example, super false
        // and components answering false, true, false gives true, and all three components are
        // still called because |= does not short-circuit.
        boolean response = super.onDown2(event);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onDown(event);
        }
        return response;
    }

    @Override
    public boolean onTap2(MotionEvent ev1, MotionEvent ev2) {
        // The listener is asked last and is asked even when response is already true, because |
        // evaluates both sides.
        boolean response = super.onTap2(ev1, ev2);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onFling(ev1, ev2);
        }

        if (gestureListener != null) {
            response = response | gestureListener.onTap(ev1, ev2);
        }
        return response;
    }

    @Override
    public boolean onScroll2(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        // Same combination rule as onTap2. Components' onScroll and the listener see identical
        // distance values.
        boolean response = super.onScroll2(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onScroll(ev1, ev2, distanceX, distanceY);
        }

        if (gestureListener != null) {
            response = response | gestureListener.onScroll(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public boolean onDoubleTap2(MotionEvent ev1, MotionEvent ev2, MotionEvent ev3) {
        // All three events are passed through unchanged to every component's onMultiTouch and to
        // the listener's onDoubleTap.
        boolean response = super.onDoubleTap2(ev1, ev2, ev3);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onMultiTouch(ev1, ev2, ev3);
        }
        if (gestureListener != null) {
            response = response | gestureListener.onDoubleTap(ev1, ev2, ev3);
        }
        return response;
    }

    @Override
    public boolean onPinchBegin2(MTGestureDetector gestureDetector) {
        // With an empty component list, the result is the superclass result, ORed with the
        // listener's answer if a listener is set.
        boolean response = super.onPinchBegin2(gestureDetector);

        // Unlike the other boolean handlers, this loop uses short-circuit ||, but shouldInterceptBack()
        // is evaluated before the OR. So every component is still asked and has setActive
        // called, even after one earlier in the list has claimed the gesture.
        for (int i = 0; i < modules.size(); i++) {
            boolean tempResponse = modules.get(i).shouldInterceptBack();
            // Records each component's own decision. onPinch2 and onPinchEnd2 then call only
            // components whose isActive() returns true.
            modules.get(i).setActive(tempResponse);
            response = response || tempResponse;
        }

        if (gestureListener != null) {
            // The listener's onPinchBegin runs even when a component has already claimed the
            // pinch.
            response = response | gestureListener.onPinchBegin(gestureDetector);
        }
        return response;
    }

    @Override
    public void onStart2() {
        // Components are attached only after the superclass start logic has finished.
        super.onStart2();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onContainerAttached(getCameraHost());
        }
    }

    @Override
    protected void onRawOrientationChanged(int currentOrientation) {
        // currentOrientation is passed unchanged to each component's setOrientation and to the
        // listener. Display rotation goes through onDisplayRotated instead.
        super.onRawOrientationChanged(currentOrientation);

        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).setOrientation(currentOrientation);
        }
        if (zoomListener != null) {
            zoomListener.onDeviceOrientationChanged(currentOrientation);
        }
    }

    @Override
    public void onSaveInstanceState2(Bundle outState) {
        // Components get outState after super.onSaveInstanceState2 has had it, so anything they
        // put into the bundle sits beside the superclass's entries.
        super.onSaveInstanceState2(outState);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onContainerRestored(getCameraHost(), outState);
        }
    }

    @Override
    public void onCameraStarted(Camera2 camera) {
        // Components get onCameraPrepared and the state listener gets beforeCameraStartPreview,
        // with camera info read after the components have run.
        super.onCameraStarted(camera);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraPrepared(this);
        }
        if (cameraListener != null) {
            cameraListener.beforeCameraStartPreview(this, getCameraInfo());
        }
    }

    @Override
    public void onFocusModeChanged(MTCamera.FocusMode mode) {
        // Focus-mode changes bypass the components and reach only the state listener.
        super.onFocusModeChanged(mode);
        if (cameraListener != null) {
            cameraListener.onFocusModeChanged(mode);
        }
    }

    @Override
    protected void onDisplayRotated(int currentOrientation) {
        // Rotation goes to setRotation, separate from the setOrientation path, and the listener
        // gets onDisplayRotationChanged.
        super.onDisplayRotated(currentOrientation);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).setRotation(currentOrientation);
        }
        if (zoomListener != null) {
            zoomListener.onDisplayRotationChanged(currentOrientation);
        }
    }

    @Override
    public void onShowPress2(MotionEvent t) {
        // Each component's onLongPress sees the event before the listener's onShowPress.
        super.onShowPress2(t);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onLongPress(t);
        }
        if (gestureListener != null) {
            gestureListener.onShowPress(t);
        }
    }

    @Override
    public void onCameraStopped(Camera2 camera) {
        // Components receive onCameraStarted here, and the listener gets afterCameraStartPreview.
        super.onCameraStopped(camera);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraStarted(this);
        }
        if (cameraListener != null) {
            cameraListener.afterCameraStartPreview(this, getCameraInfo());
        }
    }

    @Override
    public void onPreviewRectChanged(MTCameraLayout cameraLayout, Rect cameraPreviewFrame, Rect newCameraRect) {
        // The layout argument stops at the superclass. Components get the preview frame rect and
        // the new rect.
        super.onPreviewRectChanged(cameraLayout, cameraPreviewFrame, newCameraRect);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onPreviewRectChanged(cameraPreviewFrame, newCameraRect);
        }
    }

    @Override
    public void onPinchEnd2(MTGestureDetector detector) {
        // Only components whose isActive() is true when the pinch ends get onPause. The listener's
        // onPinchEnd runs whether or not any component was active.
        super.onPinchEnd2(detector);

        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).isActive()) {
                modules.get(i).onPause();
            }
        }
        if (gestureListener != null) {
            gestureListener.onPinchEnd(detector);
        }
    }

    @Override
    public boolean onFlingFromLeftToRight2(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        // Each component's onSwipe gets the same events and distances. The result is true if the
        // superclass, any component or the listener returns true.
        boolean response = super.onFlingFromLeftToRight2(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onSwipe(ev1, ev2, distanceX, distanceY);
        }

        if (gestureListener != null) {
            response = response | gestureListener.onFlingFromLeftToRight(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public void onPause2() {
        // Components are detached in list order after the superclass pause logic.
        super.onPause2();

        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onContainerDetached(getCameraHost());
        }
    }

    @Override
    public void onPreviewStarted(Camera2 camera) {
        // Components get onCameraResumed, and the listener gets beforeCameraStopPreview.
        super.onPreviewStarted(camera);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraResumed(this);
        }
        if (cameraListener != null) {
            cameraListener.beforeCameraStopPreview(this, getCameraInfo());
        }
    }

    @Override
    public boolean onTouch(MotionEvent t) {
        // Every component's onKeyTouch is called even after one returns true. The listener is
        // consulted last.
        boolean response = super.onTouch(t);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onKeyTouch(t);
        }
        if (gestureListener != null) {
            response = response | gestureListener.onTouch(t);
        }
        return response;
    }

    @Override
    public boolean onMajorScroll2(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        // Components answer through onDragMove. Their answers are combined with the superclass and
        // listener results by OR.
        boolean response = super.onMajorScroll2(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onDragMove(ev1, ev2, distanceX, distanceY);
        }

        if (gestureListener != null) {
            response = response | gestureListener.onMajorScroll(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public void onStop2() {
        // Components receive onContainerPaused with the camera host once the superclass stop logic
        // is done.
        super.onStop2();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onContainerPaused(getCameraHost());
        }
    }

    @Override
    public void onPreviewStopped(Camera2 camera) {
        // Components get onCameraPreviewAvailable before the listener's afterCameraStopPreview.
        super.onPreviewStopped(camera);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraPreviewAvailable(this);
        }
        if (cameraListener != null) {
            cameraListener.afterCameraStopPreview(this, getCameraInfo());
        }
    }

    @Override
    public boolean onLongPress2(MotionEvent e) {
        // Each component's onHover sees the long-press event. The listener's onLongPress is asked
        // regardless of earlier answers.
        boolean response = super.onLongPress2(e);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onHover(e);
        }

        if (gestureListener != null) {
            response = response | gestureListener.onLongPress(e);
        }
        return response;
    }

    @Override
    public boolean onFling2(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
        // Velocities pass unchanged to each component's onFlingVelocity and to the listener's
        // onFling.
        boolean response = super.onFling2(ev1, ev2, velocityX, velocityY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onFlingVelocity(ev1, ev2, velocityX, velocityY);
        }
        if (gestureListener != null) {
            response = response | gestureListener.onFling(ev1, ev2, velocityX, velocityY);
        }
        return response;
    }

    @Override
    public void onDestroy2() {
        // The component list itself is left in place after onContainerDestroyed. A later event
        // would still iterate over it.
        super.onDestroy2();

        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onContainerDestroyed(getCameraHost());
        }
    }

    @Override
    public boolean onMinorFingerDown2(MotionEvent event) {
        // Components answer through onDoubleTapEvent. The OR rule is the same as in onDown2, with
        // the listener added last.
        boolean response = super.onMinorFingerDown2(event);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onDoubleTapEvent(event);
        }

        if (gestureListener != null) {
            response = response | gestureListener.onMinorFingerDown(event);
        }
        return response;
    }

    @Override
    public boolean onFlingFromRightToLeft2(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        // Components answer through onRotateGesture with the fling's distances.
        boolean response = super.onFlingFromRightToLeft2(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onRotateGesture(ev1, ev2, distanceX, distanceY);
        }

        if (gestureListener != null) {
            response = response | gestureListener.onFlingFromRightToLeft(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public boolean onMinorFingerUp2(MotionEvent e) {
        // Each component's onDoubleTap sees the event before the listener's onMinorFingerUp.
        boolean response = super.onMinorFingerUp2(e);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onDoubleTap(e);
        }
        if (gestureListener != null) {
            response = response | gestureListener.onMinorFingerUp(e);
        }
        return response;
    }

    @Override
    public boolean onFlingFromTopToBottom2(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        // Components answer through onPinchScale with the fling's distances.
        boolean response = super.onFlingFromTopToBottom2(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onPinchScale(ev1, ev2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            response = response | gestureListener.onFlingFromTopToBottom(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public boolean onLongPressUp2(MotionEvent e) {
        // Components answer through onSingleTap. A true from the superclass still lets every
        // component and the listener run.
        boolean response = super.onLongPressUp2(e);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onSingleTap(e);
        }
        if (gestureListener != null) {
            response = response | gestureListener.onLongPressUp(e);
        }
        return response;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent e) {
        // Components answer through onTouchEvent, and the listener's onMajorFingerDown is asked
        // last.
        boolean response = super.onMajorFingerDown(e);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onTouchEvent(e);
        }
        if (gestureListener != null) {
            response = response | gestureListener.onMajorFingerDown(e);
        }
        return response;
    }

    @Override
    public boolean onPinch2(MTGestureDetector detector) {
        // The scale factor is read once and the same value goes to every component whose
        // isActive() is true. This override never calls super.onPinch2, so the base
        // controller takes no part in the end of a scale.
        float scaleTimes = detector.getScaleFactor();

        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).isActive()) {
                modules.get(i).onZoomChanged(scaleTimes);
            }
        }
        if (gestureListener != null) {
            gestureListener.onPinch(detector);
        }
        // Returns true regardless of what the components or the listener do, unlike the other
        // boolean handlers, which start from the superclass result.
        return true;
    }

    @Override
    public void onResume2() {
        // Components are resumed in list order after the superclass resume logic.
        super.onResume2();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onContainerResumed(getCameraHost());
        }
    }

    @Override
    public void onFocusStarted() {
        // Components get onCameraPaused and the focus listener gets onAutoFocusStart, with camera
        // info read after the components.
        super.onFocusStarted();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraPaused(this);
        }
        if (previewStateListener != null) {
            previewStateListener.onAutoFocusStart(this, getCameraInfo());
        }
    }

    @Override
    public void onDisplayAreaChanged(MTCameraLayout cameraLayout, Rect newCameraRect, Rect oldCameraRect) {
        // The layout argument stops at the superclass. Components receive the new and old surface
        // rects.
        super.onDisplayAreaChanged(cameraLayout, newCameraRect, oldCameraRect);
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onSurfaceRectChanged(newCameraRect, oldCameraRect);
        }
    }

    @Override
    public boolean onMajorFingerUp2(MotionEvent t) {
        // Components answer through onTouchUp. The OR rule lets every component and the listener
        // run even after a true.
        boolean response = super.onMajorFingerUp2(t);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onTouchUp(t);
        }

        if (gestureListener != null) {
            response = response | gestureListener.onMajorFingerUp(t);
        }
        return response;
    }

    @Override
    public boolean onFlingFromBottomToTop2(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        // Components answer through onDragEnd with the fling's distances.
        boolean response = super.onFlingFromBottomToTop2(ev1, ev2, distanceX, distanceY);
        for (int i = 0; i < modules.size(); i++) {
            response |= modules.get(i).onDragEnd(ev1, ev2, distanceX, distanceY);
        }

        if (gestureListener != null) {
            response = response | gestureListener.onFlingFromBottomToTop(ev1, ev2, distanceX, distanceY);
        }
        return response;
    }

    @Override
    public void onFocusEnded() {
        // Components get onCameraSwitched and the focus listener gets onAutoFocusSuccess.
        super.onFocusEnded();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraSwitched(this);
        }
        if (previewStateListener != null) {
            previewStateListener.onAutoFocusSuccess(this, getCameraInfo());
        }
    }

    @Override
    public void onCaptureStarted() {
        // The focus listener is also reached from the capture hooks: this one calls
        // onAutoFocusFailed, and onCaptureEnded calls onAutoFocusCanceled.
        super.onCaptureStarted();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraReady(this);
        }
        if (previewStateListener != null) {
            previewStateListener.onAutoFocusFailed(this, getCameraInfo());
        }
    }

    @Override
    public void onCaptureEnded() {
        // Components get onCameraRestarted before the focus listener is called.
        super.onCaptureEnded();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraRestarted(this);
        }
        if (previewStateListener != null) {
            previewStateListener.onAutoFocusCanceled(this, getCameraInfo());
        }
    }

    @Override
    protected void onSwitchCameraStart() {
        // Components get onCameraOpened before the state listener's onSwitchCameraStart.
        super.onSwitchCameraStart();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraOpened(this);
        }
        if (cameraListener != null) {
            cameraListener.onSwitchCameraStart(this, getCameraInfo());
        }
    }

    @Override
    protected void onSwitchCameraSuccess() {
        // Components get onCameraStopped before the state listener's onSwitchCameraSuccess.
        super.onSwitchCameraSuccess();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onCameraStopped(this);
        }
        if (cameraListener != null) {
            cameraListener.onSwitchCameraSuccess(this, getCameraInfo());
        }
    }

    @Override
    protected void onPermissionDenied() {
        // No program list is available on this path, so the security listener receives the call
        // that takes no arguments.
        super.onPermissionDenied();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onResume();
        }
        if (securityListener != null) {
            securityListener.onCameraPermissionDeniedByUnknownSecurityPrograms();
        }
    }

    @Override
    protected void handleFirstFrame() {
        // Components get onDestroy before the frame listener's onFirstFrameAvailable.
        super.handleFirstFrame();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onDestroy();
        }
        if (pictureListener != null) {
            pictureListener.onFirstFrameAvailable();
        }
    }

    @Override
    protected void showPreviewCover() {
        // No listener is involved. Only components are told, after the superclass has run.
        super.showPreviewCover();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onStart();
        }
    }

    @Override
    protected void hidePreviewCover() {
        // Mirrors showPreviewCover: only components hear it, through onStop, after the superclass.
        super.hidePreviewCover();
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).onStop();
        }
    }
}
