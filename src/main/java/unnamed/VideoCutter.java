package unnamed;

import android.graphics.Bitmap;

/**
 * A video file opened to read its properties and frames, and to cut a part of it into a new file
 * (crop, scale, frame rate, bitrate). Subclasses do the work: VideoFilterEdit through the native
 * ffmpeg filter, HardwareVideoCutter through MediaCodec. cut() blocks until the cut ends and tells
 * the listener on the way.
 */
public abstract class VideoCutter {

    public interface CutListener {
        void onStart(VideoCutter cutter);

        /**
         * @param progress seconds done
         * @param total    seconds to do
         */
        void onProgress(VideoCutter cutter, double progress, double total);

        void onFinish(VideoCutter cutter);

        void onError(VideoCutter cutter);
    }

    private CutListener listener;
    /**
     * Bitrate of a cut's output, in bits per second.
     */
    private long bitrate;
    private volatile boolean running;
    private volatile boolean canceled;

    public void setListener(CutListener listener) {
        this.listener = listener;
    }

    public CutListener getListener() {
        return listener;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public long getBitrate() {
        return bitrate;
    }

    /**
     * Cuts the open video as the config says, with the config's bitrate when it has one. Returns
     * whether the output was written; a failure of the subclass counts as false.
     */
    protected boolean cut(CutConfig config) {
        if (config.getBitrate() > 0) {
            setBitrate(config.getBitrate());
        }
        canceled = false;
        running = true;
        try {
            return cutVideo(config);
        } catch (Exception e) {
            EditorLog.logError("VideoCutter", e);
            return false;
        } finally {
            running = false;
        }
    }

    /**
     * Stops a running cut; it then ends as canceled.
     */
    protected void cancel() {
        if (isRunning()) {
            canceled = true;
            abort();
        }
    }

    /**
     * Stops a running cut without marking it canceled.
     */
    protected void stop() {
        if (isRunning()) {
            abort();
        }
    }

    protected boolean isCanceled() {
        return canceled;
    }

    protected boolean isRunning() {
        return !isIdle();
    }

    protected boolean isIdle() {
        return !running;
    }

    protected void close() {
    }

    protected void reset() {
        close();
    }

    /**
     * Only a subclass that can seek inside its input says so.
     */
    protected boolean isSeekable() {
        return false;
    }

    /**
     * Frames in the open video, from its duration and frame rate.
     */
    protected long getFrameCount() {
        return (long) (getDuration() * getFrameRate());
    }

    protected abstract boolean open(String videoPath);

    public abstract void release();

    protected abstract boolean cutVideo(CutConfig config) throws Exception;

    protected abstract void abort();

    protected abstract int getVideoWidth();

    protected abstract int getVideoHeight();

    /**
     * Width as shown, after the rotation.
     */
    protected abstract int getShowWidth();

    protected abstract int getShowHeight();

    protected abstract int getRotation();

    /**
     * In seconds.
     */
    protected abstract double getDuration();

    protected abstract float getFrameRate();

    /**
     * Bitrate of the open video, in bits per second.
     */
    protected abstract long getVideoBitrate();

    protected abstract long getVideoStreamDuration();

    protected abstract long getAudioStreamDuration();

    /**
     * The frame at the given second, or null.
     */
    protected abstract Bitmap getFrame(float time);
}
