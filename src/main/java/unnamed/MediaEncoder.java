/*
 * Java side of a native encoder session. The setters pass configuration straight to the engine.
 * The engine reports back by calling postEventFromNative with an event code and a value. Codes 6
 * to 9 go to the single video or audio state callback, and codes 1 to 5 go to every registered
 * EncoderListener. The video size is also kept on the Java side, so getVideoSize answers without
 * asking the engine. Only the listener list is locked; the two callbacks are plain fields that a
 * set call replaces.
 */
package unnamed;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * The native hardware encoder of the MV save: video drawn into its input surface, PCM audio
 * written to it, both muxed into the output file on its own thread. The engine reports back
 * through {@link #postEventFromNative}.
 */
public class MediaEncoder {

    public interface EncoderListener {
        void onPrepared(int status);

        void onStarted(int status);

        void onStopped(int status);

        void onProgress(long timeUs);

        void onFileAvailable();
    }

    public interface VideoStateCallback {
        void onVideoStart();

        void onVideoStop();
    }

    public interface AudioStateCallback {
        void onAudioStart();

        void onAudioStop();
    }

    /**
     * Status codes the engine reports; 0 is success.
     */
    public static final class ErrorCode {
        public static final int ILLEGAL_OUTPUT_PATH = 1;
        public static final int CODEC_ERROR = 2;
        public static final int FIRST_FRAME_TIMEOUT = 3;
        public static final int RESERVED_6 = 6;

        private ErrorCode() {
        }
    }

    public static class VideoSize {
        public final int width;
        public final int height;

        public VideoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * These codes must match what the engine passes to postEventFromNative. 1 to 5 reach the
     * EncoderListeners, and 6 to 9 reach only the video or audio callback.
     */
    private static final int EVENT_PREPARED = 1;
    private static final int EVENT_STARTED = 2;
    private static final int EVENT_STOPPED = 3;
    private static final int EVENT_PROGRESS = 4;
    private static final int EVENT_FILE_AVAILABLE = 5;
    private static final int EVENT_VIDEO_START = 6;
    private static final int EVENT_VIDEO_STOP = 7;
    private static final int EVENT_AUDIO_START = 8;
    private static final int EVENT_AUDIO_STOP = 9;

    /**
     * Locked on the list itself, because addListener runs on the caller's thread while the
     * engine's thread reads the list.
     */
    private final List<EncoderListener> listeners = new ArrayList<>();
    private VideoStateCallback videoCallback;
    private AudioStateCallback audioCallback;
    /**
     * Reads 0 x 0 until setVideoSize is first called.
     */
    private VideoSize videoSize = new VideoSize(0, 0);

    public void addListener(EncoderListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void setVideoCallback(VideoStateCallback callback) {
        videoCallback = callback;
    }

    public void setAudioCallback(AudioStateCallback callback) {
        audioCallback = callback;
    }

    /**
     * The Java copy is replaced first and then the same values go to the engine. getVideoSize
     * reads only this copy, never the engine.
     */
    public void setVideoSize(int width, int height) {
        videoSize = new VideoSize(width, height);
        nativeSetVideoSize(width, height);
    }

    public VideoSize getVideoSize() {
        return videoSize;
    }

    /**
     * Called by the engine, on its thread.
     */
    private void postEventFromNative(int event, long value) {
        // The list is copied under the lock and iterated outside it. A listener added during
        // dispatch therefore cannot disturb the loop, and listener code never runs while holding
        // the lock.
        List<EncoderListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        // State events return here and never reach the EncoderListeners. If the matching callback
        // is null, the event is dropped.
        switch (event) {
            case EVENT_VIDEO_START:
                if (videoCallback != null) {
                    videoCallback.onVideoStart();
                }
                return;
            case EVENT_VIDEO_STOP:
                if (videoCallback != null) {
                    videoCallback.onVideoStop();
                }
                return;
            case EVENT_AUDIO_START:
                if (audioCallback != null) {
                    audioCallback.onAudioStart();
                }
                return;
            case EVENT_AUDIO_STOP:
                if (audioCallback != null) {
                    audioCallback.onAudioStop();
                }
                return;
            default:
                break;
        }
        // Listeners are called in the order they were added. A code outside 1 to 9 matches neither
        // switch and is ignored.
        for (EncoderListener listener : copy) {
            switch (event) {
                case EVENT_PREPARED:
                    // The status is narrowed to int (0 is success, other values as in ErrorCode).
                    // Only onProgress receives the full long value.
                    listener.onPrepared((int) value);
                    break;
                case EVENT_STARTED:
                    listener.onStarted((int) value);
                    break;
                case EVENT_STOPPED:
                    listener.onStopped((int) value);
                    break;
                case EVENT_PROGRESS:
                    listener.onProgress(value);
                    break;
                case EVENT_FILE_AVAILABLE:
                    listener.onFileAvailable();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the engine's encoder with its event thread.
     */
    public native void initThread();

    public native void setMaxDuration(long maxDurationMs);

    public native void setOutputPath(String path);

    private native void nativeSetVideoSize(int width, int height);

    public native void setIFrameInterval(int seconds);

    public native void setFrameRate(int frameRate);

    public native void setVideoBitrate(int bitrate);

    public native void setAudioBitrate(int bitrate);

    public native void setSampleRate(int sampleRate);

    public native void setChannelCount(int channelCount);

    public native void setDebugMode(int mode);

    public native Surface createInputSurface();

    public native void prepareAndStart();

    public native void setVideoTimeUs(long timeUs);

    public native void writeAudio(byte[] pcm, int size);

    /**
     * Stops and waits until the file is written.
     */
    public native void stopSyncDefault();

    public native void release();
}
