package unnamed;

import com.renvozo.library.camera.MTCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a preview size near a device-dependent default size and aspect ratio.
 */
public class CameraPreviewSizes {

    public static final String logTag;
    static {
        Class<?> clazz = LogTag.class;
        logTag = clazz.getSimpleName();
    }

    /**
     * Scans from the end of the list. Sizes larger than the default are set aside; the first size
     * not larger with a matching ratio wins. Next, the set-aside sizes are tried
     * smallest-area-first if the list rises. Failing both, 640x480 is returned, or the largest
     * supported size if that is smaller. An empty list yields 0x0.
     */
    public static MTCamera.o chooseBestPreviewSize(List<MTCamera.o> supportList) {
        MTCamera.o defaultSize = getDefaultPreviewSize();
        MTCamera.o largestBackupSize = new MTCamera.o(0, 0);
        MTCamera.o optimalSize = null;
        ArrayList<MTCamera.o> priorSizes = new ArrayList<MTCamera.o>();
        boolean hasMatchRatio = false;
        int i = supportList.size() - 1;
        while (i >= 0) {
            MTCamera.o size = supportList.get(i);
            if (size.b * size.c > largestBackupSize.b * largestBackupSize.c) {
                largestBackupSize = size;
            }
            if (size.c * size.b > getArea(defaultSize)) {
                priorSizes.add(0, supportList.get(i));
            } else if (isRatioClose(((float) size.b) / size.c, (1.0f * defaultSize.b) / defaultSize.c)) {
                hasMatchRatio = true;
                optimalSize = supportList.get(i);
                break;
            }
            i--;
        }
        if (optimalSize == null || !hasMatchRatio) {
            i = priorSizes.size() - 1;
            while (i >= 0) {
                MTCamera.o size = priorSizes.get(i);
                if (size.b * size.c > largestBackupSize.b * largestBackupSize.c) {
                    largestBackupSize = size;
                }
                if (isRatioClose(((float) size.b) / size.c, (1.0f * defaultSize.b) / defaultSize.c)) {
                    hasMatchRatio = true;
                    optimalSize = size;
                    break;
                }
                i--;
            }
        }
        if (optimalSize == null || !hasMatchRatio) {
            optimalSize = new MTCamera.o(640, 480);
            if (optimalSize.b * optimalSize.c > largestBackupSize.b * largestBackupSize.c) {
                return largestBackupSize;
            } else {
                return optimalSize;
            }
        }
        return optimalSize;
    }

    private static int getArea(MTCamera.p size) {
        return size.b * size.c;
    }

    /**
     * Ratios within 0.05 count as equal; for example, 16:9 (1.778) matches 1.8 but not 1.7.
     */
    public static boolean isRatioClose(float ratio1, float ratio2) {
        return Math.abs(ratio1 - ratio2) < 0.05f;
    }

    /**
     * Under 1 GB of memory gives 864x480; mid-range memory or a screen height of 720 or less gives
     * 960x540; anything else gives 1280x720.
     */
    public static MTCamera.o getDefaultPreviewSize() {
        int memory = StorageUtil.getTotalMemory();
        boolean isSmall = StorageUtil.isMemoryBelow1Gb(memory);
        boolean isMediumLow = StorageUtil.isMemoryMidRange(memory);
        boolean lower720P = true;
        if (!isMediumLow && DisplayUtils.getScreenHeight() > 720) {
            lower720P = false;
        }
        MTCamera.o previewSize;
        if (isSmall) {
            previewSize = new MTCamera.o(864, 480);
        } else if (lower720P) {
            previewSize = new MTCamera.o(960, 540);
        } else {
            previewSize = new MTCamera.o(1280, 720);
        }
        return previewSize;
    }
}
