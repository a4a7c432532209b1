/*
 * Coordinates the camera page: UI calls come in through the control contract and go to a camera
 * model built in the constructor, and results, toasts and visibility changes go back to the
 * attached view, through runOnUiThread when a call can arrive off the main thread. attachView must
 * come first, because it starts the background load of filters, AR categories and music, and every
 * view callback is dropped while view is null. Several flags are shared across methods:
 * isRecording and isDelayMode block aspect changes and the paint animation, hasCheckedRestore and
 * isRestoring steer the startup prompt chain in checkCameraPermission and checkPermission, and
 * orientation follows the rotation listener. detachView clears the view and helpers, unregisters
 * the event bus and cancels the animator.
 */
package com.renvozo.partynow.videotool.app.camera.mvp;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.gpuimagex.ARCoreCamera;
import com.renvozo.gpuimagex.DisplayView;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.app.camera.fragment.arCategory.fragment.ArCategoryFragment;
import com.renvozo.partynow.videotool.app.camera.fragment.segment.fragment.SegmentFragment;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.model.FilterEntity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.util.ArrayList;
import java.util.Stack;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AlbumSaveUtils;
import unnamed.ArCoreCameraFragment;
import unnamed.ArManager;
import unnamed.CameraCacheHelper;
import unnamed.CameraPageHost;
import unnamed.CameraPermissionUtil;
import unnamed.CameraPreviewModel;
import unnamed.CameraPrefs;
import unnamed.CameraPresenterContract;
import unnamed.CountdownTextController;
import unnamed.EffectPushFragment;
import unnamed.EffectRecommendHelper;
import unnamed.FeatureConfigLoader;
import unnamed.FilterListManager;
import unnamed.SwitchManager;
import unnamed.FlagHolder;
import unnamed.MusicManager;
import unnamed.OrientationListener;
import unnamed.R;
import unnamed.PartyLog;
import unnamed.BaseApplication;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.FeedbackPrefs;
import unnamed.ThreadUtils;

/**
 * One instance fills four roles: it is the rotation listener, the control contract, the filter
 * list listener and the countdown listener. Rotation, filter loading and countdown callbacks
 * therefore all land on this same object and share its fields.
 */
