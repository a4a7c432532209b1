/*
 * Hosts the screen shown after recording. It reads the recorded segments and camera settings from
 * the launching Intent and hands them to a presenter that drives playback and editing. Music,
 * sticker and transition panels are shown through a tab helper, and their adapters call back into
 * this activity. The activity forwards each choice to the presenter and remembers the selected
 * positions so they can be persisted when it finishes. The presenter in turn calls the view
 * methods here to fill lists, show progress, lock or unlock the panels and request storage or
 * location permission. The static start method is the entry point and throttles repeated launches.
 */
package com.renvozo.partynow.videotool.app.recordfinish.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvozo.library.media.player.MVPlayer;
import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.TransitionEffectEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityCallback;
import unnamed.ActivityCallbacks;
import unnamed.R;
import unnamed.BaseApplication;
import unnamed.BaseMvpActivity;
import unnamed.Don;
import unnamed.DonHelper;
import unnamed.DisplayUtils;
import unnamed.EditStatistics;
import unnamed.EventReporter2;
import unnamed.ImmersiveUtils;
import unnamed.LifecycleCallbacks;
import unnamed.MusicCardAdapter;
import unnamed.NetworkUtils;
import unnamed.PartyLog;
import unnamed.PermissionRequester;
import unnamed.Presenter;
import unnamed.RecordFinishContract;
import unnamed.RecordFinishPresenter;
import unnamed.RecordFinishTabHelper;
import unnamed.RestoreUtils;
import unnamed.StatusBarUtils;
import unnamed.StickerAdapter;
import unnamed.StorageUtil;
import unnamed.SystemUtils2;
import unnamed.TextProgressDialog;
import unnamed.ToastUtils;
import unnamed.TransitionAdapter;
import unnamed.TransitionEffectManager;

