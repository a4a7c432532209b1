package unnamed;

import com.renvozo.library.camera.MTCamera;

/**
 * Camera config that picks the facing, the preview size and a full-screen aspect ratio.
 */
public class FilterCameraConfig extends MTCamera.c {

    public MTCamera.d facingProvider;

    @Override
    public MTCamera.Facing a(boolean isVideoTake, boolean isPreview) {
        if (facingProvider != null) {
            return facingProvider.c();
        }
        return CameraOptions.getFacing();
    }

    @Override
    protected MTCamera.o a(MTCamera.d cameraInfo, MTCamera.m m) {
        MTCamera.o previewSize = CameraPreviewSizes.chooseBestPreviewSize(cameraInfo.f());
        PartyLog.debug("FilterCameraConfig", "## preview size: " + previewSize + " ratio: " + (float)previewSize.b/previewSize.c);
        return previewSize;
    }

    @Override
    protected MTCamera.n a(MTCamera.n config) {
        // Forced before the parent step so the parent sees the full-screen ratio.
        config.i = MTCamera.AspectRatio.FULL_SCREEN;
        return super.a(config);
    }
}
