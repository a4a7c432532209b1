/*
 * Base for camera components that record video. MTVideoRecorderBuilder picks a hardware or
 * software subclass, and callers get a RecordParams from createRecordParams, fill it with fluent
 * setters and pass it to startRecording. TimeStamper and SkipTimeValue hold curve control points
 * and time ranges of the kind MTAudioProcessor's setTimeStamper and setSkipTimes pass to
 * AudioTempoUtils. Subclasses report through RecordListener with ErrorCode values, and use the
 * main-thread Handler helpers and buildVideoPath to post callbacks and prepare the output file.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.CameraComponent;
import unnamed.HardwareVideoRecorder;
import unnamed.SoftwareVideoRecorder;

// 录制视频
public abstract class MTVideoRecorder extends CameraComponent {

    /**
     * Bound to the main Looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    abstract public void startRecording(RecordParams params);

    abstract public void stopRecording();

    abstract public boolean isRecording();

    public RecordParams createRecordParams(String videoDir) {
        // RecordParams has a private constructor, so this is how callers obtain one; it keeps a
        // reference to this recorder.
        return new RecordParams(videoDir, this);
    }

    public static final class MTVideoRecorderBuilder {
        /**
         * build hands the whole builder to the chosen constructor, so these public fields are
         * available to it.
         */
        public boolean audioRecordEnabled = true;
        public RecordListener listener;
        public RecordListenerAdapter listenerAdapter;

        /**
         * 1 selects HardwareVideoRecorder; 0 and any other value fall through to
         * SoftwareVideoRecorder.
         */
        int recorderType = 0;

        public MTVideoRecorder build() {
            MTVideoRecorder recorder;
            switch (recorderType) {
                case 1:
                    recorder = new HardwareVideoRecorder(this);
                    break;
                case 0:
                default:
                    recorder = new SoftwareVideoRecorder(this);
                    break;
            }
            return recorder;
        }

        public MTVideoRecorderBuilder setListenerAdapter(RecordListenerAdapter recordListenerAdapter) {
            this.listenerAdapter = recordListenerAdapter;
            return this;
        }

        public MTVideoRecorderBuilder setRecorderType(int recorderType) {
            this.recorderType = recorderType;
            return this;
        }
    }

    // 录制视频参数
    public static class RecordParams {
        private String videoDir;
        private String videoName;
        private int orientation = -1;
        /**
         * Milliseconds, per the setter's parameter name; 600000 ms is ten minutes.
         */
        private long maxOutputVideoDuration = 600000; /* default 10 mins*/

        private int watermarkWidth = 0;
        private int watermarkHeight = 0;
        private int watermarkPosition = 3;
        private Bitmap watermark;
        private float recordSpeed = 1.0f;
        private float recordAudioPitch = 1.0f;
        private boolean recordAudio = true;
        private boolean recordMutelyWhenAudioPermissionDenied;
        private boolean recordAudioTrackOnly;
        private boolean autoMirror = true;
        private int videoWidth;
        private int videoHeight;
        private int videoBitrate;
        private int audioBitrate;
        /**
         * An empty array rather than null, so callers of getRenderers can iterate without a null
         * check.
         */
        private MTCameraPreviewManager.PreviewFilter[] renderers = new MTCameraPreviewManager.PreviewFilter[0];
        private int skipIndex = -1;
        private long discardDelta = 0;
        private TimeStamper timeStamper;
        private ArrayList<SkipTimeValue> skipTimes;

        private MTVideoRecorder videoRecorder;

        private RecordParams(String videoDir, MTVideoRecorder videoRecorder) {
            this.videoDir = videoDir;
            this.videoRecorder = videoRecorder;
        }

        @Override
        public String toString() {
            // A null TimeStamper or skip list prints as empty text instead of "null".
            return "RecordParams{" +
                    "mVideoDir='" + videoDir + '\'' +
                    ", mVideoName='" + videoName + '\'' +
                    ", mOrientation=" + orientation +
                    ", mMaxOutputVideoDuration=" + maxOutputVideoDuration +
                    ", mWatermarkWidth=" + watermarkWidth +
                    ", mWatermarkHeight=" + watermarkHeight +
                    ", mWatermarkPosition=" + watermarkPosition +
                    ", mWatermark=" + watermark +
                    ", mRecordSpeed=" + recordSpeed +
                    ", mRecordAudioPitch=" + recordAudioPitch +
                    ", mRecordAudio=" + recordAudio +
                    ", mRecordMutelyWhenAudioPermissionDenied=" + recordMutelyWhenAudioPermissionDenied +
                    ", mRecordAudioTrackOnly=" + recordAudioTrackOnly +
                    ", mAutoMirror=" + autoMirror +
                    ", mVideoWidth=" + videoWidth +
                    ", mVideoHeight=" + videoHeight +
                    ", mVideoBitrate=" + videoBitrate +
                    ", mAudioBitrate=" + audioBitrate +
                    ", mRenderers=" + Arrays.toString(renderers) +
                    ", mDiscardDelta=" + discardDelta +
                    ", mTimeStamper=" + (timeStamper != null ? timeStamper.toString() : "") +
                    ", mSkipTimeArray=" + (skipTimes != null ? skipTimes.toString() : "") +
                    '}';
        }

        public RecordParams setTimeStamper(TimeStamper recorderParams) {
            // Stored as given, so null clears any earlier stamper.
            this.timeStamper = recorderParams;
            return this;
        }

        public RecordParams setSkipTimes(ArrayList<SkipTimeValue> recorderParams) {
            // The list is kept by reference, so later changes to it show through getSkipTimes.
            this.skipTimes = recorderParams;
            return this;
        }

        public RecordParams setRecordSpeed(float recordSpeed) {
            this.recordSpeed = recordSpeed;
            return this;
        }

        public RecordParams setRecordAudio(boolean recordAudio) {
            this.recordAudio = recordAudio;
            return this;
        }

        public RecordParams setVideoName(String videoName) {
            this.videoName = videoName;
            return this;
        }

        public RecordParams setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public RecordParams setMaxOutputVideoDuration(long durationInMilliSecond) {
            // Replaces the ten-minute default; the value is stored without range checks.
            this.maxOutputVideoDuration = durationInMilliSecond;
            return this;
        }

        public int getWatermarkWidth() {
            return watermarkWidth;
        }

        public int getWatermarkHeight() {
            return watermarkHeight;
        }

        public int getWatermarkPosition() {
            return watermarkPosition;
        }

        public Bitmap getWatermark() {
            return watermark;
        }

        public String getVideoDir() {
            return videoDir;
        }

        public String getVideoName() {
            return videoName;
        }

        public int getOrientation() {
            return orientation;
        }

        public long getMaxOutputVideoDuration() {
            return maxOutputVideoDuration;
        }

        public float getRecordSpeed() {
            return recordSpeed;
        }

        public float getRecordAudioPitch() {
            return recordAudioPitch;
        }

        public boolean getRecordAudio() {
            return recordAudio;
        }

        public boolean getRecordMutelyWhenAudioPermissionDenied() {
            return recordMutelyWhenAudioPermissionDenied;
        }

        public boolean getRecordAudioTrackOnly() {
            return recordAudioTrackOnly;
        }

        public boolean getAutoMirror() {
            return autoMirror;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public int getVideoBitrate() {
            return videoBitrate;
        }

        public int getAudioBitrate() {
            return audioBitrate;
        }

        public MTCameraPreviewManager.PreviewFilter[] getRenderers() {
            return renderers;
        }

        public int getSkipIndex() {
            return skipIndex;
        }

        public long getDiscardDelta() {
            return discardDelta;
        }

        public TimeStamper getTimeStamper() {
            return timeStamper;
        }

        public ArrayList<SkipTimeValue> getSkipTimes() {
            return skipTimes;
        }
    }

    /**
     * Two control points (x1, y1) and (x2, y2), in the same order in which
     * MTAudioProcessor.setTimeStamper takes its curve arguments.
     */
    public static class TimeStamper {
        private float controlX1;
        private float controlY1;
        private float controlX2;
        private float controlY2;

        public TimeStamper(float x1, float y1,
                           float x2, float y2) {
            this.controlX1 = x1;
            this.controlY1 = y1;
            this.controlX2 = x2;
            this.controlY2 = y2;
        }

        public float getControlX1() {
            return controlX1;
        }

        public float getControlY1() {
            return controlY1;
        }

        public float getControlX2() {
            return controlX2;
        }

        public float getControlY2() {
            return controlY2;
        }

        @Override
        public String toString() {
            return "{x1:" + controlX1 + " y1:" + controlY1 +
                    " x2:" + controlX2 + " y2:" + controlY2 + "}";
        }
    }

    /**
     * One range to drop; MTAudioProcessor.setSkipTimes divides both ends by 1000 before passing
     * them on. The constructor's stopTime becomes endTime.
     */
    public static class SkipTimeValue {
        private float startTime;
        private float endTime;

        public SkipTimeValue(float startTime, float stopTime) {
            this.startTime = startTime;
            this.endTime = stopTime;
        }

        public float getStartTime() {
            return startTime;
        }

        public float getEndTime() {
            return endTime;
        }

        @Override
        public String toString() {
            return "SkipTimeValue{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    public enum ErrorCode {
        /**
         * unknown error.
         */
        UNKNOWN,

        /**
         * audio permission denied by the permission manager.
         */
        AUDIO_PERMISSION_DENIED,

        /**
         * stopping record when the first video frame not yet available.
         */
        STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE,

        /**
         * storage full error.
         */
        STORAGE_FULL,

        /**
         * call stopRecording() when isRecording() is false.
         */
        STOP_ERROR_RECORD_NOT_START
    }

    public interface RecordListener {

        void onRecordStart3();

        void onProgress(long progressMs);

        void onError(ErrorCode error);

        void onRecordFinished(String videoPath, boolean isTimeOut);
    }

    /**
     * Supplies a no-op onProgress and adds a no-op onFrameTimestamp hook, leaving onRecordStart3,
     * onError and onRecordFinished to subclasses.
     */
    public static abstract class RecordListenerAdapter implements RecordListener {
        @Override
        public void onProgress(long frameTimestamp) {
            /** do nothing. */
        }

        public void onFrameTimestamp(long byteBufferPTS) {

        }
    }

    protected void postOnMainThread(Runnable runnable) {
        // Subclasses use these two helpers to move callbacks onto the main thread.
        handler.post(runnable);
    }

    protected void postDelayedOnMainThread(Runnable runnable, int delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        // Public so that callers can cancel a runnable posted with a delay; it affects only this
        // recorder's main-thread handler.
        handler.removeCallbacks(runnable);
    }

    protected String buildVideoPath(String videoDir, String videoName) {
        // videoDir must be non-null, since endsWith is called on it; lastIndexOf finds the
        // trailing separator here, so exactly one is removed, and "/a//" becomes "/a/".
        if (videoDir.endsWith(File.separator)) {
            videoDir = videoDir.substring(0, videoDir.lastIndexOf(File.separator));
        }
        // One leading separator is dropped from the name so the join below does not double it;
        // e.g. "/sdcard/v/" and "/a.mp4" give "/sdcard/v/a.mp4".
        if (!TextUtils.isEmpty(videoName) && videoName.startsWith(File.separator)) {
            videoName = videoName.substring(1, videoName.length());
        }
        String videoPath;
        // A null or empty name becomes the current time in ms plus ".mp4" inside the directory.
        if (TextUtils.isEmpty(videoName)) {
            videoPath = videoDir + File.separator + System.currentTimeMillis() + ".mp4";
        } else {
            videoPath = videoDir + File.separator + videoName;
        }
        // The directory chain and an empty file are created in advance; failures only print a
        // stack trace, and the path is returned either way.
        try {
            File directory = new File(videoDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(videoPath);
            if (!file.exists()) {
                file.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoPath;
    }
}