public class RecordFinishActivity extends BaseMvpActivity implements View.OnClickListener,
        ActivityCallback, RecordFinishTabHelper.TabSwitchListener,
        MusicCardAdapter.CardListener,
        StickerAdapter.StickerClickListener,
        TransitionAdapter.TransitionListener,
        RecordFinishContract.RecordFinishEditorView {
    /**
     * Wall-clock time of the last start() call, shared by every caller; isJumpTooFrequently
     * compares against it and updates it.
     */
    private static long lastClickTime2 = 0;
    private static final String TAG = "RecordFinishActivity";
    /**
     * Static so it outlives an instance: onPause sets it to isFinishing(), and onCreate resets it
     * to true when there is no saved state. initViews kills the process while it is still false,
     * which happens when this activity is recreated from saved state in the same process after a
     * pause that did not finish it.
     */
    public static boolean isMTMVCoreReleased = true;
    /**
     * True after hideKeyboard locks the panels; onClick and onBackPressed ignore input until
     * resetView clears it.
     */
    private boolean isLoading = false;
    private FrameLayout playerContainer;
    private RecordFinishTabHelper panelManager;
    private ImageView coverImage;

    private ProgressBar loadingBar;
    /**
     * 动效加载框
     */
    private Don popup;
    /**
     * Created together with popup in dismissDialog, so it is null until the first call and
     * setSelectedIndex and setLoading do nothing before then.
     */
    private TextProgressDialog popupView;
    /**
     * 标记音乐选中索引
     */
    private int musicPosition = 1;
    /**
     * 标记转场选中索引
     */
    private int transitionPosition;
    /**
     * 标记贴纸选中索引
     */
    private int stickerPosition;
    /**
     * 音乐文件集合
     */
    private List<MusicBean> musicList;
    /**
     * Optional observer set through attachListener; every lifecycle method checks it for null
     * before forwarding.
     */
    private ActivityCallbacks lifecycleListener;

    private PermissionRequester storagePermission;
    private PermissionRequester locationPermission;
    /**
     * Result of clearLightStatusBar in initViews; when true, onWindowFocusChanged reapplies it on
     * devices without a notch.
     */
    private boolean statusBarHidden;

    @Override
    protected Presenter createPresenter(Bundle savedInstanceState) {
        // Goes through buildPresenter so a subclass can supply a different presenter.
        return buildPresenter(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PartyLog.debug(TAG, "onCreate->" + savedInstanceState + " isMTMVCoreReleased:" + isMTMVCoreReleased);
        // A null bundle means a fresh launch rather than a recreation, so the static flag is reset
        // and initViews will not kill the process.
        if (savedInstanceState == null) {
            isMTMVCoreReleased = true;
        }
        // Window format is set before calling super.onCreate so it is in place before the content
        // view is set up.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        EditStatistics.getInstance().setConfirmPageVisited(false);
        if (lifecycleListener != null) {
            lifecycleListener.onCreate(this);
        }
    }

    private long resumeTime;

    @Override
    protected void onResume() {
        PartyLog.debug(TAG, "PN-1663 onResume() called");
        // Uptime at resume, used by onPause to measure how long the activity stayed resumed.
        resumeTime = SystemClock.uptimeMillis();
        if (lifecycleListener != null) {
            lifecycleListener.onResume(this);
        }
        super.onResume();
        ((RecordFinishContract.RecordFinishPresenter) presenter).release();
    }

    @Override
    protected void onPause() {
        PartyLog.debug(TAG, "onPause->");
        long dx = SystemClock.uptimeMillis() - resumeTime;
        // A pause less than 15 ms after resume skips the presenter pause and the listener
        // callback; resumed at 1000 and paused at 1010 gives dx=10, so both are skipped, while
        // dx=15 runs them.
        boolean tooQuicklyReleased = dx < 15;
        PartyLog.debug(TAG, "PN-1663 onPause() called" + " dx=" + dx);
        if (!tooQuicklyReleased) {
            ((RecordFinishContract.RecordFinishPresenter) presenter).pauseWithLifecycle(this, !isFinishing());
            if (lifecycleListener != null) {
                lifecycleListener.onPause(this);
            }
        }
        super.onPause();
        // Set after super.onPause; a pause that is not finishing leaves the flag false, which
        // initViews treats as the signal to kill the process on recreation.
        isMTMVCoreReleased = isFinishing();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics page name comes from the current tab, so start and end events pair up by
        // tab.
        EventReporter2.onPageStart(RecordFinishTabHelper.tabPageName(panelManager.getCurrentTab()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        PartyLog.debug(TAG, "onStop->");
        ((RecordFinishContract.RecordFinishPresenter) presenter).finishRecording();
        EventReporter2.onPageEnd(RecordFinishTabHelper.tabPageName(panelManager.getCurrentTab()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Selection state is persisted only when the activity is really finishing, not when it is
        // destroyed for recreation.
        if (isFinishing()) {
            RestoreUtils.saveEffectState(panelManager.getCurrentTab(),
                    musicPosition,
                    transitionPosition,
                    stickerPosition,
                    musicList,
                    panelManager.isTransitionChosen());
        }
        PartyLog.debug(TAG, "onDestroy->");
        ((RecordFinishContract.RecordFinishPresenter) presenter).refreshMusic();
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat clicks and any click while the panels are locked by hideKeyboard.
        if (isFastClick()) {
            return;
        }
        if (isLoading) {
            return;
        }
        int id = v.getId();
        if (id == R.id.videotool_record_finish_back_iv) {
            // The back button takes the same route as the system back key, capturing the current
            // frame before closing.
            setSaveIndicator(true);
        } else if (id == R.id.videotool_record_finish_done_iv) {
            ((RecordFinishContract.RecordFinishPresenter) presenter).startEditor();
        }
    }

    /**
     * Closes the page; with needGetFrame true it asks the player for the current frame first. A
     * missing presenter, editor or player, or a null frame, finishes at once, and needGetFrame
     * false finishes directly.
     */
    @Override
    public void setSaveIndicator(boolean needGetFrame) {
        PartyLog.debug(TAG, "finish->needGetFrame:" + needGetFrame);
        if (needGetFrame) {
            if (presenter == null || ((RecordFinishContract.RecordFinishPresenter) presenter).getEditor() == null ||
                    ((RecordFinishContract.RecordFinishPresenter) presenter).getEditor().getMVPlayer() == null) {
                finish();
                return;
            }
            MVPlayer player = ((RecordFinishContract.RecordFinishPresenter) presenter).getEditor().getMVPlayer();
            if (player != null) {
                player.getCurrentFrame(bitmap -> {
                    if (bitmap != null) {
                        PartyLog.debug(TAG, "finish->GetFrameSuccess:");
                        coverImage.setImageBitmap(bitmap);
                        coverImage.setVisibility(View.VISIBLE);
                        // The frame is shown in the cover image and the finish is posted 50 ms
                        // later, so the last frame is on screen while the page closes.
                        postOnUiThread(RecordFinishActivity.this::finish, 50L);
                    } else {
                        finish();
                    }
                });

            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While loading, back is swallowed; when the helper call returns true the press also ends
        // there, and only otherwise does the page close.
        if (isLoading || DonHelper.dismissIfShowing(RecordFinishActivity.this)) {
            return;
        }
        setSaveIndicator(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((RecordFinishContract.RecordFinishPresenter) presenter).restoreState(outState);
        panelManager.saveState(outState);
        // 不恢复 Fragment 状态
        outState.remove("android:support:fragments");
        PartyLog.debug(TAG, "onSaveInstanceState->" + outState);
    }

    /**
     * The saved bundle, null on a fresh launch, is passed straight to the presenter's constructor.
     */
    protected RecordFinishContract.RecordFinishPresenter buildPresenter(Bundle savedInstanceState) {
        return new RecordFinishPresenter(savedInstanceState);
    }

    /**
     * Inflates the layout and builds the tab helper; onStart, onStop, onDestroy and
     * onSaveInstanceState all use panelManager, so they rely on this having run.
     */
    @Override
    protected void readSavedState(Bundle savedInstanceState) {
        setContentView(R.layout.videotool_record_finish_activity);
        findViewById(R.id.videotool_record_finish_back_iv).setOnClickListener(this);
        findViewById(R.id.videotool_record_finish_done_iv).setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.videotool_video_prepare_lav);
        coverImage = (ImageView) findViewById(R.id.videotool_record_finish_cover_iv);
        playerContainer = (FrameLayout) findViewById(R.id.videotool_record_finish_player_container_fl);
        // 初始化音乐、贴纸、转场面板
        panelManager = new RecordFinishTabHelper();
        // Receives the root content view and the saved bundle, the counterpart of
        // panelManager.saveState in onSaveInstanceState.
        panelManager.initViews(findViewById(android.R.id.content), savedInstanceState);
        panelManager.setTabListener(this);
        panelManager.getMusicAdapter().setCardListener(this);
        panelManager.getStickerAdapter().setListener(this);
        panelManager.getTransitionAdapter().setListener(this);
    }

    /**
     * Reads the launch extras with defaults (full-screen portrait aspect, Mode10S4Seg, total time
     * 0) and starts the presenter before any check. The process-kill, editor-ready and storage
     * checks each return early, and only when all pass is the window styled and the UI locked
     * through hideKeyboard.
     */
    @Override
    protected void initViews() {
        List<TransitionEffectEntity> transitionEntityList = TransitionEffectManager.getInstance().getTransitionEffects();
        panelManager.setTransitionList(transitionEntityList);
        Intent intent = getIntent();
        CameraPreviewAspect aspect = CameraPreviewAspect.FULLSCREEN_PORTRAIT;
        SegmentMode segmentMode = SegmentMode.Mode10S4Seg;
        @SuppressWarnings("unchecked")
        ArrayList<RecordEntity> entities = intent.getParcelableArrayListExtra("video_paths");
        Serializable serAspect = getIntent().getSerializableExtra("key_for_camera_preview_mask_mode");
        // instanceof rejects both a missing extra and a value of another type, keeping the
        // default.
        if (serAspect instanceof CameraPreviewAspect) {
            aspect = (CameraPreviewAspect) serAspect;
        }
        Serializable mode = getIntent().getSerializableExtra("key_for_camera_segment_mode");
        if (mode instanceof SegmentMode) {
            segmentMode = (SegmentMode) mode;
        }
        long totalTime = getIntent().getLongExtra("key_for_camera_total_time", 0L);
        boolean isTwoPeople = getIntent().getBooleanExtra("key_for_params_from_finsih", false);
        ((RecordFinishContract.RecordFinishPresenter) presenter).startRecord(aspect, entities, segmentMode, totalTime, segmentMode.totalTime == 10, isTwoPeople);
        int style = intent.getIntExtra("key_for_music_type", 0);
        ((RecordFinishContract.RecordFinishPresenter) presenter).setSegmentMode(style);
        ((RecordFinishContract.RecordFinishPresenter) presenter).attachPreview(playerContainer);
        // The process is killed here without finishing the activity; see the static flag for when
        // this triggers.
        if (!isMTMVCoreReleased) {
            SystemUtils2.killCurrentProcess();
            return;
        }
        if (!((RecordFinishContract.RecordFinishPresenter) presenter).isEditorReady()) {
            showToastRes(R.string.common_system_error);
            finish();
            return;
        }
        if (!StorageUtil.hasEnoughDataStorage()) {
            showToastRes(R.string.common_storage_error);
            finish();
            return;
        }
        // Locks every panel and shows the loading bar; the presenter later unlocks them through
        // resetView.
        hideKeyboard();
        // Notched screens get full-screen treatment; others only clear the light status bar, and
        // the result is remembered for focus changes.
        if (ImmersiveUtils.hasNotch()) {
            ImmersiveUtils.applyNotchFullscreen(getWindow());
        } else {
            statusBarHidden = StatusBarUtils.clearLightStatusBar(getWindow());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the same window styling as initViews each time focus returns, and only then
        // notifies the lifecycle listener.
        if (hasFocus) {
            if (ImmersiveUtils.hasNotch()) {
                ImmersiveUtils.setFullscreenUi(getWindow());
            } else if (statusBarHidden) {
                StatusBarUtils.clearLightStatusBar(getWindow());
            }
            if (lifecycleListener != null) {
                lifecycleListener.onWindowFocusChanged(this, hasFocus);
            }
        }
    }

    @Override
    public void showMusicList(List<MusicBean> musicBeans) {
        // The list is kept so onDestroy can persist it together with the selection.
        musicList = musicBeans;
        panelManager.setMusicList(musicBeans);
    }

    @Override
    public void appendMusicList(List<MusicBean> musicBeans) {
        // Same bookkeeping as showMusicList, but the helper replaces its list rather than setting
        // it.
        musicList = musicBeans;
        panelManager.replaceMusicList(musicBeans);
    }

    @Override
    public void hideLoading() {
        // Clears the music list by passing null; the cast selects the List overload.
        panelManager.setMusicList((List<MusicBean>) null);
    }

    @Override
    public void updateWaterMarkLayout(final int id, final int state, final int progress, final boolean isSticker) {
        // Posted to the UI thread. State 8 shows the download-failed toast, and both adapters get
        // the same id, state and progress, with the sticker adapter also told whether the task is
        // a sticker.
        runOnUiThread(() -> {
            if (state == 8) {
                showToastRes(R.string.videotool_ar_download_failed_tips);
            }
            panelManager.getMusicAdapter().updateTaskProgress(id, state, progress);
            panelManager.getStickerAdapter().updateTaskProgress(id, state, progress, isSticker);
        });
    }

    @Override
    public void onCardSelected(View view, int position, MusicBean item) {
        PartyLog.debug(TAG, "onApplyMusic->position:" + position + " MusicBean:" + item);
        // The position is kept for persistence in onDestroy.
        this.musicPosition = position;
        ((RecordFinishContract.RecordFinishPresenter) presenter).replaceMusic(item.getMusicBalance(), item);
        EventReporter2.onEventWithValue("MusicFilterClick", "音乐素材", item.getStatisticsId());
    }

    @Override
    public boolean onCardTransform(View view, int position, MusicBean item) {
        // The return value goes back to the adapter: false on low storage or no network. On
        // success the item's task state is set to 1, and the index from indexOfMusic is only
        // logged.
        boolean checkStorageEnough = StorageUtil.checkStorageEnough(this);
        if (checkStorageEnough) {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                showToastRes(R.string.common_network_error);
                return false;
            }
            int id = ((RecordFinishContract.RecordFinishPresenter) presenter).indexOfMusic(item);
            item.setTaskState(1);
            PartyLog.debug(TAG, "position=" + position + " id=" + id + " item.taskId=" + item.getTaskId());
        }
        return checkStorageEnough;
    }

    @Override
    public void onVersionLimited(View view, int position, MusicBean item) {
        showToastRes(R.string.videotool_ar_version_limit_tips);
    }

    @Override
    public void onCardOffline(View view, int position, MusicBean item) {
        // The broken local item is removed through the presenter only when the SD card check
        // passes.
        if (StorageUtil.checkSdCardStorage(this)) {
            showToastRes(R.string.videotool_ar_local_material_broken);
            ((RecordFinishContract.RecordFinishPresenter) presenter).removeMusic(item);
        }
    }

    @Override
    public void onCardInvalid(View view, int position, MusicBean item) {
        showToastRes(R.string.videotool_ar_online_material_broken);
        // Refreshes only that card after the toast.
        panelManager.getMusicAdapter().refreshCard(position);
    }

    @Override
    public void onTaskStateChanged(int balance, int position, MusicBean item) {
        PartyLog.debug(TAG, "onMusicBalanceChanged->balance:" + balance + " position:" + position + " bean:" + item.getName());
        ((RecordFinishContract.RecordFinishPresenter) presenter).removeSegment(balance);
    }

    @Override
    public void onItemSelected(TransitionEffectEntity item, int position) {
        PartyLog.debug(TAG, "onTransitionApply->" + item);
        // The position is kept for persistence in onDestroy.
        this.transitionPosition = position;
        ((RecordFinishContract.RecordFinishPresenter) presenter).removeTransition(item);
        EventReporter2.onEventWithValue("TransFilterClick", "转场素材", item.getStatisticsId());
    }

    @Override
    public void onMaterialNotReady(TransitionEffectEntity item) {
        PartyLog.debug(TAG, "onTransitionSelected->" + item);
        showToastRes(R.string.videotool_ar_local_material_broken);
        ((RecordFinishContract.RecordFinishPresenter) presenter).applyTransition(item);
    }

    @Override
    public void showToastRes(int msgId) {
        // Builds a bold toast of text size 14, at least 118 by 38 dp; posting to the UI thread
        // lets presenter callbacks on any thread call it.
        runOnUiThread(() -> {
            ToastUtils.ToastParams toastParams = new ToastUtils.ToastParams();
            Resources resources = BaseApplication.getInstance().getResources();
            toastParams.minWidth = DisplayUtils.dpToPx(BaseApplication.getInstance(), 118.0F);
            toastParams.minHeight = DisplayUtils.dpToPx(BaseApplication.getInstance(), 38.0F);
            toastParams.text = resources.getString(msgId);
            toastParams.textSize = 14;
            toastParams.bold = true;
            ToastUtils.show(toastParams);
        });
    }

    /**
     * Shows the progress popup, building it on first use as a dimmed, non-cancelable popup with
     * the progress layout as content; later calls reuse the same instance.
     */
    @Override
    public void dismissDialog() {
        if (popup == null) {
            LayoutInflater mInflate = LayoutInflater.from(getApplicationContext());
            popupView = new TextProgressDialog(mInflate, 0);
            popup = new Don.Builder(this).
                    setLayoutType(6).
                    setDimAmount(0.5f).
                    setCustomLayout(popupView).
                    setCancelable(false).
                    build();
        }
        popup.show();
    }

    @Override
    public void setSelectedIndex(int index) {
        // Forwards progress only after dismissDialog has created the popup.
        if (popupView != null) {
            popupView.setProgress(index);
        }
    }

    @Override
    public void setLoading(boolean isSuccess) {
        if (popupView != null) {
            popupView.showResult(isSuccess);
        }
    }

    @Override
    public void onSaveFinished() {
        // Hides the popup and switches its layout back to progress mode, so the next show starts
        // from the progress view rather than a result.
        if (popup != null) {
            popup.dismiss();
            if (popupView != null) {
                popupView.showProgress();
            }
        }
    }

    @Override
    public void hideKeyboard() {
        // Sets the flag that makes onClick and onBackPressed ignore input, disables touch on every
        // panel and shows the loading bar on the UI thread.
        isLoading = true;
        //取消主界面所有UI
        panelManager.setMusicTouchable(false);
        panelManager.setClickEnabled(false);
        panelManager.setTransitionTouchable(false);
        panelManager.setStickerTouchable(false);
        runOnUiThread(() -> loadingBar.setVisibility(View.VISIBLE));
    }

    @Override
    public void resetView() {
        // Reverses hideKeyboard step for step.
        isLoading = false;
        panelManager.setMusicTouchable(true);
        panelManager.setClickEnabled(true);
        panelManager.setTransitionTouchable(true);
        panelManager.setStickerTouchable(true);
        runOnUiThread(() -> loadingBar.setVisibility(View.GONE));
    }

    @Override
    public void showThumbnail(Bitmap bitmap) {
        coverImage.setImageBitmap(bitmap);
        coverImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshList() {
        // INVISIBLE hides the cover while keeping its layout space; the check skips a redundant
        // set.
        if (coverImage.getVisibility() != View.INVISIBLE) {
            coverImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * Requests storage read and write permission and, once it is granted and the SD card check
     * passes, runs the action; a null action is allowed. The requester is created once, and its
     * message and grant listener are replaced on each call, so only the latest action runs.
     */
    @Override
    public void runOnUi(Runnable action) {
        PartyLog.debug(TAG, "checkStorageAndPermission->action:" + action);
        if (storagePermission == null) {
            storagePermission = new PermissionRequester(this);
        }
        storagePermission.setMessageRes(R.string.permission_sdcard_message);
        storagePermission.setGrantListener(() -> {
            if (!StorageUtil.checkSdCardStorage(RecordFinishActivity.this)) {
                return;
            }
            if (action != null) {
                action.run();
            }
        });
        storagePermission.requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean canSwitchToTransition() {
        // Switching to the transition tab is allowed only when the presenter's tryFinish(true)
        // returns true.
        return ((RecordFinishContract.RecordFinishPresenter) presenter).tryFinish(true);
    }

    @Override
    public void onMusicTabSelected() {
        PartyLog.debug(TAG, "onMusicTabSelected->");
    }

    @Override
    public void onTransitionSelected(boolean isFirstSelect) {
        PartyLog.debug(TAG, "onTransitionTabSelected->isFirstSelected:" + isFirstSelect);
        // The presenter's releaseEditor runs only on the first selection of the transition tab.
        if (isFirstSelect) {
            ((RecordFinishContract.RecordFinishPresenter) presenter).releaseEditor();
        }
    }

    @Override
    public void setRecordEnabled(boolean isEnabled) {
        panelManager.setTransitionTabEnabled(isEnabled);
    }

    @Override
    public void setProgressColor(int mCurrentSelect) {
        // Keeps the stored position in step with the adapter's selection.
        this.transitionPosition = mCurrentSelect;
        panelManager.getTransitionAdapter().setSelectedPosition(mCurrentSelect);
    }

    @Override
    public void showHint(int index) {
        panelManager.getTransitionAdapter().scrollToPosition(index);
    }

    @Override
    public void seekTo(long time) {
        panelManager.getMusicAdapter().setOpenedMusicId(time);
    }

    @Override
    public void setStatusIcon(int position) {
        panelManager.getMusicAdapter().scrollToCard(position);
    }

    @Override
    public void showMessage(int index) {
        panelManager.getStickerAdapter().scrollToPosition(index);
    }

    @Override
    public void setPageVisibility(int tabIndex) {
        panelManager.selectTab(tabIndex);
    }

    @Override
    public void showProgressDialog() {
        panelManager.markTransitionChosen();
    }

    @Override
    public void showStickers(List<StickerBean> stickerBeans) {
        panelManager.setStickerList(stickerBeans);
    }

    /**
     * Same pattern as runOnUi but for location permission, with its own requester; the granted
     * path still runs the action only if the SD card check passes.
     */
    @Override
    public void runDelayed(Runnable action) {
        PartyLog.debug(TAG, "checkLocationAndPermission->action:" + action);
        if (locationPermission == null) {
            locationPermission = new PermissionRequester(this);
        }
        locationPermission.setMessage(getString(R.string.permission_location_message));
        locationPermission.setGrantListener(() -> {
            if (!StorageUtil.checkSdCardStorage(RecordFinishActivity.this)) {
                return;
            }
            if (action != null) {
                action.run();
            }
        });
        locationPermission.requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void hideProgressDialog() {
        showToast(getString(R.string.videotool_recordfinish_sticker_located_failed), true);
    }

    @Override
    public void setIndicatorIndex(int index) {
        // Posted to the UI thread so the adapter is touched only there.
        runOnUiThread(() -> panelManager.getStickerAdapter().setSelectedPosition(index));
    }

    @Override
    public void closePage() {
        runOnUiThread(() -> panelManager.getStickerAdapter().refresh());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to each requester that exists, then to analytics.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (storagePermission != null) {
            storagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (locationPermission != null) {
            locationPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        reportPermissionResults(permissions, grantResults);
    }

    @Override
    public boolean onStickerClick(StickerBean item, int position) {
        stickerPosition = position;
        // The position is stored before the presenter call, and the presenter's result is returned
        // to the sticker adapter.
        return ((RecordFinishContract.RecordFinishPresenter) presenter).addStickerAt(item, position);
    }

    @Override
    public void onOfflineTap() {
        // Only when the storage check passes are the toast shown and startPlayback called.
        boolean checkSdCardStorage = StorageUtil.checkStorageEnough(this);
        if (checkSdCardStorage) {
            showToastResId(R.string.videotool_ar_local_material_broken, true);
            ((RecordFinishContract.RecordFinishPresenter) presenter).startPlayback();
        }
    }

    @Override
    public void onVersionLimited() {
        showToastResId(R.string.videotool_ar_version_limit_tips, true);
    }

    @Override
    public boolean onStartDownload(int position, StickerBean item) {
        // Same gatekeeping as onCardTransform: false on low storage or no network. A null sticker
        // is reported as the string "null", and any other by its number.
        boolean checkStorageEnough = StorageUtil.checkStorageEnough(this);
        if (checkStorageEnough) {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                showToastRes(R.string.common_network_error);
                return false;
            }
            int index = ((RecordFinishContract.RecordFinishPresenter) presenter).indexOfSticker(item);
            PartyLog.debug(TAG, "position=" + position + " id=" + index + " item.taskId=" + item.getTaskId());
            String str = item.isNullSticker() ? "null" : item.getNumber();
            EventReporter2.onEventWithValue("StickerDown", "贴纸", str);
        }
        return checkStorageEnough;
    }

    @Override
    public void attachListener(LifecycleCallbacks<?> listener) {
        // The cast requires an ActivityCallbacks; any other LifecycleCallbacks type throws
        // ClassCastException.
        this.lifecycleListener = (ActivityCallbacks) listener;
    }

    private void reportPermissionResults(String[] permissions, int[] grantResults) {
        // Expects grantResults to be at least as long as permissions. Only the write-storage and
        // coarse-location entries are reported, so a request for both storage or both location
        // permissions yields one event per group.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            String set = (grantResults[i] == PackageManager.PERMISSION_DENIED) ? "不允许" : "允许";
            String item = null;
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                item = "存储卡权限";
            } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                item = "定位权限";
            }
            if (item != null) {
                EventReporter2.onEventWithValue("SystemOption", item, set);
            }
        }
    }

    /**
     * Entry point for this screen; the extras written here are the ones initViews reads back under
     * the same keys. A null context, or a call within 420 ms of the previous one, does nothing.
     */
    public static void start(Context context,
                             int musicType,
                             ArrayList<RecordEntity> paths,
                             CameraPreviewAspect aspectMode,
                             SegmentMode segmentMode,
                             long totalTime,
                             boolean isTwoPeople) {
        if (context == null || isJumpTooFrequently()) {
            return;
        }
        Intent intent = new Intent(context, RecordFinishActivity.class);
        intent.putExtra("key_for_music_type", musicType);
        intent.putExtra("video_paths", paths);
        intent.putExtra("key_for_camera_preview_mask_mode", aspectMode);
        intent.putExtra("key_for_camera_segment_mode", segmentMode);
        intent.putExtra("key_for_camera_total_time", totalTime);
        intent.putExtra("key_for_params_from_finsih", isTwoPeople);
        // Only the isTwoPeople path uses a custom animation, with the same animation for enter and
        // exit.
        if (isTwoPeople) {
            ActivityCompat.startActivity(context, intent,
                    ActivityOptionsCompat.makeCustomAnimation(context,
                            R.anim.framework_push_left_in,
                            R.anim.framework_push_left_in).toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The timestamp is updated on every call, including rejected ones, so steady calls under 420
     * ms apart keep being dropped; with calls at 0, 300 and 600 ms after a launch, the 300 call is
     * dropped and resets the mark, so 600 is dropped too.
     */
    private static boolean isJumpTooFrequently() {
        long time = System.currentTimeMillis();
        long res = time - lastClickTime2;
        boolean tooQuickly = res < 420;
        if (tooQuickly) {
            PartyLog.debug(TAG, "isJumpTooFrequently->" + tooQuickly);
        }
        lastClickTime2 = System.currentTimeMillis();
        return tooQuickly;
    }
}
