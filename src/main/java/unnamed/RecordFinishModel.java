/*
 * Turns a list of recorded and imported clips into editable video metadata, picks an output frame
 * size, and probes and optionally trims the clips in a background task before reporting success or
 * failure. startRecord stores the aspect, segment mode and balance flag that setRecordEntities and
 * parseVideos later read, so it has to run first. setRecordEntities then fills videoMetas and the
 * output size, and setActionListener parses those metas. The remaining methods start background
 * tasks for music lists, music and transition asset checks, sticker data and location, and most of
 * them report through listener interfaces declared in the class.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.framework.network.api.StickerAddrBean;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.model.EditableVideoMeta;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.TransitionEffectEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordFinishModel implements RecordFinishContract.RecordFinishRecordView {

    /**
     * Null until the task started by setActionListener fetches it, so getCameraController returns
     * null before then.
     */
    private BasicFilterConfig parsedVideo;
    private CameraPreviewAspect previewAspect;
    private SegmentMode segmentMode;
    private long recordTime;
    /**
     * When true, parseVideos trims recorded clips if their summed duration goes past 10000 ms.
     */
    private boolean balanceEnabled;

    /**
     * Frame size chosen by setRecordEntities. It is 0 by 0 until that method runs with a non-empty
     * list.
     */
    private int outputWidth;
    private int outputHeight;

    /**
     * Holds one meta per entity, in entity order. setRecordEntities appends to it, and parseVideos
     * and isRecording read it.
     */
    private List<EditableVideoMeta> videoMetas;
    private List<RecordEntity> recordEntities;

    public RecordFinishModel() {
        // With this default, isHorizontalMode returns false until startRecord sets another aspect.
        previewAspect = CameraPreviewAspect.FULLSCREEN_PORTRAIT;
        videoMetas = new ArrayList<>();
        recordEntities = new ArrayList<>();
    }

    @Override
    public BasicFilterConfig getCameraController() {
        return parsedVideo;
    }

    @Override
    public void startRecord(CameraPreviewAspect previewAspect, SegmentMode segmentMode, long recordTime, boolean balanceEnabled) {
        this.recordTime = recordTime;
        this.previewAspect = previewAspect;
        this.segmentMode = segmentMode;
        this.balanceEnabled = balanceEnabled;

        // The flag is copied into a static field on StickerBean, so this state is shared outside
        // the instance and is overwritten by each call.
        StickerBean.isHorizontalMode = isHorizontalMode();
    }

    @Override
    public SegmentMode getSegmentMode() {
        return segmentMode;
    }

    public boolean isHorizontalMode() {
        // This is true for every aspect except the two fullscreen values, so FULLSCREEN_LANDSCAPE
        // counts as not horizontal.
        return previewAspect != CameraPreviewAspect.FULLSCREEN_LANDSCAPE
                && previewAspect != CameraPreviewAspect.FULLSCREEN_PORTRAIT;
    }

    @Override
    public List<EditableVideoMeta> getVideoMetas() {
        return videoMetas;
    }

    @Override
    public List<RecordEntity> getRecordEntities() {
        return recordEntities;
    }

    @Override
    public void setRecordEntities(List<RecordEntity> recordEntities) {
        // Null or empty input returns early and leaves the previous entities, metas and output
        // size unchanged.
        if (recordEntities == null || recordEntities.isEmpty()) {
            return;
        }

        this.recordEntities = recordEntities;
        // Holds the largest size seen among non-imported entries. It stays null when every entry
        // is imported, which triggers the fallback below.
        PixelSize res = null;
        final boolean isHorizontalMode = isHorizontalMode();
        for (int i = 0; i < recordEntities.size(); i++) {
            RecordEntity recordEntity = recordEntities.get(i);

            EditableVideoMeta meta;
            if (isHorizontalMode()) {
                meta = MvEditorUtils.toEditableMetaHorizontal(recordEntity, recordEntity.getRecordOri());
            } else {
                meta = MvEditorUtils.toEditableMeta(recordEntity, recordEntity.getRecordOri());
            }

            meta.setFromImport(recordEntity.isFromImport());

            int rateMode = recordEntity.getRateMode();
            if (recordEntity.isFromImport()) {
                float rate = 0.0f;
                // Only rate mode 4 scales the import window, so start 1000 and end 5000 become 400
                // and 2000. For any other mode the rate stays 0, and the threshold check skips the
                // scaling.
                if (rateMode == 4) {
                    rate = 0.4f;
                }

                long start = recordEntity.getStartTime();
                long end = recordEntity.getEndTime();
                if (rate > 0.000001f) {
                    start = (long)(start * rate);
                    end = (long)(end * rate);
                }

                // For imports, the timeline duration and filter come straight from the entity, and
                // parseVideos leaves them as they are.
                meta.setTimelineDuration(recordEntity.getDuration());

                meta.setRawStart(start);
                meta.setRawEnd(end);

                int filterId = recordEntity.getFilterId();
                meta.setFilterId(filterId);
            } else {
                int recordWidth = recordEntity.getRecordWidth();
                int recordHeight = recordEntity.getRecordHeight();
                PixelSize primaryPixelSize;
                // Horizontal mode always uses a fixed 1280 by 720 size. Otherwise the shorter side
                // becomes the width, so a 1920 by 1080 recording gives 1080 by 1920.
                if (isHorizontalMode) {
                    primaryPixelSize = new PixelSize(1280, 720);

                } else {
                    primaryPixelSize = new PixelSize(Math.min(recordWidth, recordHeight), Math.max(recordWidth, recordHeight));
                }

                // The first recorded size is taken as is. A later one replaces it only when
                // isAreaGreaterThan reports it larger, so res ends as the largest.
                if (res == null) {
                    res = primaryPixelSize;
                } else {
                    if (primaryPixelSize.isAreaGreaterThan(res)) {
                        res = primaryPixelSize;
                    }
                }
            }

            // The recorded size is stored for every entry. parseVideos treats an imported entry
            // with a nonzero height as already known and does not probe it.
            meta.setVideoWidth(recordEntity.getRecordWidth());
            meta.setVideoHeight(recordEntity.getRecordHeight());
            meta.setTakeRateMode(rateMode);

            // Metas are appended rather than replaced, so a second call with a non-empty list adds
            // to those from earlier calls.
            videoMetas.add(meta);
        }

        // When every entry is imported, the largest clip region among them is used. If no import
        // has a clip region, a default of 1280 by 720 or 720 by 1280 is chosen by mode.
        if (res == null) {
            PixelSize onlyImport = null;
            for (EditableVideoMeta meta : videoMetas) {
                if (meta.isFromImport()) {
                    Rect clip = meta.getClipRegion();
                    if (clip != null) {
                        PixelSize importSize = new PixelSize(clip.width(), clip.height());
                        if (onlyImport == null || importSize.isAreaGreaterThan(onlyImport)) {
                            onlyImport = importSize;
                        }
                    }
                }
            }

            if (onlyImport != null) {
                res = new PixelSize(onlyImport.getWidth(), onlyImport.getHeight());
            } else {
                if (isHorizontalMode) {
                    res = new PixelSize(1280, 720);
                } else {
                    res = new PixelSize(720, 1280);
                }
            }

            PartyLog.warn("RecordFinishModel", "RecordFinishModel-only-import->size:" + res);
        }

        // The chosen size goes through MvEditorUtils.scaleSize with 720 and 360, and that result
        // becomes the output width and height.
        PixelSize afterSize = MvEditorUtils.scaleSize(res, 720, 360);
        PartyLog.warn("RecordFinishModel", "RecordFinishModel-after-limitOutputSize->size:" + afterSize);

        outputWidth = afterSize.getWidth();
        outputHeight = afterSize.getHeight();
    }

    @Override
    public void setActionListener(final RecordFinishContract.RecordFinishListener callback) {
        // Only a non-empty meta list starts the background task. With none, the callback gets
        // onFailure at once and no configuration is fetched.
        if (videoMetas != null && !videoMetas.isEmpty()) {
            ThreadUtils.execute(new ThreadUtils.NamedRunnable("RecordFinishModel-parseVideos") {
                @Override
                public void doWork() {
                    BasicFilterConfigProvider controllerProvider = BasicFilterConfigProvider.getInstance(BaseApplication.getInstance2());
                    // The configuration is fetched before parsing in the same task, so
                    // getCameraController already has it when onSuccess is called.
                    parsedVideo = controllerProvider.ensureConfiguration();
                    parseVideos(callback);
                }
            });

        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Probes clips in order, sums their durations, optionally trims, then calls onSuccess. The
     * first clip that fails to open stops the loop with onFailure, and metas before it keep their
     * updated values.
     */
    private void parseVideos(RecordFinishContract.RecordFinishListener callback) {
        long duration = 0;

        for (int i = 0; i < videoMetas.size(); i++) {
            EditableVideoMeta meta = videoMetas.get(i);
            boolean isImport = meta.isFromImport();
            String videoPath = meta.getVideoPath();

            // Parsing is skipped only for imports whose height is already nonzero, so recorded
            // clips are always opened.
            boolean needParse = !(isImport && meta.getVideoHeight() != 0);
            if (needParse) {
                VideoCutter parser = VideoEditorFactory.create(BaseApplication.getInstance2());
                if (!parser.open(videoPath)) {
                    PartyLog.warn("RecordFinishModel", "RecordFinishModel-parseVideos->parse failed! path:" + videoPath);
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }

                // Imported clips keep the window set in setRecordEntities. Only recorded clips are
                // reset to their full probed length with filter 0, so 3.5 seconds becomes a window
                // of 0 to 3500.
                if (!isImport) {
                    // the parser reports seconds, the meta expects milliseconds
                    long tmpDuration = (long) (parser.getDuration() * 1000.0);
                    meta.setTimelineDuration(tmpDuration);
                    meta.setRawStart(0);
                    meta.setRawEnd(tmpDuration);
                    meta.setFilterId(0);
                }

                meta.setVideoWidth(parser.getVideoWidth());
                meta.setVideoHeight(parser.getVideoHeight());
                parser.close();
            }

            // Every clip counts toward the sum, parsed or not, using the meta's own duration.
            duration += meta.getDuration();
        }

        if (balanceEnabled) {
            // Example: a 12000 ms total gives a diff of 2000, and only recorded clips longer than
            // 4000 ms qualify. With two qualifying clips, each raw end moves back by 1000.
            // Imported clips are never trimmed.
            if (duration > 10000L) {
                long diff = duration - 10000L;
                List<Integer> indexes = new ArrayList<>();
                for (int i = 0; i < videoMetas.size(); i++) {
                    EditableVideoMeta meta = videoMetas.get(i);
                    if (!meta.isFromImport()) {
                        // Each share is at most diff, and a qualifying clip is longer than twice
                        // diff, so no clip loses half its duration or more.
                        if (meta.getDuration() > diff * 2) {
                            indexes.add(i);
                        }
                    }
                }

                PartyLog.debug("RecordFinishModel", "parseVideoInternal-> balanced diff, diff:" + diff + " count:" + indexes.size());
                if (!indexes.isEmpty()) {
                    // Integer division drops the remainder, so a diff of 1001 over two clips trims
                    // 500 from each. If no clip qualifies, nothing is trimmed.
                    long per = diff / indexes.size();
                    for (int m : indexes) {
                        EditableVideoMeta meta = videoMetas.get(m);
                        meta.setRawEnd(meta.getRawEnd() - per);
                    }
                }
            }
        }

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public boolean isRecording() {
        // Returns false for an empty list or for any meta whose path is empty or names no existing
        // file. It returns true only when every path checks out.
        if (videoMetas == null || videoMetas.isEmpty()) {
            PartyLog.debug("RecordFinishModel", "isAvailableVideos->paths null");
            return false;
        }

        for (EditableVideoMeta meta : videoMetas) {
            String path = meta.getVideoPath();
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                PartyLog.debug("RecordFinishModel", "isAvailableVideos->isEmpty null or !isFileExist error path:" + path);
                return false;
            }
        }

        return true;
    }

    @Override
    public int getRecordCount() {
        // Returns the output width from setRecordEntities.
        return outputWidth;
    }

    @Override
    public int getSegmentCount() {
        // Returns the output height from setRecordEntities.
        return outputHeight;
    }

    @Override
    public int getDurationMs() {
        return 0;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void clearSegments() {

    }

    /* for music list */
    @Override
    public void updateSegment(final int musicType, final MusicListCallback musicListCallback) {
        // Loads music of the given type from the database in a task. A null callback starts
        // nothing.
        if (musicListCallback != null) {
            ThreadUtils.execute(new LoadMusicTask(musicType, musicListCallback));
        }
    }

    @Override
    public void startPreview() {
        // An online music refresh is queued only while MusicManager allows online requests.
        if (MusicManager.getInstance().canRequestOnline()) {
            ThreadUtils.execute(new RefreshOnlineMusicTask());
        }
    }

    @Override
    public void showMusic(MusicBean musicBean, MusicCheckCallback musicCheckCallback) {
        if (musicCheckCallback != null) {
            // A copy already in progress answers false right away instead of starting a second
            // copy.
            if (MusicManager.getInstance().isCopying()) {
                musicCheckCallback.onResult(false);
            } else {
                ThreadUtils.execute(new CheckMusicTask(musicCheckCallback));
            }
        }
    }

    static class CheckMusicTask extends ThreadUtils.ReferenceTask<MusicCheckCallback> {

        CheckMusicTask(MusicCheckCallback musicCheckCallback) {
            super("CheckLocalMusic", musicCheckCallback);
        }

        @Override
        public void doWork() {
            boolean success = MusicManager.getInstance().copyAndUnzip();
            // The callback is fetched after the copy finishes and can be null by then, so it is
            // checked before the result is reported.
            MusicCheckCallback callback = getReference();
            if (callback != null) {
                callback.onResult(success);
            }
        }
    }

    static class LoadMusicTask extends ThreadUtils.ReferenceTask<MusicListCallback> {

        private int musicType;

        LoadMusicTask(int musicType, MusicListCallback listener) {
            super("LoadMusicDataBase", listener);
            this.musicType = musicType;

        }

        @Override
        public void doWork() {
            List<MusicBean> data = MusicDbHelper.loadByType(musicType);
            MusicListCallback listener = getReference();
            if (listener != null) {
                // A null or empty result is reported through onMusicEmpty instead of
                // onMusicLoaded.
                if (data != null && data.size() > 0) {
                    listener.onMusicLoaded(data);
                } else {
                    listener.onMusicEmpty();
                }
            }
        }
    }

    @Override
    public void showTransition(TransitionEffectEntity effect, MusicCheckCallback musicCheckCallback) {
        if (musicCheckCallback != null) {
            // This works the same as showMusic, but the copy state and the copy call go to
            // TransitionEffectManager.
            if (TransitionEffectManager.getInstance().isCopying()) {
                musicCheckCallback.onResult(false);
            } else {
                ThreadUtils.execute(new CheckTransitionTask(musicCheckCallback));
            }
        }
    }

    static class CheckTransitionTask extends ThreadUtils.ReferenceTask<MusicCheckCallback> {

        CheckTransitionTask(MusicCheckCallback musicCheckCallback) {
            super("CheckLocalMusic", musicCheckCallback);
        }

        @Override
        public void doWork() {
            boolean success = TransitionEffectManager.getInstance().copyAndUnzip();
            MusicCheckCallback callback = getReference();
            if (callback != null) {
                callback.onResult(success);
            }
        }
    }

    interface MusicCheckCallback {
        void onResult(boolean success);
    }

    interface MusicListCallback {
        void onMusicLoaded(List<MusicBean> list);

        void onMusicEmpty();
    }

    static class RefreshOnlineMusicTask extends ThreadUtils.NamedRunnable {

        RefreshOnlineMusicTask() {
            super("RefreshOnlineMusicData");
        }

        @Override
        public void doWork() {
            MusicManager.getInstance().fetchOnlineData();

        }
    }
    /* music list end */

    /**
     * for sticker
     */

    @Override
    public void setRecordListener(StickerListener listener) {
        // Loads all stored stickers in a task and reports them to the listener. A null listener
        // starts nothing.
        if (listener != null) {
            ThreadUtils.execute(new LocalStickerTask(listener));
        }
    }

    @Override
    public void addSticker(final StickerBean sticker) {
        // The database update runs inside a ThreadUtils task rather than directly in addSticker.
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("updateStickerData") {
            @Override
            public void doWork() {
                StickerDbHelper.updateSticker(sticker);
            }
        });
    }

    @Override
    public void stopPreview() {
        // Unlike startPreview, this queues an online sticker fetch on every call, with no guard.
        ThreadUtils.execute(new StickerRequestTask());
    }

    @Override
    public boolean hasRecordedVideo() {
        StickerAddrBean addr = StickerManager.getInstance().getStickerAddr();
        // True only when StickerManager holds an address in which at least one of the six city,
        // province or country fields, local or English, is non-empty.
        return addr != null && (!TextUtils.isEmpty(addr.getCity())
                || !TextUtils.isEmpty(addr.getCity_en())
                || !TextUtils.isEmpty(addr.getProvince())
                || !TextUtils.isEmpty(addr.getProvince_en())
                || !TextUtils.isEmpty(addr.getCountry())
                || !TextUtils.isEmpty(addr.getCountry_en()));
    }

    interface StickerListener {

        void onStickersLoaded(List<StickerBean> stickers);

        void onStickersEmpty();

    }

    static class StickerRequestTask extends ThreadUtils.NamedRunnable {

        public StickerRequestTask() {
            super("StickerRequestRunnable");
        }

        @Override
        public void doWork() {
            StickerManager.getInstance().fetchOnlineData();
        }
    }

    static class LocalStickerTask extends ThreadUtils.ReferenceTask<StickerListener> {

        public LocalStickerTask(StickerListener reference) {
            super("LocalStickerDataRunnable", reference);
        }

        @Override
        public void doWork() {
            StickerListener reference = getReference();
            // The reference is checked before the database load, so a listener that is already
            // gone skips the query entirely.
            if (reference != null) {
                List<StickerBean> data = StickerDbHelper.loadAll();
                if (data != null && data.size() > 0) {
                    reference.onStickersLoaded(data);
                } else {
                    reference.onStickersEmpty();
                }
            }
        }
    }

    @Override
    public void requestLocation(StickerManager.StickerLocateListener stickerLocateListener) {
        // Passes the listener straight to StickerManager, and any location result goes to it from
        // there.
        StickerManager.getInstance().requestLocation(stickerLocateListener);
    }


}
