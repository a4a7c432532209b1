/*
 * Defines a base camera component that subclasses extend by overriding empty or false-returning
 * hooks for container lifecycle, camera state, preview, layout rectangles and touch gestures.
 * Setters store the container, layout, context, camera, rotation, orientation and sibling list,
 * and protected getters return most of them to subclass code. onCameraDataChanged keeps the latest
 * camera info and forwards its parameters to onCameraParametersReady when they are present. post
 * runs background work on one lazily created worker thread per component, and findComponent lets a
 * component reach a sibling by type.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 组件
 */
public abstract class CameraComponent {
    private CameraContainer container;
    private MTCameraLayout layout;
    private Context context;
    private MTCamera camera;
    private MTCamera.CameraInfo cameraData;
    private int rotation;
    private int orientation;
    /**
     * Siblings searched by findComponent; while this is null, because setComponents has not been
     * called, every lookup returns null.
     */
    private List<CameraComponent> components;
    /**
     * Read and written only through the package-private setActive and isActive, so subclasses
     * outside this package cannot change it.
     */
    private boolean active;

    /**
     * Volatile so the unsynchronized first check in ensureExecutor sees an executor fully built by
     * another thread.
     */
    private volatile ThreadPoolExecutor executor;
    /**
     * Private monitor used only to create the executor, so outside code that synchronizes on the
     * component itself cannot hold up that creation.
     */
    private final Object lock = new Object();

    /**
     * Only the container reference is kept; savedInstanceState is ignored here and left to
     * overriding subclasses.
     */
    protected void setContainer(CameraContainer container, Bundle savedInstanceState) {
        this.container = container;
    }

    protected void onContainerRestored(CameraContainer container, Bundle savedInstanceState) {
    }

    protected void onContainerAttached(CameraContainer container) {
    }

    protected void onContainerDetached(CameraContainer container) {
    }

