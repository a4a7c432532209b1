/*
 * Holds fixed integer resource identifiers: one array resource id and two attribute id arrays,
 * each followed by int index constants that give positions in its array. Each index names one
 * slot, e.g. MTCameraLayout_surfaceCoverColor = 12 selects the thirteenth and last entry of
 * MTCameraLayout. Adding, removing or reordering an array entry therefore requires the matching
 * indexes to be shifted so every name still points at its own slot.
 */
package unnamed;

public final class CameraResources {
    public static final class ArrayResources {
        public static final int mtcamera_security_programs = 0x7f110001;
    }

    public static final class Attr {
        /**
         * Thirteen entries, addressed in order by the indexes 0 to 12 declared below.
         */
        public static final int[] MTCameraLayout = {
                0x7f030093, 0x7f030094, 0x7f030095, 0x7f030096,
                0x7f030097, 0x7f030098, 0x7f030156, 0x7f030157,
                0x7f030158, 0x7f030159, 0x7f03015a, 0x7f03015b,
                0x7f03019b
        };
        public static final int MTCameraLayout_coverAnimDuration = 0;
        public static final int MTCameraLayout_coverBackgroundColor = 1;
        public static final int MTCameraLayout_coverColor = 2;
        public static final int MTCameraLayout_coverIcon = 3;
        public static final int MTCameraLayout_coverIconHeight = 4;
        public static final int MTCameraLayout_coverIconWidth = 5;
        public static final int MTCameraLayout_previewCoverAnimDuration = 6;
        public static final int MTCameraLayout_previewCoverAnimInterpolator = 7;
        public static final int MTCameraLayout_previewCoverColor = 8;
        public static final int MTCameraLayout_previewCoverIcon = 9;
        public static final int MTCameraLayout_previewCoverIconHeight = 10;
        public static final int MTCameraLayout_previewCoverIconWidth = 11;
        public static final int MTCameraLayout_surfaceCoverColor = 12;
        /**
         * Six entries, addressed in order by the indexes 0 to 5 declared below.
         */
        public static final int[] MTCameraSecurityProgram = {
                0x7f03004f, 0x7f03013b, 0x7f030144, 0x7f03014a,
                0x7f0301cc, 0x7f0301cd
        };
        public static final int MTCameraSecurityProgram_brand = 0;
        public static final int MTCameraSecurityProgram_manufacturer = 1;
        public static final int MTCameraSecurityProgram_name = 2;
        public static final int MTCameraSecurityProgram_packageName = 3;
        public static final int MTCameraSecurityProgram_type = 4;
        public static final int MTCameraSecurityProgram_value = 5;
    }
}
