/*
 * Records video by feeding raw preview frames and microphone audio into a software media recorder,
 * cropping and rotating the frames to match what the screen shows. A recording moves through
 * states 0 to 3. startRecording configures and starts the recorder and enters 1, and the
 * recorder's onStart callback moves it to 2 and opens writing. stopRecording moves it to 3 and
 * stops the recorder on a new thread, and onStop or onError returns it to 0. Frame and audio
 * writes share lock3 with the writing flag, and listener callbacks and focus changes are posted to
 * the main thread.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.IntDef;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.media.mediarecord.softrecord.MediaRecorder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SoftwareVideoRecorder extends MTVideoRecorder implements MTAudioProcessor.AudioDataListener, MediaRecorder.Listener {
    private static final String TAG = "MTVideoRecorderSoftware";
    // 0: 空闲, 1: 准备录制, 2: 录制中, 3: 停止中
    @State
    private int state = 0;

    /**
     * Both start times use -1 to mean "not yet set". startRecording resets them, and the first
     * written audio chunk or frame fixes each one, so each track's timestamps begin near 0.
     */
    private long audioStartTime;
    private long videoStartTime;

    private MediaRecorder mediaRecorder;
    private MTAudioProcessor audioProcessor;
    private long maxRecordTime;
    /**
     * Written on the frame thread and read by onStop to tell whether the recording ended at the
     * time limit.
     */
    private long elapsedTime;
    private String videoFile;
    /**
     * Guarded by lock3. It is true only between the recorder's start callback and stopRecording,
     * so frames and audio arriving outside that span are dropped.
     */
    private boolean writing;
    /**
     * Set the first time writeData returns 1 in a recording, so the deferred stop through
     * ensureExecutor is tried at most once per recording.
     */
    private boolean stopPending;

    private MTVideoRecorder.RecordListener listener;
    private MTVideoRecorder.RecordListenerAdapter secondaryListener;

    private boolean audioEnabled;
    private MTCamera.FocusMode focusMode;

    private int minSize;
    private int maxSize;
    private MTVideoRecorder.RecordParams recordParams;
    /**
     * Set when stopRecording arrives in state 1, before writing has begun. ensureExecutor turns it
     * into a real stop.
     */
    private boolean pendingStop;

    private final Object lock3 = new Object(); // 控制写数据

    /**
     * The recorder states 0 to 3 listed above.
     */
    @IntDef({0, 1, 2, 3})
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
    }

    /**
     * Only creates the recorder here; its init and listener hookup wait for setContainer.
     */
    public SoftwareVideoRecorder(MTVideoRecorder.MTVideoRecorderBuilder builder) {
        super();
        mediaRecorder = new MediaRecorder();
        listener = builder.listener;
        secondaryListener = builder.listenerAdapter;
    }

    @Override
    protected void setContainer(CameraContainer container, Bundle savedState) {
        super.setContainer(container, savedState);

        // Audio comes from the audio processor component, so recording cannot be set up without
        // it.
        audioProcessor = findComponent(MTAudioProcessor.class);
        if (audioProcessor == null) {
            throw new RuntimeException("You must add MTAudioRecorder component to camera.");
        }
        audioProcessor.addAudioDataListener(this);

        mediaRecorder.init();
        mediaRecorder.setListener(this);
    }

    @Override
    protected void onContainerAttached(CameraContainer container) {
        super.onContainerAttached(container);
        // Audio capture stays paused until startRecording resumes it, and it is paused again on
        // finish or error.
        audioProcessor.pauseRecord();
    }

    @Override
    protected void onContainerDestroyed(CameraContainer container) {
        super.onContainerDestroyed(container);
        mediaRecorder.releaseRecorder();
    }

    @Override
    public void onRecordStart2() {
        // 不做任何事情
    }

    @Override
    public void onRecordStop() {
        // 不做任何事情
    }

    @Override
    public void onAudioData(byte[] data, int len, int maxLen) {
        if (audioEnabled) {
            synchronized (lock3) {
                if (writing) {
                    final long audioNow = System.currentTimeMillis();
                    // If the first chunk arrives at clock 5000 ms, it sets the start, and a chunk
                    // at 5040 ms is written at time 40. The type argument is 1 here and 0 for
                    // video frames.
                    audioStartTime = audioStartTime == -1 ? audioNow : audioStartTime;
                    final long audioTime = (audioNow - audioStartTime);

                    mediaRecorder.writeData(data, len, 1, audioTime);
                }
            }
        }
    }

    /**
     * Saves the current focus mode so restoreFocus can put it back after the recording ends.
     * Nothing changes if the camera is not ready.
     */
    private void lockFocusForVideo() {
        MTCamera camera = getCamera();
        MTCamera.CameraInfo data = getCameraData();
        if (camera.isCameraReady() && data != null) {
            focusMode = data.getFocusMode();
            camera.setFocusMode(MTCamera.FocusMode.CONTINUOUS_VIDEO);
        }
    }

    private void restoreFocus() {
        MTCamera camera = getCamera();
        // focusMode stays null if lockFocusForVideo never saved one, and then focus is left alone.
        if (camera.isCameraReady() && focusMode != null) {
            camera.setFocusMode(focusMode);
        }
    }

    @Override
    protected void onPreviewFrame(byte[] data) {
        boolean runPending = false;
        boolean reachedMax = false;
        // Decisions are made under lock3 but acted on after it is released. stopRecording takes
        // this object's monitor and then lock3, so calling it here would take the two locks in the
        // opposite order.
        synchronized (lock3) {
            if (writing) {
                final long videoNow = System.currentTimeMillis();
                videoStartTime = videoStartTime == -1 ? videoNow : videoStartTime;
                elapsedTime = (videoNow - videoStartTime);

                int stateCode = mediaRecorder.writeData(data, data.length, 0, elapsedTime);

                if (!stopPending && stateCode == 1) {
                    stopPending = true;
                    runPending = true;
                }
                // Progress is reported in output time, so at speed 2, 4000 ms of capture reports
                // 2000.
                notifyRecordUpdate((long) (elapsedTime / recordParams.getRecordSpeed()));
                // maxRecordTime is in capture time, so the limit check compares unscaled elapsed
                // time.
                reachedMax = elapsedTime >= maxRecordTime;
            }
        }
        if (runPending) {
            ensureExecutor();
        }
        if (reachedMax) {
            stopRecording();
        }
    }

    /**
     * Runs a stop that stopRecording() deferred because it came before the recorder reached state 2.
     */
    protected void ensureExecutor() {
        if (pendingStop) {
            pendingStop = false;
            CameraLog.logWarn(TAG, "Stop record width pending flag.");
            stopRecording();
        }
    }

    /**
     * Called once per written frame. The debug line is throttled to one per second, while listener
     * progress is posted for every frame.
     */
    protected void notifyRecordUpdate(final long timeMillis) {
        CameraLog.logDebugThrottled(TAG, "onRecordUpdate() called with: timeMillisecond = [" + timeMillis + "]",
            1000);

        if (listener != null) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(timeMillis);
                }
            });
        }

        if (secondaryListener != null) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    secondaryListener.onProgress(timeMillis);
                    secondaryListener.onFrameTimestamp(timeMillis);
                }
            });
        }
    }

    @Override
    public void onRecordError2() {
        // 不做任何事情
    }

    private void startWriteData() {
        synchronized (lock3) {
            CameraLog.logDebug(TAG, "Start write data.");
            writing = true;
        }
    }

    private void stopWriteData() {
        synchronized (lock3) {
            CameraLog.logDebug(TAG, "Stop write data.");
            writing = false;
        }
    }

    /**
     * Works out the crop region, rotation and output size from the layout, camera data and params,
     * and pushes them into the recorder. It returns false, leaving the recorder unconfigured, when
     * the layout, camera data or preview size is missing. It also stores the output path and time
     * limit later used by onStop and onPreviewFrame.
     */
    private boolean configureOutput(MediaRecorder mediaRecorder, MTVideoRecorder.RecordParams params) {
        MTCameraLayout layout = getLayout();
        MTCamera.CameraInfo cameraData = getCameraData();
        if (layout == null || cameraData == null) {
            return false;
        }

        MTCamera.PreviewSize previewSize = cameraData.getPreviewSize();
        if (previewSize == null) {
            return false;
        }

        // 相对预览分辨率显示区域
        RectF surfaceRect = layout.getDisplayRectOnSurface();
        // 算上旋转之后
        RectF rect = new RectF();
        // Rotating by minus the sensor angle and then shifting by 1 keeps a rect in 0 to 1 units
        // inside the unit square for 90 and 270. At 90, the rect (0, 0.25, 1, 0.75) becomes (0.25,
        // 0, 0.75, 1).
        Matrix rotateMatrix = new Matrix();
        int rotate = cameraData.getOrientation();
        float transX = rotate == 270 ? 1 : 0;
        float transY = rotate == 90 ? 1 : 0;
        rotateMatrix.setRotate(-rotate);
        rotateMatrix.postTranslate(transX, transY);
        rotateMatrix.mapRect(rect, surfaceRect);

        // 相对预览分辨率，crop最终分辨率，因为x，y，w，h为相对值，将该值换算为真实的像素大小
        int cropL = (int) (previewSize.width * rect.left);
        // With a 1920x1080 preview, the example rect gives cropL 480, cropT 0, cropW 960 and cropH
        // 1080.
        int cropT = (int) (previewSize.height * rect.top);
        int cropW = (int) (previewSize.width * rect.width());
        int cropH = (int) (previewSize.height * rect.height());

        // 输出方向
        int orientation = params.getOrientation();

        int displayOrientation = getRotation();
        // 最终结算结果摄像头旋转角度
        int rotation;
        // A back sensor at 90 on a display at 0 gives 90, and a front sensor at 270 on a display
        // at 90 gives (270 - 90 + 360) % 360 = 180.
        if (cameraData.getFacing() == MTCamera.Facing.FRONT) {
            rotation = (cameraData.getOrientation() - displayOrientation + 360) % 360;
        } else {
            rotation = (cameraData.getOrientation() + displayOrientation) % 360;
        }
        // An explicit output orientation adds (orientation - 90) minus the display angle. A back
        // sensor at 90, display at 0 and orientation 0 give (90 + 270 + 360) % 360 = 0.
        if (orientation != -1) {
            rotation = (rotation + ((orientation - 90 + 360) % 360 + 360 - displayOrientation)) % 360;
        }

        // 计算输出size
        int outWidth;
        int outHeight;
        // Requested dimensions are put in portrait form with the smaller side as width. Otherwise
        // the crop is used with its sides swapped, so a 960x1080 crop gives 1080 wide and 960
        // high.
        if (params.getVideoWidth() != 0 && params.getVideoHeight() != 0) {
            outHeight = Math.max(params.getVideoWidth(), params.getVideoHeight());
            outWidth = Math.min(params.getVideoWidth(), params.getVideoHeight());
        } else {
            outWidth = cropH;
            outHeight = cropW;
        }
        // 计算纠正outWidth,outHeight，使其为正常方向
        int tempHeight;
        // Swaps to landscape unless the orientation is 90 or 270, or no orientation is given and
        // the display is at 0 or 180. Orientation 0 swaps, and orientation -1 on a display at 0
        // does not.
        if ((orientation != -1 || displayOrientation != 0 && displayOrientation != 180)
                && orientation != 90 && orientation != 270) {
            tempHeight = outHeight;
            outHeight = outWidth;
            outWidth = tempHeight;
        }

        if (cameraData.getFacing() == MTCamera.Facing.FRONT && params.getAutoMirror()) {
            outWidth = -outWidth;
        }


        // 计算输出路径
        String videoPath = buildVideoPath(params.getVideoDir(), params.getVideoName());

        // 输入视频数据
        mediaRecorder.setInVideoParam(previewSize.width, previewSize.height, 4);
        // 设置显示区域
        mediaRecorder.setCropRegion(cropL, cropT, cropW, cropH);
        // 设置视频旋转角度
        mediaRecorder.setVideoRotate(rotation);
        // 设置最终输出视频尺寸
        mediaRecorder.setOutVideoParam(outWidth, outHeight);
        // 设置视频保存路径
        mediaRecorder.setRecordFile(videoPath);
        // 设置视频编码比特率
        mediaRecorder.setVideoBitRate(params.getVideoBitrate() / 1024);

        mediaRecorder.setRecordRate(params.getRecordSpeed());

        // 音频
        int inChannel = audioEnabled ? getChannelCount(audioProcessor) : 0;
        // audioEnabled is settled by startRecording before this runs. With audio off, every audio
        // parameter is 0, and the same values are used for input and output.
        int inBitRate = audioEnabled ? getAudioBitRate(audioProcessor) : 0;
        int inFormat = audioEnabled ? getAudioFormat(audioProcessor) : 0;
        mediaRecorder.setInAudioParam(inChannel, inBitRate, inFormat);
        mediaRecorder.setOutAudioParam(inChannel, inBitRate, inFormat);

        // 跳帧设置
        int skipIndex = params.getSkipIndex();
        if (skipIndex != -1) {
            // Integer division, so 330 gives 10 and any value under 33 gives 0.
            mediaRecorder.setKeyFrameInterval(skipIndex / 33);
        }

        minSize = Math.min(outWidth, outHeight);
        maxSize = Math.max(outWidth, outHeight);
        videoFile = videoPath;
        // Scaled into capture time, so a 15000 ms limit at speed 0.5 becomes 7500, and a 10000 ms
        // limit at speed 2 allows 20000 ms of frames.
        maxRecordTime = (long) (params.getMaxOutputVideoDuration() * params.getRecordSpeed());

        return true;
    }

    private int getChannelCount(MTAudioProcessor recorder) {
        // Any channel setting other than stereo counts as one channel.
        switch (recorder.getChannelConfig()) {
            case CHANNEL_IN_STEREO:
                return 2;
            default:
                return 1;
        }
    }

    private int getAudioBitRate(MTAudioProcessor recorder) {
        // The sample rate, for example 44100, is what gets passed as the audio rate argument.
        return recorder.getSampleRate();
    }

    private int getAudioFormat(MTAudioProcessor recorder) {
        // 任何编码格式都按 2 处理
        recorder.ensureExecutor().ordinal();
        return 2;
    }

    /**
     * Returns silently, staying in state 0, when there is no camera data, a recording is already
     * active or the preview is not running.
     */
    @Override
    public synchronized void startRecording(final MTVideoRecorder.RecordParams params) {
        if (getCameraData() == null) {
            return;
        }

        if (state != 0) {
            return;
        }

        if (!getCamera().isPreviewing()) {
            return;
        }

        // Track-only mode enables audio and mutes the processor, and a running processor enables
        // audio unmuted with the requested pitch. Otherwise the recording is either made silent or
        // aborted with an audio-permission error sent to both listeners.
        if (params.getRecordAudio()) {
            if (params.getRecordAudioTrackOnly()) {
                audioEnabled = true;
                audioProcessor.setMuted(params.getRecordAudioTrackOnly());
            } else if (audioProcessor.isRecording()) {
                audioEnabled = true;
                audioProcessor.setMuted(false);
                mediaRecorder.setRecordPitch(params.getRecordAudioPitch());
            } else if (params.getRecordMutelyWhenAudioPermissionDenied()) {
                audioEnabled = false;
            } else {
                if (listener != null) {
                    postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(ErrorCode.AUDIO_PERMISSION_DENIED);
                        }
                    });
                }
                if (secondaryListener != null) {
                    postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            secondaryListener.onError(ErrorCode.AUDIO_PERMISSION_DENIED);
                        }
                    });
                }
                return;
            }
        } else {
            audioEnabled = false;
        }

        // Reset before the recorder starts, so the first written audio chunk and frame fix fresh
        // start times.
        audioStartTime = -1;
        videoStartTime = -1;
        stopPending = false;

        // Stored before configuring because onPreviewFrame reads the record speed from it.
        recordParams = params;

        // Any failure from here logs and returns with state still 0. Audio capture is resumed only
        // after start succeeds.
        boolean ret = configureOutput(mediaRecorder, params);
        if (!ret) {
            CameraLog.logError(TAG, "Failed to config output video.");
            return;
        }

        ret = (mediaRecorder.prepare() == 0);
        if (!ret) {
            CameraLog.logError(TAG, "Failed to prepare MediaRecorder.");
            return;
        }

        ret = (mediaRecorder.start() == 0);
        if (!ret) {
            CameraLog.logError(TAG, "Failed to start record.");
            return;
        }
        CameraLog.logDebug(TAG, "startRecord() called with: params = [" + params + "]");
        audioProcessor.resumeRecord();
        // State 1 means the recorder has started, but writing waits for its onStart callback.
        state = 1;
    }

    @Override
    public synchronized void stopRecording() {
        // Only state 2 stops at once. In state 1 the stop is deferred, and in states 0 and 3 the
        // call does nothing.
        if (state == 2) {
            state = 3;
            CameraLog.logDebug(TAG, "stopRecord() called");
            // Writing is closed first, so frames and audio arriving from here on are dropped
            // rather than written while the recorder stops.
            stopWriteData();
            // Finishing the encoder runs on its own thread so the caller and the frame thread are
            // not held up. Completion comes back through onStop(MediaRecorder).
            Thread stopRecordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mediaRecorder.stop();
                }
            }, "MTVideoRecorderStopRecordThread");
            stopRecordThread.start();
        } else if (state == 1) {
            pendingStop = true;
        }
    }

    @Override
    public boolean isRecording() {
        // True from a successful startRecording until the finish or error callback, including the
        // stopping state.
        return state != 0;
    }

    @Override
    public void onStart(MediaRecorder mediaRecorder) {
        notifyRecordStart();
    }

    protected synchronized void notifyRecordStart() {
        CameraLog.logDebug(TAG, "onRecordStart() called");
        // The state 1 guard ignores a start callback that arrives after an error reset or a second
        // time.
        if (state == 1) {
            // 直到视频开始录制时再开始写音频
            state = 2;
            startWriteData();
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    lockFocusForVideo();
                    if (listener != null) {
                        listener.onRecordStart3();
                    }

                    if (secondaryListener != null) {
                        secondaryListener.onRecordStart3();
                    }
                }
            });
        }
    }

    @Override
    public void onStop(MediaRecorder mediaRecorder) {
        // Compares capture time with the scaled limit, so a stop triggered by the limit reports
        // true.
        boolean rtLimitRecord = elapsedTime >= maxRecordTime;
        notifyRecordFinish(videoFile, rtLimitRecord);
    }

    protected synchronized void notifyRecordFinish(final String videoFile, final boolean ixMaxRecordTime) {
        CameraLog.logDebug(TAG, "onRecordFinish() called with: videoFile = [" + this.videoFile + "], ixMaxRecordTime = ["
            + ixMaxRecordTime + "]");
        // State returns to 0 before the posted listener calls run, so a listener may start a new
        // recording from onRecordFinished.
        state = 0;
        stopPending = false;
        audioProcessor.pauseRecord();
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                restoreFocus();
                if (listener != null) {
                    listener.onRecordFinished(videoFile, ixMaxRecordTime);
                }

                if (secondaryListener != null) {
                    secondaryListener.onRecordFinished(videoFile, ixMaxRecordTime);
                }
            }
        });
    }
  
    @Override
    public void onError(MediaRecorder mediaRecorder) {
        CameraLog.logDebug(TAG, "MediaRecordProgressCanceled() called with: mediaRecorder = [" + mediaRecorder + "]");
        notifyRecordError(ErrorCode.UNKNOWN);
    }

    /**
     * Resets the same way as a normal finish, but reports an error to the listeners instead of a
     * file.
     */
    protected synchronized void notifyRecordError(final ErrorCode error) {
        CameraLog.logError(TAG, "onRecordError() called with: error = [" + error + "]");
        state = 0;
        stopPending = false;
        audioProcessor.pauseRecord();
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                restoreFocus();
                if (listener != null) {
                    listener.onError(ErrorCode.UNKNOWN);
                }

                if (secondaryListener != null) {
                    secondaryListener.onError(ErrorCode.UNKNOWN);
                }
            }
        });
    }

    @Override
    public void onProgress(MediaRecorder mediaRecorder, int stateCode) {
        CameraLog.logDebug(TAG, "MediaRecordProgressChanged() called with: mediaRecorder = [" + mediaRecorder
                + "], stateCode = [" + stateCode + "]");
    }
}
