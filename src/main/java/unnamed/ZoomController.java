/*
 * Turns pinch scale factors into camera zoom steps and reports them to an optional listener.
 * onZoomChanged multiplies incoming factors into scaleFactor and sets a new zoom only once the
 * product moves further from 1 than one zoom step's share. Camera release resets the accumulator.
 */
package unnamed;

import com.renvozo.library.camera.MTCamera;

/**
 * 缩放控制器
 */
public class ZoomController extends CameraComponent {

    /**
     * Product of the factors since the last applied zoom; 1 means no pending change.
     */
    private float scaleFactor = 1;
    private ZoomListener listener;
    private boolean enabled = true;
    private boolean mirrorFront;

    public ZoomController() {
        this(null, false);
    }

    public ZoomController(boolean mirrorFront) {
        this(null, mirrorFront);
    }

    public ZoomController(ZoomListener listener, boolean mirrorFront) {
        this.listener = listener;
        this.mirrorFront = mirrorFront;
    }

    @Override
    public void onZoomChanged(float factor) {
        MTCamera camera = getCamera();
        MTCamera.CameraInfo cameraData = getCameraData();
        if (cameraData == null || !cameraData.isZoomSupported()) {
            return;
        }
        int maxZoom = cameraData.getMaxZoom();
        int zoom = cameraData.getZoom();
        // With maxZoom 30 the threshold is about 0.033. Factors 1.02 and 1.02 give 1.0404, a diff
        // of 0.0404, so zoom 10 becomes (int)(10 + 1.21) = 11, clamped to 0..maxZoom.
        float step = 1f / cameraData.getMaxZoom();
        scaleFactor *= factor;
        float diff = scaleFactor - 1;
        float diffAbs = Math.abs(diff);
        if (diffAbs > step) {
            scaleFactor = 1;
            int newZoom = (int) (zoom + maxZoom * diff);
            newZoom = Math.min(maxZoom, newZoom);
            newZoom = Math.max(0, newZoom);
            // The listener is told only when setZoom reports success; either way the accumulator
            // has already been reset.
            if (camera.setZoom(newZoom)) {
                if (listener != null) {
                    listener.onZoomTo(newZoom);
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected void onCameraReleased(MTCamera camera) {
        super.onCameraReleased(camera);
        scaleFactor = 1;
    }

    @Override
    public boolean shouldInterceptBack() {
        MTCamera.CameraInfo cameraData = getCameraData();
        boolean cantZoom = !isEnabled() || cameraData == null || !cameraData.isZoomSupported();
        // Returns true, after calling onZoomLimit, only when enabled, zoom is supported, and the
        // camera is not front-facing unless mirrorFront is set.
        if (!cantZoom && (cameraData.getFacing() != MTCamera.Facing.FRONT || mirrorFront)) {
            if (listener != null) {
                listener.onZoomLimit();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing notifies the listener through onZoomReset.
        if (listener != null) {
            listener.onZoomReset();
        }
    }

    public interface ZoomListener {
        void onZoomLimit();

        void onZoomTo(int factor);

        void onZoomReset();
    }
}
