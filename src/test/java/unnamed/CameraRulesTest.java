/*
 * Builds camera parameters on Robolectric's shadow camera, feeds them to CameraSettings and
 * FilterCameraConfig, and checks the preview sizes, flash modes, focus support and chosen preview
 * size that come out. parameters registers a new camera and fills in its supported sizes and flash
 * modes. settings applies those parameters under a facing of its own, and choose runs the whole
 * path for a back camera.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.renvozo.library.camera.MTCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

/**
 * The rules the camera opens by: what the device's capabilities turn into (CameraSettings with the
 * model blacklists) and the preview size the app's camera config (FilterCameraConfig) picks.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

    /**
     * Only grows, so every parameters call registers a camera id not used before.
     */
    private static int cameraCount;

    /**
     * Each call opens another camera id, so each gets parameters of its own.
     */
    private static Camera.Parameters parameters(int facing, int... previewSizes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        int id = cameraCount++;
        ShadowCamera.addCameraInfo(id, info);
        Camera.Parameters parameters = Camera.open(id).getParameters();
        // Sizes come as width, height pairs; an odd count makes the last read run past the end of
        // the array.
        for (int i = 0; i < previewSizes.length; i += 2) {
            shadowOf(parameters).addSupportedPreviewSize(previewSizes[i], previewSizes[i + 1]);
        }
        // Every camera built here offers the same three flash modes, so the flash test varies only
        // facing and build.
        shadowOf(parameters).setSupportedFlashModes("off", "on", "torch");
        return parameters;
    }

    /**
     * The facing given here can differ from the one the parameters were made with, which lets one
     * set of parameters be read as front or back.
     */
    private static CameraSettings settings(int facing, Camera.Parameters parameters) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        CameraSettings settings = new CameraSettings(0, info);
        settings.applyParameters(parameters);
        return settings;
    }

    private static MTCamera.PreviewSize choose(int... sizes) {
        CameraSettings settings = settings(Camera.CameraInfo.CAMERA_FACING_BACK,
                parameters(Camera.CameraInfo.CAMERA_FACING_BACK, sizes));
        return new FilterCameraConfig().configPreviewSize(settings, null);
    }

    @Test
    public void previewSizesAreSortedByAreaAndBlacklistedModelsLoseTheirBrokenSizes() {
        // Of 1280x720, 320x240, 640x480 and 960x540 this model keeps only the two wide sizes, in
        // area order: 518400 for 960x540 before 921600 for 1280x720.
        ShadowBuild.setModel("ASUS_T00F");
        Camera.Parameters parameters = parameters(Camera.CameraInfo.CAMERA_FACING_BACK, 1280, 720, 320, 240, 640, 480, 960, 540);

        CameraSettings settings = settings(Camera.CameraInfo.CAMERA_FACING_BACK, parameters);

        assertEquals("[960x540, 1280x720]", settings.getPreviewSizes().toString());
    }

    @Test
    public void theFrontCameraKeepsFlashModesOnlyOnDevicesWithAFrontFlash() {
        Camera.Parameters parameters = parameters(Camera.CameraInfo.CAMERA_FACING_FRONT, 640, 480);
        assertTrue(settings(Camera.CameraInfo.CAMERA_FACING_FRONT, parameters).getFlashModes().isEmpty());
        assertEquals("[off, on, torch]", settings(Camera.CameraInfo.CAMERA_FACING_BACK, parameters).getFlashModes().toString());

        // Changing the build's manufacturer lets the same front parameters keep all three modes.
        ShadowBuild.setManufacturer("Meitu");
        assertEquals("[off, on, torch]", settings(Camera.CameraInfo.CAMERA_FACING_FRONT, parameters).getFlashModes().toString());
    }

    @Test
    public void focusCountsAsSupportedOnlyWithAutoFocusAndAFocusArea() {
        Camera.Parameters parameters = parameters(Camera.CameraInfo.CAMERA_FACING_BACK, 640, 480);
        // Auto mode plus one focus area passes; swapping auto for fixed fails even though the area
        // count stays 1.
        shadowOf(parameters).setSupportedFocusModes("continuous-picture", "auto");
        shadowOf(parameters).setMaxNumFocusAreas(1);
        assertTrue(settings(Camera.CameraInfo.CAMERA_FACING_BACK, parameters).isFocusSupported());

        shadowOf(parameters).setSupportedFocusModes("continuous-picture", "fixed");
        assertFalse(settings(Camera.CameraInfo.CAMERA_FACING_BACK, parameters).isFocusSupported());
    }

    /**
     * On this screen (under 720 pixels high) the default preview size is 960x540.
     */
    @Test
    public void thePreviewSizeIsTheLargestOneNotAboveTheDefaultWithItsRatio() {
        // The 16:9 sizes are 1920x1080, 640x360 and 320x180; 1920x1080 is above 960x540, and
        // 640x360 beats 320x180 by area, while 1440x1080 and 640x480 have the wrong ratio.
        assertEquals(new MTCamera.PreviewSize(640, 360), choose(1920, 1080, 1440, 1080, 640, 360, 640, 480, 320, 180));
    }

    @Test
    public void withoutASizeOfTheDefaultRatioThePreviewFallsBackTo640x480() {
        // None of 1440x1080, 640x480 or 320x240 has the 16:9 ratio of the default, so the fixed
        // fallback is chosen.
        assertEquals(new MTCamera.PreviewSize(640, 480), choose(1440, 1080, 640, 480, 320, 240));
    }
}
