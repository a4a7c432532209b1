/*
 * Captures microphone PCM at a fixed 44100 Hz and passes it to registered AudioDataListeners. Each
 * buffer can optionally go through an AudioTempoUtils processor for speed, pitch, a time-stamping
 * curve or dropped time ranges. Attaching to a camera container starts capture if RECORD_AUDIO is
 * granted, and detaching stops it. Two producers run side by side: AudioRecorder callbacks deliver
 * real buffers and lifecycle events when not muted, and a pacing thread posts zero-filled buffers
 * and the same events through a Handler when muted, at the rate real audio would arrive. Pause and
 * resume coordinate with that thread through recordLock, and releaseTempo flushes leftover
 * processed audio before dropping the processor.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.renvozo.media.utils.AudioTempoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AudioRecorder;
import unnamed.CameraComponent;
import unnamed.CameraContainer;
import unnamed.CameraLog;
import unnamed.FlyEncoder;

public final class MTAudioProcessor extends CameraComponent {
    private static final String TAG = "MTAudioProcessor";
    private static final AudioSource audioSource = AudioSource.MIC;
    private ChannelConfig channelConfig = ChannelConfig.CHANNEL_IN_MONO;
    private AudioFormat audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Non-null only between startAudioRecorder and stopRecord; while it is null, pauseRecord and
     * resumeRecord only log an error and set the flag.
     */
    private AudioRecorder audioRecorder;
    private boolean muted = false;
    /**
     * Set by startRecord and cleared only by notifyPermissionDenied; isRecording also rechecks the
     * permission.
     */
    private boolean recording;
    /**
     * Drives the pacing thread's loop and stops startRecord from starting a second time;
     * stopRecord clears it before joining the thread.
     */
    private boolean recordActive;
    private Thread recordThread;
    /**
     * Wall-clock start of the current pacing run in ms; -1 means the next loop pass restarts
     * timing from zero, which happens after each pause and at thread exit.
     */
    private long lastRecordTimeMs = -1;
    /**
     * Microseconds of audio the pacing thread has accounted for since lastRecordTimeMs, compared
     * with elapsed time to work out how many buffers are owed.
     */
    private long writtenDurationUs = 0;
    private long bufferDurationUs;
    /**
     * Allocated by the pacing thread at the minimum AudioRecord buffer size and never written, so
     * every buffer dispatched while muted holds only zero bytes.
     */
    private byte[] audioBuffer;
    private AudioTempoUtils tempoUtils;
    private byte[] processedBuffer;
    /**
     * Guards use, replacement by flush and release of tempoUtils between onBuffer and
     * releaseTempo.
     */
    private final Object tempoLock = new Object();
    private float speed = 1.0f;
    private float pitch = 1.0f;
    private boolean timeStampEnabled = false;
    private boolean skipEnabled = false;
    private boolean skipTimesEnabled = false;
    /**
     * Read by the pacing thread under recordLock; while it is true, that thread blocks in
     * recordLock.wait().
     */
    private boolean paused;
    private final Object recordLock = new Object();
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * this processor; every muted-mode notification goes through it.
     */
    private Handler handler = new Handler();

    private List<AudioDataListener> mListeners = new ArrayList<>();
    private List<PermissionListener> permissionListeners = new ArrayList<>();

    /**
     * Takes only the channel layout and an optional permission listener from the builder; sample
     * rate and format stay fixed.
     */
    private MTAudioProcessor(MTAudioProcessorBuilder builder) {
        channelConfig = builder.channelConfig;
        addPermissionListener(builder.permissionListener);
    }

    /**
     * Ignores null and listeners already registered, so a listener is told of each denial once.
     */
    void addPermissionListener(PermissionListener permissionListener) {
        if (permissionListener != null && !permissionListeners.contains(permissionListener)) {
            permissionListeners.add(permissionListener);
        }
    }

    /**
     * Same null and duplicate filtering as permission listeners; notifications reach listeners in
     * registration order.
     */
    public void addAudioDataListener(AudioDataListener audioDataListener) {
        if (audioDataListener != null && !mListeners.contains(audioDataListener)) {
            mListeners.add(audioDataListener);
        }
    }

    /**
     * 是否静音
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * 获取音频通道配置
     */
    public ChannelConfig getChannelConfig() {
        return channelConfig;
    }

    /**
     * 获取音频采样率
     */
    public int getSampleRate() {
        // The same constant rate is used to create the recorder, size the pacing buffer and
        // configure AudioTempoUtils.
        return 44100;
    }

    /**
     * 获取音频数据格式
     */
    public AudioFormat ensureExecutor() {
        // Returns the fixed 16-bit PCM format; the tempo setters pass its platform value to
        // AudioTempoUtils.
        return audioFormat;
    }

    private boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Capture starts as soon as the component joins a container; without permission startRecord
     * only logs, and onRequestPermissionsResult retries after a grant.
     */
    @Override
    protected void onContainerAttached(CameraContainer container) {
        super.onContainerAttached(container);
        startRecord();
    }

    @Override
    protected void onContainerDetached(CameraContainer container) {
        super.onContainerDetached(container);
        stopRecord();
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The whole array is scanned, so if RECORD_AUDIO appears more than once, the result of its
        // last occurrence decides.
        int permissionIndex = -1;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                permissionIndex = i;
            }
        }
        if (permissionIndex != -1 && grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        }
    }

    public boolean isRecording() {
        // A live permission check is combined with the flag, so revoking RECORD_AUDIO makes this
        // false even while capture is still set up.
        return recording && hasRecordPermission();
    }

    /**
     * Reached from the recorder's onError when not muted; recording is cleared before listeners
     * hear of it.
     */
    private void notifyPermissionDenied() {
        CameraLog.logWarn(TAG, "Audio permission denied by the fucking permission manager!");
        recording = false;

        for (PermissionListener permissionListener1 : permissionListeners) {
            permissionListener1.onPermissionDenied();
        }
    }

    private void notifyRecordStart() {
        CameraLog.logDebug(TAG, "On audio record start.");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onRecordStart2();
        }
    }

    /**
     * All listeners get the same array. Depending on the caller, len is a byte count, -1 (skip
     * ranges are on and processing produced nothing) or the recorder's second callback argument.
     * sampleRate is that argument, the buffer length, or 0 from releaseTempo.
     */
    private void dispatchAudioData(byte[] audioBuffer, int len, int sampleRate) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onAudioData(audioBuffer, len, sampleRate);
        }
    }

    private void notifyRecordError() {
        CameraLog.logError(TAG, "On audio record error.");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onRecordError2();
        }
    }

    private void notifyRecordStop() {
        CameraLog.logDebug(TAG, "On audio record stop.");
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onRecordStop();
        }
    }

    /**
     * 开始录音，调用前需要开启权限
     */
    private void startAudioRecorder() {
        // Every callback here is silenced while muted, because in that mode the pacing thread
        // posts the start, stop and error events instead.
        audioRecorder = AudioRecorder.createDefault(audioSource.value, getSampleRate(),
                channelConfig.value, audioFormat.value,
                new AudioRecorder.AudioRecordCallback<byte[]>() {
                    @Override
                    public void onStart() {
                        if (!muted) {
                            notifyRecordStart();
                        }
                    }

                    @Override
                    public void onError() {
                        if (!muted) {
                            notifyPermissionDenied();
                        }
                    }

                    @Override
                    public void onBuffer(byte[] buffer, int sampleRate) {

                        // Capture keeps running while muted but real samples are dropped; the
                        // pacing thread supplies zero buffers in their place.
                        if (muted) {
                            return;
                        }

                        // The second argument is checked against AudioRecord error codes, so it
                        // carries a read result; when valid it is passed on as both length
                        // arguments.
                        if (sampleRate == AudioRecord.ERROR_INVALID_OPERATION || sampleRate == AudioRecord.ERROR_BAD_VALUE) {
                            return;
                        }

                        // Processing runs for non-unit speed or pitch, for the time-stamper only
                        // after enableSkip, or for skip ranges; otherwise buffers pass through
                        // untouched. The inner null check repeats because releaseTempo can clear
                        // tempoUtils between the outer test and taking the lock.
                        if (tempoUtils != null && (speed != 1.0f || pitch != 1.0f || (timeStampEnabled && skipEnabled) || skipTimesEnabled)) {
                            synchronized (tempoLock) {
                                processedBuffer = tempoUtils != null ? tempoUtils.transfer(buffer, sampleRate) : null;
                            }

                            if (processedBuffer != null && processedBuffer.length != 0) {
                                dispatchAudioData(processedBuffer, processedBuffer.length, sampleRate);
                            } else {
                                if (skipTimesEnabled) {
                                    dispatchAudioData(buffer, -1, sampleRate);
                                } else {
                                    dispatchAudioData(buffer, sampleRate, sampleRate);
                                }
                            }
                        } else {
                            dispatchAudioData(buffer, sampleRate, sampleRate);
                        }
                    }

                    @Override
                    public void onStop() {
                        if (!muted) {
                            notifyRecordStop();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (!muted) {
                            notifyRecordError();
                        }
                    }

                    // A timeout is reported to listeners as a record error, the same as a cancel.
                    @Override
                    public void onTimeout() {
                        if (!muted) {
                            notifyRecordError();
                        }
                    }
                });
        audioRecorder.startRecord2(3000L);
    }

    private void startRecordThread() {
        // The thread keeps pace with wall-clock time whether or not muted, but posts buffers and
        // lifecycle events only when muted; any exception ends it and, if muted, posts an error.
        recordThread = new Thread("MTRecordAudioTrackThread") {

            @Override
            public void run() {
                try {
                    final int bufferSize = AudioRecord.getMinBufferSize(getSampleRate(), channelConfig.value, audioFormat.value);
                    audioBuffer = new byte[bufferSize];
                    // One minimum-size buffer's duration in microseconds; the pacing loop accounts
                    // for one buffer per this much elapsed time.
                    bufferDurationUs = FlyEncoder.bytesToUs(bufferSize,
                            2, getSampleRate(), 1);
                    if (muted) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordStart();
                            }
                        });
                    }
                    while (recordActive) {

                        // The wait pairs with notifyAll in resumeRecord and stopRecord; rechecking
                        // recordActive keeps a stop that came first from leaving the thread
                        // blocked. After waking, timing restarts so the paused interval is not
                        // owed as backlog.
                        synchronized (recordLock) {
                            if (paused && recordActive) {
                                recordLock.wait();
                                writtenDurationUs = 0;
                                lastRecordTimeMs = -1;
                            }
                        }

                        final long recordLengthUs;
                        // A negative lastRecordTimeMs starts a fresh timeline at the current time
                        // with nothing written.
                        if (lastRecordTimeMs < 0) {
                            lastRecordTimeMs = System.currentTimeMillis();
                            writtenDurationUs = 0;
                            recordLengthUs = 0;
                        } else {
                            recordLengthUs = (System.currentTimeMillis() - lastRecordTimeMs) * 1000;
                        }
                        // Example: with 20000 us buffers, 45000 us elapsed and 0 written, two
                        // buffers are owed; the loop leaves 5000 us outstanding, writtenDurationUs
                        // becomes 40000, and the thread sleeps 15 ms.
                        long mustWriteDuration = recordLengthUs - writtenDurationUs;
                        // Keep pace with the elapsed time; while muted, an empty buffer is dispatched per step
                        while (mustWriteDuration >= bufferDurationUs) {
                            if (muted) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchAudioData(audioBuffer, audioBuffer.length, audioBuffer.length);
                                    }
                                });
                            }

                            mustWriteDuration -= bufferDurationUs;
                            writtenDurationUs += bufferDurationUs;
                        }
                        // The loop above leaves mustWriteDuration below one buffer duration and
                        // not below zero, so the sleep lasts at most one buffer and ends near the
                        // next buffer boundary.
                        final long sleepTime = bufferDurationUs - mustWriteDuration;
                        try {
                            sleep(sleepTime / 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reset so that a later thread starts its timeline afresh.
                    writtenDurationUs = 0;
                    lastRecordTimeMs = -1;
                    if (muted) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordStop();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (muted) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyRecordError();
                            }
                        });
                    }

                }
            }

        };
        recordThread.start();
    }

    public void pauseRecord() {
        // Holding recordLock keeps this flag change from interleaving with resume or stop; the
        // pacing thread blocks at its next pass.
        synchronized (recordLock) {
            if (audioRecorder != null) {
                audioRecorder.pauseRecord();
                CameraLog.logDebug(TAG, "pauseRecord AudioRecorder");
            } else {
                CameraLog.logError(TAG, "pauseRecord AudioRecorder is null");
            }
            paused = true;
        }
    }

    public void resumeRecord() {
        synchronized (recordLock) {
            if (audioRecorder != null) {
                audioRecorder.resumeRecord();
                CameraLog.logDebug(TAG, "resumeRecord AudioRecorder");
            } else {
                CameraLog.logError(TAG, "resumeRecord AudioRecorder is null");
            }
            paused = false;
            // Wakes the pacing thread, which then restarts its timeline from zero.
            recordLock.notifyAll();
        }
    }

    public void startRecord() {
        // Needs RECORD_AUDIO at call time and does nothing if already active; the recorder starts
        // before the pacing thread.
        if (!hasRecordPermission()) {
            CameraLog.logError(TAG, "Failed to start record as audio permission denied at runtime.");
            return;
        }
        if (recordActive) {
            return;
        }

        recording = true;
        recordActive = true;

        startAudioRecorder();
        startRecordThread();
    }

    public void stopRecord() {
        CameraLog.logDebug(TAG, "Stop record audio.");
        // Order matters: recordActive is cleared before a paused thread is woken so it leaves its
        // loop, and the join ensures that thread has exited before tempo state is flushed and
        // released. Every step checks for null, so this also works when nothing was started.
        if (audioRecorder != null) {
            audioRecorder.stopRecord2();
            audioRecorder = null;
        }
        recordActive = false;
        synchronized (recordLock) {
            paused = false;
            recordLock.notifyAll();
        }
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        releaseTempo();
    }

    public void setSpeedAndPitch(float speed, float pitch) {
        // Does nothing when both values are 1.0. Otherwise a new AudioTempoUtils takes the place
        // of any current one, so a later setTimeStamper or setSkipTimes call replaces this
        // configuration while the earlier flags stay set.
        if (speed != 1.0f || pitch != 1.0f) {
            CameraLog.logDebug(TAG, "start record speed. speed:" + speed + " pitch:" + pitch);
            this.tempoUtils = new AudioTempoUtils();
            tempoUtils.setInAudioParam(getChannelCount(this), getSampleRate(), ensureExecutor().value);
            tempoUtils.setRecordRate(speed);
            tempoUtils.setRecordPitch(pitch);
            tempoUtils.init();

            this.speed = speed;
            this.pitch = pitch;
        }
    }

    public void setTimeStamper(long duration, float x1, float y1, float x2, float y2) {
        // Any non-zero argument enables the stamper, but onBuffer applies it only after enableSkip
        // has also been called.
        if (duration != 0 || x1 != 0 || y1 != 0 || x2 != 0 || y2 != 0) {
            CameraLog.logDebug(TAG, "start record time stamper.");
            CameraLog.logDebug(TAG, "x1:" + x1 + " y1:" + y1 + " x2:" + x2 + " y2:" + y2);
            this.tempoUtils = new AudioTempoUtils();
            tempoUtils.setInAudioParam(getChannelCount(this), getSampleRate(), ensureExecutor().value);
            tempoUtils.setOutDataLimitDuration(duration);
            tempoUtils.setNolinearBezierParam(x1, y1, x2, y2, (float) 0.002);
            tempoUtils.init();

            timeStampEnabled = true;
        }
    }

    public void setSkipTimes(final ArrayList<MTVideoRecorder.SkipTimeValue> skipTimes) {
        // Ranges are flattened into start,end pairs and divided by 1000; e.g. (1500, 3000) and
        // (8000, 9000) become [1.5, 3.0, 8.0, 9.0], passed with count 4. A null or empty list
        // changes nothing.
        if (skipTimes != null && skipTimes.size() != 0) {
            CameraLog.logDebug(TAG, "start record skip time stamper.");

            float[] skip = new float[skipTimes.size() * 2];
            for (int i = 0; i < skipTimes.size(); i++) {
                MTVideoRecorder.SkipTimeValue item = skipTimes.get(i);
                skip[i * 2] = item.getStartTime() / 1000.0f;
                skip[i * 2 + 1] = item.getEndTime() / 1000.0f;
            }
            CameraLog.logDebug(TAG, "skip time:" + Arrays.toString(skip));
            tempoUtils = new AudioTempoUtils();
            tempoUtils.setInAudioParam(getChannelCount(this), getSampleRate(), ensureExecutor().value);
            tempoUtils.setDropFrame(skip, skip.length);
            tempoUtils.init();
            skipTimesEnabled = true;
        }
    }

    public void enableSkip() {
        skipEnabled = true;
    }

    public void releaseTempo() {
        // Flags are cleared first so onBuffer stops choosing the processing path. Then, under
        // tempoLock, flushed leftover output is dispatched with sampleRate 0 before the processor
        // is released.
        speed = 1.0f;
        pitch = 1.0f;
        timeStampEnabled = false;
        skipEnabled = false;
        skipTimesEnabled = false;
        if (tempoUtils != null) {
            CameraLog.logDebug(TAG, "release record speed.");

            synchronized (tempoLock) {
                if (tempoUtils != null) {
                    CameraLog.logDebug(TAG, "release record speed actually.");

                    processedBuffer = tempoUtils.flush();
                    if (processedBuffer != null && processedBuffer.length > 0) {
                        dispatchAudioData(processedBuffer, processedBuffer.length, 0);
                    }
                    tempoUtils.release();
                    tempoUtils = null;
                }
            }
        }
    }

    private int getChannelCount(MTAudioProcessor audioRecorder) {
        final ChannelConfig channelConfig = audioRecorder.getChannelConfig();
        // Mono maps to 1 channel and any other layout to 2.
        switch (channelConfig) {
            case CHANNEL_IN_MONO:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Each constant wraps the platform value handed to AudioRecorder and getMinBufferSize.
     */
    public enum ChannelConfig {
        CHANNEL_IN_MONO(android.media.AudioFormat.CHANNEL_IN_MONO),
        CHANNEL_IN_STEREO(android.media.AudioFormat.CHANNEL_IN_STEREO);
        public int value;

        ChannelConfig(int value) {
            this.value = value;
        }
    }

    public enum AudioSource {
        MIC(MediaRecorder.AudioSource.MIC);

        public int value;

        AudioSource(int value) {
            this.value = value;
        }
    }

    public enum AudioFormat {
        ENCODING_PCM_16BIT(android.media.AudioFormat.ENCODING_PCM_16BIT);

        public int value;

        AudioFormat(int value) {
            this.value = value;
        }
    }

    /**
     * 构建一个音频输入的对象 MTAudioProcessor
     */
    public final static class MTAudioProcessorBuilder {
        /**
         * Stays mono, since build passes this value straight to the processor's constructor.
         */
        private ChannelConfig channelConfig = ChannelConfig.CHANNEL_IN_MONO;
        private PermissionListener permissionListener;

        /**
         * 创建MTAudioProcessor对象
         */
        public MTAudioProcessor build() {
            return new MTAudioProcessor(this);
        }

        public MTAudioProcessorBuilder setPermissionListener(PermissionListener permissionListener) {
            this.permissionListener = permissionListener;
            return this;
        }
    }

    /**
     * 音频数据回调接口
     */
    public interface AudioDataListener {

        /**
         * 开启
         */
        void onRecordStart2();

        /**
         * 录制停止时回调
         */
        void onRecordStop();

        /**
         * 错误状态
         */
        void onRecordError2();


        /**
         * 音频数据
         */
        void onAudioData(byte[] audioBuffer, int len, int maxLen);
    }

    public interface PermissionListener {
        /**
         * Fired from notifyPermissionDenied when the recorder reports an error while not muted.
         */
        void onPermissionDenied();
    }
}
