/*
 * Holds what one Android camera can do and what is currently chosen for it, and exposes this
 * through the MTCamera.CameraInfo getters. The constructor records the id, sensor orientation and
 * facing from CameraInfo. The first Camera.Parameters passed to applyParameters fills the
 * capability lists and flags, and later calls only swap the stored Parameters. Supported sizes,
 * focus modes and flash modes are filtered through blacklist classes, and the filters depend on
 * facing, so the constructor must have set facing first. The setters record the current choices,
 * which reset clears while the capabilities stay.
 */
package unnamed;

import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCamera.Facing;
import com.renvozo.library.camera.MTCamera.FlashMode;
import com.renvozo.library.camera.MTCamera.FocusMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Two kinds of state live here: capabilities, loaded once from Parameters, and current selections,
 * changed by setters and cleared by reset.
 */
public class CameraSettings implements MTCamera.CameraInfo {

    private String cameraId;
    private MTCamera.Facing facing;
    private int orientation;

    private List<MTCamera.PreviewSize> previewSizes = new ArrayList<>();
    private List<MTCamera.PictureSize> pictureSizes = new ArrayList<>();
    private List<MTCamera.FocusMode> focusModes = new ArrayList<>();
    private List<MTCamera.FlashMode> flashModes = new ArrayList<>();

    private boolean videoStabilizationSupported;
    private boolean focusSupported;
    private boolean flashSupported;
    private boolean meteringSupported;
    private boolean hasExposureCompensation;

    private int maxFocusAreas;
    private int maxMeteringAreas;
    private int maxZoom;
    private int minExposureCompensation;
    private int maxExposureCompensation;
    private boolean zoomSupported;

    private MTCamera.AspectRatio aspectRatio;

    private MTCamera.FocusMode focusMode;

    private MTCamera.FlashMode flashMode;

    private int cachedIndex;

    private int zoom;
    private int displayOrientation;

    private MTCamera.PreviewSize previewSize;
    private MTCamera.PictureSize pictureSize;

    /**
     * Stays null until the first applyParameters call, and that null is what allows capabilities
     * to be loaded; after that it holds the most recent Parameters.
     */
    private Parameters parameters;

    public CameraSettings(int cameraId, CameraInfo info) {
        // The numeric id is kept as a string because getId() returns it in that form.
        this.cameraId = String.valueOf(cameraId);
        loadOrientation(info);
        loadFacing(info);
    }

    private void loadOrientation(CameraInfo info) {
        orientation = info.orientation;
    }