    protected void initLayout(CameraContainer container, MTCameraLayout layout, Bundle savedInstanceState) {
        this.layout = layout;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCamera(MTCamera camera) {
        this.camera = camera;
    }

    protected void onAspectRatioChanged(MTCamera.AspectRatio aspectRatio) {
    }

    protected void onAspectRatioSelected(MTCamera.AspectRatio aspectRatio) {

    }


    protected void onFocusTouch(PointF point, MotionEvent event) {
    }


    protected void onPreviewStarted(MTCamera.PictureSize camera) {
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


    protected void onPreviewStopped(MTCamera.PreviewSize camera) {
    }

    protected void onPreviewFrame(byte[] data) {
    }

    protected void onCameraReleased(MTCamera camera) {
    }


    /**
     * The task runs on this component's worker thread, not the caller's, one at a time in
     * submission order; the first call creates the executor.
     */
    protected void post(Runnable task) {
        ensureExecutor().execute(task);
    }

    /**
     * 懒加载的单线程执行器，空闲10秒后回收线程
     */
    private ThreadPoolExecutor ensureExecutor() {
        // Double-checked creation: the unlocked check skips the lock once the executor exists, and
        // the second check inside the lock stops two racing threads from each building one.
        if (executor == null) {
            synchronized (lock) {
                if (executor == null) {
                    // Core size 0, maximum 1 and an unbounded queue: the executor starts a single
                    // worker when none is running and queues every other task, so at most one
                    // thread exists; it ends after 10000 ms without work and the next post starts
                    // a fresh one.
                    executor = new ThreadPoolExecutor(0, 1, 10000L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "MTCameraComponentThread");
                        }
                    });
                }
            }
        }
        return executor;
    }

    protected void onCameraParametersReady(String id, MTCamera.Facing facing, Camera.Parameters parameters) {
    }


    protected void onCameraDataChanged(MTCamera camera, MTCamera.CameraInfo cameraData) {
        // Stored before the hook runs, so getCameraData called inside onCameraParametersReady
        // already returns the new info.
        this.cameraData = cameraData;
        // Only CameraSettings carries Camera.Parameters; any other info type, or a null parameters
        // object, skips the hook and leaves only the stored info.
        if (cameraData instanceof CameraSettings) {
            Camera.Parameters parameters = ((CameraSettings) cameraData).getParameters();
            if (parameters != null) {
                onCameraParametersReady(cameraData.getId(), cameraData.getFacing(), parameters);
            }
        }
    }


    protected void onCameraError(MTCamera camera, MTCamera.CameraError error) {
    }

    protected void onCameraSwitched(MTCamera camera) {
    }

    protected void onCameraReady(MTCamera camera) {
    }

    protected void onCameraStopped(MTCamera camera) {
    }

    protected void onCameraRestarted(MTCamera camera) {
    }

    protected void onCameraResumed(MTCamera camera) {
    }

    protected void onCameraPaused(MTCamera camera) {
    }

    protected void onCameraOpened(MTCamera camera) {
    }

    protected void onCameraPrepared(MTCamera camera) {
    }

    protected void onCameraStarted(MTCamera camera) {
    }

    protected void onCameraPreviewAvailable(MTCamera camera) {
    }

    protected void onCameraClosed(MTCamera camera, MTCamera.CameraError error) {
    }

    protected void onLongPress(MotionEvent event) {
    }

    protected boolean onFlingVelocity(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    protected boolean onDown(MotionEvent e) {
        return false;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2) {
        return false;
    }

    protected boolean onTouchUp(MotionEvent event) {
        return false;
    }

    protected boolean onSingleTap(MotionEvent event) {
        return false;
    }

    protected boolean onDoubleTap(MotionEvent event) {
        return false;
    }


    protected boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    protected boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    protected boolean onMultiTouch(MotionEvent event0, MotionEvent event1, MotionEvent event2) {
        return false;
    }


    protected void onGestureEnd(MotionEvent event0, MotionEvent event1, boolean caught) {
    }

    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    protected boolean shouldInterceptBack() {
        return false;
    }


    protected boolean onHover(MotionEvent event) {
        return false;
    }

    protected boolean onKeyTouch(MotionEvent event) {
        return false;
    }

    protected boolean onPinchScale(MotionEvent currentPoint0, MotionEvent currentPoint1, float distance, float angleDegree) {
        return false;
    }

    protected boolean onRotateGesture(MotionEvent currentPoint0, MotionEvent currentPoint1, float angle, float angleDegree) {
        return false;
    }

    protected boolean onSwipe(MotionEvent point0, MotionEvent point1, float dis, float angleDegree) {
        return false;
    }

    protected boolean onDragMove(MotionEvent currentPoint, MotionEvent currentPoint1, float disX, float disY) {
        return false;
    }

    protected boolean onDragEnd(MotionEvent currentPoint, MotionEvent currentPoint1, float disX, float disY) {
        return false;
    }


    protected void onLayoutRectChanged(Rect newRect, Rect newSurfaceRect) {

    }

    protected void onSurfaceRectChanged(Rect newRect, Rect newSurfaceRect) {

    }

    protected void onPreviewRectChanged(Rect newRect, Rect newSurfaceRect) {

    }

    protected void setRotation(int rotation) {
        // Kept for getRotation; the value is not checked or normalized here.
        this.rotation = rotation;
    }

    protected void onZoomChanged(float ratio) {

    }

    protected void setOrientation(int orientation) {
        // Stored without a matching getter in this class.
        this.orientation = orientation;
    }

    protected int getRotation() {
        return rotation;
    }

    protected MTCameraLayout getLayout() {
        return layout;
    }

    protected Context getContext() {
        return context;
    }

    protected MTCamera getCamera() {
        return camera;
    }

    protected MTCamera.CameraInfo getCameraData() {
        return cameraData;
    }

    public void setComponents(List<CameraComponent> components) {
        this.components = components;
    }

    /**
     * Returns the first entry, in list order, that is an instance of componentClass, subclasses
     * included; with [A, B extends A], findComponent(A.class) yields A, not B. Returns null when
     * no list is set or nothing matches.
     */
    protected <T extends CameraComponent> T findComponent(Class<T> componentClass) {
        if (components != null) {
            for (CameraComponent component : components) {
                if (componentClass.isInstance(component)) {
                    return componentClass.cast(component);
                }
            }
        }
        return null;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    boolean isActive() {
        return active;
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
    }

    protected void onContainerDestroyed(CameraContainer container) {
    }

    protected void onContainerPaused(CameraContainer container) {
    }

    protected void onContainerResumed(CameraContainer container) {
    }


    protected void onSecurityProgramsChanged(List<MTCamera.SecurityProgram> securityProgram) {
    }

    protected void stopCameraPreview() {
        // Copies the field to a local so the null check and the call use the same reference even
        // if setCamera runs on another thread in between.
        final MTCamera camera = this.camera;
        if (camera != null) {
            camera.onFrameAvailable();
        }
    }

    /**
     * @param enable 是否允许
     */
    protected void setCameraEnabled(boolean enable) {
        // Same local copy as above; when no camera has been set the call is skipped and nothing
        // happens.
        final MTCamera camera = this.camera;
        if (camera != null)
            camera.setFrameEnabled(enable);
    }
}
