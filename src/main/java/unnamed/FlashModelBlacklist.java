/*
 * Decides per flash mode whether the running device may use it, by comparing Build.MODEL, ignoring
 * case, against fixed per-mode model lists. isFlashSupported is gated by useBoardCheck: while that
 * flag is true, the answer depends only on Build.BOARD or Build.MANUFACTURER matching one fixed
 * name, and the four model lists are not consulted. isFlashModeAllowed uses a separate set of
 * fallback lists and has no such gate. With the lists as given, the four primary lists hold the
 * same 23 model names and all four fallback lists are empty.
 */
package unnamed;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;

/**
 * Flash's blacklist for those mode doesn't exist.
 */
public class FlashModelBlacklist {
    /**
     * Set true here, and nothing in this class writes it, so every isFlashSupported call takes the
     * board and manufacturer branch.
     */
    private static boolean useBoardCheck = true;
    private static final String[] autoFlashBlacklist = new String[]{"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    private static final String[] onFlashBlacklist = new String[]{"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    private static final String[] offFlashBlacklist = new String[]{"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    private static final String[] torchFlashBlacklist = new String[]{"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    /**
     * With all four fallback lists empty, isFlashModeAllowed returns true for every mode until
     * model names are added.
     */
    private static final String[] autoFlashFallbackBlacklist = new String[]{
    };
    private static final String[] onFlashFallbackBlacklist = new String[]{
    };
    private static final String[] offFlashFallbackBlacklist = new String[]{
    };
    private static final String[] torchFlashFallbackBlacklist = new String[]{
    };

    public static boolean isFlashSupported(MTCamera.FlashMode mode) {
        if (useBoardCheck) {
            // Either field matching, case-insensitively, is enough for true; a device where
            // neither matches gets false for every mode, whatever its model.
            return "Meitu".equalsIgnoreCase(Build.BOARD)
                    || "Meitu".equalsIgnoreCase(Build.MANUFACTURER);
        }
        // For each mode, a case-insensitive match of Build.MODEL in that mode's list returns
        // false; no match, or a mode without a case, falls through to true.
        switch (mode) {
            case AUTO:
                for (String model : autoFlashBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case ON:
                for (String model : onFlashBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case OFF:
                for (String model : offFlashBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case TORCH:
                for (String model : torchFlashBlacklist) {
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

    /**
     * Follows the same per-mode scan as isFlashSupported, without the board shortcut, reading only
     * the fallback lists.
     */
    public static boolean isFlashModeAllowed(MTCamera.FlashMode mode) {
        switch (mode) {
            case AUTO:
                for (String model : autoFlashFallbackBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case ON:
                for (String model : onFlashFallbackBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case OFF:
                for (String model : offFlashFallbackBlacklist) {
                    if (model.equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;

            case TORCH:
                for (String model : torchFlashFallbackBlacklist) {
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
