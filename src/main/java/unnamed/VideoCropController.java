/*
 * Wraps an MVEditor to preview a single video with a crop rectangle, a trim range, a play mode and
 * optional filters, and relays its save events. configure stores the activity, container and crop
 * rectangle and clamps the output size, bitrate and fps. createEditor then builds the editor with
 * a looping trim component and a filter editor, and launchEditor or setCropRect pushes the
 * metadata and calls prepare. The prepared callback sets playerPrepared and starts playback when
 * pendingPlay is set; startPlayback and seekTo do nothing before that. Trim and filter calls reach
 * the editor only once createEditor has created their components.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.renvozo.library.editor.filter.unified.UnifiedFilterInfo;
import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.library.media.model.mv.MVInfo;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;
import com.renvozo.library.media.player.MVPlayer;
import com.renvozo.partynow.videotool.app.videopreview.mveditor.PNVideoMetadata;
import com.renvozo.partynow.videotool.model.BaseFilterEntity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 职责：视频裁剪，视频滤镜
 */

public class VideoCropController extends PlayerInfoFactory implements PlayListener,
        SaveListener, ViewListener {

    /**
     * Main filters keyed by filter entity id; rebuilt on each setFilterData call.
     */
    private SparseArray<UnifiedFilterInfo> filters;
    /**
     * Noise filters keyed by the id of the main filter they go with, not by their own noise id, so
     * setFilter finds both with one id; stays null below Lollipop.
     */
    private SparseArray<UnifiedFilterInfo> noiseFilters;
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewGroup> containerRef;
    private MVEditor editor;
    /**
     * Trim range as last given to setTrimRange, kept so updateMVInfo can build the metadata timing
     * from it.
     */
    private long startPosition;
    private long endPosition;
    private PlayDurationPlayerComponent trimStrategy;
    private SimpleUnifiedFilterEditor filterController;
    private SparseArray<String> filterNames;
    private int playMode;
    private RectF cropRect;
    private boolean playerPrepared;// player是否prepared
    private boolean pendingPlay;// prepared 后是否自动播放
    private SaveCallback saveListener;
    private PreparedListener preparedListener;
    private int width;
    private int height;
    private long bitrate;
    private float fps;
    private int filterId = 0;
    private boolean renderReady;
    private String videoPath;

    public VideoCropController(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * configure must run first: activityRef and containerRef are assigned only there, so an
     * earlier call throws NullPointerException on the null reference. Returns null if either
     * referent is gone. The save info uses the clamped values from configure. The trim and filter
     * components are created here, so setTrimRange and setFilter before this point leave the
     * editor untouched. Autoplay is off; playback starts from onPlayPrepared or startPlayback.
     */
    public MVEditor createEditor() {
        Activity activity = activityRef.get();
        if (activity == null) {
            PartyLog.debug("VideoCropController", "createMVEditor failed when " +
                    "mAttachActivity is null");
            return null;
        }
        ViewGroup playerContainer = containerRef.get();
        if (playerContainer == null) {
            PartyLog.debug("VideoCropController", "createMVEditor failed when " +
                    "mPlayerContainer is null");
            return null;
        }
        int bgColor = ResourceUtils.getColor2(R.color.videotool_video_crop_bg);
        PlayViewInfo playViewInfo = createPlayViewInfo(playerContainer, bgColor);
        // The play view is disabled when the display has a notch.
        playViewInfo.setEnabled(!ImmersiveUtils.hasNotch());
        MVSaveInfo saveInfo = createSaveInfo(width, height,
                bitrate, fps);
        PlayerStrategyInfo playerStrategyInfo = createPlayerStrategy(false,
                false, false);
        trimStrategy = new PlayDurationPlayerComponent();
        // Looping makes playback of the trimmed range repeat.
        trimStrategy.setLooping(true);
        filterController = new SimpleUnifiedFilterEditor();
        editor = new MVEditor.Builder(activity.getBaseContext(), activity)
                .setPlayView(playViewInfo)
                .setSaveInfo(saveInfo)
                .setPlayerStrategy(playerStrategyInfo)
                .setVolume(1.0f)
                .setMvListener(new PreviewTransitionMVBuilder())
                .setEventHandler(new ShaderFactoryProvider())
                .setBgMusicEnabled(true)
                .addPlayerComponent(trimStrategy)
                .addEditorComponent(filterController)
                .addOnPlayerPlayListener(this)
                .addOnSaveListener(this)
                .addOnPlayerViewChangedListener(this)
                .setAutoPlay(false)
                .create();
        return editor;
    }

    public MVPlayer getPlayer() {
        return editor != null ? editor.getPlayer() : null;
    }

    @Override
    public boolean isReady() {
        PartyLog.debug("VideoCropController", "onResume->:");
        if (editor != null) {
            editor.release();
            return true;
        }
        return false;
    }

    /**
     * Pauses the player only if it is playing, starts the editor when keepMVLifeCycle is true,
     * then hands sourceId to the editor. Does nothing before createEditor.
     */
    @Override
    public void onStateChanged(Object sourceId, boolean keepMVLifeCycle) {
        PartyLog.debug("VideoCropController", "onPauseBeforeSuper->keepMVLifeCycle:" + keepMVLifeCycle);
        if (editor == null) {
            return;
        }
        MVPlayer player = editor.getPlayer();
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
        if (keepMVLifeCycle) {
            editor.start();
        }
        editor.setSource(sourceId);
    }

    /**
     * Drops the editor reference, after which getPlayer returns null and startPlayback, seekTo and
     * updateMVInfo do nothing.
     */
    @Override
    public void release() {
        PartyLog.debug("VideoCropController", "onDestroy->");
        if (editor != null) {
            editor = null;
        }
    }

    /**
     * Builds and prepares the metadata; has no effect until createEditor has created the editor.
     */
    public void launchEditor() {
        PartyLog.info("VideoCropController", "launchMVEditor->");
        updateMVInfo();
    }

    /**
     * Makes the player usable for startPlayback and seekTo, notifies the prepared listener first,
     * then starts playback if configure or setCropRect requested it and no start has cleared the
     * request since.
     */
    @Override
    public void onPlayPrepared() {
        PartyLog.debug("VideoCropController", "onPlayerPrepared() called");
        playerPrepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
        if (pendingPlay) {
            startPlayback();
        }
    }

    @Override
    public void onPlayStart2() {
        PartyLog.debug("VideoCropController", "onPlayStart() called");
        // Clears the request so later prepare callbacks do not restart playback on their own.
        pendingPlay = false;
    }

    @Override
    public void onPlayPause2() {
        PartyLog.debug("VideoCropController", "onPlayPause() called");
    }

    @Override
    public void onPlayEnd2() {
        PartyLog.debug("VideoCropController", "onPlayEnd() called");
    }

    @Override
    public void onPlayProgress(long currentPosition, long totalDuration) {
    }

    @Override
    public void onSaveStart() {
        PartyLog.debug("VideoCropController", "onPlayerSaveStart() called");
        if (saveListener != null) {
            saveListener.onSaveStart();
        }
    }

    @Override
    public void onSaveComplete() {
        PartyLog.debug("VideoCropController", "onPlayerSaveComplete() called");
        if (saveListener != null) {
            saveListener.onSaveComplete();
        }
    }

    @Override
    public void onSaveFailed(int errorCode) {
        PartyLog.debug("VideoCropController", "onPlayerSaveFailed() called with: errorCode = [" + errorCode + "]");
        if (saveListener != null) {
            saveListener.onSaveFailed(errorCode);
        }
    }

    @Override
    public void onSaveProgress(long currPos, long totalDuration) {
        PartyLog.debug("VideoCropController", "onPlayerSaveProgressUpdate() called with: currPos = [" + currPos + "], totalDuration = [" + totalDuration + "]");
        if (saveListener != null) {
            // Percent of the total, computed in float and truncated: 2500 of 10000 gives 25. A
            // zero total reports 100 instead of dividing by zero.
            int progress = totalDuration == 0 ? 100 : (int) (currPos * 100 / (totalDuration * 1f));
            saveListener.onSaveProgress(progress);
        }

    }

    @Override
    public void onViewRenderReady() {
        PartyLog.debug("VideoCropController", "onPlayerViewRenderReady() called");
        if (saveListener != null) {
            // Passes the stored renderReady flag rather than a value from the editor; configure
            // sets it to true and setRenderReady can change it.
            saveListener.onRenderReady(renderReady);
        }
    }

    /**
     * Ignored until onPlayPrepared has run, and when there is no player.
     */
    public void startPlayback() {
        if (playerPrepared) {
            MVPlayer player = getPlayer();
            if (player != null) {
                player.start();
            }
        }
    }

    /**
     * Like startPlayback, ignored before the player is prepared, so a seek issued earlier is
     * dropped rather than queued.
     */
    public void seekTo(long targetMs, boolean seekToForce) {
        if (playerPrepared) {
            MVPlayer player = getPlayer();
            if (player != null) {
                if (seekToForce) {
                    player.seekToForce(targetMs);
                } else {
                    player.seekTo(targetMs);
                }
            }
        }
    }

    public int getPlaybackState() {
        MVPlayer player = getPlayer();
        // Returns -1 when there is no editor or player, 1 while playing and 0 otherwise; the
        // presenter starts playback on 0.
        return player == null ? -1 : player.isPlaying() ? 1 : 0;
    }

    /**
     * The range is always stored, but reaches the trim component only after createEditor. Mode 2
     * plays a range of the same length from zero, so start 2000 and end 5000 give
     * setPlayDuration(0, 3000); other modes give (2000, 5000). The mode is read at this point, so
     * setPlayMode must come first to affect it.
     */
    public void setTrimRange(long start, long end) {
        startPosition = start;
        endPosition = end;
        if (trimStrategy != null) {
            if (playMode == 2) {
                trimStrategy.setPlayDuration(0, end - start);
            } else {
                trimStrategy.setPlayDuration(start, end);
            }
        }
    }

    public void setPlayMode(int mode) {
        // Read by setTrimRange and updateMVInfo; changing it does not by itself reapply the trim
        // range or the metadata.
        playMode = mode;
    }

    /**
     * Clears all filters first, so each call replaces the previous choice, and id 0 means no
     * filter. The main and noise filters registered under the same id are both added over the full
     * range. Before createEditor the call is ignored and filterId is not updated.
     */
    public void setFilter(int filter) {
        PartyLog.debug("VideoCropController", "setFilter->filter:" + filter);
        if (filterController != null) {
            filterController.removeAllFilters();
            filterId = filter;
            if (filterId != 0) {
                if (filters != null) {
                    UnifiedFilterInfo filterItem = filters.get(filter);
                    if (filterItem != null) {
                        filterController.addFilterToFullRange(filterItem);
                    }
                }

                if (noiseFilters != null) {
                    UnifiedFilterInfo noiseItem = noiseFilters.get(filter);
                    if (noiseItem != null) {
                        filterController.addFilterToFullRange(noiseItem);
                    }
                }

            }
        }
    }

    /**
     * Rebuilds the lookup tables from scratch on each non-null call; a null config leaves the
     * previous tables. Entries with id 0 are skipped, matching setFilter's use of 0 as no filter.
     * Paths are the config name joined to each entity's relative paths by a slash.
     */
    public void setFilterData(BasicFilterConfig videoProject) {
        if (videoProject != null) {
            List<BaseFilterEntity> filtersValue = videoProject.getItems();
            filters = new SparseArray<>(10);
            // Noise filters are created only on API 21 and up; below that noiseFilters stays null
            // and setFilter adds only the main filter.
            if (isLollipopOrLater()) {
                noiseFilters = new SparseArray<>(10);
            }
            filterNames = new SparseArray<>(10);
            String directory = videoProject.getName();
            for (BaseFilterEntity filterEntity : filtersValue) {
                if (filterEntity.getId() != 0) {
                    int filterId = filterEntity.getId();
                    String configPath = directory + "/"
                            + filterEntity.getConfigPath();
                    String materialDirectory = directory + "/"
                            + filterEntity.getMaterialDir();
                    UnifiedFilterInfo filter = new UnifiedFilterInfo(
                            filterEntity.getId(),
                            configPath,
                            materialDirectory);
                    filters.put(filterId, filter);
                    filterNames.put(filterId, filterEntity.getName());
                    int noiseId = filterEntity.getNoiseId();
                    if (noiseFilters != null && noiseId != 0) {
                        String noiseConfigPath = directory + "/"
                                + filterEntity.getNoiseConfigEditorPath();
                        String noiseMaterialDirectory = directory + "/"
                                + noiseId;
                        UnifiedFilterInfo noiseFilter = new UnifiedFilterInfo(
                                noiseId,
                                noiseConfigPath,
                                noiseMaterialDirectory);
                        // Puts the noise filter on layer 1; the main filter's layer is left as
                        // created.
                        noiseFilter.setLayer(1);
                        noiseFilters.put(filterId, noiseFilter);
                    }
                }
            }
        }
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Keeps weak references so the controller does not hold the activity or container alive. Sets
     * renderReady, clamps the output and sets pendingPlay so playback starts once prepared. It
     * does not create the editor; createEditor must follow.
     */
    public void configure(FragmentActivity activity, ViewGroup container,
                          int outputWidth, int outputHeight, long outputBitrate,
                          float fps, RectF cropRect) {
        PartyLog.debugFormat("VideoCropController",
                "createMVEditor-> 原始参数: outputWidth:%s outputHeight:%s outputBitrate:%s fps:%s",
                outputWidth,
                outputHeight,
                outputBitrate,
                fps);

        activityRef = new WeakReference<>(activity);
        containerRef = new WeakReference<>(container);
        this.cropRect = cropRect;

        renderReady = true;
        //转码分辨率
        int minSide = Math.min(outputWidth, outputHeight);
        if (minSide > 720) {//分辨率大于720
            if (outputWidth == minSide) {
                this.width = 720;
                this.height = outputHeight * 720 / outputWidth;
            } else {
                this.width = outputWidth * 720 / outputHeight;
                this.height = 720;
            }
        } else {
            this.width = outputWidth;
            this.height = outputHeight;
        }
        // 宽高取偶数
        if (this.width % 2 != 0) {
            // An odd size loses one pixel, e.g. 719x1279 becomes 718x1278.
            this.width -= 1;
        }
        if (this.height % 2 != 0) {
            this.height -= 1;
        }

        // 码率上限5m
        this.bitrate = outputBitrate > 5242880L ? 5242880L
                : outputBitrate;
        // 帧率上限40
        this.fps = fps > 40.0F ? 40.0F : fps;

        pendingPlay = true;
    }

    /**
     * Unlike configure, this rebuilds and prepares the metadata right away and requests playback
     * after prepare.
     */
    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
        pendingPlay = true;
        updateMVInfo();
    }

    public RectF getCropRect() {
        return this.cropRect;
    }

    /**
     * Builds a new MVInfo holding one metadata entry for the video on each call, so earlier
     * settings are replaced, and prepares the editor with it. The crop rectangle is truncated to
     * whole pixels, e.g. a left edge of 10.7 becomes 10.
     */
    private void updateMVInfo() {
        if (editor == null) {
            return;
        }
        MVInfo mvInfo = new MVInfo();
        PNVideoMetadata stickerMetadata = new PNVideoMetadata(videoPath);
        if (cropRect != null) {
            stickerMetadata.setCropRect(new Rect((int) cropRect.left,
                    (int) cropRect.top,
                    (int) cropRect.right,
                    (int) cropRect.bottom));
        }
        stickerMetadata.setExtraValue(playMode);
        // Mode 2 sets the start time to the range length and the duration to the start position.
        // Modes 4 and 1 set zero duration with alpha 0.4 and 1. Any other mode leaves timing and
        // alpha unset, and the mode itself is always stored as the extra value.
        if (playMode == 2) {
            stickerMetadata.setStartTime(endPosition - startPosition);
            stickerMetadata.setDuration(startPosition);
            stickerMetadata.setAlpha(1f);
        } else if (playMode == 4) {
            stickerMetadata.setDuration(0);
            //透明度调节
            stickerMetadata.setAlpha(0.4f);
        } else if (playMode == 1) {
            stickerMetadata.setDuration(0);
            //透明度调节
            stickerMetadata.setAlpha(1f);
        }
        mvInfo.addMetadata(stickerMetadata);
        editor.setMVInfo(mvInfo).prepare();
    }

    public void setSaveListener(SaveCallback saveListener) {
        this.saveListener = saveListener;
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setRenderReady(boolean renderReady) {
        this.renderReady = renderReady;
    }

    public boolean isRenderReady() {
        return renderReady;
    }

    public interface PreparedListener {

        void onPrepared();
    }

    public interface SaveCallback {

        void onSaveStart();

        void onRenderReady(boolean ready);

        void onSaveFailed(int errorCode);

        void onSaveComplete();

        void onSaveProgress(int currPos);
    }
}
