/*
 * Drives the clip preview screen between the view, VideoPreviewModel and the player controller.
 * initData hands the model the records and aspect. start then shows the entities, attaches the
 * player at the model's output size and starts the background parse; when the parse succeeds, the
 * metas are loaded into the player on the UI thread. Later edits to the view's list are detected
 * by comparing its ids with lastIds, and play or launchAnew reapply the metas, with needReseek
 * making the next onPlayerPrepared seek to the current clip and play. Seeks, play and pause are
 * ignored until onPlayerPrepared sets prepared.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvozo.library.media.player.MVPlayer;
import com.renvozo.partynow.videotool.model.EditableVideoMeta;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.VideoEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频预览界面的 presenter
 */
public class VideoPreviewPresenter extends VideoPreviewContract.AbstractVideoPreviewPresenter {
    /**
     * 控制器回调
     */
    private PreviewPlaybackListener timelineController;
    /**
     * 处理控制器事件的 MVEditor
     */
    private PreviewVideoMVEditorController playerController;
    /**
     * 播放器是否准备好了播放
     */
    private boolean prepared;
    /**
     * 预览控件区域宽
     */
    private int videoAreaWidth;
    /**
     * 预览控件区域高
     */
    private int videoAreaHeight;
    /**
     * 真实的预览范围
     */
    private RectF videoArea;

    /**
     * prepared 后所需要预览的IDs
     */
    private List<Long> preparedIds = new ArrayList<>();
    /**
     * 记录上一次 prepare 的内容
     */
    private List<Long> lastIds = new ArrayList<>();
    /**
     * 重新 prepare 后是否需要 seek 到当前视频的开始时间并播放
     */
    private boolean needReseek;
    /**
     * 长按暂停前播放器是否正在播放
     */
    private boolean wasPlayingBeforePause;
    /**
     * 上次记录的播放位置，-1 表示没有
     */
    private long pendingSeekTime = -1;

    public VideoPreviewPresenter() {
        // model is the superclass field used by every method. The playback listener gets a back
        // reference to this presenter before it is passed to the controller in showPreview.
        model = new VideoPreviewModel();
        timelineController = new PreviewPlaybackListener();
        timelineController.setPresenter(this);
        playerController = new PreviewVideoMVEditorController();
    }

    @Override
    public void start() {
        PartyLog.debug("VideoPreviewPresenter", "subscribe->");
        // Runs only on a fresh start, with a view attached and every clip file present. initData
        // must already have run, because showPreview reads the output size set by setRecords.
        if (view != null && VideoPreviewFragment.isFreshStart && !hasVideoError()) {
            List<VideoEntity> entities = model.getVideoEntities();
            view.setVideoEntities(entities);
            view.showLoading();
            // The player is attached before parsing, but it receives metas only after parsing
            // succeeds, in loadVideoSequence.
            showPreview();
            parseOriginalVideos();
        }
    }

    @Override
    public boolean isReady() {
        return playerController.isReady();
    }

    @Override
    public void onStateChanged(Object target, boolean state) {
        playerController.onStateChanged(target, state);
    }

    @Override
    public void release() {
        playerController.release();
    }

    @Override
    public void deleteCurrentVideo() {
        PartyLog.debug("VideoPreviewPresenter", "deleteSelectedVideo->");
        if (view == null) return;
        // Deleting the only clip empties the list and leaves through exitPreview.
        if (view.getVideoEntities().size() == 1) {
            view.getVideoEntities().clear();
            exitPreview();
        } else {
            int current = view.getCurrentPosition();
            // Selection moves to the previous clip, or stays at 0 when the first one is removed,
            // e.g. deleting position 3 selects 2.
            int next = current == 0 ? 0 : current - 1;
            view.removeItemFromRv(current, next);
            VideoEntity selectedEntity = view.getCurrentEntity();
            if (selectedEntity != null) {
                // Seeks to the start time the entity already has, since ranges are recomputed only
                // on a refresh. The seek is dropped before prepared.
                seekToTime(selectedEntity.getStartTime());
            }
        }
    }

