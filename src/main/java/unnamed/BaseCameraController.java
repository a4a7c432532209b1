package unnamed;

/**
 * What the camera screen drives on either camera, the normal one (NormalCameraController) or the
 * ARCore one (ArCoreCameraController).
 */
public abstract class BaseCameraController {

    /**
     * Both hooks do nothing by default, so a subclass overrides only the ones it needs.
     */
    public void onPrepare() {
    }

    public void onResume() {
    }
}
