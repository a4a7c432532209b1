/*
 * Camera configuration that takes the default facing from an optional CameraInfo, or else from
 * saved preferences, picks the preview size with CameraPreviewSizes, and forces a full-screen
 * aspect ratio.
 */
package unnamed;

import com.renvozo.library.camera.MTCamera;

public class FilterCameraConfig extends MTCamera.CameraConfig {

    public MTCamera.CameraInfo facingProvider;

    @Override
    public MTCamera.Facing configDefaultFacing(boolean hasFront, boolean hasBack) {
        if (facingProvider != null) {
            return facingProvider.getFacing();
        }
        return CameraPrefs.getFacing();
    }

    @Override
    public MTCamera.PreviewSize configPreviewSize(MTCamera.CameraInfo cameraInfo, MTCamera.PictureSize pictureSize) {
        MTCamera.PreviewSize previewSize = CameraPreviewSizes.chooseBestPreviewSize(cameraInfo.getPreviewSizes());
        PartyLog.debug("FilterCameraConfig", "## preview size: " + previewSize + " ratio: " + (float)previewSize.width/previewSize.height);
        return previewSize;
    }

    @Override
    public MTCamera.PreviewParams configPreviewParams(MTCamera.PreviewParams config) {
        // Set before delegating, so super receives params already set to full screen.
        config.aspectRatio = MTCamera.AspectRatio.FULL_SCREEN;
        return super.configPreviewParams(config);
    }
}