public class CameraControlPresenter implements OrientationListener.OnRotationListener, CameraPresenterContract.CameraControlView,
        FilterListManager.FilterListListener, CountdownTextController.CountdownListener {
    private final static String TAG = "CameraControlPresenter";
    /**
     * Null between detachView and attachView, so every use checks it first, including inside
     * posted runnables.
     */
    private CameraPresenterContract.FilterListener view;
    private CameraPresenterContract.CameraCallback filterListLoader;
    private CameraPresenterContract.ShutterListener unreadMsgChecker;
    /**
     * Created lazily by the first startCountdown with that call's TextView. Later calls reuse this
     * controller and ignore any other TextView they pass.
     */
    private CountdownTextController effectPushTips; //视频倒计时控制器
    /**
     * Cleared by detachView and onCameraStart. setTitle, onRectHide and the mask fallback in
     * getPreviewSize do nothing until setRectProvider runs again.
     */
    private CameraPresenterContract.RectProvider maskController; // mask view布局控制
    /**
     * Cleared by detachView and onRecordStarted. Every tracking call that follows is then skipped
     * until setTrackingListener supplies a new one.
     */
    private CameraPresenterContract.TrackingListener recordControl;
    private CameraPresenterContract.AspectHelper previewAspectController;
    private CameraPresenterContract.ArCameraView camera;
    private FilterListManager filterManager;
    private CameraPermissionUtil permissionCheckUtil;
    /**
     * Built lazily in onPaintingChanged and reused for each paint change. detachView removes its
     * listeners and drops it.
     */
    private ValueAnimator paintAnimator;
    /**
     * Registered in start and unregistered in detachView. The default EventBus rejects a second
     * registration of the same subscriber, so start must not run twice without a detach in
     * between.
     */
    private PNEventBus eventBus = new PNEventBus();
    /**
     * Set through setFlashOn. onPause stops capture moving while it is true, and resumeCapture
     * restarts capture and clears it.
     */
    private boolean isActive;
    private OrientationListener orientationListener;
    private String currentTitle;
    private boolean isInitialized = false;
    private volatile boolean isRecording = false; // 录制状态
    /**
     * Starts at 90 and is replaced by the rotation value from onRotationChanged. It feeds
     * isSegmentModeEnabled, the preview orientation and the focus rect.
     */
    private int orientation = 90; // 旋转角度
    private boolean isDelayMode = false; // 视频录制倒计时时isDelayMode = true
    private boolean isRestoring = false;// 是否正在恢复录制的视频文件
    /**
     * Becomes true in hasRecordedSegments or clearSegments and is never set back to false in this
     * class, so the restore prompt chain runs at most once per presenter.
     */
    private boolean hasCheckedRestore = false;
    private boolean isArCoreExist = false; //判断是否绘制过线条
    /**
     * A plain stored value: setArCategoryId writes it and getArCategoryId returns it.
     */
    private int arCategoryId;

    /**
     * Given to the camera in initCamera. The view's onRetry runs on the calling thread, and the
     * album save runs on a worker thread so the write does not hold up the caller.
     */
    private PictureCallback pictureCallback = new PictureCallback() {
        @Override
        public void onPictureCaptured(final Bitmap bitmap) {
            if (bitmap == null || view == null) {
                return;
            }
            view.onRetry();

            ThreadUtils.execute(new ThreadUtils.NamedRunnable("CameraControlPresenter-onPictureCaptured") {

                @Override
                public void doWork() {
                    // The view may have detached before the worker runs. It is checked before the
                    // save and again after it, because the save can take long enough for a detach
                    // to happen in between.
                    if (view == null) {
                        return;
                    }
                    // The watermark setting is read when the save runs, not when the picture was
                    // taken.
                    final boolean isMarkEnabled = CameraPrefs.isMarkEnabled();
                    boolean saved = AlbumSaveUtils.saveBitmapToAlbum(isMarkEnabled, bitmap);
                    if (view != null) {
                        view.setDialogVisible(saved);
                    }
                }
            });
        }
    };

    /**
     * camera and filterManager are assigned only here. The orientation listener gets the
     * application context and this presenter as its listener, but it is not enabled until
     * onResume.
     */
    public CameraControlPresenter() {
        filterListLoader = new CameraPageHost();
        unreadMsgChecker = new FeatureConfigLoader();
        camera = new CameraPreviewModel(this);
        filterManager = new FilterListManager(this);
        orientationListener = new OrientationListener(BaseApplication.getInstance2());
        orientationListener.setListener(this);
    }

    @Override
    public void attachView(CameraPresenterContract.FilterListener view) {
        this.view = view;
        // The view is stored before the load starts, so filter callbacks coming back from the
        // worker can already reach it.
        initCameraResources();
    }

    @Override
    public void start() {
        SwitchManager.getInstance().refreshFromServer();
        eventBus.register();
    }

    @Override
    public void detachView() {
        this.view = null;
        maskController = null;
        recordControl = null;
        previewAspectController = null;
        orientationListener.setListener(null);
        // Unregistering here pairs with the register in start. The event subscriber would
        // otherwise stay reachable from the default bus.
        eventBus.unregister();

        if (paintAnimator != null) {
            // Listeners are removed before the cancel, so no final update frame calls into the
            // view.
            paintAnimator.removeAllUpdateListeners();
            if (paintAnimator.isRunning()) {
                paintAnimator.cancel();
            }
            paintAnimator = null;
        }
    }

    @Override
    public void switchCamera() {
        if (camera != null) {
            camera.switchCamera2();
        }
    }

    @Override
    public void setFilterWithIndex(FilterEntity entity, int index) {
        // The manager's selected index changes only together with the camera's filter, and only
        // when both objects exist.
        if (camera != null && filterManager != null) {
            filterManager.setSelectedIndex(index);
            camera.setFilterWithIndex(entity, index);
        }
    }

    @Override
    public ArrayList<FilterEntity> getFilterEntities() {
        return filterManager != null ? filterManager.getFilters() : null;
    }

    /**
     * Can be called from the background filter load, so the view update is posted to the UI
     * thread. The view is checked again inside the runnable because it may detach between the post
     * and the run.
     */
    public void updateFilterList(final ArrayList<FilterEntity> list) {
        PartyLog.debug(TAG, "updateFilterList called");
        if (view != null) {
            view.runOnUiThread(() -> {
                if (view != null) {
                    view.setFilterList(list);
                }
            });
        }
    }

    @Override
    public void setFilterEnabled(int position, boolean isEnabled) {
        if (view != null) {
            view.setFilterEnabled(position, isEnabled);
        }
    }

    @Override
    public void setAnimating(boolean isAnimating) {
        if (view != null) {
            view.setAnimating(isAnimating);
        }
    }

    @Override
    public int indexOfFilterId(int filterId) {
        // Returns index 0 when there is no manager, so callers fall back to the first filter.
        return filterManager != null ? filterManager.indexOfFilterId(filterId) : 0;
    }

    @Override
    public FilterEntity getFilterAt(int position) {
        return filterManager != null ? filterManager.getFilter(position) : null;
    }

    @Override
    public void setFilterIndex(int position) {
        if (filterManager != null) {
            filterManager.setSelectedIndex(position);
        }
    }

    @Override
    public void setRectProvider(CameraPresenterContract.RectProvider rectProvider) {
        maskController = rectProvider;
    }

    @Override
    public void setTrackingListener(CameraPresenterContract.TrackingListener trackingListener) {
        recordControl = trackingListener;
    }

    @Override
    public void setAspectHelper(CameraPresenterContract.AspectHelper AspectHelper) {
        previewAspectController = AspectHelper;
    }


    /**
     * Forwards to the camera first, then installs pictureCallback on it. A missing bundle leaves
     * isRestoring unchanged.
     */
    @Override
    public void initCamera(Bundle savedInstanceState, Fragment fragment,
            MTCamera.SecurityProgramsListener listener, MTAudioProcessor.PermissionListener audioListener) {
        if (camera != null) {
            camera.initCamera(savedInstanceState, fragment, listener, audioListener);
            camera.setPresenterCallback(pictureCallback);
        }
        if (savedInstanceState != null) {
            // KEY_RESTORE is the key that restoreState writes. A bundle without it reads as false.
            isRestoring = savedInstanceState.getBoolean("KEY_RESTORE");
        }
    }

    @Override
    public void onFilterReset() {
        if (camera != null) {
            camera.onResume3();
        }
    }

    @Override
    public void onDestroyView() {
        if (camera != null) {
            camera.onPause3();
        }
    }

    @Override
    public void onCameraStop() {
        if (camera != null) {
            camera.onDestroy3();
        }
    }

    @Override
    public void dismissDialog() {
        if (camera != null) {
            camera.onStartRecord();
        }
    }

    /**
     * Besides the camera call, drops the rect provider, so mask-driven steps stay off until a new
     * provider is set.
     */
    @Override
    public void onCameraStart() {
        if (camera != null) {
            camera.onStopRecord();
        }
        maskController = null;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // savedInstanceState must not be null while a camera exists, because putBoolean on a null
        // bundle throws. The flag is written only when the camera reports a record orientation
        // above 0.
        if (camera != null) {
            camera.restoreState(savedInstanceState);
            if (camera.getRecordOrientation() > 0) {
                savedInstanceState.putBoolean("KEY_RESTORE", true);
            }
        }
    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        if (camera != null) {
            camera.onViewCreated2(view, savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (camera != null) {
            camera.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 保存当前的镜头方向
     */
    @Override
    public void saveFacing() {
        if (camera != null) {
            MTCamera.Facing facing = camera.getFacing();
            // A null facing leaves the stored preference as it was.
            if (facing != null) {
                CameraPrefs.setFacing(facing);
            }
        }
    }

    @Override
    public void applyFilter(FilterEntity filter, boolean check) {
        // Unlike most forwards, this one does not null-check camera. clearArEffect passes a null
        // filter through here.
        camera.applyFilter(filter, check);
    }

    @Override
    public void onCameraInfoUpdated(MTCamera.CameraInfo info) {

    }

    @Override
    public void onTimeUp() {
        if (view != null) {
            view.onTimeUp();
        }
    }

    @Override
    public void onReset() {
        if (view != null) {
            view.onReset();
        }
    }


    @Override
    public void setTitle(String title) {
        // The title is kept for the progress toast. Each call also asks the mask to show its rect.
        this.currentTitle = title;
        if (maskController != null) {
            maskController.onRectShow();
        }
    }

    @Override
    public void onRecordProgress(final long time) {
        if (view != null) {
            // Progress can arrive off the main thread, so the toast is posted. With title "A" and
            // time 1500 the text is "A拍摄时长:1500", and before any setTitle the string concatenation
            // gives "null拍摄时长:1500".
            view.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.showToastMessage(currentTitle + "拍摄时长:" + time);
                    }
                }
            });
        }
    }

    @Override
    public void onRectHide() {
        if (maskController != null) {
            maskController.onRectHide();
        }
    }

    @Override
    public void setZoomEnabled(boolean isEnabled) {
        camera.setZoomEnabled(isEnabled);
    }

    @Override
    public boolean isCameraReady() {
        return camera.isCameraRunning();
    }

    /**
     * The local flag and the camera's own recording state must both be idle. This keeps repeated
     * triggers from starting a second recording pass.
     */
    @Override
    public void startRecording() {
        if (!isRecording && camera != null && !camera.isRecording()) {
            // The flag is set before the camera is asked anything. Only setRecordButtonEnabled and
            // onRecordError clear it.
            isRecording = true;
            //reset delay mode
            isDelayMode = false;
            if (recordControl != null) {
                recordControl.onTrackingVisible(true);
            }
            MTCamera.Size size = getPreviewSize(); // 使用预览区的长宽
            // Without an aspect controller, the raw device orientation stands in for the aspect
            // mode.
            int rotation = (previewAspectController != null) ? previewAspectController.getAspectMode() : orientation;
            // This is the same value getPreviewOrientation returns.
            int previewRotation = camera.getFilterIndexOf(orientation);
            // Without an aspect controller the rect is null, and the camera gets only the two
            // rotation values.
            RectF rect = (previewAspectController != null)
                    ? previewAspectController.computeAspectRect(size.width, size.height, previewRotation) : null;
            camera.setFocusRect(rect, rotation, orientation);
        }
    }

    @Override
    public void stopRecording(boolean cancel) {
        // The stop is forwarded only while this presenter considers itself recording. Calls at
        // other times are dropped.
        if (isRecording) {
            // The cancel flag goes through unchanged. isRecording stays true here and is cleared
            // later by setRecordButtonEnabled or onRecordError.
            camera.setMirrorEnabled(cancel);
        }
    }

    @Override
    public void updateRecordTimes(long duration, long count, long maxTime) {
        if (view != null) {
            view.updateRecordTimes(duration, count, maxTime);
        }
    }

    @Override
    public void setRecordButtonEnabled(boolean markDeleteOnFinish, boolean gotoNextPage) {
        // Any end of a recording, kept or marked for deletion, releases the recording flag so
        // startRecording can run again.
        isRecording = false;
        if (view != null) {
            view.setFilterState(markDeleteOnFinish, gotoNextPage);
        }
    }

    @Override
    public void onRecordError(boolean flag, boolean tips) {
        // Clears the flag so startRecording can run again after a failure. The storage toast
        // appears only when tips is true and a view is attached.
        isRecording = false;
        if (view != null) {
            view.setBeautyVisible(flag);
            if (tips) {
                view.showToastRes(R.string.common_storage_error);
            }
        }
    }

    @Override
    public boolean isRecordingActive() {
        return isRecording;
    }

    @Override
    public boolean isCameraRecording() {
        return camera.isRecording();
    }

    @Override
    public boolean isFrontCamera() {
        return camera.isFrontCamera();
    }

    @Override
    public void startFaceTracking() {
        camera.startFaceTracking();
    }

    @Override
    public void startCountdown(TextView textView) {
        if (effectPushTips == null) {
            effectPushTips = new CountdownTextController(textView);
        }
        // Always counts from the fixed value 5, with this presenter as the listener.
        effectPushTips.startCountdown(5, this);
    }

    @Override
    public void stopFaceTracking() {
        camera.stopFaceTracking();
    }

    @Override
    public boolean isViewShown() {
        return view != null ? view.isShown() : false;
    }

    @Override
    public void applyRecordingState(boolean prevHasElapse, boolean isShowLoading) {
        if (camera != null) {
            camera.setRecordingState(prevHasElapse, isShowLoading);
        }
    }

    @Override
    public ArrayList<RecordEntity> getRecordEntities() {
        return camera.getRecordEntities();
    }

    @Override
    public void onCountdownStart() {
        // While set, updatePreviewAspect and the paint animation stay off. startRecording,
        // cancelCountdown and onBackPressed clear it.
        isDelayMode = true;
        if (view != null) {
            view.onRecordStart();
        }
        if (recordControl != null) {
            recordControl.onTrackingStart();
        }
    }

    @Override
    public void onCountdownEnd() {
        // isDelayMode is left set here. The startRecording that follows the countdown clears it.
        if (view != null) {
            view.onRecordEnd();
        }
        if (recordControl != null) {
            recordControl.onTrackingStop();
        }
    }

    @Override
    public long getRecordDuration() {
        return camera.getRecordDuration();
    }

    @Override
    public long getMaxRecordTime() {
        return camera.getMaxRecordTime();
    }

    @Override
    public Stack<Long> getSegmentTimes() {
        return camera.getSegmentStack();
    }

    @Override
    public ArrayList<Long> getSegmentDurations() {
        return camera.getSegmentDurations();
    }

    @Override
    public void setSegmentMode(SegmentMode segmentMode) {
        camera.setSegmentMode(segmentMode);
    }

    @Override
    public int getPreviewOrientation() {
        return camera.getFilterIndexOf(orientation);
    }

    @Override
    public boolean isSegmentModeEnabled() {
        // Only 90 and 270 count as landscape. Because orientation starts at 90, this is true
        // before any rotation event.
        return orientation == 90 ||
                orientation == 270;
    }

    @Override
    public int getPreviewWidth() {
        return camera != null ? camera.getPreviewWidth() : 0;
    }

    @Override
    public int getPreviewHeight() {
        return camera != null ? camera.getPreviewHeight() : 0;
    }

    @Override
    public void onRotationChanged(int degree, int rotation) {
        // The degree argument is not used. The aspect is recomputed right away, but
        // updatePreviewAspect skips the change while recording or counting down, so the frame does
        // not jump mid-recording.
        orientation = rotation;
        updatePreviewAspect();
    }

    @Override
    public void onTrackingStateChanged(final
            ARCoreCamera.ARCoreCameraTrackingState state) {
        if (recordControl != null) {
            recordControl.onTrackingStateChanged(state);
        }
    }

    @Override
    public void onPaintingChanged(boolean isPainting) {
        PartyLog.debug(TAG,
                "onArCorePaintStateChanged() called with: isPainting = [" + isPainting + "]");
        if (view != null) {
            // Countdown visibility is set on the calling thread. Only the animation is posted.
            view.setCountdownVisible(!isPainting);
            view.runOnUiThread(() -> {
                // isRecording is volatile and is read when the runnable runs, not when the paint
                // event arrived.
                if (!isRecordingActive() && !isDelayMode) {
                    if (paintAnimator == null) {
                        paintAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                        paintAnimator.addUpdateListener((ValueAnimator animation) -> {
                            float value = (float) animation.getAnimatedValue();
                            if (view != null) {
                                view.setFilterStrength(value);
                            }
                        });
                    }
                    // The shared animator is cancelled before its range changes, so two paint
                    // events never run overlapping animations.
                    if (paintAnimator.isRunning()) {
                        paintAnimator.cancel();
                    }
                    // Starting to paint fades filter strength from 1 down to 0, and stopping paint
                    // brings it back from 0 up to 1.
                    if (isPainting) {
                        paintAnimator.setFloatValues(1f, 0f);
                    } else {
                        paintAnimator.setFloatValues(0f, 1f);
                    }
                    paintAnimator.start();
                }
            });
        }
    }

    @Override
    public void onPaintResultChanged(boolean isExist) {
        PartyLog.debug(TAG,
                "onArCorePaintResultChanged() called with: isExist = [" + isExist + "]");
        // This stored flag is what isArCoreExist returns. When the drawing no longer exists, the
        // tracking listener is also told the paint was cleared.
        isArCoreExist = isExist;
        if (view != null) {
            view.setProgressVisible(isExist);
        }
        if (recordControl != null && !isExist) {
            recordControl.onPaintCleared();
        }
    }

    @Override
    public void showRecordHint() {
        if (camera != null) {
            camera.onPreviewStop();
        }
    }

    @Override
    public void stopTracking() {
        if (recordControl != null) {
            recordControl.onTrackingVisible(false);
        }
    }

    @Override
    public void pauseTracking() {
        if (recordControl != null) {
            recordControl.onTrackingPause();
        }
    }

    @Override
    public boolean isArCoreExist() {
        return isArCoreExist;
    }

    @Override
    public void onSurfaceReady() {
        if (camera != null) {
            camera.onSurfaceReady();
        }
    }

    @Override
    public void finishRecording() {
        if (camera != null) {
            camera.onFocusStart();
        }
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void setBeautyEnabled(boolean enable) {
        camera.setBeautyEnabled3(enable);
        if (view != null && enable) {
            view.setTipVisible(false);
        }
    }

    @Override
    public CameraPreviewAspect getAspectPreview() {
        return previewAspectController != null ? previewAspectController.getAspectPreview()
                : CameraPreviewAspect.FULLSCREEN_PORTRAIT;
    }

    @Override
    public void updatePreviewAspect() {
        // Returns early while recording or during a countdown, so the preview shape stays fixed
        // through a take.
        if (!isMaskAndRotationEnable()) {
            return;
        }

        // Worked through the branches: wide and landscape give RATIO_16_9, wide and portrait give
        // RATIO_9_16, not wide and landscape give FULLSCREEN_PORTRAIT, and not wide and portrait
        // give FULLSCREEN_LANDSCAPE. For example, orientation 270 with wide screen on selects
        // RATIO_16_9.
        boolean isLandscape = isSegmentModeEnabled();
        CameraPreviewAspect aspectPreview;
        if (isWideScreen()) {
            aspectPreview = (isLandscape)
                    ? CameraPreviewAspect.RATIO_16_9
                    : CameraPreviewAspect.RATIO_9_16;
        } else {
            aspectPreview = (isLandscape)
                    ? CameraPreviewAspect.FULLSCREEN_PORTRAIT
                    : CameraPreviewAspect.FULLSCREEN_LANDSCAPE;
        }

        if (previewAspectController != null) {
            previewAspectController.setAspectPreview(aspectPreview, orientation);
        }
    }

    @Override
    public void showTips() {
        if (view != null) {
            view.setTipVisible(true);
        }
    }

    @Override
    public boolean isWideScreen() {
        // The value comes from the camera's isRecordPaused. setWideScreen writes through the
        // camera's setFlashEnabled.
        return camera.isRecordPaused();
    }

    @Override
    public void setWideScreen(boolean wideScreen) {
        if (camera != null) {
            camera.setFlashEnabled(wideScreen);
        }
    }

    @Override
    public boolean hasRecordedSegments() {
        // Running this once marks the restore check done, and from then on isRecordAllowed returns
        // true.
        if (!hasCheckedRestore) {
            hasCheckedRestore = true;
        }
        // 检查是否有暂存的视频
        boolean hasCache = CameraCacheHelper.needsRestore();
        PartyLog.debug(TAG, "hasRecordedSegments() called with: [" +
                hasCache + "]");

        boolean isShown = false;
        // A restore in progress takes priority: the view gets onExit and the result is false even
        // when a cache exists. With a cache and no restore, the view gets onEnter and the result
        // is true. With neither, nothing is shown.
        if (isRestoring) {
            if (view != null) {
                view.onExit();
            }
        } else if (hasCache) {
            if (view != null) {
                view.onEnter();
            }
            isShown = true;
        }
        return isShown;
    }

    @Override
    public boolean isRecordAllowed() {
        // True once hasRecordedSegments or clearSegments has run.
        return hasCheckedRestore;
    }

    @Override
    public void clearSegments() {
        // Only marks the restore check done. No segment data is touched here.
        hasCheckedRestore = true;
    }

    @Override
    public void setSegmentIndex(int position) {
        if (view != null) {
            view.setFilterPosition(position);
        }
    }

    public boolean showCameraActivityTip(FragmentActivity activity) {
        boolean isShown = false;
        boolean arGuideShown = CameraPrefs.isArGuideShown();
        // Shows the guide only while the preference says it has not been shown, and only from a
        // CameraActivity. This method does not mark it shown, which updateProgress does.
        if (!arGuideShown && activity != null && activity instanceof CameraActivity) {
            ((CameraActivity) activity).showFunctionVideoTipFragment();
            isShown = true;
        }
        return isShown;
    }

    @Override
    public boolean checkNeedShowEffectPushTips(FragmentActivity activity) {
        PartyLog.debug(TAG, "checkNeedShowEffectPushTips->");
        boolean isNeedShow = false;
        if (view != null) {
            boolean isShown = view.hasPresenter(EffectPushFragment.class);
            // True only when none of the four fragments is present: the push fragment, the segment
            // fragment, the AR category fragment and the AR mode fragment.
            boolean isOtherShown = !isShown &&
                    !view.hasPresenter(SegmentFragment.class) &&
                    !view.hasPresenter(ArCategoryFragment.class) &&
                    !view.hasPresenter(ArCoreCameraFragment.class);
            boolean isAvailable = EffectRecommendHelper.isAvailable();

            // When nothing covers the page and a recommendation is available, the push fragment is
            // shown. If one is available but cannot be shown, for example because the segment
            // fragment is open, the recommendation is released, unless the push fragment itself is
            // already showing.
            if (isOtherShown && isAvailable && activity != null && activity instanceof CameraActivity) {
                ((CameraActivity) activity).showEffectPushFragment();
                isNeedShow = true;
            } else if (isAvailable && !isShown) {
                EffectRecommendHelper.release();
            }
        }
        return isNeedShow;
    }

    @Override
    public void updateProgress() {
        CameraPrefs.markArGuideShown();
    }

    public boolean isArModeFragmentShown() {
        return view != null && view.hasPresenter(ArCoreCameraFragment.class);
    }

    public boolean isArCategoryShown() {
        return view != null && view.hasPresenter(ArCategoryFragment.class);
    }


    @Override
    public boolean checkStoragePermission(FragmentActivity activity) {
        boolean isShown = false;
        boolean tipsShown = CameraPrefs.isTipsShown();
        // Shows the guide tips fragment only while the tips preference is unset and the activity
        // is a CameraActivity. onRecordResume sets that preference.
        if (!tipsShown && activity != null && activity instanceof CameraActivity) {
            ((CameraActivity) activity).showCameraGuideTipsFragment();
            isShown = true;
        }
        return isShown;
    }

    @Override
    public void onRecordResume() {
        CameraPrefs.markTipsShown();
    }

    @Override
    public boolean shouldShowRateDialog(int count) {
        // Inverts the stored flag for this count. setBeautyLevel writes the same flag through
        // markRateShown.
        return !CameraPrefs.isRateDialogShown(count);
    }

    @Override
    public void setTakeRateMode(int mode) {
        camera.setCameraOrientation(mode);
    }

    @Override
    public void setBeautyLevel(int count) {
        CameraPrefs.markRateShown(count);
    }

    @Override
    public void restoreRecordState(ArrayList<RecordEntity> recordEntities,
            Stack<Long> segmentStack,
            ArrayList<Long> segmentDurations,
            long recordDuration,
            int cameraOrientation) {
        camera.restoreRecordState(recordEntities, segmentStack, segmentDurations,
                recordDuration, cameraOrientation);
    }

    /**
     * Returns true only when a running countdown was stopped. Callers such as onPause use this
     * to skip their normal pause path.
     */
    @Override
    public boolean cancelCountdown() {
        boolean cancel = false;
        if (effectPushTips != null && effectPushTips.isRunning()) {
            // The countdown controller is stopped first, then isDelayMode is cleared. That order
            // matters, because updatePreviewAspect below returns early while isDelayMode is still
            // true.
            effectPushTips.cancel();
            isDelayMode = false;
            if (view != null) {
                view.onDismiss();
            }
            if (recordControl != null) {
                recordControl.onTrackingStop();
            }
            updatePreviewAspect();
            cancel = true;
        }
        return cancel;
    }


    @Override
    public void onFiltersChanged(final ArrayList<FilterEntity> list) {
        PartyLog.debug(TAG, "onFilterListDataLoaded() called with");
        // The list goes to the view first, then the saved filter index from preferences is applied
        // again. If the manager returns no entity for that index, no filter is applied.
        updateFilterList(list);
        if (list != null && filterManager != null) {
            int index = CameraPrefs.getCameraFilterIndex();
            FilterEntity filterEntity = filterManager.getFilter(index);
            if (filterEntity != null) {
                setFilterWithIndex(filterEntity, index);
                // After applying the saved filter, the same position is set as not enabled in the
                // view.
                setFilterEnabled(index, false);
            }
        }
    }

    @Override
    public void refreshUi() {
        // The request is made only when the preference says a refresh is due.
        if (FeedbackPrefs.isUnreadMsgRefreshDue()) {
            unreadMsgChecker.setShutterCallback(
                    new CameraPresenterContract.ShutterListener.ShutterCallback() {
                        @Override
                        public void onShutterDown() {
                            PartyLog.debug(TAG, "refreshUnreadMsgState->onGetStateSuc");
                            // Both dot flags are read from preferences on the callback thread,
                            // then posted to the UI thread. The setting flag goes first in the
                            // call to the view.
                            final int mineFlag = FeedbackPrefs.isShowDotOnMore() ? View.VISIBLE : View.INVISIBLE;
                            final int settingFlag = FeedbackPrefs.isShowDotOnSetting() ? View.VISIBLE : View.INVISIBLE;
                            if (view != null) {
                                view.runOnUiThread(() -> {
                                    if (view != null) {
                                        view.setSelection(settingFlag, mineFlag);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onShutterUp() {
                            // The other callback only logs, so the dot state stays as it was.
                            PartyLog.debug(TAG, "refreshUnreadMsgState->onGetStateFail");
                        }
                    });
        }
    }

    @Override
    public String getSelectedStatisticsId() {
        return filterManager != null ? filterManager.getSelectedStatisticsId() : null;
    }

    @Override
    public String getStatisticsId(int filterIndex) {
        return filterManager != null ? filterManager.getStatisticsId2(filterIndex) : null;
    }

    @Override
    public String getVideoPath() {
        String savePath = (camera != null) ? camera.getSavePath() : null;
        // A null or empty path becomes the literal text "null", so callers never receive a null.
        return TextUtils.isEmpty(savePath) ? "null" : savePath;
    }

    @Override
    public void onBackPressed() {
        isDelayMode = false;
        if (camera != null) {
            camera.onBackPressed();
        }
    }

    @Override
    public float getPreviewRatio() {
        // For example, a 1080 by 1920 size gives 0.5625. A zero height gives 0 instead of dividing
        // by zero.
        MTCamera.Size size = getPreviewSize();
        int width = size.width;
        int height = size.height;
        return height != 0 ? width * 1.0f / height : 0;
    }

    private void initCameraResources() {
        // The three loads run one after another on a single worker thread: filters first, then AR
        // categories, then music.
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("camera-init") {
            @Override
            public void doWork() {
                filterManager.loadFilters();
                ArManager.getInstance().syncOnlineCategories();
                MusicManager.getInstance().fetchOnlineData();
            }
        });
    }

    @Override
    public MTCamera.Size getPreviewSize() {
        int width = 0;
        int height = 0;
        MTCamera.Size size = camera.getOutputSize();
        if (size != null) {
            // Once the camera is running, the output size is used as it is.
            if (isCameraReady()) {
                width = size.width;
                height = size.height;
            } else {
                if (maskController != null) {
                    RectF rectF = maskController.getRectBounds();
                    if (rectF != null) {
                        // Otherwise the mask rect's fractions scale the output size, with the
                        // horizontal bounds using size.height and the vertical bounds using
                        // size.width. With an output of 1920 by 1080 and a rect of 0, 0.1, 1, 0.9,
                        // the bounds are 0, 192, 1080 and 1728, giving 1080 by 1536. Each bound is
                        // truncated to an int before subtracting.
                        int left = (int) (size.height * rectF.left);
                        int top = (int) (size.width * rectF.top);
                        int right = (int) (size.height * rectF.right);
                        int bottom = (int) (size.width * rectF.bottom);
                        width = right - left;
                        height = bottom - top;
                    }
                }
            }
        }
        // When there is no output size, no mask or no rect, the result is 0 by 0, and
        // getPreviewRatio then returns 0.
        return new MTCamera.Size(width, height);
    }

    @Override
    public boolean isRestoring() {
        return isRestoring;
    }

    @Override
    public void clearRestoring() {
        isRestoring = false;
    }

    @Override
    public void setFlashOn(boolean active) {
        isActive = active;
    }

    @Override
    public boolean isFlashOn() {
        return isActive;
    }

    @Override
    public void onPause() {
        // A running countdown is only cancelled, and the rest of the pause path is skipped. While
        // recording, only the loading view is shown.
        if (!cancelCountdown()) {
            if (isRecordingActive()) {
                if (view != null) {
                    view.setLoadingVisible(true);
                }
            } else { // 未录制
                // The flash flag is not cleared here, so resumeCapture can restart capture moving
                // later.
                if (isFlashOn() && camera != null) {
                    camera.stopCaptureMoving3();
                }
                // Rotation updates stop while paused. onResume turns them back on.
                orientationListener.disable();
                // The tracking listener is set visible and started, then has tracking turned off.
                // onResume reverses the last two steps.
                if (recordControl != null) {
                    recordControl.onTrackingVisible(true);
                }
                if (recordControl != null) {
                    recordControl.onTrackingStart();
                }
                if (recordControl != null) {
                    recordControl.setTrackingEnabled(false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Turns rotation updates back on, then stops tracking and enables it again, undoing
        // onPause.
        orientationListener.enable();
        if (recordControl != null) {
            recordControl.onTrackingStop();
        }
        if (recordControl != null) {
            recordControl.setTrackingEnabled(true);
        }

    }

    @Override
    public void resumeCapture() {
        if (isFlashOn() && camera != null) {
            camera.startCaptureMoving3();
            // The flag is cleared after the restart, so a second call does nothing until
            // setFlashOn(true) runs again.
            setFlashOn(false);
        }
    }

    @Override
    public void onShow() {
        if (view != null) {
            view.onShow();
        }
    }

    @Override
    public void attachDisplayView(Activity activity, DisplayView displayView) {
        if (camera != null) {
            camera.attachDisplayView(activity, displayView);
        }
    }

    @Override
    public void setDisplayView(DisplayView displayView) {
        if (camera != null) {
            camera.setDisplayView(displayView);
        }
    }

    @Override
    public boolean onPreviewTouch(MotionEvent motionEvent) {
        return camera != null ? camera.onPreviewTouch(motionEvent) : false;
    }

    @Override
    public void showLoading() {
        if (camera != null) {
            camera.onCameraOpen();
        }
    }

    @Override
    public boolean handleFocusTap(float x, float y) {
        // Without an aspect controller, every tap counts as inside the area.
        return previewAspectController == null ? true :
                (previewAspectController.isInAspectArea(x, y));
    }

    @Override
    public void onRecordStarted() {
        if (camera != null) {
            camera.onCameraClose();
        }
        // After the camera call, tracking callbacks are dropped until setTrackingListener runs
        // again.
        recordControl = null;
    }

    @Override
    public void hideLoading() {
        if (camera != null) {
            camera.onPreviewStart();
        }
        if (view != null) {
            // Resets filter strength to full, the same end value the paint animation reaches when
            // painting stops.
            view.setFilterStrength(1f);
        }
    }

    @Override
    public boolean isPermissionGranted() {
        return camera != null && camera.isPermissionGranted();
    }

    @Override
    public void setFilterConfig(CameraPermissionUtil permissionCheckUtil) {
        // Stored for checkCameraPermission, which returns false until this has been set.
        this.permissionCheckUtil = permissionCheckUtil;
    }

    @Override
    public boolean checkCameraPermission(FragmentActivity activity) {
        if (view == null || permissionCheckUtil == null) {
            return false;
        }

        // Steps in order: reset the permission helper, then request permissions unless the AR mode
        // fragment is showing. The second argument is true while the AR guide has not been shown
        // yet.
        permissionCheckUtil.reset();
        boolean isShown =
                !isArModeFragmentShown() && permissionCheckUtil.requestPermissions(activity, !CameraPrefs.isArGuideShown());

        // This short-circuits, so showCameraActivityTip runs, and may show the guide, only when
        // neither AR fragment is present. Any of the three cases ends the chain here.
        if (isArModeFragmentShown() || isArCategoryShown() || showCameraActivityTip(activity)) {
            return isShown;
        }

        // The restore prompt is considered only once per presenter. After that, only the effect
        // push check runs.
        if (!isRecordAllowed()) {
            // While a permission prompt is up, both branches are skipped. The chain then continues
            // in checkPermission.
            if (!isShown && checkStoragePermission(activity)) {
                clearSegments();
            } else if (!isShown && !checkNeedShowEffectPushTips(activity)) {
                hasRecordedSegments();
            }
        } else {
            checkNeedShowEffectPushTips(activity);
        }
        return isShown;
    }

    @Override
    public void checkPermission(FragmentActivity activity, boolean isShown) {
        // Same order as checkCameraPermission, but only when the permission step reported isShown.
        // The restore flag is not re-checked after the guide tips.
        if (!isArModeFragmentShown() && isShown && !isRecordAllowed()) {
            // The first prompt that shows ends the chain. Guide tips mark the restore check done
            // directly, and the draft check runs only when no effect push is shown.
            if (checkStoragePermission(activity)) {
                clearSegments();
            } else if (!checkNeedShowEffectPushTips(activity)) {
                // 检查是否显示草稿箱选择
                hasRecordedSegments();
            }
        }
    }

    @Override
    public void startCaptureMoving() {
        if (camera != null) {
            camera.startCaptureMoving3();
        }
    }

    @Override
    public void onRecordPause() {
        if (camera != null) {
            // Stops capture moving without touching the flash flag.
            camera.stopCaptureMoving3();
        }
    }

    @Override
    public void onTrackingReset() {
        if (recordControl != null) {
            recordControl.onTrackingReset();
        }
    }

    public boolean isMaskAndRotationEnable() {
        PartyLog.debug(TAG, "isMaskAndRotationEnable() called" +
                " isRecording=" + isRecording +
                " isDelayMode=" + isDelayMode);
        // True only when neither a recording nor a countdown is in progress. Every call is logged.
        return !isRecording && !isDelayMode;
    }

    @Override
    public void takePhoto() {
        if (camera != null) {
            camera.takePicture();
        }
    }

    @Override
    public boolean hasArEffect() {
        return camera != null && camera.hasArEffect();
    }

    @Override
    public int getCurrentEffectId() {
        FilterEntity effect = camera != null ? camera.getArEffect() : null;
        // Falls back to the default effect id when there is no camera or no AR effect.
        return effect != null ? effect.effectId : FilterEntity.DEFAULT_EFFECT_ID;
    }

    @Override
    public String getArStatisticsId() {
        FilterEntity effect = camera != null ? camera.getArEffect() : null;
        return effect != null ? effect.getArStatisticsId() : null;
    }

    @Override
    public void clearArEffect() {
        // Passing a null filter removes the current effect.
        applyFilter(null, false);
    }

    @Override
    public int getArCategoryId() {
        return arCategoryId;
    }

    @Override
    public void setArCategoryId(int categoryId) {
        arCategoryId = categoryId;
    }

    @Override
    public boolean isArCoreMode() {
        return camera != null && camera.isArCoreMode();
    }

    @Override
    public void setArCoreMode(boolean arCoreMode) {
        if (camera != null) {
            camera.setArCoreMode(arCoreMode);
        }
    }

    /**
     * Leaving the ARCore category takes its effect and drawing away with it.
     */
    @Override
    public void exitArCoreCategory() {
        clearArEffect();
    }

    @Override
    public void onArCoreCancelClick() {
        if (camera != null) {
            camera.undoPainting();
        }
    }

    @Override
    public boolean isPainting() {
        return camera != null && camera.isPainting();
    }

    @Override
    public String getFilterNameById(int filterId) {
        // Resolves the id to an index, then the index to an entity, both through the filter
        // manager. Returns null when no entity comes back.
        FilterEntity filter = getFilterAt(indexOfFilterId(filterId));
        return filter != null ? filter.name : null;
    }

    @Override
    public long removeLastSegment() {
        // Returns 0 when there is no camera.
        return camera != null ? camera.deleteLastSegment() : 0L;
    }

    @Override
    public void discardRecords() {
        if (camera != null) {
            camera.discardRecords();
        }
    }

    @Override
    public boolean isMarkDeleteOnRecordFinish() {
        return camera != null && camera.isDeletePending();
    }

    @Override
    public void setGotoNextPage() {
        if (camera != null) {
            camera.markNextPageOnFinish();
        }
    }

    /**
     * The preview is stopped before the finish page opens; the camera fragment starts it again
     * when it resumes.
     */
    @Override
    public void prepareRecordFinish() {
        if (camera != null) {
            camera.onPreviewStop();
        }
    }

    /**
     * Implemented only by the pictureCallback field. The camera receives it in initCamera.
     */
    public interface PictureCallback {
        void onPictureCaptured(Bitmap bitmap);
    }

    /**
     * An inner class so its handler can reach the outer view field. The outer class can still call
     * the private constructor.
     */
    class PNEventBus {
        private PNEventBus() {
        }

        public void register() {
            // The subscriber registered is this inner object, not the presenter, so only its
            // onEvent method gets bus events.
            EventBus.getDefault().register(this);
        }

        public void unregister() {
            EventBus.getDefault().unregister(this);
        }

        /**
         * EventBus finds subscriber methods through their annotation, and Keep protects this
         * method from being stripped or renamed by code shrinking. MAIN thread mode delivers on
         * the main thread, so the view is called directly without runOnUiThread.
         */
        @Keep
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(FlagHolder event) {
            PartyLog.debug(TAG, "PNEventBus->onEvent:EffectPromptVisibilityChangedEvent("
                    + event.booleanVal + ")");
            if (view != null) {
                view.setFilterVisible(event.booleanVal);
            }
        }
    }
}