    @Override
    public void onItemLongPressed(int position, boolean canSeek, VideoEntity ve) {
        if (view == null) return;
        MVPlayer player = playerController.getPlayer();
        if (player == null) return;
        // Remembers that playback was running so onResume can resume it; onTogglePlayback here
        // only pauses.
        if (player.isPlaying()) {
            wasPlayingBeforePause = true;
        }
        onTogglePlayback();
        if (canSeek) {
            // Seeks on the player directly, so this path does not check prepared.
            player.seekToForce(ve.getStartTime());
        }
    }

    @Override
    public void exitPreview() {
        PartyLog.debug("VideoPreviewPresenter", "exitWithCurrentVideoFrame->");
        if (view == null) return;
        final MVPlayer player = playerController.getPlayer();
        if (player != null) {
            PartyLog.debug("VideoPreviewPresenter", "exitWithCurrentVideoFrame->player != null");
            if (player.isPlaying()) {
                player.pause();
            }
            // A valid current frame is shown as a cover and the result is set 60 ms later.
            // Otherwise the result is set right away on the UI thread.
            player.getCurrentFrame((Bitmap bitmap) -> {
                PartyLog.debug("VideoPreviewPresenter", "getCurrentFrame return Bitmap:" + bitmap + " mView:" + view);
                // view is checked again inside each callback because it can be detached while the
                // frame is fetched.
                if (view == null) return;
                if (BitmapUtils.isBitmapValid(bitmap)) {
                    PartyLog.debug("VideoPreviewPresenter", "exitWithCurrentVideoFrame->isAvailableBitmap");
                    view.showCoverBitmap(bitmap);
                    view.setCoverVisible(true);
                    view.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view == null) return;
                            view.setResultWhenExit();
                        }
                    }, 60);
                } else {
                    view.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view == null) return;
                            view.setResultWhenExit();
                        }
                    });
                }
            });
        } else {
            // With no player, the screen exits at once without a cover.
            view.setResultWhenExit();
        }
    }

    @Override
    public ArrayList<VideoEntity> getVideosResult() {
        if (view == null)
            return null;
        // Fills each entity in the view's own list with its RecordEntity by id and returns that
        // same list, which must be an ArrayList for the cast.
        List<VideoEntity> videoEntities = view.getVideoEntities();
        for (int i = 0; i < videoEntities.size(); i++) {
            VideoEntity ve = videoEntities.get(i);
            long id = ve.getId();
            ve.setRecordEntity(model.getRecordById(id));
        }
        return (ArrayList<VideoEntity>) videoEntities;
    }

    public void parseOriginalVideos() {
        if (view == null) {
            PartyLog.warn("VideoPreviewPresenter", "parseVideos->error mView==null");
            return;
        }
        // The callback arrives on the model's worker thread, or on this thread when a file is
        // missing. The failure path calls the view directly; the success path posts
        // loadVideoSequence to the UI thread.
        model.saveWithCallback(new VideoPreviewContract.VideoPreviewModel.SaveCallback() {
            @Override
            public void onSaveResult(boolean isSuc) {
                PartyLog.debug("VideoPreviewPresenter", "parseOriginalVideos done! isParsedSuc:" + isSuc);
                if (!isSuc) {
                    if (view == null) return;
                    view.showToastRes(R.string.common_system_error);
                    view.exitWithCancel();
                } else {
                    if (view == null) return;
                    view.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadVideoSequence();
                        }
                    });
                }
            }
        });
    }

    private void showPreview() {
        if (view == null) return;

        FragmentActivity activity = view.getHostActivity();
        // Skips attaching when the host activity is no longer alive.
        if (!MvEditorUtils.isActivityAlive(activity)) {
            return;
        }
        ViewGroup container = view.getPlayerContainer();

        // getPlayingIndex and getSelectedIndex return the output width and height from setRecords.
        int width = model.getPlayingIndex();
        int height = model.getSelectedIndex();

        playerController.attach(activity, view, container, width, height, timelineController);
        playerController.createMVEditor();
    }

    private void loadVideoSequence() {
        if (view == null) return;

        // Must run after the parse, because the filter config and the durations it uses are filled
        // by saveWithCallback.
        playerController.initFilterInfos(model.getVideoDataHolder());

        // Start and end times are set on the view's entities before the player gets the metas.
        updateVideoTimeRange();

        // Ids come from the model's record order, not from the view's list.
        List<Long> ids = new ArrayList<>();
        List<RecordEntity> records = model.getRecords();
        for (RecordEntity record : records) {
            ids.add(record.getId());
        }
        // preparedIds is added to and never cleared, while lastIds is replaced.
        // isVideosSequenceChanged compares against the first and isNeedPrepare against the second.
        preparedIds.addAll(ids);

        lastIds.clear();
        lastIds.addAll(ids);

        List<EditableVideoMeta> editableMetasBefore = model.loadEditableMetas(ids);
        playerController.applyEditableMetas(editableMetasBefore);
    }

    @Override
    public void initData(List<RecordEntity> recordEntityList, CameraPreviewAspect previewAspect) {
        model.setPreviewAspect(previewAspect);
        model.setRecords(recordEntityList);
    }

    /**
     * 设置预览控件区域大小
     */
    @Override
    public void onPreviewSizeKnown(int w, int h) {
        PartyLog.debug("VideoPreviewPresenter", "setVideoAreaSize->w:" + w + " h:" + h);
        videoAreaWidth = w;
        videoAreaHeight = h;
    }

    /**
     * 判断是否点击合法区域（需要做到与播放显示区域相同）
     */
    @Override
    public boolean onPreviewTouched(float x, float y) {
        boolean result = false;
        // videoArea is computed on the first touch at which all four sizes are known, then reused.
        // While any size is 0, the touch is rejected and the computation is retried on the next
        // touch.
        if (videoArea == null) {
            int vw = model.getPlayingIndex();
            int vh = model.getSelectedIndex();
            if (videoAreaWidth == 0 || videoAreaHeight == 0 || vw == 0 || vh == 0) {
                result = false;
            } else {
                // When vh > vw, the video is fitted to the area height and centred horizontally.
                // For 360x640 in a 1080x1600 area, 640/1600 = 0.4 gives width 900, so the area
                // spans 90..990 across and 0..1600 down.
                boolean videoIsHorizontal = vh > vw;
                videoArea = new RectF();
                if (videoIsHorizontal) {
                    int scaledW = (int) (vw / ((float) (vh / (float) videoAreaHeight)));
                    int lp = (videoAreaWidth - scaledW) / 2;
                    videoArea.set(lp, 0, lp + scaledW, videoAreaHeight);
                } else {
                    // Otherwise it is fitted to the width and centred vertically. For 640x360 in a
                    // 1080x1920 area this gives height 607 and top 656, so the area runs from
                    // 0,656 to 1080,1263.
                    int scaledH = (int) (vh / ((float) (vw / (float) videoAreaWidth)));
                    int lp = (videoAreaHeight - scaledH) / 2;
                    videoArea.set(0, lp, videoAreaWidth, lp + scaledH);
                }
                result = videoArea.contains(x, y);
            }
        } else {
            result = videoArea.contains(x, y);
        }
        return result;
    }

    @Override
    public boolean hasVideoError() {
        return model.isVideosSequenceChanged();
    }

    @Override
    public void seekToTime(long segmentSeek) {
        // Seeks before onPlayerPrepared are dropped, not queued.
        if (!prepared) {
            PartyLog.warn("VideoPreviewPresenter", "seekVideoFrame->error when not prepared!time:" + segmentSeek);
            return;
        }
        playerController.seekTo(segmentSeek);
    }

    /**
     * 判断视频序列与上一次 prepare 时是否不同
     *
     * @return 是否需要重新 prepare
     */
    public boolean isNeedPrepare() {
        boolean changed;
        // Compares the view's current ids with lastIds, the sequence last sent to the player; with
        // no view it reports no change.
        if (view == null) {
            PartyLog.debug("VideoPreviewPresenter", "isVideoSequenceChangedAfterLastPrepare-> mView == null");
            changed = false;
        } else {
            List<VideoEntity> videoEntities = view.getVideoEntities();
            changed = !isSameVideoSequence(videoEntities, lastIds);
        }
        return changed;
    }

    @Override
    public boolean isVideosSequenceChanged() {
        boolean changed;
        if (view == null) {
            PartyLog.debug("VideoPreviewPresenter", "isVideoSequenceChangedAfterLastPrepare-> mView == null");
            changed = false;
        } else {
            List<VideoEntity> videoEntities = view.getVideoEntities();
            // Compares against preparedIds; a null list counts as unchanged.
            changed = videoEntities != null && !isSameVideoSequence(videoEntities, preparedIds);
        }
        return changed;
    }

    /**
     * 重新加载视频序列
     */
    public void launchAnew() {
        if (view == null) {
            PartyLog.debug("VideoPreviewPresenter", "launchAnew-> but mView == null");
            return;
        }
        // Loading is shown and playback paused before the frame grab. A missing clip file only
        // shows a toast, and the refresh still goes ahead.
        view.showLoading();
        view.pausePlayback();
        if (model.isVideosSequenceChanged()) {
            view.showToastRes(R.string.videotool_video_file_broken);
        }

        // Assumes the player exists. A valid current frame becomes the cover and
        // refreshVideoSequence runs 60 ms later; otherwise it runs straight away on the UI thread.
        MVPlayer player = playerController.getPlayer();
        player.getCurrentFrame((Bitmap b) -> {
            if (BitmapUtils.isBitmapValid(b)) {
                if (view == null) return;
                view.showCoverBitmap(b);
                view.setCoverVisible(true);
                view.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshVideoSequence();
                    }
                }, 60L);
            } else {
                if (view == null) return;
                view.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshVideoSequence();
                    }
                });
            }
        });
    }

    public void updateVideoTimeRange() {
        if (view == null) return;
        List<VideoEntity> videoEntities = view.getVideoEntities();
        if (videoEntities == null || videoEntities.size() == 0) {
            return;
        }
        // Lays clips end to end in list order. Durations 3000, 2000 and none give 0-3000,
        // 3000-5000 and 5000-5000, since a missing duration counts as 0.
        long currentStart = 0;
        for (int i = 0; i < videoEntities.size(); i++) {
            VideoEntity entity = videoEntities.get(i);
            // Null entries are skipped without moving the running start.
            if (entity != null) {
                long id = entity.getId();
                long offset = model.getTimeOffset(id);
                entity.setDuration(offset);
                entity.setStartTime(currentStart);
                currentStart += offset;
                entity.setEndTime(currentStart);
            }
        }
    }

    /**
     * 开始播放
     */
    @Override
    public void play() {
        if (view == null) return;
        boolean needPrepare = isNeedPrepare();
        PartyLog.debug("VideoPreviewPresenter", "startPlayVideo->isNeedPrepare:" + needPrepare);
        // A changed sequence goes through launchAnew, and the reprepare then starts playback.
        // Otherwise the current position is applied again and playback starts if the player is
        // already prepared.
        if (needPrepare) {
            launchAnew();
        } else {
            view.setCurrentPosition(view.getCurrentPosition());
            view.setPlaybackEnabled(true);
            playIfPrepared();
        }
    }

    private void playIfPrepared() {
        if (!prepared) {
            PartyLog.debug("VideoPreviewPresenter", "startPlayVideo-> Video Is not Prepared!");
            return;
        }
        MVPlayer player = playerController.getPlayer();
        if (player != null && !player.isPlaying()) {

            long currentPosition = player.getCurrentPosition();
            // pendingSeekTime is set by onResume and cleared by onPlayerPrepared. When it differs
            // from the player's position, playback first jumps to the current clip's start, unless
            // the player is already there.
            if (pendingSeekTime >= 0 && pendingSeekTime != currentPosition && view != null) {
                VideoEntity re = view.getCurrentEntity();
                if (re != null) {
                    long time = re.getStartTime();
                    PartyLog.debug("VideoPreviewPresenter", "startPlayVideo-> seekToForce:" + time);
                    if (currentPosition != time) {
                        player.seekToForce(time);
                    }
                }
            }


            // Starts even when no seek was needed; nothing happens if the player is already
            // playing.
            player.start();
        }
    }

    @Override
    public void onTogglePlayback() {
        if (!prepared) {
            PartyLog.debug("VideoPreviewPresenter", "pausePlayVideo-> Video Is not Prepared!");
            return;
        }
        MVPlayer player = playerController.getPlayer();
        // Only pauses a playing player; it never starts playback.
        if (player != null && (player.isPlaying())) {
            player.pause();
        }
    }

    /**
     * 比较两次视频序列的异同
     *
     * @param videoEntities 视频序列
     * @param paths         视频 id 序列
     * @return 是否一样
     */
    private boolean isSameVideoSequence(List<VideoEntity> videoEntities, List<Long> paths) {
        boolean result = false;
        // Both null count as equal and one null as different. Otherwise the sizes and each id must
        // match position by position, so [5, 7] against [7, 5] is different.
        if (videoEntities == null && paths == null) {
            PartyLog.debug("VideoPreviewPresenter", "compareVideoSequence-> videoEntities == null && videoPath == null");
            result = true;
        } else if (videoEntities == null || paths == null) {
            PartyLog.debug("VideoPreviewPresenter", "compareVideoSequence-> videoEntities == null || videoPath == null");
        } else if (videoEntities.size() == paths.size()) {
            for (int i = 0; i < videoEntities.size(); i++) {
                if (videoEntities.get(i).getId() != paths.get(i)) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * needReseek makes onPlayerPrepared seek to the current entity and start playing. Does nothing
     * once the view is detached.
     */
    private void refreshVideoSequence() {
        if (view == null) return;
        updateVideoTimeRange();
        needReseek = true;
        List<VideoEntity> videoEntities = view.getVideoEntities();
        // lastIds is rebuilt in the view's order, so isNeedPrepare reports no change until the
        // list is edited again. preparedIds is left as it is.
        lastIds.clear();
        for (int i = 0; i < videoEntities.size(); i++) {
            lastIds.add(videoEntities.get(i).getId());
        }
        List<EditableVideoMeta> editableMetasAfter = model.loadEditableMetas(lastIds);
        playerController.applyEditableMetas(editableMetasAfter);
    }

    /**
     * 回调：prepared 时
     */
    public void onPlayerPrepared() {
        // prepared is set even with no view, so later seeks and play calls are accepted.
        prepared = true;
        if (view != null) {
            view.hideLoading();
            MVPlayer player = playerController.getPlayer();

            // After a reload, playback jumps to the current clip's start and plays; on the first
            // prepare the controls are just shown.
            if (needReseek) {
                needReseek = false;
                VideoEntity entity = view.getCurrentEntity();
                if (entity != null) {
                    long time = entity.getStartTime();
                    PartyLog.debug("VideoPreviewPresenter", "onPlayerPrepared-> seekToForce:" + time);
                    player.seekToForce(time);
                    view.setCurrentPosition(view.getCurrentPosition());
                    view.setPlaybackEnabled(true);
                    player.start();
                }
            } else {
                //非自动播放
                view.setControlsVisible(true);
            }

            ToastUtils.show("VideoDuration:" + player.getDuration());
        }

        // Clears the position recorded by onResume so playIfPrepared does not seek for it again.
        pendingSeekTime = -1;
    }

    public void hideProgress() {
        if (view == null) {
            return;
        }
        view.setCoverVisible(false);
    }

    public void onPlayerReady() {
        if (view == null) return;
        // Hides the controls and the delete button and enables playback, the reverse of what
        // onResume shows.
        view.setControlsVisible(false);
        view.setPlaybackEnabled(true);
        view.setDeleteButtonVisible(false);
    }

    public void onResume() {
        // The player is read before the view check, so it must exist. Its position is kept in
        // pendingSeekTime for the next playIfPrepared.
        MVPlayer player = playerController.getPlayer();

        long currentPosition = player.getCurrentPosition();
        pendingSeekTime = currentPosition;
        if (view == null) return;
        view.setControlsVisible(true);
        // A pause caused by a long press is resumed here once. Only when not resuming is the
        // second argument to setItemsEnabled true.
        if (wasPlayingBeforePause) {
            wasPlayingBeforePause = false;
            view.resumePlayback();
            view.setItemsEnabled(false, false);
        } else {
            view.setItemsEnabled(false, true);
        }
        view.setDeleteButtonVisible(true);
    }

    public void resetPlayback() {
        if (view == null) return;
        view.setControlsVisible(true);
        view.setDeleteButtonVisible(true);
        // Returns to the first clip at time 0 and leaves playback disabled; the seek is dropped if
        // the player is not prepared.
        view.selectItem(0, true);
        view.setCurrentPosition(0);
        seekToTime(0);
        view.setPlaybackEnabled(false);
    }

    public void onProgressUpdate(long current, long total) {
        if (view == null) return;
        // Forwards the position and total to the view's trim range.
        view.setTrimRange(current, total);
    }
}