    /**
     * Any facing value other than front or back, including values unknown to this code, is treated
     * as EXTERNAL.
     */
    private void loadFacing(CameraInfo info) {
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            facing = MTCamera.Facing.FRONT;
        } else if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
            facing = MTCamera.Facing.BACK;
        } else {
            facing = MTCamera.Facing.EXTERNAL;
        }
    }

    private void loadVideoStabilization(Parameters parameters) {
        videoStabilizationSupported = parameters.isVideoStabilizationSupported();
    }

    /**
     * Seeds the current focus mode with the mode the camera reports; an empty or null string
     * leaves it unchanged. Because this runs only once, after reset the focus mode stays null
     * until setFocusMode is called.
     */
    private void loadFocusMode(Parameters parameters) {
        String focusMode = parameters.getFocusMode();
        if (!TextUtils.isEmpty(focusMode)) {
            this.focusMode = MTCamera.FocusMode.get(focusMode);
        }
    }

    private void loadPreviewSizes(Parameters parameters) {
        // The list is filled only while empty, so repeated calls do not add duplicates.
        if (previewSizes.isEmpty()) {
            List<Size> cameraPreviewSizes = parameters.getSupportedPreviewSizes();

            for (Size camSize : cameraPreviewSizes) {
                MTCamera.PreviewSize sz = new MTCamera.PreviewSize(camSize.width, camSize.height);
                if (PreviewSizeBlacklist.isPreviewSizeAllowed(sz)) {
                    previewSizes.add(sz);
                }
            }

            // Ascending by area, so for example 640x480 (307200 pixels) comes before 1280x720
            // (921600 pixels), and the largest size is last.
            Collections.sort(previewSizes, new SizeAreaComparator());
        }
    }

    private void loadPictureSizes(Parameters parameters) {
        if (pictureSizes.isEmpty()) {
            List<Size> cameraPictureSizes = parameters.getSupportedPictureSizes();

            for (Size camSize : cameraPictureSizes) {
                MTCamera.PictureSize sz = new MTCamera.PictureSize(camSize.width, camSize.height);
                if (ResolutionBlacklist.isResolutionAllowed(sz)) {
                    pictureSizes.add(sz);
                }
            }

            // Same ascending area order as the preview sizes.
            Collections.sort(pictureSizes, new SizeAreaComparator());
        }
    }

    private void loadMaxFocusAreas(Parameters parameters) {
        maxFocusAreas = parameters.getMaxNumFocusAreas();
    }

    private void loadFocusModes(Parameters parameters) {
        if (focusModes.isEmpty()) {
            List<String> cameraFocusModes = parameters.getSupportedFocusModes();
            // Parameters may report no focus modes; the list then stays empty, and focusSupported
            // ends up false.
            if (cameraFocusModes != null) {
                for (String camMode : cameraFocusModes) {
                    FocusMode focusModeItem = MTCamera.FocusMode.get(camMode);
                    // Mode strings that FocusMode.get cannot map give null and are dropped. The
                    // filter depends on getFacing(), which reads the facing set in the constructor, so it
                    // is known before any parameters arrive. EXTERNAL cameras pass both facing
                    // checks, so every known mode they report is kept.
                    if (focusModeItem != null
                            && (getFacing() != Facing.FRONT || FocusModeBlacklist.isFocusModeSupported(focusModeItem))
                            && (getFacing() != Facing.BACK || FocusModeBlacklist.isFocusModeFallbackSupported(focusModeItem))) {
                        focusModes.add(focusModeItem);
                    }
                }
            }
        }
    }

    private void loadFlashModes(Parameters parameters) {
        if (flashModes.isEmpty()) {
            List<String> cameraFlashModes = parameters.getSupportedFlashModes();
            if (cameraFlashModes != null) {
                for (String camMode : cameraFlashModes) {
                    FlashMode flashModeItem = MTCamera.FlashMode.get(camMode);
                    // Same scheme as the focus modes: unmapped strings are dropped, front cameras
                    // are filtered by isFlashSupported, back cameras by isFlashModeAllowed, and
                    // EXTERNAL cameras keep every mapped mode.
                    if ((flashModeItem != null)
                            && (getFacing() != MTCamera.Facing.FRONT || FlashModelBlacklist.isFlashSupported(flashModeItem))
                            && (getFacing() != Facing.BACK || FlashModelBlacklist.isFlashModeAllowed(flashModeItem))) {
                        flashModes.add(flashModeItem);
                    }
                }
            }
        }
    }

    private void loadMaxMeteringAreas(Parameters parameters) {
        maxMeteringAreas = parameters.getMaxNumMeteringAreas();
    }

    private void loadExposureCompensation(Parameters parameters) {
        maxExposureCompensation = parameters.getMaxExposureCompensation();
        minExposureCompensation = parameters.getMinExposureCompensation();
    }

    /**
     * When zoom is unsupported, maxZoom keeps its default of 0.
     */
    private void loadZoom(Parameters parameters) {
        zoomSupported = parameters.isZoomSupported();
        if (zoomSupported) {
            maxZoom = parameters.getMaxZoom();
        }
    }

    private void updateFocusSupported() {
        // Both conditions are needed: a camera reporting 1 focus area but whose AUTO mode was
        // removed by the blacklist counts as not supporting focus.
        focusSupported = maxFocusAreas > 0 && focusModes.contains(MTCamera.FocusMode.AUTO);
    }

    private void updateFlashSupported() {
        // Counts the modes left after blacklist filtering, so a camera whose modes are all
        // filtered out reports no flash.
        flashSupported = !flashModes.isEmpty();
    }

    private void updateMeteringSupported() {
        meteringSupported = maxMeteringAreas > 0;
    }

    private void updateHasExposureCompensation() {
        // A range such as -12 to 12 gives true; only a range of exactly 0 to 0 gives false.
        hasExposureCompensation = maxExposureCompensation != 0 || minExposureCompensation != 0;
    }

    @Override
    public String getId() {
        return cameraId;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    // Capabilities are read only from the first parameters received.
    void applyParameters(Parameters parameters) {
        if (this.parameters == null) {
            loadPreviewSizes(parameters);
            loadPictureSizes(parameters);
            loadFocusModes(parameters);
            loadMaxFocusAreas(parameters);
            loadMaxMeteringAreas(parameters);
            // Each update step must follow the loads it reads: focus support needs both the focus
            // modes and the area count, and the flash and exposure flags need their lists and
            // bounds loaded first.
            updateFocusSupported();
            updateMeteringSupported();
            loadFlashModes(parameters);
            updateFlashSupported();
            loadExposureCompensation(parameters);
            updateHasExposureCompensation();
            loadZoom(parameters);
            loadFocusMode(parameters);
            loadVideoStabilization(parameters);
        }
        // Assigned on every call, so getParameters returns the latest Parameters even though
        // capabilities came from the first.
        this.parameters = parameters;
    }

    public void setAspectRatio(MTCamera.AspectRatio ratio) {
        aspectRatio = ratio;
    }

    public void setFlashMode(MTCamera.FlashMode flashMode) {
        this.flashMode = flashMode;
    }

    public void setFocusMode(MTCamera.FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    public void setPictureSize(MTCamera.PictureSize size) {
        pictureSize = size;
    }

    public void setPreviewSize(MTCamera.PreviewSize previewSize) {
        this.previewSize = previewSize;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    public void setDisplayOrientation(int orientation) {
        this.displayOrientation = orientation;
    }

    @Override
    public MTCamera.Facing getFacing() {
        return facing;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    @Override
    public int getMaxZoom() {
        return maxZoom;
    }

    @Override
    public List<MTCamera.PreviewSize> getPreviewSizes() {
        // Returns the list this class filled itself, not a copy, so changes made by callers alter
        // the stored capabilities; getPictureSizes, getFlashModes and getFocusModes behave the
        // same way.
        return previewSizes;
    }

    @Override
    public MTCamera.FocusMode getFocusMode() {
        return focusMode;
    }

    @Override
    public MTCamera.PreviewSize getPreviewSize() {
        return previewSize;
    }

    @Override
    public MTCamera.PictureSize getPictureSize() {
        return pictureSize;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    public MTCamera.AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    /**
     * Clears only the current selections. Zoom, display orientation, capabilities and the stored
     * Parameters remain, and since Parameters is non-null the focus mode is not reloaded from the
     * camera.
     */
    public void reset() {
        previewSize = null;
        pictureSize = null;
        aspectRatio = null;
        flashMode = null;
        focusMode = null;
        cachedIndex = 0;
    }

    public boolean isFocusSupported() {
        return focusSupported;
    }

    public boolean isMeteringSupported() {
        return meteringSupported;
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public List<MTCamera.PictureSize> getPictureSizes() {
        return pictureSizes;
    }

    public List<FlashMode> getFlashModes() {
        return flashModes;
    }

    public List<MTCamera.FocusMode> getFocusModes() {
        return focusModes;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public Parameters getParameters() {
        return parameters;
    }

    // Orders sizes by pixel area, smallest first.
    static class SizeAreaComparator implements Serializable, Comparator {
        private SizeAreaComparator() {}

        /**
         * A negative result puts lhs first, so sorting with this comparator yields ascending order
         * by the product of width and height.
         */
        public int compareArea(MTCamera.Size lhs, MTCamera.Size rhs) {
            // Example: 1920x1080 against 1280x720 gives 2073600 - 921600 = 1152000, a positive
            // result, so the larger size sorts after the smaller one. Equal areas give 0 and keep
            // their input order in Collections.sort.
            return lhs.width * lhs.height - rhs.width * rhs.height;
        }

        @Override
        public int compare(Object lhso, Object rhso) {
            return compareArea((MTCamera.Size) lhso, (MTCamera.Size) rhso);
        }
    }

    @Override
    public String toString() {
        // Prints identity, support flags, the supported lists and the current selections. Zoom,
        // aspect ratio, display orientation, metering and exposure values are not included.
        return "\n"
                + "{\n"
                + "   Camera ID: " + cameraId + "\n"
                + "   Orientation: " + orientation + "\n"
                + "   Facing: " + facing + "\n"
                + "   Is focus supported: " + focusSupported + "\n"
                + "   Is flash supported: " + flashSupported + "\n"
                + "   Supported flash modes: " + flashModes + "\n"
                + "   Current flash mode: " + flashMode + "\n"
                + "   Supported focus modes: " + focusModes + "\n"
                + "   Current focus mode: " + focusMode + "\n"
                + "   Supported picture sizes: " + pictureSizes + "\n"
                + "   Current picture size: " + pictureSize + "\n"
                + "   Supported preview sizes: " + previewSizes + "\n"
                + "   Current preview size: " + previewSize + "\n"
                + "}";
    }
}
