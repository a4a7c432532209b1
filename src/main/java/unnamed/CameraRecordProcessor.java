/*
 * Drives segmented video capture. Each startRecord call appends a RecordEntity, then either
 * configures and starts the recorder or passes the segment to an AR listener. stopRecord ends the
 * segment, and defers the stop if the recorder has not yet reported the start. The inner
 * RecordListener gets recorder callbacks, also forwarded through the notify methods, and keeps the
 * shared timing state: a running total, per-segment durations and a stack of totals at each
 * segment start, which deleteLastRecordSegment pops to roll back. Results reach the camera control
 * callback.
 */
package unnamed;

import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.widgets.takemode.CameraTakeRateBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 视频录制管理类
 */

public class CameraRecordProcessor {
    private static final String TAG = "CameraRecordProcesser";

    /**
     * Gives the preview size and the entity count used at finish, and receives time updates and
     * button state. startRecord reads the preview size from it, so it must be set before recording
     * starts.
     */
    private CameraPresenterContract.CameraControlView callback;

    private boolean maskMode;

    // 录制相关数据
    private ArrayList<RecordEntity> recordEntities = new ArrayList<>(); // 录制视频的相关信息

    // 录制相关对象
    private MTVideoRecorder recorder;
    /**
     * One listener lives as long as the processor and is handed to the recorder built by
     * createRecorder, so its timing state carries across all segments.
     */
    private RecordListener recordListener = new RecordListener();
    private ArRecordListener arListener;

    // 录制相关配置
    private String saveDir = PathUtils.getVideoRecordDir();
    /**
     * Degrees. It stays fixed once any camera-recorded (non-imported) segment exists; see
     * resolveOrientation.
     */
    private int orientation = 90;
    /**
     * startRecord does nothing while this is null. It supplies each segment's maximum duration and
     * the totals used to correct times at finish.
     */
    private SegmentMode segmentMode;

    // 录制速度
    private int recordMode = CameraTakeRateBar.defaultTakeRateMode;
    /**
     * Cached skip intervals. createSamplePoints only grows this list and reuses it for later
     * segments.
     */
    private ArrayList<MTVideoRecorder.SkipTimeValue> samplePoints;

