/*
 * Base class for a camera view. Every lifecycle, camera, frame, effect and render hook is an empty
 * method, so subclasses override only the ones they need. Each subclass must supply getView with
 * the Android view to show.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

public abstract class CameraViewBase {

    public void onRelease() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onMirrorChanged(boolean mirrorPreview) {
    }

    /**
     * Returns null by default, so callers get no renderer unless a subclass returns one.
     */
    public FlyEncoder getRenderer() {
        return null;
    }

    public void onModeChanged(int mode) {
    }

    public abstract View getView();

    public void initialize() {
    }

    public void setCameraId(String cameraId) {
    }

    public void setShowGrid(boolean showGrid) {
    }

    public void onZoomChanged(float v) {
    }

    /**
     * Carries orientation as well as size, unlike the two-argument onSizeChanged below. The two
     * are separate hooks, and neither forwards to the other.
     */
    public void onSizeChanged3(int previewWidth, int previewHeight, int orientation) {
    }

    public void onPreviewData(byte[] data) {
    }

    public void onCameraEvent(FrameCallbacks.FrameStatus frameStatus) {
    }

    public void onOrientationChanged(int rotation) {
    }

    public void onFrameData(FrameCallbacks.FrameData data, int previewWidth, int previewHeight) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onEffectApplied(ProcessorCallbacks.BitmapCallback result, ProcessorCallbacks
        .BitmapCallback preview, boolean ended, int frameId) {
    }

    public void onTakePicture() {
    }

    /**
     * By default the runnable is neither run nor kept. A subclass must override this for posted
     * tasks to execute.
     */
    public void postTask(Runnable runnable) {
    }

    public void onPhotoResult(ProcessorCallbacks.LifecycleCallback callback) {
    }

    /**
     * Also a no-op by default; work handed here runs only if a subclass provides a thread to run
     * it on.
     */
    public void runOnRenderThread(Runnable runnable) {
    }

    public void onDisplayRotation(int displayRotation) {
    }

    public void onDestroy() {
    }

    public void setLocked(boolean locked) {
    }

    public void onBitmapReady(Bitmap bitmap, int previewRotation, Size2 pictureSize) {
    }

    public void onDataReady(FrameCallbacks.FirstFrameCallback param) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void onSurfaceEvent(ProcessorCallbacks.SurfaceCallback callback) {
    }

    public void onFocusChanged(ProcessorCallbacks.FrameCallback callback) {
    }

    public void onSizeChanged(int previewWidth, int previewHeight) {
    }

    public void onRegionChanged(RectF rect) {
    }

    public void onTimestamp(long timestamp) {
    }

    public void onDataEvent(LongTransformer listener) {
    }
}
