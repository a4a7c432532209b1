/*
 * Records audio from an AudioRecord on one shared background thread and hands each read buffer to
 * a callback, with start, stop, pause, resume and a start timeout. startRecord2 queues the
 * recorder and schedules a timeout message on the main-thread handler. run then opens the device,
 * checks that recording really began, and reads buffers until the state leaves recording or
 * paused. The atomic state is shared by the caller, the worker and the main thread; stop, pause
 * and resume act by changing it and waking the worker through the lock. Subclasses pick the buffer
 * type through allocateBuffer and readBuffer.
 */
package unnamed;

import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AudioRecorder<Buffer>
        implements Handler.Callback, Runnable {

    /**
     * At most one worker thread and one queued recorder exist across all instances, and an idle
     * thread ends after five seconds. When a start arrives while one recorder runs and another
     * waits, the rejection handler takes the waiting recorder off the queue, queues the new one
     * and reports the displaced one as cancelled.
     */
    private final static ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "MTAudioRecorderThread");
        }
    }, new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (!executor.isShutdown()) {
                AudioRecorder recorder = (AudioRecorder) executor.getQueue().poll();
                executor.execute(r);
                recorder.onRecordCancel();
            }
        }
    });

    /**
     * Monitor for pausing: the worker waits on it while state is 6, and resumeRecord and
     * stopRecord2 notify it. Pause and resume change state while holding it, so the worker's
     * check-then-wait cannot miss a wakeup.
     */
    private final Object lock = new Object();

    /**
     * Built during field initialisation and used only as a log prefix.
     */
    private final String tag = buildTag();

    /**
     * Bound to the main looper with this as its callback, so the timeout message and every
     * lifecycle callback except onBuffer run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    private final AudioRecordCallback<Buffer> callback;

    /**
     * Lifecycle code as the code uses it: 0 idle, 1 start requested and queued, 2 worker entered
     * run, 3 recording, 4 stop requested while running, 5 finished, 6 paused. Nothing sets it back
     * to 0, so an instance can be started only once.
     */
    private final AtomicInteger state = new AtomicInteger(0);

    /**
     * Created and released by the worker inside run.
     */
    private AudioRecord audioRecord;

    /**
     * startTime and stopTime feed only the latency figures in the log lines.
     */
    private long startTime;

    private long stopTime;

    private int audioSource;

    private int sampleRate;

    private int channelConfig;

    private int audioFormat;

    private int bufferSize;

    /**
     * Only stores the settings; the AudioRecord is not built until run executes on the worker, so
     * bad parameters surface later as onError.
     */
    public AudioRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat
            , int bufferSize, AudioRecordCallback<Buffer> callback) {
        this.bufferSize = bufferSize;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioSource = audioSource;
        this.audioFormat = audioFormat;
        this.callback = callback;
    }

    private String buildTag() {
        String tag;
        try {
            String str = this.toString();
            // With the default Object.toString, "Foo@1a2b" gives "Instance[1a2b]". With no "@",
            // indexOf returns -1 and substring(0) keeps the whole string.
            tag = "Instance[" + str.substring(str.indexOf("@") + 1) + "]";
        } catch (Exception e) {
            e.printStackTrace();
            tag = "UNKNOWN";
        }
        return tag;
    }