    /**
     * Builds the recorder on first call. The non-AR path of startRecord uses the field directly,
     * so this must run before such a recording starts.
     */
    public MTVideoRecorder getRecorder() {
        if (recorder == null) {
            recorder = createRecorder();
        }
        return recorder;
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * True between a stop that asked for deletion and the next record start, because
     * resetSegmentState clears the flag at each start.
     */
    public boolean isDeletePending() {
        return recordListener != null && recordListener.isMarkDeleteOnFinish();
    }

    public void startRecord(RectF rect, int rotation, int requestedOrientation, boolean useAR) {

        final boolean isRecording = isRecording();
        // Both the normal and AR states are checked, so a second start while either is active is
        // ignored.
        final boolean mIsArRecording = arListener != null && arListener.isArRecording();

        PartyLog.debug(TAG, "startRecord() called" + " mSegmentMode = " + segmentMode + " useAR=" + useAR + " isNormalRecording=" + isRecording + " isArRecording=" + mIsArRecording);
        if (isRecording || mIsArRecording) {
            return;
        }

        if (segmentMode == null) {
            return;
        }

        // Resolved before the new entity is added, so the first segment can still take the
        // requested orientation.
        final int orientation = resolveOrientation(requestedOrientation);
        final String videoName = generateFileName();
        final String videoPath = saveDir + "/" + videoName;

        final int recordTime = getSegmentRecordTime();

        MTCamera.Size size = callback.getPreviewSize();
        if (useAR) {
            if (arListener != null) {
                // The entity is added only when an AR listener exists. With useAR and no listener,
                // nothing is recorded.
                recordEntities.add(new RecordEntity(videoPath, rotation, orientation, size.width, size.height, rect, recordMode));
                arListener.onArSegmentRecorded(videoPath, orientation, recordTime);
            }
        } else {
            // 为录制配置相关参数
            recordEntities.add(new RecordEntity(videoPath, rotation, orientation, size.width, size.height, rect, recordMode));
            // Speed comes from getSpeedRatio and the maximum length is the segment record time.
            // The speed curve is set only in mode 2 outside freedom mode, and skip times only in
            // mode 3.
            MTVideoRecorder.RecordParams params = recorder
                    .createRecordParams(saveDir)
                    .setOrientation(orientation)
                    .setVideoName(videoName)
                    .setRecordAudio(true)
                    .setRecordSpeed(getSpeedRatio())
                    .setMaxOutputVideoDuration((long) recordTime)
                    .setTimeStamper(createSpeedCurve());
            params.setSkipTimes(getSamplePoints());
            recorder.startRecording(params);

            // 启动录制，更新状态
            recordListener.setStopWhenStart(true);
        }
    }

    /**
     * Example: with no entities and a request of 0, orientation becomes 0. After a camera-recorded
     * segment exists, a later request of 270 still returns 0. A list holding only imported
     * segments accepts the new value.
     */
    public int resolveOrientation(int requestedOrientation) {
        // 仅在没有非导入的录制片段时更新方向
        if (recordEntities == null) {
            recordEntities = new ArrayList<>();
        }
        if (recordEntities.isEmpty() || !hasNonImportedRecord()) {
            orientation = requestedOrientation;
        }
        return orientation;
    }

    /**
     * waitingRecord asks for the stopped segment to be discarded at finish. On the non-AR path, a
     * stop that arrives before the start callback keeps waitingRecord as the delete flag for the
     * replay.
     */
    public void stopRecord(boolean waitingRecord, boolean useAR) {
        PartyLog.debug(TAG, "stopRecord() called" + " mMaskMode=" + maskMode + " useAR=" + useAR);


        if (!useAR) {
            if (recordListener != null && recordListener.stopWhenStart) {
                PartyLog.debug(TAG, "stopRecord() called markStopWhenStart");
                recordListener.markStopWhenStart(waitingRecord);
                return;
            }
            if (!isRecording()) {
                return;
            }
        }

        // Set before the stop call, so the finish callback already sees the delete mark.
        if (waitingRecord) {
            recordListener.markDeleteOnRecordFinish();
        }
        if (useAR) {
            if (arListener != null) {
                arListener.onArRecordStop();
            }
        } else {
            recorder.stopRecording();
        }

        PartyLog.debug(TAG, "stopRecord() called doStop");
    }

    /**
     * Imported entities never lock orientation; one recorded entity does.
     */
    private boolean hasNonImportedRecord() {
        for (RecordEntity entity : recordEntities) {
            if (!entity.isFromImport()) {
                return true;
            }
        }
        return false;
    }

    private MTVideoRecorder createRecorder() {
        MTVideoRecorder.MTVideoRecorderBuilder builder = new MTVideoRecorder.MTVideoRecorderBuilder();
        // Recorder callbacks go to the shared listener, so they update this processor's timing
        // state.
        builder.setListenerAdapter(recordListener);
        builder.setRecorderType(1);
        return builder.build();
    }


    public long getRecordTotalTime() {
        return recordListener != null ? recordListener.totalRecordTime : 0;
    }

    /**
     * Returns the listener's own stack, not a copy, so the caller sees later pushes and pops.
     */
    public Stack<Long> getTimeStack() {
        return recordListener != null ? recordListener.timeStack : null;
    }

    /**
     * The live list of kept segment durations, in record order.
     */
    public ArrayList<Long> getSegmentTimes() {
        return recordListener != null ? recordListener.segmentTimes : null;
    }

    /**
     * Read at the next finish; resetSegmentState clears it when a new segment starts.
     */
    public void markNextPageOnFinish() {
        if (recordListener != null) {
            recordListener.markGotoNextPageWhenRecordFinish();
        }
    }

    public void setCallback(CameraPresenterContract.CameraControlView callback) {
        this.callback = callback;
    }

    /**
     * Removes the whole save directory. When called on the main thread, the work runs on a new
     * thread.
     */
    public void deleteAllRecordFiles() {
        new VideoFileDeleter(new File(saveDir)).deleteVideoFiles();
    }

    /**
     * Removes the last entity and deletes its file in the background unless it was imported, then
     * rolls timing back. Returns the restored total, or 0 when there are no entities or the time
     * stack is empty.
     */
    public long deleteLastRecordSegment() {
        PartyLog.debug(TAG, "deleteLastRecordSegment recordFileSize ~ size =  " + recordEntities.size());
        if (recordEntities.isEmpty()) {
            return 0;
        }

        final RecordEntity record = recordEntities.remove(recordEntities.size() - 1);
        final String filePath = record.getVideoPath();
        if (!record.isFromImport()) {
            ThreadUtils.execute(new ThreadUtils.NamedRunnable("camera-deleteLast") {
                @Override
                public void doWork() {
                    FileUtils3.deleteFile(filePath);
                }
            });
        }
        // Runs for imported entities as well, so each removed entity pops one time-stack entry.
        return recordListener.popSegmentTime();
    }

    public void reportUnknownError() {
        if (recordListener != null) {
            // Goes through the generic error branch: the last entity is dropped if its file is
            // missing or empty, and success is not reported.
            recordListener.onError(MTVideoRecorder.ErrorCode.UNKNOWN);
        }
    }

    public void setArListener(ArRecordListener listener) {
        arListener = listener;
    }

    public void setMaskMode(boolean flag) {
        maskMode = flag;
    }

    public boolean isMaskMode() {
        return maskMode;
    }

    public void setSegmentMode(SegmentMode segmentMode) {
        this.segmentMode = segmentMode;
    }

    public void setRecordMode(int mode) {
        recordMode = mode;
    }

    public ArrayList<RecordEntity> getRecordEntities() {
        return recordEntities;
    }

    /**
     * The notify methods let an external (AR) recording drive the same callbacks as the recorder,
     * so timing and button updates work the same way.
     */
    public void notifyRecordStart() {
        if (recordListener != null) {
            recordListener.onRecordStart3();
        }
    }

    public void notifyRecordUpdate(final long duration) {
        if (recordListener != null) {
            recordListener.onProgress(duration);
        }
    }

    public void notifyRecordUpdateSourceTime(final long duration) {
        if (recordListener != null) {
            recordListener.onFrameTimestamp(duration);
        }
    }

    public void notifyRecordFinish(String videoFile) {
        if (recordListener != null) {
            // Always passes true for the second argument, which onRecordFinished only logs.
            recordListener.onRecordFinished(videoFile, true);
        }
    }

    private float getSpeedRatio() {
        // Mode 4 records at ratio 0.4 and every other mode at 1.
        return recordMode == 4 ? 0.4f : 1f;
    }

    private boolean isTimelapseMode() {
        return recordMode == 3;
    }

    private ArrayList<MTVideoRecorder.SkipTimeValue> getSamplePoints() {
        // Only mode 3 gets skip intervals; other modes pass null.
        return isTimelapseMode() ? createSamplePoints(getSegmentRecordTime()) : null;
    }

    /**
     * Adds one block of 28 intervals per 10000 ms of segment time, with at least one block, and
     * shifts block i by i*23892. Example: 25000 ms gives 2 blocks, 56 intervals. A later call with
     * 35000 ms finds 56 entries and adds block 2 only, giving 84. A smaller request returns the
     * cached list unchanged, even if it holds more blocks.
     */
    private ArrayList<MTVideoRecorder.SkipTimeValue> createSamplePoints(final int milliDurationTime) {
        int newSize = milliDurationTime / 10000;
        if (newSize == 0) {
            newSize = 1;
        }
        int start;
        if (samplePoints == null) {
            samplePoints = new ArrayList<>();
            start = 0;
        } else {
            if (samplePoints.size() >= newSize * 4 * 7) {
                return samplePoints;
            }

            // Works out to samplePoints.size() / 28, the index of the first block not yet added.
            // Example: 56 entries give start 2.
            start = newSize - (newSize - samplePoints.size() / (4 * 7));
        }

        for (int i = start; i < newSize; i++) {
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(766.6f + i * 23892, 1400f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(1633.3f + i * 23892, 2000f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(2433.3f + i * 23892, 2833.3f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(3200f + i * 23892, 3500f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(3633.3f + i * 23892, 3933.3f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(4066.6f + i * 23892, 4433.3f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(4566.6f + i * 23892, 4900f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(5000f + i * 23892, 5400f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(5500f + i * 23892, 5900f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(6000f + i * 23892, 6266.6f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(6600f + i * 23892, 6966.6f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(7466.6f + i * 23892, 7766.6f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(7933.3f + i * 23892, 8266.6f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(8433.3f + i * 23892, 8833.3f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(9000f + i * 23892, 9366.6f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(9666.6f + i * 23892, 10056.6f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(10366.6f + i * 23892, 11433.3f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(12000f + i * 23892, 12200f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(12366.6f + i * 23892, 12600f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(12766.6f + i * 23892, 13033.3f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(13200f + i * 23892, 13633.3f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(13833.3f + i * 23892, 14533.3f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(15066.6f + i * 23892, 15866.6f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(16500f + i * 23892, 17200f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(17366.6f + i * 23892, 17966.6f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(18833.3f + i * 23892, 19766.6f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(20200f + i * 23892, 21033.3f + i * 23892));
            samplePoints.add(new MTVideoRecorder.SkipTimeValue(21733.3f + i * 23892, 23033.3f + i * 23892));
        }
        return samplePoints;
    }

    private boolean isSpeedCurveMode() {
        // Reads segmentMode without a check; startRecord returns earlier when it is null.
        return recordMode == 2 && !segmentMode.isFreedomMode();
    }

    private MTVideoRecorder.TimeStamper createSpeedCurve() {
        // Only mode 2 with a non-freedom segment mode gets a curve; otherwise null is passed to
        // the params.
        return isSpeedCurveMode() ? new MTVideoRecorder.TimeStamper(0.45f, 0.9f, 0.55f, 0.1f) : null;
    }

    private int getSegmentRecordTime() {
        return segmentMode.getSementRecordTime();
    }


    private String generateFileName() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Holds the given list itself, not a copy, and resets orientation. It keeps the listener's
     * current time stack when null is passed, but always replaces segmentTimes and the total.
     */
    public void restoreRecordData(ArrayList<RecordEntity> recordFileList, Stack<Long> timeStack, ArrayList<Long> recordTimes,
                                  long recordDuration, int initialOrientation) {
        PartyLog.debug(TAG, "restoreRecoredData() called with: videoFileList = [" + recordFileList + "], videoDuration = [" + recordDuration + "]");
        recordEntities = recordFileList;
        if (recordEntities == null) {
            recordEntities = new ArrayList<>();
        }

        this.orientation = initialOrientation;

        if (timeStack != null) {
            recordListener.timeStack = timeStack;
        }

        recordListener.segmentTimes = recordTimes;
        recordListener.totalRecordTime = recordDuration;
    }

    /**
     * Deletes a path. A directory goes wholesale; a plain file takes its whole parent directory
     * with it.
     */
    static class VideoFileDeleter implements Runnable {
        private final File targetFile;

        public VideoFileDeleter(File file) {
            targetFile = file;
        }

        public void deleteVideoFiles() {
            // On the main thread the deletion runs on a new thread; from any other thread it runs
            // synchronously before returning.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                new Thread(this, "thread#deleteVideoFiles").start();
            } else {
                run();
            }
        }

        @Override
        public void run() {
            if (targetFile != null && targetFile.exists()) {
                if (targetFile.isDirectory()) {
                    FileUtils3.deleteFileOrDir(targetFile, true);
                } else {
                    File parent = targetFile.getParentFile();
                    // Deletes everything in the file's folder. Only a file with no existing parent
                    // is deleted alone.
                    if (parent != null && parent.exists()) {
                        FileUtils3.deleteFileOrDir(parent, true);
                    } else {
                        FileUtils3.deleteFile(targetFile);
                    }
                }
            }
        }
    }

    class RecordListener extends MTVideoRecorder.RecordListenerAdapter {
        /**
         * stopWhenStart means a start is requested but not yet confirmed. markStopWhenStart means
         * a stop came during that window, and markDeleteWhenStart means that stop asked for
         * deletion.
         */
        private boolean stopWhenStart = false;
        private boolean markStopWhenStart = false;
        private boolean markDeleteWhenStart = false;

        /**
         * The sum of all kept segments in ms. The time stack stores its value at each segment
         * start so it can be rolled back.
         */
        private long totalRecordTime = 0;
        private long segmentRecordTime;
        private boolean markDeleteOnFinish;
        private boolean gotoNextPageOnFinish = false;
        /**
         * The raw value of the last progress callback, read only by the freedom-mode correction at
         * finish.
         */
        private long lastUpdateTime;
        ArrayList<Long> segmentTimes = new ArrayList<>();
        private Stack<Long> timeStack = new Stack<>();

        @Override
        public void onRecordStart3() {
            setStopWhenStart(false);
            // This resets the per-segment time and the delete and next-page flags. It runs before
            // the deferred stop below, so a delete requested with that stop is applied there.
            resetSegmentState();
            if (markStopWhenStart) {
                PartyLog.debug(TAG, "onRecordStart() called stopWhenStart");
                markStopWhenStart = false;
                boolean deleteOnStop = markDeleteWhenStart;
                markDeleteWhenStart = false;
                stopRecord(deleteOnStop, false);
            }

            // 录制开始后更新状态
            timeStack.add(totalRecordTime);
            PartyLog.debug(TAG, "onRecordStart() called");
        }

        @Override
        public void onError(MTVideoRecorder.ErrorCode errorCode) {
            // Clears a pending deferred stop, so a later start is not stopped straight away.
            if (markStopWhenStart) {
                markStopWhenStart = false;
            }
            markDeleteWhenStart = false;
            PartyLog.debug(TAG, "onRecordError() called, errorCode " + errorCode);
            // The stop came before recording began, so there is no file or time to clean up.
            if (errorCode == MTVideoRecorder.ErrorCode.STOP_ERROR_RECORD_NOT_START) {
                PartyLog.debug(TAG, "onRecordError() ignore");
                return;
            }

            boolean notifySuccess = true;
            // Stopped before the first frame: if progress was already counted, the finish is
            // treated as a delete; otherwise the last entity is dropped.
            if (errorCode == MTVideoRecorder.ErrorCode.STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE) {
                PartyLog.debug(TAG, "onRecordError() STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE: mMarkDeleteOnRecordFinish = " + markDeleteOnFinish);
                if (segmentRecordTime > 0) {
                    markDeleteOnFinish = true;
                } else {
                    // No time was counted, so the ring kept no section: its entry is dropped here.
                    dropEmptyLastRecord();
                }
                notifySuccess = false;
            } else if (errorCode == MTVideoRecorder.ErrorCode.STORAGE_FULL) {//处理录制磁盘空间不足，录制不保存，继续走录制完成的流程
                markDeleteOnFinish = true;
            } else {
                notifySuccess = false;
                dropEmptyLastRecord();
            }

            if (callback != null) {
                // The first argument is the delete flag and the second the success flag.
                // Storage-full passes (true, true); the other handled errors pass false as the
                // second.
                callback.setRecordButtonEnabled(markDeleteOnFinish, notifySuccess);
            }
        }

        /**
         * Removes the last entity only when its file is missing or zero-length; a non-empty file
         * keeps its entry. Time lists are not touched.
         */
        private void dropEmptyLastRecord() {
            if (recordEntities != null) {
                int deleteIndex = recordEntities.size() - 1;
                if (deleteIndex >= 0) {
                    String path = recordEntities.get(deleteIndex).getVideoPath();
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        boolean fileExist = file.exists();
                        if (!fileExist || file.length() <= 0) {
                            recordEntities.remove(deleteIndex);
                            if (fileExist) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onProgress(long time) {
            // progress is the elapsed time within the segment. Example: previous 1200, now 1500
            // gives a delta of 300, added to the total.
            long newUpdateTime = time - segmentRecordTime;
            lastUpdateTime = time;
            PartyLog.debug(TAG, "onRecordUpdate() called with: time = [" + time + "], mSegmentRecordTime = " + segmentRecordTime + ", newUpdateTime = " + newUpdateTime);
            segmentRecordTime = time;
            if (callback != null) {
                // A delta of zero or less leaves the total as it was, but segmentRecordTime still
                // moves to the new value.
                if (newUpdateTime > 0) {
                    totalRecordTime += newUpdateTime;
                    callback.updateRecordTimes(time, newUpdateTime, totalRecordTime);
                }
            }
        }

        @Override
        public void onFrameTimestamp(long time) {
            PartyLog.debug(TAG, "onRecordUpdateSourceTime() called with: time = [" + time + "]");
        }

        @Override
        public void onRecordFinished(String videoFile, boolean reach_max_duration) {
            PartyLog.debug(TAG, "onRecordFinish() called with: mTotalRecordTime " + totalRecordTime + " videoFile = [" + videoFile + "], isMaxRecordTime = [" +
                    reach_max_duration + "], mMarkDeleteOnRecordFinish  = " + markDeleteOnFinish);
            // Without a callback or segment mode, no time is kept and the button state is not
            // reported.
            if (callback == null || segmentMode == null) {
                return;
            }
            // A segment marked for deletion skips the correction and the bookkeeping; only the
            // button state is reported.
            if (!markDeleteOnFinish) {
                // 修正录制时长
                boolean isRealMode = segmentMode.isFreedomMode();
                if (!isRealMode) {
                    long fixUpdateTime;
                    // The final segment is padded to the mode's total. Example: a total of 14800
                    // against 15000 adds 200. At or above the limit it adds nothing.
                    if (callback.getRecordEntities().size() == segmentMode.segment) {
                        if (totalRecordTime < segmentMode.getMsTotalTime()) {
                            fixUpdateTime = segmentMode.getMsTotalTime() - totalRecordTime;
                        } else {
                            fixUpdateTime = 0;
                        }
                    } else {
                        // Other segments are padded or trimmed to the segment time. Example: 5000
                        // - 4900 adds 100, while a segment at 5050 gives -50 and lowers the total.
                        fixUpdateTime = segmentMode.getSegmentTime() - segmentRecordTime;
                    }
                    if (fixUpdateTime != 0) {
                        totalRecordTime = totalRecordTime + fixUpdateTime;
                        segmentRecordTime += fixUpdateTime;
                        PartyLog.debug(TAG, "onRecordFinish()-segmentMode called fix time, newUpdateTime = " + fixUpdateTime + ", totalTIme = " + totalRecordTime);
                        callback.updateRecordTimes(segmentMode.getSegmentTime(), fixUpdateTime, totalRecordTime);
                    }
                }
                if (isRealMode) {
                    long updateDuration = lastUpdateTime;
                    int msTotalTime = segmentMode.getMsTotalTime();
                    // Freedom mode corrects only when the last progress reached the total limit
                    // while the segment time is below it. The difference goes to the total, and
                    // segmentRecordTime stays as it is.
                    if (updateDuration >= msTotalTime && segmentRecordTime < msTotalTime) {
                        long fixDuration = lastUpdateTime - segmentRecordTime;
                        totalRecordTime += fixDuration;
                        PartyLog.debug(TAG, "onRecordFinish()-freeMode called fix time, newUpdateTime = "
                                + fixDuration + ", totalTIme = " + totalRecordTime);
                        callback.updateRecordTimes(msTotalTime, fixDuration, totalRecordTime);
                    }
                }

                // 更新录制结束后的状态信息
                segmentTimes.add(segmentRecordTime);

                int newVideoTag = recordEntities.size() - 1;
                if (newVideoTag >= 0) {
                    // The last entity is the one startRecord added for this segment.
                    recordEntities.get(newVideoTag).setEndTime(segmentRecordTime);
                }
            }
            callback.setRecordButtonEnabled(markDeleteOnFinish, gotoNextPageOnFinish);
        }

        /**
         * Example: stack [0, 5000] with a total of 9000 pops to a total of 5000 and returns it,
         * after dropping the last segment duration.
         */
        private long popSegmentTime() {
            if (segmentTimes.size() > 0) {
                segmentTimes.remove(segmentTimes.size() - 1);
            }

            if (timeStack.size() > 0) {
                totalRecordTime = timeStack.pop();
                return totalRecordTime;
            } else {
                return 0L;
            }
        }

        private void markStopWhenStart(boolean flag) {
            // flag is the waitingRecord of the deferred stop. Setting markDeleteOnFinish here is
            // undone by resetSegmentState at start, so markDeleteWhenStart carries the request
            // across.
            markStopWhenStart = true;
            if (flag) {
                markDeleteWhenStart = true;
                markDeleteOnRecordFinish();
            }
        }

        private void markDeleteOnRecordFinish() {
            PartyLog.debug(TAG, "markDeleteOnRecordFinish() called");
            markDeleteOnFinish = true;
        }

        private void markGotoNextPageWhenRecordFinish() {
            PartyLog.debug(TAG, "markGotoNextPageWhenRecordFinish() called");
            gotoNextPageOnFinish = true;
        }

        private boolean isMarkDeleteOnFinish() {
            return markDeleteOnFinish;
        }

        private void setStopWhenStart(boolean start) {
            stopWhenStart = start;
        }

        /**
         * Called at each start, so delete and next-page requests from the previous segment don't
         * carry over.
         */
        private void resetSegmentState() {
            segmentRecordTime = 0;
            markDeleteOnFinish = false;
            gotoNextPageOnFinish = false;
        }
    }

    /**
     * The AR path gets the path, orientation and maximum segment time from startRecord, and a stop
     * call from stopRecord. isArRecording blocks new starts. Progress and finish come back through
     * the notify methods.
     */
    public interface ArRecordListener {

        void onArSegmentRecorded(String videoPath, int orientation, int segmentRecordTime);

        void onArRecordStop();

        boolean isArRecording();

    }

}
