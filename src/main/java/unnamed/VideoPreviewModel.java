/*
 * Holds the clips handed over from recording and turns them into editable metadata, durations and
 * a single output size for the preview player. setRecords must run first: it indexes each
 * RecordEntity and a new EditableVideoMeta by id and picks the output width and height.
 * saveWithCallback then checks that every clip file exists and, on a worker thread, loads the
 * filter configuration and opens the clips to fill in duration and frame size. getTimeOffset and
 * loadEditableMetas depend on that parse having filled mDurations.
 */
package unnamed;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.renvozo.partynow.videotool.model.EditableVideoMeta;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.VideoEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频预览界面的 Model
 */
public class VideoPreviewModel implements VideoPreviewContract.VideoPreviewModel {
    /**
     * Assigned on the worker thread in saveWithCallback; null until then.
     */
    private BasicFilterConfig mProject;
    /**
     * Per-clip duration keyed by record id. Imported clips take the record's duration, the others
     * take the parsed one.
     */
    private LongSparseArray<Long> mDurations = new LongSparseArray<>();
    private LongSparseArray<RecordEntity> mRecordEntities = new LongSparseArray<>();
    private LongSparseArray<EditableVideoMeta> mMetas = new LongSparseArray<>();
    /**
     * Keeps the caller's list and its order, while the LongSparseArrays hold the same clips sorted
     * by id.
     */
    private List<RecordEntity> mRecords;
    private CameraPreviewAspect mAspect = CameraPreviewAspect.FULLSCREEN_PORTRAIT;
    /**
     * mWidth and mHeight are the output size chosen in setRecords, exposed through getPlayingIndex
     * and getSelectedIndex.
     */
    private int mWidth;
    private int mHeight;

    @Override
    public BasicFilterConfig getVideoDataHolder() {
        return mProject;
    }

    @Override
    public void setPreviewAspect(CameraPreviewAspect aspect) {
        mAspect = aspect;
    }

    @Override
    public void setRecords(List<RecordEntity> recordEntities) {
        // Null or empty input returns before anything changes, keeping any earlier records and
        // size. The maps are never cleared, so a later call adds entries or overwrites them by id.
        if (recordEntities == null || recordEntities.isEmpty()) {
            return;
        }
        mRecords = recordEntities;
        PixelSize tempOutputSize = null;
        boolean isCustomAspect = isCustomAspect();
        for (int i = 0; i < recordEntities.size(); i++) {
            RecordEntity raw = recordEntities.get(i);
            long id = raw.getId();
            mRecordEntities.put(id, raw);
            // Custom aspects build the meta with the horizontal variant; both variants take the
            // recording orientation.
            EditableVideoMeta meta = isCustomAspect ? MvEditorUtils.toEditableMetaHorizontal(raw, raw.getRecordOri()) :
                    MvEditorUtils.toEditableMeta(raw, raw.getRecordOri());
            meta.setFromImport(raw.isFromImport());
            int speedMode = raw.getRateMode();
            if (raw.isFromImport()) {
                long start = raw.getStartTime();
                long end = raw.getEndTime();
                // Rate mode 4 scales the imported trim points by 0.4, e.g. start 1000 and end 5000
                // become 400 and 2000. Other modes keep them as they are.
                if (speedMode == 4) {
                    start = (long) (start * 0.4F);
                    end = (long) (end * 0.4F);
                }
                meta.setTimelineDuration(raw.getDuration());
                meta.setRawStart(start);
                meta.setRawEnd(end);
                meta.setFilterId(raw.getFilterId());
            } else {
                int w = raw.getRecordWidth();
                int h = raw.getRecordHeight();
                // Each recorded clip gives a candidate output size. Custom aspects use a fixed
                // 1280x720; otherwise the recorded size is turned portrait, e.g. 1920x1080 gives
                // 1080x1920.
                PixelSize tempInputSize = isCustomAspect ? new PixelSize(1280, 720) : new PixelSize(Math.min(w, h), Math.max(w, h));
                // The first candidate is kept and replaced only when isAreaGreaterThan reports the
                // new one greater, so on a tie the earlier clip wins.
                if (tempOutputSize == null) {
                    tempOutputSize = tempInputSize;
                } else if (tempInputSize.isAreaGreaterThan(tempOutputSize)) {
                    tempOutputSize = tempInputSize;
                }
            }
            // Every clip starts with the record's width and height; doParseVideos overwrites them
            // when it opens the file.
            meta.setVideoWidth(raw.getRecordWidth());
            meta.setVideoHeight(raw.getRecordHeight());
            meta.setTakeRateMode(speedMode);
            mMetas.put(id, meta);
        }
        // Reached only when every clip was imported. It falls back to the largest clip region
        // among imported metas, skipping metas without a region. With no region at all it uses
        // 1280x720 for custom aspects and 720x1280 otherwise.
        if (tempOutputSize == null) {
            for (int i = 0; i < mMetas.size(); i++) {
                EditableVideoMeta meta = mMetas.valueAt(i);
                if (meta.isFromImport()) {
                    Rect imported = meta.getClipRegion();
                    if (imported == null)
                        continue;
                    PixelSize temp = new PixelSize(imported.width(), imported.height());
                    if (tempOutputSize == null) {
                        tempOutputSize = temp;
                    } else if (temp.isAreaGreaterThan(tempOutputSize)) {
                        tempOutputSize = temp;
                    }
                }
            }
            if (tempOutputSize != null) {
                tempOutputSize = new PixelSize(tempOutputSize.getWidth(), tempOutputSize.getHeight());
            } else if (isCustomAspect) {
                tempOutputSize = new PixelSize(1280, 720);
            } else {
                tempOutputSize = new PixelSize(720, 1280);
            }
            PartyLog.warn("VideoPreviewModel", "RecordFinishModel-only-import->size:" + tempOutputSize);
        }
        // The chosen size goes through MvEditorUtils.scaleSize with 720 and 360 before it becomes
        // mWidth and mHeight.
        tempOutputSize = MvEditorUtils.scaleSize(tempOutputSize, 720, 360);
        PartyLog.warn("VideoPreviewModel", "RecordFinishModel-after-limitOutputSize->size:" + tempOutputSize);
        mWidth = tempOutputSize.getWidth();
        mHeight = tempOutputSize.getHeight();
    }

