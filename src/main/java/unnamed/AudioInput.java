package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Microphone input of the GPUImageX camera: reads 16-bit PCM on its own thread and hands each
 * buffer to the callback.
 */
public class AudioInput implements Runnable {
    public interface Callback {
        void onAudioData(byte[] audioData, int size);
    }

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;

    private final Callback callback;
    private Thread thread;
    private volatile boolean running;

    public AudioInput(Callback callback) {
        this.callback = callback;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public int getChannels() {
        return CHANNELS;
    }

    public int getEncodeType() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    /** Bytes of one sample. */
    public int getSampleRateByteCount() {
        // 16-bit PCM is 2 bytes a sample; in mono that is 44100 × 2 = 88200 bytes a second.
        return 2;
    }

    public synchronized void start() {
        // A second start while running is ignored, so only one reader thread records.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this, "GPUImageX-AudioInput");
        thread.start();
    }

    @Override
    public void run() {
        // A non-positive size is an error code for an unsupported format, and the thread ends
        // without recording.
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) {
            running = false;
            return;
        }
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        try {
            record.startRecording();
            byte[] buffer = new byte[size];
            while (running) {
                int read = record.read(buffer, 0, size);
                if (read > 0) {
                    // The same buffer is refilled by the next read, so the callback must copy what
                    // it keeps.
                    callback.onAudioData(buffer, read);
                }
            }
            // stop() only ends the loop, and recording stops here after the last read.
            record.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // Released on every path, a failed startRecording included.
            record.release();
        }
    }

    public void stop() {
        running = false;
    }

    /** Stops reading and waits for the reader thread to let the microphone go. */
    public void release() {
        stop();
        Thread t = thread;
        // Joining from the reader thread itself would wait forever, so that case is skipped.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
