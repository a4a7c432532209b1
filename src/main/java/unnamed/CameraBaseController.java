/*
 * Gives subclasses one object that both extends MTCamera and implements every Camera2 listener
 * interface plus the MTCameraLayout layout callback, so a subclass overrides only the events it
 * needs. The constructor adds the instance to the given Camera2 through six add calls. Because
 * this happens in the base constructor, the object is registered before any subclass constructor
 * body runs. Every void callback here does nothing and every boolean callback returns false.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.util.MTGestureDetector;

/**
 * Camera base that registers itself for all camera callbacks and ignores them by default.
 */
abstract class CameraBaseController extends MTCamera implements
        Camera2.LifecycleListener,
        Camera2.ErrorListener,
        Camera2.StateListener,
        Camera2.PreviewCallback,
        Camera2.MonitorListener,
        Camera2.FrameListener,
        MTCameraLayout.CameraLayoutCallback {

    /**
     * The camera argument is used only for registration and is not kept in a field, so later
     * callbacks identify their camera through their own Camera2 parameter where they have one.
     */
    CameraBaseController(Camera2 camera) {
        super();
        camera.addErrorListener((Camera2.ErrorListener) this);
        camera.addFrameListener((Camera2.FrameListener) this);
        camera.addStateListener((Camera2.StateListener) this);
        camera.addPreviewCallback((Camera2.PreviewCallback) this);
        camera.addLifecycleListener((Camera2.LifecycleListener) this);
        camera.addMonitorListener((Camera2.MonitorListener) this);
    }

    /**
     * Permission results arrive with parallel permissions and grantResults arrays; the default
     * ignores both.
     */
    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onCancel2(PointF point, MotionEvent event) {
    }

    @Override
    public void onSurfaceAvailable(SurfaceTexture surfaceTexture) {
    }

    /**
     * The lifecycle hooks (onCreate2, onViewCreated, onStart2, onResume2, onPause2, onStop2,
     * onDestroy2, onSaveInstanceState2) are all empty, so a subclass override loses nothing by not
     * calling super.
     */
    @Override
    public void onCreate2(Bundle bundle) {
    }

    @Override
    public void onSingleTapInArea(MotionEvent event1, MotionEvent event2, boolean flag) {
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
    }

    /**
     * Callbacks that take a Camera2 receive the instance that fired them, which is the only camera
     * reference available here since the constructor stores none.
     */
    @Override
    public void onCameraOpened(Camera2 camera) {
    }

    @Override
    public void onCameraSwitched(Camera2 camera, CameraSettings settings) {
    }

    @Override
    public void onCameraError(Camera2 camera, MTCamera.CameraError error) {
    }

    @Override
    public void onError(MTCamera.CameraError error) {
    }

    @Override
    public void onFlashModeChanged(MTCamera.FlashMode flashMode) {
    }

    @Override
    public void onPreviewSizeChanged(MTCamera.PreviewSize size) {
    }

    @Override
    public void onPictureSizeChanged(MTCamera.PictureSize size) {
    }

    @Override
    public void onLayoutChanged(MTCameraLayout layout, Rect rect1, Rect rect2) {
    }

    /**
     * The empty default leaves each preview frame's byte array untouched; an override gets the
     * array exactly as the caller passes it.
     */
    @Override
    public void onPreviewFrame(byte[] data) {
    }

    /**
     * From here on each boolean gesture callback returns false, and each has its own default, so a
     * subclass must override every specific method whose answer it wants to change.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTap2(MotionEvent event1, MotionEvent event2) {
        return false;
    }

    @Override
    public boolean onScroll2(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public boolean onDoubleTap2(MotionEvent event1, MotionEvent event2, MotionEvent event3) {
        return false;
    }

    /**
     * The pinch begin, pinch and pinch end callbacks form a sequence; only the first two return a
     * value, and both default to false.
     */
    @Override
    public boolean onPinchBegin2(MTGestureDetector detector) {
        return false;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onSurfaceDestroyed2(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onSaveInstanceState2(Bundle bundle) {
    }

    @Override
    public void onCameraStarted(Camera2 camera) {
    }

    @Override
    public void onFocusModeChanged(MTCamera.FocusMode focusMode) {
    }

    @Override
    public void onPreviewRectChanged(MTCameraLayout layout, Rect rect1, Rect rect2) {
    }

    @Override
    public boolean onDown2(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onMajorScroll2(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public boolean onPinch2(MTGestureDetector detector) {
        return false;
    }

    @Override
    public void onResume2() {
    }

    @Override
    public void onShowPress2(MotionEvent event) {
    }

    @Override
    public void onCameraStopped(Camera2 camera) {
    }

    @Override
    public void onDisplayAreaChanged(MTCameraLayout layout, Rect rect1, Rect rect2) {
    }

    @Override
    public void onPinchEnd2(MTGestureDetector detector) {
    }

    @Override
    public boolean onFling2(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public void onPause2() {
    }

    @Override
    public void onPreviewStarted(Camera2 camera) {
    }

    @Override
    public boolean onMajorFingerUp2(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFlingFromLeftToRight2(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onPreviewStopped(Camera2 camera) {
    }

    @Override
    public boolean onMinorFingerDown2(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFlingFromRightToLeft2(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public void onDestroy2() {
    }

    @Override
    public void onCameraReleased(Camera2 camera) {
    }

    @Override
    public boolean onMinorFingerUp2(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFlingFromTopToBottom2(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public boolean onLongPress2(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFlingFromBottomToTop2(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public boolean onLongPressUp2(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent downEvent) {
        return false;
    }

    /**
     * The focus and capture callbacks come in start and end pairs with empty defaults; a subclass
     * that tracks a busy flag should override both halves of a pair to keep it balanced.
     */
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
}
