/*
 * Holds the target width, height, frame rate and bitrate for producing a cropped copy of a source
 * video, plus the source, final and in-progress file paths. The in-progress path is not passed in:
 * the constructor derives it from the source path through buildOutputPath with the temp flag set.
 */
package unnamed;

import java.io.File;

public class CropParams {
    public int cropedWidth;
    public int cropedHeight;
    public float cropedFps;
    public long cropedBitrate;
    public CutConfig source;
    public boolean needCut;
    public String sourcePath;
    public String cropedPath;
    public String croppingPath;

    /**
     * The name is the crop directory plus separator, then Md5Util2.md5 of filePath, then ".tmp"
     * only when temp is true, then ".mp4". A temp name therefore ends in ".tmp.mp4" and differs
     * from the final name only by that suffix.
     */
    public static String buildOutputPath(String filePath, boolean temp) {
        return getOutputDir() + Md5Util2.md5(filePath) + (temp ? ".tmp" : "") + ".mp4";
    }

    public static String getOutputDir() {
        return PathUtils.getCropDir() + File.separator;
    }

    private CropParams() {
    }

    public CropParams(CutConfig source, boolean needCut, String sourcePath,
                      String cropedPath, int cropedWidth, int cropedHeight,
                      float cropedFps, long cropedBitrate) {
        this.source = source;
        this.needCut = needCut;
        this.sourcePath = sourcePath;
        this.cropedPath = cropedPath;
        // Whatever cropedPath is passed, croppingPath always comes from sourcePath.
        this.croppingPath = buildOutputPath(sourcePath, true);

        this.cropedWidth = cropedWidth;
        this.cropedHeight = cropedHeight;
        this.cropedFps = cropedFps;
        this.cropedBitrate = cropedBitrate;
    }

    @Override
    public String toString() {
        return "[needCut=" + needCut + ",cropedPath=" + cropedPath +
                ",croppingPath=" + croppingPath + "] cropedWidth=" + cropedWidth +
                " cropedHeight=" + cropedHeight + " cropedFps=" + cropedFps +
                " cropedBitrate=" + cropedBitrate;
    }
}
