/*
 * Holds immutable output settings that are built only through Builder. Builder needs an output
 * path up front and a positive video size at build time. Other values keep their defaults unless
 * set.
 */
package unnamed;

/**
 * Output settings of a hardware recording: file, video size, frame rate, key frame interval,
 * bitrates and audio format.
 */
public class RecordParams {
    private final String outputPath;
    private final int width;
    private final int height;
    private final int frameRate;
    private final int iFrameInterval;
    private final int videoBitrate;
    private final int audioBitrate;
    private final int sampleRate;
    private final int channelCount;

    /**
     * Each builder field is copied once, so later changes to the builder leave a built instance
     * unchanged.
     */
    private RecordParams(Builder builder) {
        outputPath = builder.outputPath;
        width = builder.width;
        height = builder.height;
        frameRate = builder.frameRate;
        iFrameInterval = builder.iFrameInterval;
        videoBitrate = builder.videoBitrate;
        audioBitrate = builder.audioBitrate;
        sampleRate = builder.sampleRate;
        channelCount = builder.channelCount;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    /**
     * Frame rate defaults to 30, key frame interval to 1, sample rate to 44100 and channel count
     * to 2. Both bitrates start at 0, and the setters do not check them.
     */
    public static class Builder {
        private final String outputPath;
        private int width;
        private int height;
        private int frameRate = 30;
        /**
         * No setter exists for this field, the sample rate or the channel count, so every build
         * carries these defaults.
         */
        private int iFrameInterval = 1;
        private int videoBitrate;
        private int audioBitrate;
        private int sampleRate = 44100;
        private int channelCount = 2;

        /**
         * @throws IllegalArgumentException without an output path
         */
        public Builder(String outputPath) {
            // An empty path is refused the same as null, so a built instance always has a
            // non-empty path.
            if (outputPath == null || outputPath.isEmpty()) {
                throw new IllegalArgumentException("no output path");
            }
            this.outputPath = outputPath;
        }

        /**
         * Nothing is checked here; build rejects a zero or negative width or height.
         */
        public Builder setVideoSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setVideoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
            return this;
        }

        public Builder setAudioBitrate(int audioBitrate) {
            this.audioBitrate = audioBitrate;
            return this;
        }

        /**
         * @throws IllegalArgumentException without a video size
         */
        public RecordParams build() {
            // The check is made only at build, so the size may be set anywhere in the chain; for
            // example, 1280 by 0 throws here.
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("no video size");
            }
            return new RecordParams(this);
        }
    }
}
