/*
 * Decides per focus mode whether the running device may use it, by comparing Build.MODEL, ignoring
 * case, against a primary list in isFocusModeSupported and a fallback list in
 * isFocusModeFallbackSupported. Both methods return false on the first listed match for the
 * requested mode and true otherwise, including for modes without a case. All eight lists are empty
 * as given, so both methods currently return true for every mode.
 */
package unnamed;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;

/**
 * Focus-mode's blacklist for those mode doesn't exist.
 */
public class FocusModeBlacklist {
    /**
     * Primary lists read by isFocusModeSupported; adding a model name to a list blocks only the
     * mode that list belongs to.
     */
    private static final String[] autoFocusBlacklist = new String[]{
    };
    private static final String[] continuousPictureBlacklist = new String[]{
    };
    private static final String[] continuousVideoBlacklist = new String[]{
    };
    private static final String[] fixedFocusBlacklist = new String[]{
    };

    /**
     * Fallback lists read only by isFocusModeFallbackSupported; a model listed here is not blocked
     * in the primary check.
     */
    private static final String[] autoFocusFallbackBlacklist = new String[]{
    };
    private static final String[] continuousPictureFallbackBlacklist = new String[]{
    };
    private static final String[] continuousVideoFallbackBlacklist = new String[]{
    };
    private static final String[] fixedFocusFallbackBlacklist = new String[]{
    };

    /**
     * Returns false only when Build.MODEL equals, ignoring case, an entry in the list for this
     * mode.
     */
    public static boolean isFocusModeSupported(MTCamera.FocusMode mode) {
        switch (mode) {
            case AUTO:
                for (String model : autoFocusBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case CONTINUOUS_PICTURE:
                for (String model : continuousPictureBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case CONTINUOUS_VIDEO:
                for (String model : continuousVideoBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case FIXED:
                for (String model : fixedFocusBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            // Modes other than the four listed have no blacklist, so they always come back true.
            default:
                break;
        }
        return true;
    }

    /**
     * Same scan as isFocusModeSupported, applied to the fallback lists.
     */
    public static boolean isFocusModeFallbackSupported(MTCamera.FocusMode mode) {
        switch (mode) {
            case AUTO:
                for (String model : autoFocusFallbackBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case CONTINUOUS_PICTURE:
                for (String model : continuousPictureFallbackBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case CONTINUOUS_VIDEO:
                for (String model : continuousVideoFallbackBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case FIXED:
                for (String model : fixedFocusFallbackBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