// *********************************************************************************************
// * WORKER THREAD
// *********************************************************************************************

    @Override
    public boolean handleMessage(Message msg) {
        // Fires only if the worker has not begun, since run removes the message on entry and moves
        // state past 1. The recorder is then dropped from the executor queue and reported as timed
        // out; returning false lets the Handler continue its normal dispatch.
        if (msg.what == 135790 && state.get() == 1) {
            EXECUTOR.remove(this);
            onRecordTimeout();
        }
        return false;
    }

    public void startRecord2(long timeout) {
        Log.d("MTAudioRecorder", tag + " startRecord() called with: timeout = [" + timeout + "]");
        // Ignored unless idle, so repeated calls do nothing. The timeout counts from here and
        // bounds the wait in the executor queue: with 2000 and another recorder still holding the
        // thread at 2000 ms, onTimeout is posted.
        if (state.get() == 0) {
            startTime = System.currentTimeMillis();
            state.set(1);
            EXECUTOR.execute(this);
            Message message = Message.obtain();
            message.what = 135790;
            handler.sendMessageDelayed(message, timeout);
        }
    }

    public void stopRecord2() {
        Log.d("MTAudioRecorder", tag + " stopRecord() called");
        stopTime = System.currentTimeMillis();
        int state = this.state.get();
        // States 2, 3 and 6 mean run is active, so 4 makes its read loop exit and post onStop. Any
        // other state is treated as not yet running: the recorder leaves the queue, the pending
        // timeout is dropped and onCancel is posted.
        if (state == 2 || state == 3 || state == 6) {
            this.state.set(4);
        } else {
            this.state.set(5);
            EXECUTOR.remove(this);
            handler.removeMessages(135790);
            onRecordCancel();
        }
        // Wakes a worker waiting while paused; it reads and delivers one more buffer before the
        // loop rechecks the state.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void pauseRecord() {
        synchronized (lock) {
            int s = state.get();
            // Retries the compare-and-set until state becomes 6, or stops at 0, 4 or 5 where
            // pausing is refused. Pausing in state 1 or 2 also works: run keeps 6 and the worker
            // waits once it reaches the loop.
            while (s != 0 && s != 4 && s != 5 && !state.compareAndSet(s, 6)) {
                s = state.get();
            }
        }
    }

    public void resumeRecord() {
        synchronized (lock) {
            // Only a paused recorder moves back to 3; in any other state this just notifies.
            state.compareAndSet(6, 3);
            lock.notifyAll();
        }
    }

    private void onRecordStart() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordStart() called: It takes "
                + (System.currentTimeMillis() - startTime) + "ms to start record audio."
        );
        // Only 2 moves to 3, so a pause (6) or stop (4) requested during startup is kept.
        if (state.get() == 2) {
            state.set(3);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
    }

    private void onRecordTimeout() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordTimeout() called");
        // Timeout, error, stop and cancel all set the final state 5 before posting, so a later
        // startRecord2 is ignored and a running read loop exits.
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTimeout();
            }
        });
    }

    private void onRecordError() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordError() called");
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }

    private void deliverBuffer(Buffer buffer, int numBytes) {
        // Runs on the worker thread, not posted, and the same buffer object is refilled on every
        // read, so onBuffer must consume the data before returning.
        callback.onBuffer(buffer, numBytes);
    }

    private void onRecordStop() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordStop() called: It takes "
                + (System.currentTimeMillis() - stopTime) + "ms to stop record audio."
        );
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStop();
            }
        });
    }

    private void onRecordCancel() {
        Log.d("MTAudioRecorder", tag + " onAudioRecordCancel() called");
        state.set(5);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }

    private boolean isSilent(byte[] data, int length) {
        // True when the first length bytes are all zero; a length of 0 or a negative error code
        // from read skips the loop and also counts as silent.
        for (int i = 0; i < length; i++) {
            if (data[i] != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void run() {
        // Removed first so the timeout cannot fire once the worker has taken the job.
        handler.removeMessages(135790);
        try {
            // A stop or cancel made while queued ends here, before any device is opened.
            if (state.get() == 5) {
                return;
            }
            // Only 1 moves to 2, so a state of 6 from an early pauseRecord is kept.
            if (state.get() == 1) {
                state.set(2);
            }

            audioRecord = new AudioRecord(
                    audioSource, sampleRate, channelConfig, audioFormat, bufferSize
            );

            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();
                // A device that did not actually enter recording reports onError instead of
                // reaching the read loop.
                if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
                    onRecordError();
                    return;
                }
                byte[] buffer = new byte[bufferSize];
                // The data from this first read is discarded.
                audioRecord.read(buffer, 0, bufferSize);
                // 部分机型需要额外读取数据后才能确认录音已正常开始
                switch (android.os.Build.MODEL) {
                    // For these model strings one more read must return a positive size before the
                    // start is reported; otherwise onError is posted and no buffers are delivered.
                    case "A0001":
                    case "HUAWEI TAG-TL00":
                        int size = audioRecord.read(buffer, 0, bufferSize);
                        if (size > 0) {
                            onRecordStart();
                        } else {
                            onRecordError();
                            return;
                        }
                        break;
                    case "Meitu M4":
                    case "Meitu M4s":
                        // 最多读取 10 次，读到非静音数据即视为录音正常
                        boolean validData = false;
                        // Up to ten reads; the first holding any nonzero byte counts as real
                        // input. If all ten are silent or fail, onError is posted.
                        for (int i = 0; i < 10; i++) {
                            int readSize = audioRecord.read(buffer, 0, bufferSize);
                            if (!isSilent(buffer, readSize)) {
                                validData = true;
                                break;
                            }
                        }
                        if(validData) {
                            onRecordStart();
                        }else{
                            onRecordError();
                            return;
                        }
                        break;
                    // One extra discarded read, then the start is reported without checking it.
                    case "A31":
                        audioRecord.read(buffer, 0, bufferSize);
                        onRecordStart();
                        break;
                    default:
                        onRecordStart();
                }
                // Allocated once and reused for every read in the loop.
                Buffer buffer2 = allocateBuffer(bufferSize);
                while (true) {
                    int state = this.state.get();
                    // States 3 and 6 keep the loop going; any other value, normally 4 from
                    // stopRecord2, ends it.
                    if (state == 3 || state == 6) {
                        synchronized (lock) {
                            // Rechecked under the lock because resume may have run since the
                            // unlocked read. An InterruptedException from wait reaches the catch
                            // below and becomes onError.
                            if (this.state.get() == 6) {
                                Log.d("MTAudioRecorder", "Pause audio record.");
                                lock.wait();
                            }
                        }
                        // numBytes is whatever readBuffer returns and is passed on unchecked, so
                        // it may be a negative error code.
                        int numBytes = readBuffer(audioRecord, buffer2, bufferSize);
                        deliverBuffer(buffer2, numBytes);
                    } else {
                        break;
                    }
                }
                // Reached only by leaving the loop normally; onRecordStop then sets 5 and posts
                // onStop.
                audioRecord.stop();
                onRecordStop();
            } else {
                onRecordError();
            }
        } catch (Exception e) {
            // Any exception, including from the AudioRecord constructor or the subclass's read,
            // ends in onError.
            e.printStackTrace();
            onRecordError();
        } finally {
            // Release runs on every path once a device was created, errors included.
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }

// *********************************************************************************************
// * ABSTRACT METHODS
// *********************************************************************************************

    protected abstract Buffer allocateBuffer(int bufferSize);

    /**
     * Fills the buffer from the recorder and returns a byte count or the recorder's error code;
     * called repeatedly with the same buffer.
     */
    protected abstract int readBuffer(AudioRecord audioRecord, Buffer buffer, int bufferSize);

// *********************************************************************************************
// * HELPER METHODS
// *********************************************************************************************

    public static AudioRecorder<byte[]> create(int audioSource, int sampleRate
            , int channelConfig, int audioFormat, int bufferSize
            , AudioRecordCallback<byte[]> callback) {
        // byte[] implementation that reads straight into the array through AudioRecord.read.
        return new AudioRecorder<byte[]>(
                audioSource, sampleRate, channelConfig, audioFormat, bufferSize, callback) {

            @Override
            protected byte[] allocateBuffer(int bufferSize) {
                return allocateByteArray(bufferSize);
            }

            protected byte[] allocateByteArray(int bufferSize) {
                return new byte[bufferSize];
            }

            @Override
            protected int readBuffer(AudioRecord audioRecord, byte[] byteArray, int bufferSize) {
                return audioRecord.read(byteArray, 0, bufferSize);
            }
        };
    }

    public static AudioRecorder<byte[]> createDefault(int audioSource, int sampleRate
            , int channelConfig, int audioFormat, AudioRecordCallback<byte[]> callback) {
        // Sizes the buffer with the minimum the platform reports for these settings.
        return create(audioSource, sampleRate, channelConfig, audioFormat
                , AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat), callback);
    }

// *********************************************************************************************
// * HELPER CLASSES
// *********************************************************************************************

    public interface AudioRecordCallback<Buffer> {

        /**
         * onStart, onStop, onError, onCancel and onTimeout are posted to the main thread; onBuffer
         * is called on the worker thread.
         */
        void onStart();

        void onBuffer(Buffer buffer, int numBytes);

        void onError();

        void onStop();

        void onCancel();

        void onTimeout();
    }
}
