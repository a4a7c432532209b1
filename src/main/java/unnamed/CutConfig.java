package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * What a cut does: the region and time span of the source to keep, the output file, size, frame
 * rate and bitrate, and the watermarks to draw. Sizes are pixels, times seconds; 0 leaves a value
 * to the cutter.
 */
public class CutConfig {
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;
    public int sourceWidth;
    public int sourceHeight;
    /**
     * startTime and endTime are in seconds.
     */
    public double startTime;
    /**
     * 0 cuts to the end of the source.
     */
    public double endTime;
    public String outputPath;
    public int outWidth;
    public int outHeight;
    public float reverseStart;
    public float reverseEnd;
    public int scaleType;
    public int scaleWidth;
    public int scaleHeight;
    public int scaleFlags;
    public int fitMode;
    public int fitWidth;
    public int fitHeight;
    /**
     * Final: callers add to this list and never replace it.
     */
    public final List<Watermark> watermarks = new ArrayList<>();
    private long bitrate;
    private float frameRate;
    /**
     * 1 keeps the source size, 2 scales the short side of the crop to the output's short side.
     */
    private int cutMode;
    private int minEdge;
    private int rotation;

    public void setRegion(int x, int y, int width, int height, double startTime, double endTime) {
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * A width or height of 0 leaves the output size to the cutter.
     */
    public void setOutput(String outputPath, int width, int height) {
        this.outputPath = outputPath;
        outWidth = width;
        outHeight = height;
    }

    /**
     * A bitrate of 0 leaves it to the cutter.
     */
    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public long getBitrate() {
        return bitrate;
    }

    /**
     * A frame rate of 0 leaves it to the cutter.
     */
    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setMode(int cutMode) {
        this.cutMode = cutMode;
    }

    public int getCutMode() {
        return cutMode;
    }

    /**
     * Returns scaleType. scaleWidth, scaleHeight and scaleFlags are read directly.
     */
    public int getScaleMode() {
        return scaleType;
    }

    /**
     * The short side of the output.
     */
    public int getScaleSize() {
        // Example: an output of 720x1280 gives 720.
        return Math.min(outWidth, outHeight);
    }

    public int getMinEdge() {
        return minEdge;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * An image drawn over the output from start for duration seconds.
     */
    public static class Watermark {
        public Bitmap bitmap;
        public float x;
        public float y;
        public float width;
        public float height;
        /**
         * start and duration are in seconds, like the cut's times.
         */
        public double start;
        public double duration;
    }
}
