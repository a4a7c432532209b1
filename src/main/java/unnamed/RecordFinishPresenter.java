/*
 * Drives the screen shown after recording by connecting a RecordFinishModel, an editor controller
 * and a PlayerStatusMonitor to the attached view. The constructor wires the monitor to the
 * controller and registers this presenter as its save listener. start() creates the editor,
 * registers for download callbacks and EventBus events, and requests music; detachView() undoes
 * those registrations. The first music result picks the background music, restoring it from the
 * saved Bundle when one exists, and registers a model listener whose success launches the editor.
 * Music, transition and sticker changes pause the player, show the current frame as a thumbnail
 * and then apply the change.
 */
package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;

import com.renvozo.library.media.model.BgMusicInfo;
import com.renvozo.library.media.player.MVPlayer;
import com.renvozo.partynow.framework.component.download.MTUnzipTag;
import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.framework.model.bean.base.BaseBean;
import com.renvozo.partynow.framework.network.api.StickerAddrBean;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.app.editfinish.activity.EditFinishActivity;
import com.renvozo.partynow.videotool.app.recordfinish.activity.RecordFinishActivity;
import com.renvozo.partynow.videotool.model.EditableVideoMeta;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.TransitionEffectEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class RecordFinishPresenter extends RecordFinishContract.RecordFinishPresenter
        implements DownloadManager2.DownloadCallback,
        RecordFinishModel.MusicListCallback, RecordFinishModel.StickerListener, VideoSaveListener {
    private static final String TAG = "RecordFinishPresenter";
    /**
     * Bundle key for a HashMap from music id to saved balance, read in initWhenStateNotNull.
     */
    private static final String INSTANCE = "music_balance_value";
    /**
     * Bundle key for the id of the music to reselect on restore; -1 means none.
     */
    private static final String CUR_OPENED_ID = "cur_opened_id";
    private static final String KEY_STATE_TRANSITION_INDEX = "key_state_transition_index";
    private static final String KEY_STATE_EFFECT_TAB_INDEX = "key_state_effect_tab_index";
    /**
     * Created lazily on first use in buildSavePath and reused for later saves.
     */
    private SimpleDateFormat sdf;
    private ViewGroup container;
    private RecordFinishContract.RecordFinishRecordView dataModel;
    private RecordFinishMVEditorController editor;
    private PlayerStatusMonitor editorHelper;
    private Bundle savedState;
    private int position;
    /**
     * Set true by release() and false by pauseWithLifecycle(); finishAndEdit only acts while it is
     * true.
     */
    private boolean paused;
    /**
     * Set by onSaveResult; cleared by release() or by a failed finishAndEdit.
     */
    private boolean pendingSave;
    private MusicBean selectedMusic;
    private StickerBean selectedSticker;
    /**
     * Updated only when editor.saveVideo reports success; the album copy and EditFinishActivity
     * both read it.
     */
    private String savedPath;
    /**
     * Taken from the last non-null entity passed to removeTransition and sent with the save
     * statistics.
     */
    private String transitionStatisticsId;
    /**
     * These four values are stored by startRecord and later passed on to EditFinishActivity.
     */
    private ArrayList<RecordEntity> recordEntities;
    private CameraPreviewAspect previewAspect;
    private SegmentMode segmentMode;
    private long recordDuration;
    /**
     * Set when the model reports not recording during release, replaceMusic or removeTransition;
     * once true, startEditor refuses to save.
     */
    private boolean fileBroken;
    /**
     * Lets only the first music callback, whether a list or empty, run the initial setup.
     */
    private boolean firstMusicLoad = true;
    private boolean restoring = false;

    /**
     * The saved Bundle is kept for initAfterMusicReady. The monitor gets the controller here,
     * before attachView hands it the view.
     */
    public RecordFinishPresenter(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        editor = new RecordFinishMVEditorController();
        editorHelper = new PlayerStatusMonitor();
        editorHelper.setController(editor);
        editorHelper.setSaveListener(this);
        dataModel = new RecordFinishModel();
    }

    @Override
    public void attachView(RecordFinishContract.RecordFinishEditorView view) {
        super.attachView(view);
        editorHelper.setView(view);
    }

    @Override
    public void release() {
        // Sets paused and auto-start on the monitor. Only if a save result is pending does it
        // clear that flag, mark the file broken when the model is not recording, hide the keyboard
        // and refresh the transition.
        editor.isReady();
        paused = true;
        editorHelper.setAutoStart(true);
        if (pendingSave) {
            pendingSave = false;
            if (!dataModel.isRecording()) {
                if (view != null) {
                    fileBroken = true;
                    view.showToastRes(R.string.videotool_video_file_broken);
                }
            }
            if (view != null) {
                view.hideKeyboard();
            }
            editor.refreshTransition();
        }
    }

    @Override
    public void pauseWithLifecycle(Object owner, boolean destroyed) {
        // Reverses the flags that release() sets.
        editor.onStateChanged(owner, destroyed);
        paused = false;
        editorHelper.setAutoStart(false);
    }

    @Override
    public void finishRecording() {
    }

    @Override
    public void refreshMusic() {
        editor.release();
        dataModel.clearSegments();
    }

    @Override
    public void startRecord(CameraPreviewAspect previewAspect, ArrayList<RecordEntity> recordEntities,
                            SegmentMode segmentMode, long recordDuration,
                            boolean videoMuted, boolean restoring) {
        this.previewAspect = previewAspect;
        this.recordEntities = recordEntities;
        this.segmentMode = segmentMode;
        this.recordDuration = recordDuration;
        this.restoring = restoring;
        // The model receives the same values, and this presenter also keeps them for the
        // edit-finish launch.
        dataModel.startRecord(previewAspect, segmentMode, recordDuration, videoMuted);
        dataModel.setRecordEntities(recordEntities);
    }

    @Override
    public void attachPreview(ViewGroup container) {
        this.container = container;
    }

    /**
     * 初始化MVEditor
     */
    public void initEditor() {
        // Reads duration, record count, segment count and metas from the model. It passes the
        // container stored by attachPreview, which is null if that was never called.
        if (view == null) return;
        PartyLog.debug(TAG, "initMVEditor->" + System.currentTimeMillis());
        long duration = dataModel.getDurationMs();
        int index = dataModel.getRecordCount();
        int transitionCount = dataModel.getSegmentCount();
        boolean showMark = CameraPrefs.isMarkEnabled();
        List<EditableVideoMeta> editableVideoMetas = dataModel.getVideoMetas();
        editor.createMVEditor(view.getHostActivity(),
                container, editableVideoMetas,
                index, transitionCount, duration, showMark,
                editorHelper);
        PartyLog.debug(TAG, "initMVEditor->After MVEditor created!" + System.currentTimeMillis());
    }

    public void registerMusicListener() {
        // onSuccess may arrive off the UI thread, so the work is posted and the view and host
        // activity are checked again inside. tryFinish(false) enables recording without showing
        // any toast, and restoreUi runs only in restoring mode.
        dataModel.setActionListener(new RecordFinishContract.RecordFinishListener() {
            @Override
            public void onSuccess() {
                if (view == null) {
                    return;
                }
                view.runOnUiThread(() -> {
                    if (view != null && MvEditorUtils.isActivityAlive(view.getHostActivity())) {
                        editor.initFilterInfos(dataModel.getCameraController());
                        editor.launchMVEditor();
                        boolean ok = tryFinish(false);
                        view.setRecordEnabled(ok);
                        if (restoring) {
                            restoreUi();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                if (view == null) {
                    return;
                }
                view.showToastRes(R.string.common_system_error);
                view.setSaveIndicator(false);
            }
        });
    }

    @Override
    public void startEditor() {
        PartyLog.debug(TAG, "done->");
        if (view == null) {
            return;
        }
        // Once the file is marked broken, saving is blocked and only an error toast is shown.
        if (fileBroken) {
            view.showToastRes(R.string.common_system_error);
            return;
        }
        view.runOnUi(() -> saveVideo());
    }

    @Override
    public void start() {
        // On any failed check it returns before registering anything, so no callbacks or events
        // reach this presenter.
        if (!isEditorReady()
                || !StorageUtil.hasEnoughDataStorage()
                || !RecordFinishActivity.isMTMVCoreReleased) {
            return;
        }
        initEditor();
        DownloadManager2.registerCallback(this);
        EventBus.getDefault().register(this);
        // With a network, startPreview and stopPreview are called back to back; without one, the
        // model is left untouched and only a log line is written.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
            dataModel.startPreview();
            dataModel.stopPreview();
        } else {
            PartyLog.info(TAG, "subscribe->net error.can not load music data");
        }
        dataModel.setRecordListener(this);
        // The model reports back through onMusicLoaded or onMusicEmpty.
        subscribeMusic();
    }

    @Override
    public void restoreState(Bundle savedState) {
        PartyLog.debug(TAG, "saveInstanceState->" + savedState);
        dataModel.restoreState(savedState);
    }

    @Override
    public void detachView() {
        super.detachView();
        MusicDbHelper.detachAll2();
        DownloadManager2.unregisterCallback(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicDataChangedEvent(ModeOption event) {
        PartyLog.debug(TAG, "EventBus onStickerDataChangedEvent event = " + event.modeValue);
        if (event.modeValue == 0) {
            subscribeMusic();
        } else if (event.modeValue == 1) {
            if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
                dataModel.startPreview();
            } else {
                subscribeMusic();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerDataChangedEvent(ModeChoice event) {
        PartyLog.debug(TAG, "EventBus onStickerDataChangedEvent event = " + event.modeValue);
        if (event.modeValue == 0) {
            dataModel.setRecordListener(this);
        } else if (event.modeValue == 1) {
            dataModel.stopPreview();
        }
    }

    @Override
    public void setSegmentMode(int position) {
        // The position is used by subscribeMusic and passed to EditFinishActivity.
        this.position = position;
    }

    @Override
    public void onMusicLoaded(final List<MusicBean> music) {
        PartyLog.debug(TAG, "onMusicList->list:" + music);
        if (view == null) return;

        // firstMusicLoad is checked on the UI thread, so only the first list runs initialization.
        // While restoring, the list is not shown, because restoreUi appends the cached music list
        // instead.
        view.runOnUiThread(() -> {
            if (firstMusicLoad) {
                firstMusicLoad = false;
                initAfterMusicReady(music);
            }
            if (view == null) {
                return;
            }
            if (!restoring) {
                view.showMusicList(music);
            }
        });
    }

    /**
     * Fills the UI from CameraCacheHelper's cached tab, music list, music icon and sticker. The
     * transition hint and dialog appear only if a transition was clicked.
     */
    private void restoreUi() {
        if (view == null) {
            return;
        }

        view.setPageVisibility(CameraCacheHelper.getEffectTab());
        view.appendMusicList(CameraCacheHelper.getEffectMusicBeans());
        view.setStatusIcon(CameraCacheHelper.getEffectMusic());
        view.showMessage(CameraCacheHelper.getEffectSticker());
        if (CameraCacheHelper.isTransitionClicked()) {
            view.showHint(CameraCacheHelper.getEffectTransition());
            view.showProgressDialog();
        }
    }

    private void initWhenMusicEmpty() {
        PartyLog.debug(TAG, "initialWhenMusicEmpty->");
        // Clears the background music with volumes 0 and 1, seeks the view to -1 and shows tab 0.
        editor.setBgm(null, 0f, 1f, null);
        if (view != null) {
            view.seekTo(-1);
            view.setPageVisibility(0);
        }
        registerMusicListener();
    }

    private void initAfterMusicReady(final List<MusicBean> musicList) {
        PartyLog.debug(TAG, "initialAfterMusicReady->");
        // A saved Bundle chooses state-based restore; both paths then register the model listener.
        if (savedState == null) {
            initNormal(musicList);
        } else {
            initWhenStateNotNull(musicList);
        }
        registerMusicListener();
    }

    /**
     * musicList must be non-empty, because get(0) is the default selection. Saved balances are
     * copied onto beans by id. The selected bean's balance sets the volumes: for example, 70 gives
     * a fade-in of 1 - 20/50 = 0.6 and a fade-out of 1.0.
     */
    private void initWhenStateNotNull(List<MusicBean> musicList) {
        PartyLog.debug(TAG, "initialWhenStateNotNull->");
        Serializable serializable = savedState.getSerializable(INSTANCE);
        if (serializable instanceof HashMap) {
            // The serialized map is assumed to have Long keys and Integer values.
            HashMap<Long, Integer> musicBalances = (HashMap<Long, Integer>) serializable;
            for (int i = 0, size = musicList.size(); i < size; i++) {
                MusicBean bean = musicList.get(i);
                Integer balance = musicBalances.get(bean.getId());
                if (balance != null) {
                    bean.setMusicBalance(balance);
                }
            }
        }
        MusicBean selected = musicList.get(0);
        long openedId = savedState.getLong(CUR_OPENED_ID, -1);
        if (openedId != -1) {
            for (MusicBean music : musicList) {
                // The loop does not stop at a match, so the last bean with the opened id wins;
                // with no match, the first bean stays selected.
                selected = (music.getId() == openedId) ? music : selected;
            }
        }
        int balance = selected.getMusicBalance();
        float fadeInVolume = getVolumeFadeIn(balance);
        float fadeOutVolume = getVolumeFadeOut(balance);
        int transitionIndex = savedState.getInt(KEY_STATE_TRANSITION_INDEX, -1);
        TransitionEffectEntity entity = null;
        // The saved transition is used only if its index is in range and its material is ready;
        // otherwise the entity stays null.
        if (transitionIndex >= 0) {
            List<TransitionEffectEntity> list = TransitionEffectManager.getInstance().getTransitionEffects();
            if (transitionIndex < list.size()) {
                TransitionEffectEntity item = list.get(transitionIndex);
                if (item != null && item.isMaterialReady()) {
                    entity = item;
                }
            }
        }
        editor.setBgm(selected, fadeInVolume, fadeOutVolume, entity);
        if (view != null) {
            view.seekTo(selected.getId());
            int index = savedState.getInt(KEY_STATE_EFFECT_TAB_INDEX, 0);
            view.setPageVisibility(index);
            if (entity != null) {
                view.setProgressColor(transitionIndex);
                view.showProgressDialog();
            } else {
                // With no restored transition, progress color 1 is used.
                view.setProgressColor(1);
            }
        }
    }

    private void initNormal(final List<MusicBean> musicList) {
        PartyLog.debug(TAG, "initialNormal->");
        // The first music is preselected only when it is offline, with fixed volumes of 0.5 each
        // rather than volumes derived from a balance. Otherwise no background music is set here.
        MusicBean defaultMusic = musicList.get(0);
        if (defaultMusic.isOffline()) {
            selectedMusic = defaultMusic;
            editor.setBgm(defaultMusic, 0.5f, 0.5f, null);
        } else {
            defaultMusic = null;
        }
        // While restoring, the UI selection is left to restoreUi.
        if (view == null || restoring) {
            return;
        }
        if (defaultMusic != null) {
            view.seekTo(defaultMusic.getId());
        }
        view.setPageVisibility(0);
    }

    @Override
    public void onMusicEmpty() {
        PartyLog.debug(TAG, "onMusicEmpty->");
        if (view == null) return;
        // Like onMusicLoaded, only the first callback initializes, but the loading indicator is
        // hidden every time.
        view.runOnUiThread(() -> {
            if (firstMusicLoad) {
                firstMusicLoad = false;
                initWhenMusicEmpty();
            }
            view.hideLoading();
        });
    }

    @Override
    public RecordFinishMVEditorController getEditor() {
        return editor;
    }

    @Override
    public boolean isEditorReady() {
        return dataModel.isRecording();
    }

    @Override
    public int indexOfMusic(MusicBean musicBean) {
        if (musicBean == null) {
            return -1;
        }
        int taskId = DownloadManager2.download(musicBean.getMusic_url(), musicBean.getMusicPath());
        musicBean.setTaskId(taskId);
        MusicDbHelper.updateAsync(musicBean);
        return taskId;
    }

    @Override
    public void onTaskUpdate(int taskId, final int state, final String msg,
                             final int speed, final long sofar, final long total,
                             final int percent, final Object extraTag) {
        // When state is 6 and the unzip succeeded for a StickerBean, the model receives the bean
        // marked as unzipped, even if the view is already gone. This bean is the one attached as
        // the tag's extra in indexOfSticker.
        if (state == 6 && extraTag != null
                && extraTag instanceof MTUnzipTag) {
            MTUnzipTag unzipTag = (MTUnzipTag) extraTag;
            BaseBean extra = unzipTag.getExtra();
            if (extra != null && extra instanceof StickerBean && unzipTag.unzipSuccess()) {
                StickerBean bean = (StickerBean) extra;
                bean.setUnziped(true);
                dataModel.addSticker(bean);
            }
        }
        if (view == null) {
            return;
        }
        boolean unzipSuccess = extraTag != null
                && extraTag instanceof MTUnzipTag
                && ((MTUnzipTag) extraTag).unzipSuccess();
        PartyLog.debug(TAG, "onDownloadStateChanged() called with: " +
                "id = [" + taskId + "], state = [" + state + "], msg = [" + msg +
                "], speed = [" + speed + "], sofar = [" + sofar + "], total = [" + total +
                "], percent = [" + percent + "], thread = [" + ThreadUtils.currentThreadName() +
                "], unzipped = [" + unzipSuccess + "]");
        // The view is updated for every state, and unzipSuccess is false when the tag is missing
        // or of another type.
        view.updateWaterMarkLayout(taskId, state, percent, unzipSuccess);
    }

    @Override
    public void removeMusic(final MusicBean bean) {
        if (dataModel == null) {
            return;
        }
        // The model checks the local music; the result is only logged.
        dataModel.showMusic(bean, result ->
                PartyLog.debug(TAG, "checkLocalMusic->MusicBean:" + bean));
    }

    @Override
    public void applyTransition(final TransitionEffectEntity entity) {
        if (dataModel == null) {
            return;
        }
        dataModel.showTransition(entity, result ->
                PartyLog.debug(TAG, "checkLocalTransition->entity:" + entity + " result:" + result));
    }

    @Override
    public void replaceMusic(final int balance, final MusicBean musicBean) {
        MVPlayer player = editor.getMVPlayer();
        if (player == null) {
            return;
        }
        if (view != null) {
            view.hideKeyboard();
            if (!dataModel.isRecording()) {
                fileBroken = true;
                view.showToastRes(R.string.videotool_video_file_broken);
            }
        }
        this.selectedMusic = musicBean;
        player.pause();
        player.getCurrentFrame(bitmap -> {
            if (BitmapUtils.isBitmapValid(bitmap)) {
                if (view != null) {
                    view.showThumbnail(bitmap);
                    view.postOnUiThread(() -> applyMusic(balance, musicBean), 100);
                }
            } else {
                applyMusic(balance, musicBean);
            }
        });
    }

    private void applyMusic(int balance, final MusicBean musicBean) {
        // Fake music clears the background track with volumes 0 and 1. Otherwise a duration_type
        // of 1 gives a position of 10000 and anything else gives 30000, with endTime 0 and no
        // looping.
        if (musicBean.isFakeMusic()) {
            editor.applyBgMusic(null, 0f, 1f);
        } else {
            String musicPath = musicBean.getMusicPath();
            long avArgoutTime = musicBean.getDuration_type() == 1 ? 10000 : 30000;
            BgMusicInfo musicInfo = new BgMusicInfo();
            musicInfo.setPath(musicPath);
            musicInfo.setEndTime(0);
            musicInfo.setPosition(avArgoutTime);
            musicInfo.setLoop(false);
            float fadeInVolume = getVolumeFadeIn(balance);
            float fadeOutVolume = getVolumeFadeOut(balance);
            editor.applyBgMusic(musicInfo, fadeInVolume, fadeOutVolume);
        }
    }

    @Override
    public void removeSegment(int balance) {
        float fadeInVolume = getVolumeFadeIn(balance);
        float fadeOutVolume = getVolumeFadeOut(balance);
        editor.setVoiceBalance(fadeInVolume, fadeOutVolume);
    }

    @Override
    public void removeTransition(final TransitionEffectEntity entity) {
        MVPlayer player = editor.getMVPlayer();
        if (player == null) {
            return;
        }
        if (view != null) {
            view.hideKeyboard();
            if (!dataModel.isRecording()) {
                fileBroken = true;
                view.showToastRes(R.string.videotool_video_file_broken);
            }
        }
        player.pause();
        if (entity != null) {
            transitionStatisticsId = entity.getStatisticsId();
        }
        player.getCurrentFrame(bitmap -> {
            if (BitmapUtils.isBitmapValid(bitmap)) {
                if (view != null) {
                    view.showThumbnail(bitmap);
                    view.postOnUiThread(() -> editor.applyTransition(entity), 80);
                }
            } else {
                editor.applyTransition(entity);
            }
        });
    }

    @Override
    public boolean tryFinish(boolean showTips) {
        List<RecordEntity> recordEntities = dataModel.getRecordEntities();
        if (recordEntities == null || recordEntities.size() < 2) {
            if (showTips && view != null) {
                view.showToastRes(R.string.videotool_recordfinish_transition_count_limit);
            }
            return false;
        }
        if (dataModel.getSegmentMode().isFreedomMode())
            for (RecordEntity entity : recordEntities) {
                if (entity.getDuration() < 2500L) {
                    if (showTips && view != null) {
                        view.showToastRes(R.string.videotool_recordfinish_transition_time_limit);
                    }
                    return false;
                }
            }
        if (TransitionEffectManager.getInstance().isPreparing()) {
            PartyLog.debug(TAG, "isAllowSelectTransitionTab->isMaterialPreparing");
            if (showTips) { //素材准备中
                if (view != null) {
                    view.showToastRes(R.string.videotool_recordfinish_transition_preparing);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void releaseEditor() {
        List<TransitionEffectEntity> list = TransitionEffectManager.getInstance().getTransitionEffects();
        if (list == null || list.isEmpty()) {
            return;
        }
        int initialEffectIndex = list.size() < 2 ? 0 : 1;
        TransitionEffectEntity effect = list.get(initialEffectIndex);
        if (effect == null || !effect.isMaterialReady()) {
            PartyLog.debug(TAG, "onTransitionTabInit->initialEffectIndex:"
                    + initialEffectIndex + "is broken! so set initialEffectIndex = 0");
            initialEffectIndex = 0;
            effect = list.get(initialEffectIndex);
        }
        if (view != null) {
            view.setProgressColor(initialEffectIndex);
        }
        removeTransition(effect);
    }

    @Override
    public boolean addStickerAt(final StickerBean sticker, final int index) {
        PartyLog.debug("StickerTrace", "applyStickEffect bean = " + sticker + ", pos = " + index);
        if (sticker.getIs_gps() == 1) {
            if (dataModel.hasRecordedVideo()) {
                return applySticker(sticker);
            } else {
                if (view != null) {
                    view.runDelayed(() -> dataModel.requestLocation(new StickerManager.StickerLocateListener() {
                        @Override
                        public void onLocateSuccess(StickerAddrBean bean) {
                            if (view == null) {
                                return;
                            }
                            if (dataModel.hasRecordedVideo()) {
                                applySticker(sticker);
                                view.setIndicatorIndex(index);
                            } else {
                                view.hideProgressDialog();
                            }
                        }

                        @Override
                        public void onLocateError() {
                            if (view != null) {
                                view.hideProgressDialog();
                            }
                        }
                    }));
                }
            }
        } else {
            return applySticker(sticker);
        }
        return false;
    }

    @Override
    public int indexOfSticker(StickerBean bean) {
        String paster_url = bean.getPaster_url();
        String downloadPath = bean.getDownloadPath();
        MTUnzipTag unzipTag = new MTUnzipTag()
                .setZipPath(downloadPath)
                .setExtraPath(bean.getExtractPath())
                .setRatio(0.2f)
                .setExtra(bean);
        int taskId = DownloadManager2.download(paster_url, downloadPath, unzipTag);
        bean.setTaskId(taskId);
        bean.setUnziped(false);
        dataModel.addSticker(bean);
        return taskId;
    }

    @Override
    public void startPlayback() {
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("RecordFinishPresenter-reUnzipSticker") {
            @Override
            public void doWork() {
                StickerManager.getInstance().copyStickersAndSave();
                if (view != null) {
                    view.closePage();
                }
            }
        });
    }

    @Override
    public void onStickersLoaded(final List<StickerBean> stickers) {
        if (view != null) {
            view.runOnUiThread(() -> {
                if (view != null) {
                    view.showStickers(stickers);
                }
            });
        }
    }

    @Override
    public void onStickersEmpty() {
    }

    /**
     * Returns true as soon as the work is scheduled, while the sticker itself is added after the
     * frame callback. The player is stopped before addTextSticker in both branches, and the click
     * event reports "null" for the null sticker.
     */
    private boolean applySticker(final StickerBean sticker) {
        PartyLog.debug("StickerTrace", "setTextEffect bean = " + sticker);
        final MVPlayer player = editor.getMVPlayer();
        if (player == null) {
            return false;
        }
        if (view != null) {
            view.hideKeyboard();
        }
        this.selectedSticker = sticker;
        editor.updateTextInfo();
        player.pause();
        player.getCurrentFrame(bitmap -> {
            if (BitmapUtils.isBitmapValid(bitmap)) {
                if (view != null) {
                    view.showThumbnail(bitmap);
                    view.postOnUiThread(() -> {
                        player.stop();
                        editor.addTextSticker(sticker);
                    }, 80);
                }
            } else {
                player.stop();
                editor.addTextSticker(sticker);
            }
        });
        EventReporter2.onEventWithValue("StickerClick", "贴纸", sticker.isNullSticker() ? "null" : sticker.getNumber());
        return true;
    }

    /**
     * Balances of 50 or below give 1.0; above 50, the value falls linearly to 0 at 100. For
     * example, 75 gives 0.5. There is no clamping, so 120 gives -0.4.
     */
    private static float getVolumeFadeIn(int balance) {
        if (balance > 50) {
            return 1.0f - (balance - 50) / 50.0f;
        }
        return 1.0f;
    }

    /**
     * This mirrors the fade-in: balances of 50 or above give 1.0, 25 gives 0.5 and 0 gives 0.
     */
    private static float getVolumeFadeOut(int balance) {
        if (balance < 50) {
            return 1.0f - (50 - balance) / 50.0f;
        }
        return 1.0f;
    }

    private void saveVideo() {
        String videoPath = newVideoPath();
        // If the editor reports failure, savedPath keeps its old value and the dialog stays open.
        if (editor.saveVideo(videoPath)) {
            savedPath = videoPath;
            if (view != null) {
                view.dismissDialog();
            }
        }
    }

    /**
     * The result is directory + "/PartyNow-" + a timestamp down to milliseconds + suffix. Two
     * saves in the same millisecond get the same name.
     */
    private String buildSavePath(String suffix, String directory) {
        if (sdf == null) {
            sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        }
        return String.format("%s/PartyNow-%s%s", directory, sdf.format(new Date()), suffix);
    }

    private String newVideoPath() {
        return buildSavePath(".mp4", PathUtils.getVideoSaveDir());
    }

    public void onSaveProgress(final long now, final long total) {
        if (view == null) {
            return;
        }
        view.runOnUiThread(() -> {
            // For example, now 750 and total 1000 give 75; values over 100 are capped. A total of
            // 0 would throw an ArithmeticException inside this runnable.
            int progress = (int) (now * 100 / total);
            if (progress > 100) {
                progress = 100;
            }
            if (view != null) {
                view.setSelectedIndex(progress);
            }
        });
    }

    /**
     * It marks a save as pending and reports statistics. Failure goes straight to
     * finishAndEdit(false) and turns hardware saving off. Success copies the file to the album,
     * and both album outcomes continue with finishAndEdit(true), so an album failure does not
     * block the next screen.
     */
    public void onSaveResult(final boolean isSuccess) {
        PartyLog.debug(TAG, "dispatchVideoSaveResult->path:" + savedPath
                + " isSuccess:" + isSuccess + "  isHardSaveMode:" + editor.isHardwareSave());
        if (view == null) {
            return;
        }
        pendingSave = true;
        view.setLoading(isSuccess);
        String reportStatickersDataId = "null";
        if (selectedSticker != null && !selectedSticker.isNullSticker()) {
            reportStatickersDataId = selectedSticker.getNumber();
        }
        EditStatistics.getInstance().reportVideoSave(getMusicStatisticsId(), transitionStatisticsId,
                reportStatickersDataId, dataModel.getRecordEntities());
        if (!isSuccess) {
            finishAndEdit(false);
            editor.setHardwareSave(false);
            return;
        }
        view.runOnUi(() -> AlbumSaveUtils.saveVideoToAlbumAsync(savedPath, new AlbumSaveUtils.SaveCallback() {
            @Override
            public void onSuccess() {
                PartyLog.debug(TAG, "dispatchVideoSaveResult->saveVideoToAlbumAsync:onSuccess");
                finishAndEdit(true);
            }

            @Override
            public void onFailure() {
                PartyLog.warn(TAG, "dispatchVideoSaveResult->saveVideoToAlbumAsync:onFailure");
                finishAndEdit(true);
            }
        }));
    }

    private void finishAndEdit(final boolean isSuccess) {
        if (view == null) {
            return;
        }
        // Runs 450 ms later on the UI thread and acts only while paused is true. Success opens
        // EditFinishActivity with the stored recording values. Failure refreshes the transition
        // and clears pendingSave.
        view.postOnUiThread(() -> {
            if (view == null) {
                return;
            }
            view.onSaveFinished();
            if (paused) {
                if (isSuccess) {
                    EditFinishActivity.start(view.getHostActivity(), savedPath,
                            position, recordEntities, previewAspect, segmentMode,
                            recordDuration);
                    view.setSaveIndicator(false);
                } else {
                    editor.refreshTransition();
                    view.hideKeyboard();
                    pendingSave = false;
                }
            }
        }, 450);
    }

    private void subscribeMusic() {
        // The model reports back through onMusicLoaded or onMusicEmpty.
        dataModel.updateSegment(position, this);
    }

    private String getMusicStatisticsId() {
        // The literal string "null" is returned when no music was selected.
        return selectedMusic == null ? "null" : selectedMusic.getStatisticsId();
    }
}