    @Override
    public List<RecordEntity> getRecords() {
        return mRecords;
    }

    @Override
    public List<VideoEntity> getVideoEntities() {
        // Builds one entity per record, in mRecords order. It needs setRecords to have stored
        // records and a meta for each id.
        List<VideoEntity> videoEntities = new ArrayList<VideoEntity>();
        for (int i = 0; i < mRecords.size(); i++) {
            long id = mRecords.get(i).getId();
            String videoPath = mRecords.get(i).getVideoPath();
            EditableVideoMeta meta = mMetas.get(id);
            VideoEntity entity = new VideoEntity();
            entity.setId(id);
            entity.setPath(videoPath);
            entity.setRotation(meta.getRotation());
            entity.setClipRegion(meta.getClipRegion());
            entity.setRawStart(meta.getRawStart());
            videoEntities.add(entity);
        }
        return videoEntities;
    }

    @Override
    public void saveWithCallback(final SaveCallback callback) {
        // An empty or missing clip path fails at once with false on the caller's thread, and no
        // worker is started.
        if (isVideosSequenceChanged()) {
            if (callback != null) {
                callback.onSaveResult(false);
            }
            return;
        }
        // Both success and parse failure are reported from this worker thread, so the callback
        // runs off the caller's thread.
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("VideoPreviewModel-parseOriginalVideos") {
            @Override
            public void doWork() {
                mProject = BasicFilterConfigProvider.getInstance(BaseApplication.getInstance()).ensureConfiguration();
                doParseVideos(callback);
            }
        });
    }

    /**
     * 用于解析原始视频获取原始视频的宽，高，时长信息
     *
     * @param callback 结果
     */
    private void doParseVideos(SaveCallback callback) {
        // One cutter is reused for every clip: it is reset after each file and closed only after
        // the success callback.
        VideoCutter editor = VideoEditorFactory.create(BaseApplication.getInstance());
        long duration;
        // Iterates in ascending id order (LongSparseArray keys), not in mRecords order.
        for (int i = 0; i < mMetas.size(); i++) {
            EditableVideoMeta meta = mMetas.valueAt(i);
            long id = mMetas.keyAt(i);
            String videoPath = meta.getVideoPath();
            // An imported clip always keeps its record's duration in mDurations. It is opened only
            // when no positive width is known for it.
            if (meta.isFromImport()) {
                RecordEntity record = mRecordEntities.get(id);
                mDurations.put(id, record.getDuration());
                if (meta.getVideoWidth() > 0)
                    continue;
            }
            boolean open = editor.open(videoPath);
            // The first file that fails to open ends the parse with false, and clips after it are
            // not read.
            if (!open) {
                PartyLog.debug("VideoPreviewModel", "parseOriginalVideos->parse error! path:" + videoPath);
                if (callback != null) {
                    callback.onSaveResult(false);
                }
                return;
            }
            // The cutter's duration is multiplied by 1000 and truncated, e.g. 3.2505 becomes 3250.
            duration = (long) (editor.getDuration() * 1000.0);
            // For an imported clip that had to be opened, the parsed duration updates only the
            // meta's timeline duration.
            if (!meta.isFromImport()) {
                mDurations.put(id, duration);
            }
            PartyLog.debug("VideoPreviewModel", "parseOriginalVideos->duration:" + duration + " path:" + videoPath);
            int width = editor.getVideoWidth();
            int height = editor.getVideoHeight();
            meta.setTimelineDuration(duration);
            meta.setVideoWidth(width);
            meta.setVideoHeight(height);
            editor.reset();
        }
        if (callback != null) {
            callback.onSaveResult(true);
        }
        editor.close();
    }

    @Override
    public long getTimeOffset(long id) {
        // A clip with no recorded duration counts as 0, which gives it an empty range in
        // updateVideoTimeRange.
        Long duration = mDurations.get(id);
        return duration == null ? 0 : duration;
    }

    @Override
    public List<EditableVideoMeta> loadEditableMetas(List<Long> ids) {
        // Returns the stored meta objects themselves, in the order of ids. Each id needs a meta
        // and a duration in mDurations, because the duration is unboxed.
        List<EditableVideoMeta> editableMetas = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            long id = ids.get(i);
            EditableVideoMeta meta = mMetas.get(id);
            long duration = mDurations.get(id);
            long start = meta.getRawStart();
            // A raw end of 0 is replaced by start plus duration, e.g. start 400 with duration 3000
            // gives 3400. The change stays on the shared meta.
            if (meta.getRawEnd() == 0) {
                meta.setRawEnd(start + duration);
            }
            editableMetas.add(meta);
        }
        return editableMetas;
    }

    @Override
    public RecordEntity getRecordById(long id) {
        return mRecordEntities == null ? null : mRecordEntities.get(id);
    }

    @Override
    public int getPlayingIndex() {
        // Returns the output width chosen in setRecords; getSelectedIndex returns the matching
        // height.
        return mWidth;
    }

    @Override
    public int getSelectedIndex() {
        return mHeight;
    }

    @Override
    public boolean isVideosSequenceChanged() {
        // Returns true when there are no records, or when any record's path is empty or no file
        // exists at it. The first bad path ends the check.
        if (mRecords == null || mRecords.isEmpty()) {
            return true;
        }
        for (RecordEntity record : mRecords) {
            String path = record.getVideoPath();
            if (TextUtils.isEmpty(path)) {
                PartyLog.debug("VideoPreviewModel", "isVideoError->path is Empty or null !isFileExist error path:" + path);
                return true;
            }
            if (!new File(path).exists()) {
                PartyLog.debug("VideoPreviewModel", "isVideoError->!isFileExist error path:" + path);
                return true;
            }
        }
        return false;
    }

    public boolean isCustomAspect() {
        // Every aspect except the two fullscreen ones counts as custom, so the default
        // FULLSCREEN_PORTRAIT does not.
        return mAspect != CameraPreviewAspect.FULLSCREEN_LANDSCAPE && mAspect != CameraPreviewAspect.FULLSCREEN_PORTRAIT;
    }
}
