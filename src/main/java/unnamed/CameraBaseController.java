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
     * Registration happens inside the constructor, so callbacks can arrive before a subclass
     * constructor has finished and set its fields.
     */
    CameraBaseController(com.renvozo.library.camera.b.e camera) {
        super();
        // The registration method is overloaded per listener interface, and this class implements
        // all of them. Each cast picks one overload; without it the call would be ambiguous.
        camera.a((Camera2.ErrorListener) this);
        camera.a((Camera2.FrameListener) this);
        camera.a((Camera2.StateListener) this);
        camera.a((Camera2.PreviewCallback) this);
        camera.a((Camera2.LifecycleListener) this);
        camera.a((Camera2.MonitorListener) this);
    }

    /**
     * Every void callback in this class is an empty default, so a subclass overrides only the ones
     * it needs.
     */
    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void a(PointF point, MotionEvent event) {
    }

    @Override
    public void a(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void a(Bundle bundle) {
    }

    @Override
    public void a(MotionEvent event1, MotionEvent event2, boolean flag) {
    }

    @Override
    public void a(View view, Bundle bundle) {
    }

    @Override
    public void a(Camera2 camera) {
    }

    @Override
    public void a(Camera2 camera, CameraSettings settings) {
    }

    @Override
    public void a(Camera2 camera, MTCamera.CameraError error) {
    }

    @Override
    public void a(MTCamera.CameraError error) {
    }

    @Override
    public void a(MTCamera.FlashMode flashMode) {
    }

    @Override
    public void a(MTCamera.m size) {
    }

    @Override
    public void a(MTCamera.o size) {
    }

    @Override
    public void a(MTCameraLayout layout, Rect rect1, Rect rect2) {
    }

    @Override
    public void a(byte[] data) {
    }

    /**
     * Every boolean callback here returns false by default. A subclass that handles the call
     * overrides it to return its own result.
     */
    @Override
    public boolean a(MotionEvent event) {
        return false;
    }

    @Override
    public boolean a(MotionEvent event1, MotionEvent event2) {
        return false;
    }

    @Override
    public boolean a(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public boolean a(MotionEvent event1, MotionEvent event2, MotionEvent event3) {
        return false;
    }

    @Override
    public boolean a(MTGestureDetector detector) {
        return false;
    }

    @Override
    public void b() {
    }

    @Override
    public void b(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void b(Bundle bundle) {
    }

    @Override
    public void b(Camera2 camera) {
    }

    @Override
    public void b(MTCamera.FocusMode focusMode) {
    }

    @Override
    public void b(MTCameraLayout layout, Rect rect1, Rect rect2) {
    }

    @Override
    public boolean b(MotionEvent event) {
        return false;
    }

    @Override
    public boolean b(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public boolean b(MTGestureDetector detector) {
        return false;
    }

    @Override
    public void c() {
    }

    @Override
    public void c(MotionEvent event) {
    }

    @Override
    public void c(Camera2 camera) {
    }

    @Override
    public void c(MTCameraLayout layout, Rect rect1, Rect rect2) {
    }

    @Override
    public void c(MTGestureDetector detector) {
    }

    @Override
    public boolean c(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public void d() {
    }

    @Override
    public void d(Camera2 camera) {
    }

    @Override
    public boolean d(MotionEvent event) {
        return false;
    }

    @Override
    public boolean d(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public void e() {
    }

    @Override
    public void e(Camera2 camera) {
    }

    @Override
    public boolean e(MotionEvent event) {
        return false;
    }

    @Override
    public boolean e(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public void f() {
    }

    @Override
    public void f(Camera2 camera) {
    }

    @Override
    public boolean f(MotionEvent event) {
        return false;
    }

    @Override
    public boolean f(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public boolean g(MotionEvent event) {
        return false;
    }

    @Override
    public boolean g(MotionEvent event1, MotionEvent event2, float x, float y) {
        return false;
    }

    @Override
    public boolean h(MotionEvent event) {
        return false;
    }

    /**
     * Like the other boolean callbacks, returns false unless overridden.
     */
    @Override
    public boolean onMajorFingerDown(MotionEvent downEvent) {
        return false;
    }

    @Override
    public void p() {
    }

    @Override
    public void q() {
    }

    @Override
    public void r() {
    }

    @Override
    public void s() {
    }
}
