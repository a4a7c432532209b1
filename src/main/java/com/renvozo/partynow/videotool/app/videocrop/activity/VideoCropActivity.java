/*
 * Hosts the screen where an imported video is trimmed to a time section, given a playback rate
 * mode and a filter, and optionally sent to a separate crop-rectangle screen. Intent extras are
 * read and checked before the base onCreate, views are bound in readSavedState, and the section
 * bar is set up once posted. Section bar events, rate radio changes and scroll positions relayed
 * through a LongValueDispatcher all push a trim range to the presenter, then seek or re-prepare
 * playback. The presenter answers through showLoading and setPlaybackReady, which toggle
 * isPreparing and so gate clicks and back presses. Crop rectangles live in static fields shared
 * with setLastCropRects, are saved across recreation and are cleared in onDestroy.
 */
package com.renvozo.partynow.videotool.app.videocrop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.renvozo.library.camera.util.MTGestureDetector;
import com.renvozo.partynow.framework.model.bean.VideoInfo;
import com.renvozo.partynow.videotool.app.camera.view.FilterEntranceLayout;
import com.renvozo.partynow.videotool.app.croprect.activity.CropRectActivity;
import com.renvozo.partynow.videotool.model.FilterEntity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.widgets.crop.ChooseVideoSectionBar;
import com.renvozo.partynow.videotool.widgets.filterRv.FilterRecyclerView;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;
import com.renvozo.partynow.videotool.widgets.takemode.CameraTakeRateBar;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityCallback;
import unnamed.ActivityCallbacks;
import unnamed.EventReporter2;
import unnamed.BaseMvpActivity;
import unnamed.CameraPrefs;
import unnamed.EmptySectionBarListener;
import unnamed.SystemUtils2;
import unnamed.FilterRVController;
import unnamed.LifecycleCallbacks;
import unnamed.LongValueDispatcher;
import unnamed.ImmersiveUtils;
import unnamed.R;
import unnamed.StatusBarUtils;
import unnamed.VideoCropContract;
import unnamed.VideoCropPresenter;
import unnamed.BasicFilterConfig;
import unnamed.PartyLog;

/**
 * 裁剪界面.
 * 此界面编辑控制界面
 */

public class VideoCropActivity extends BaseMvpActivity<VideoCropContract.Presenter> implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        ActivityCallback, VideoCropContract.View2, LongValueDispatcher.OnValueListener, FilterRVController.OnFilterSelectedListener, FilterEntranceLayout.FilterMenuListener {
    private static final String TAG = "VideoCropActivity";
    /**
     * Crop rectangle in video coordinates, given to the presenter on create and on resume; static
     * so setLastCropRects can set it without an instance, and cleared in onDestroy.
     */
    private static RectF sLastVideoCropRect;
    /**
     * Rectangle in crop widget coordinates, passed back to CropRectActivity so it reopens with the
     * last selection.
     */
    private static RectF sLastWidgetCropRect;
    /**
     * Set by setLastCropRects and consumed once by onResume, which applies sLastVideoCropRect and
     * resets the flag.
     */
    private static boolean sHasPendingCropRect = false; // 恢复裁剪框

    @Override
    protected VideoCropContract.Presenter createPresenter(Bundle savedInstanceState) {
        return buildPresenter(savedInstanceState);
    }

    /**
     * Being protected, a subclass may override it; it relies on mVideoPath having been set by
     * readIntentData, which runs before super.onCreate.
     */
    protected VideoCropContract.Presenter buildPresenter(Bundle savedInstanceState) {
        return new VideoCropPresenter(mVideoPath);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The static rectangles and the rate mode are saved so restoreState can put them back
        // after recreation; the keys must match the ones read there.
        outState.putParcelable("key_for_last_selected_rect_for_widget", sLastWidgetCropRect);
        outState.putParcelable("key_for_last_selected_rect_for_video", sLastVideoCropRect);
        outState.putInt("key_for_ratemode_video", mRateMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState, "onRestore");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so mVideoPath, mVideoInfo, mRatio and the crop limits are set
        // before the base class sets up the activity and presenter.
        readIntentData(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        super.onCreate(savedInstanceState);

        // On notched screens the window is laid out full screen; otherwise the status bar is
        // hidden and the result kept so onWindowFocusChanged can hide it again.
        if (ImmersiveUtils.hasNotch()) {
            ImmersiveUtils.applyNotchFullscreen(getWindow());
        } else {
            mIsStatusBarLight = StatusBarUtils.hideStatusBar(getWindow());
        }

        // sLastVideoCropRect is null on a first launch and holds the restored rectangle after
        // recreation.
        presenter.configure(this, mVideoContainer, mVideoInfo, mRatio, sLastVideoCropRect);

        if (lifecycleCallback != null) {
            lifecycleCallback.onCreate(this); // 同步生命周期
        }
        // Deferred with post so the bar is configured on a later pass of the UI thread rather than
        // inside onCreate.
        mCropBar.post(() -> {
            mCropBar.setVideoPath(mVideoInfo.path);
            mCropBar.resetTimeline();
            mCropBar.setMinLimit(mMinCropTime);
            mCropBar.setMaxLimit(mMaxCropTime);

            // Slow mode plays at 0.4x, so the timeline is stretched: a 10000 ms clip gives 10000 /
            // 0.4 = 25000 ms. Modes 1 and 2 use the raw duration.
            if (mRateMode == 4) {
                mCropBar.setVideoTimeLen((long) (mVideoInfo.duration / 0.4F));
            } else {
                mCropBar.setVideoTimeLen(mVideoInfo.duration);
            }
            mCropBar.updateAll();
            final long startTime = mCropBar.getVideoCropStart();
            final long endTime = mCropBar.getVideoCropEnd();
            // The first trim range is read after updateAll, so it already reflects the min and max
            // limits set above.
            presenter.setTrimRange(startTime, endTime);
            presenter.onPlayerPrepared();
            // Fast-slow mode queues no seek; the other modes seek to the section start once the
            // player reports it is prepared.
            if (mRateMode != 2) {
                presenter.setPreparedListener(() -> {
                    presenter.seekTo2(startTime, true);
                });
            }
        });

    }


    @Override
    protected void readSavedState(Bundle savedInstanceState) {
        setContentView(R.layout.videotool_video_crop_activity);
        mCropBar = findViewById(R.id.videotool_video_crop_cropbar);

        mFilterEntranceLayout = findViewById(R.id.videotool_video_crop_filter_layout);
        mFilterEntranceLayout.setOnClickListener(this);
        mFilterEntranceLayout.setFilterMenuState(this);

        mCropRectSelectBtn = findViewById(R.id.videotool_crop_rect_select_btn);
        mCropRectSelectBtn.setOnClickListener(this);

        mFilterRV = findViewById(R.id.videotool_video_crop_filter_rv);
        mFilterController = new FilterRVController(mFilterRV, mFilterEntranceLayout, handler, null);
        mFilterController.setOnFilterSelectedListener(this);

        mRootView = findViewById(R.id.videotool_video_crop_root);
        // Root touches above the section bar become filter gestures in mCropRootTouchListener.
        mRootView.setOnTouchListener(mCropRootTouchListener);

        mVideoContainer = findViewById(R.id.videotool_video_crop_video_container);
        mLoadingView = findViewById(R.id.videotool_video_crop_loading_view);

        mBackBtn = findViewById(R.id.videotool_video_crop_back_iv);
        mDoneBtn = findViewById(R.id.videotool_video_crop_done_tv);

        rateModeRadioGroup = findViewById(R.id.videotool_video_crop_radiogroup);
        rateModeRadioGroup.setOnCheckedChangeListener(this);

        mDoneBtn.setEnabled(false);
        mCropRectSelectBtn.setEnabled(false);
    }

    @Override
    protected void initViews() {
        mBackBtn.setOnClickListener(this);
        mDoneBtn.setOnClickListener(this);
        // 选中时间区间的监听器
        mCropBar.setIChooseVideoSectionBar(new EmptySectionBarListener() {
            // Each section change pushes the new range to the presenter. Fast-slow mode (2) shows
            // loading and re-prepares the player, pausing once prepared; modes 1 and 4 only seek
            // to the new start.
            @Override
            public void onSectionChanged() {
                long startTime = mCropBar.getVideoCropStart();
                long endTime = mCropBar.getVideoCropEnd();
                presenter.setTrimRange(startTime, endTime);
                if (mRateMode == 2) {
                    showLoading(false);
                    presenter.onPlayerPrepared();
                    presenter.setPreparedListener(() -> {
                        presenter.onPlayPause();
                    });
                } else if (mRateMode == 1) {
                    presenter.seekTo2(startTime, true);
                } else if (mRateMode == 4) {
                    presenter.seekTo2(startTime, true);
                }
            }

            @Override
            public void onScrollStopped() {
                super.onScrollStopped();
                PartyLog.debug(TAG, "onScrollStoped ");
                long startTime = mCropBar.getVideoCropStart();
                long endTime = mCropBar.getVideoCropEnd();
                presenter.setTrimRange(startTime, endTime);
                if (mRateMode == 2) {
                    showLoading(false);
                    presenter.onPlayerPrepared();
                    presenter.setPreparedListener(() -> {
                        presenter.onPlayPause();
                    });
                }
            }

            @Override
            public void onScrollTo(long timeAt) {
                super.onScrollTo(timeAt);
                // Positions are queued to the dispatcher rather than seeked directly; it hands
                // values back through onValue.
                mPresenterHelper.enqueue(timeAt);
            }

            @Override
            public void onSectionMoved(ChooseVideoSectionBar bar, float startPer, float endPer) {
                updateFilterMenu(false, true);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus reapplies the system bar state and is forwarded to lifecycleCallback;
        // losing focus is ignored.
        if (hasFocus) {
            if (ImmersiveUtils.hasNotch()) {
                ImmersiveUtils.setFullscreenUi(getWindow());
            } else if (mIsStatusBarLight) {
                StatusBarUtils.hideStatusBar(getWindow());
            }
            if (lifecycleCallback != null) {
                lifecycleCallback.onWindowFocusChanged(this, hasFocus);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventReporter2.onPageStart("VideoCut");
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventReporter2.onPageEnd("VideoCut");
    }

    @Override
    protected void onDestroy() {
        if (lifecycleCallback != null) {
            lifecycleCallback.onDestroy(this); // 同步生命周期
        }
        // The static rectangles and pending flag are cleared after the base teardown so a later
        // instance does not pick up this session's crop.
        super.onDestroy();
        if (mPresenterHelper != null) {
            mPresenterHelper.stop();
        }
        sHasPendingCropRect = false;
        sLastVideoCropRect = null;
        sLastWidgetCropRect = null;
    }

    /**
     * Uptime of the last onResume, used by onPause to spot a pause that follows resume within 15
     * ms.
     */
    private long mLastResumeTime;

    @Override
    protected void onResume() {
        super.onResume();
        PartyLog.debug(TAG, "PN-1663 onResume() called");
        mLastResumeTime = SystemClock.uptimeMillis();
        // A rectangle set by setLastCropRects while this screen was away is applied once: loading
        // is shown and the flag cleared so later resumes skip it.
        if (sLastVideoCropRect != null && sHasPendingCropRect) {
            showLoading(true);
            presenter.setCropRect(sLastVideoCropRect);
            sHasPendingCropRect = false;
        }
        presenter.onPlayStart();
        if (lifecycleCallback != null) {
            lifecycleCallback.onResume((Activity) this); // 同步生命周期
        }
    }

    @Override
    protected void onPause() {
        if (isFinishing()) {
            // The video container is hidden as soon as the activity is finishing.
            mVideoContainer.setAlpha(0f);
        }
        long dx = SystemClock.uptimeMillis() - mLastResumeTime;
        // A pause within 15 ms of resume skips the presenter and lifecycle callbacks: resume at
        // uptime 1000 and pause at 1010 gives dx = 10, so neither is told to pause, though
        // onResume already started playback.
        boolean fastPause = dx < 15;
        PartyLog.debug(TAG, "PN-1663 onPause() called dx=" + dx);
        if (!fastPause) {
            presenter.onPause(this, !isFinishing());
            if (lifecycleCallback != null) {
                lifecycleCallback.onPause((Activity) this); // 同步生命周期
            }
        }
        super.onPause();
        // Recorded after super.onPause; readIntentData checks it on the next creation that has a
        // saved bundle.
        sWasFinishing = isFinishing();
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Clicks are dropped when too rapid or while preparing; isPreparing starts true, so
        // nothing responds until the first setPlaybackReady.
        if (isFastClick() || isPreparing) {
            return;
        }
        int id = v.getId();
        if (id == R.id.videotool_video_crop_filter_layout) {
            mFilterEntranceLayout.toggleFilterMenu();
            mFilterRV.setAutoDismiss(false);
        } else if (id == R.id.videotool_video_crop_done_tv) {
            Intent data = new Intent();
            // The result carries the path, the section bounds from the bar, the current filter id
            // and the presenter's crop rectangle, plus rate mode and display size set below.
            RecordEntity entity = new RecordEntity(mVideoPath, getCropStartTime(), getCropEndTime(), mFilterController.getCurrentFilterId(), presenter.getCropRect());
            entity.setRateMode(mRateMode);
            entity.setRecordWidth(mVideoInfo.showWidth);
            entity.setRecordHeight(mVideoInfo.showHeight);
            data.putExtra("key_for_video_crop_result", (Parcelable) entity);
            setResult(Activity.RESULT_OK, data);
            // Closes the screen through onBackPressed, whose isPreparing check already passed at
            // the top of onClick.
            onBackPressed();
            PartyLog.debug(TAG, "onClick() entity=" + entity);
        } else if (id == R.id.videotool_video_crop_back_iv) {
            onBackPressed();
        } else if (id == R.id.videotool_crop_rect_select_btn) {
            // The timeline is reset before opening the crop-rectangle screen, which receives the
            // last widget rectangle and the ratio.
            mCropBar.resetTimeline();
            EventReporter2.onEvent("ImportVideoCut");
            CropRectActivity.start(this, mVideoPath, sLastWidgetCropRect, mRatio);
        }
    }

    private final LongValueDispatcher mPresenterHelper = new LongValueDispatcher(this);

    @Override
    public void onValue(long timeAt) {
        PartyLog.debug(TAG, "doVideoSeek timeAt=" + timeAt + " isResumed=" + resumed);
        // Seeks only while resumed and outside fast-slow mode; the trim range starts at the
        // scrolled time but keeps the current section end.
        if (resumed && mRateMode != 2) {
            presenter.setTrimRange(timeAt, mCropBar.getVideoCropEnd());
            presenter.seekTo2(timeAt, true);
        }
    }

    @Override
    public void showLoading(boolean on) {
        // isPreparing is set at once on the calling thread. On the UI thread the video is hidden
        // only when on is false, the section bar only when the presenter's render is ready, the
        // filter list always, and both action buttons are disabled.
        isPreparing = true;
        runOnUiThread(() -> {
            if (!on) {
                mVideoContainer.setAlpha(0f);
            }
            if (presenter != null && presenter.isRenderReady()) {
                mCropBar.setAlpha(0f);
            }
            mLoadingView.setAlpha(1f);
            mFilterRV.setAlpha(0f);
            mDoneBtn.setEnabled(false);
            mCropRectSelectBtn.setEnabled(false);
        });
    }


    @Override
    public void showFilters(BasicFilterConfig project, ArrayList<FilterEntity> lastFilters) {
        runOnUiThread(() -> {
            if (mFilterController != null) {
                mFilterController.setFilters(lastFilters);
                if (lastFilters != null) {
                    int camera_filter_index = CameraPrefs.getCameraFilterIndex();
                    // The saved camera filter index is used only when in range: index 3 with five
                    // filters selects it, index 5 is skipped and the controller keeps its own
                    // selection. The presenter then gets the filter data and the controller's
                    // current id.
                    if (camera_filter_index >= 0 && camera_filter_index < lastFilters.size()) {
                        mFilterController.locatePosition2(camera_filter_index);
                    }
                }
            }
            presenter.setFilterData(project);
            presenter.setFilter(mFilterController.getCurrentFilterId());
            PartyLog.debug(TAG, "onVideoLoadResult() called with: info = " + mVideoInfo);
        });
    }

    @Override
    public void setPlaybackReady(boolean ready) {
        // Clears isPreparing and restores all views and buttons whatever ready is; only true also
        // schedules the filter list auto-dismiss and resets the presenter's render-ready flag to
        // false.
        isPreparing = false;
        runOnUiThread(() -> {
            mVideoContainer.setAlpha(1f);
            mFilterRV.setAlpha(1f);
            mCropBar.setAlpha(1f);
            if (ready) {
                mFilterController.scheduleAutoDismiss();
                if (presenter != null) {
                    presenter.setRenderReady(false);
                }
            }
            mLoadingView.setAlpha(0f);
            mDoneBtn.setEnabled(true);
            mCropRectSelectBtn.setEnabled(true);
        });
    }


    public long getCropStartTime() {
        return mCropBar.getVideoCropStart();
    }

    public long getCropEndTime() {
        return mCropBar.getVideoCropEnd();
    }


    /**
     * The section bar's window y is measured on the first touch and cached, with 0 meaning not yet
     * measured, so a bar at y 0 is measured again on every touch.
     */
    private View.OnTouchListener mCropRootTouchListener = new View.OnTouchListener() {
        private MTGestureDetector gestureDetector;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float rawY = event.getRawY();
            if (mCropBarWindowY == 0) {
                int[] location = new int[2];
                mCropBar.getLocationInWindow(location);
                mCropBarWindowY = location[1];
            }
            // 只处理裁剪条上方区域的手势
            if (rawY > mCropBarWindowY) {
                // Touches lower than the top of the bar are not consumed, so they reach other
                // handlers.
                return false;
            }
            // The detector is created lazily on the first touch above the bar.
            if (gestureDetector == null) {
                gestureDetector = new MTGestureDetector(VideoCropActivity.this, new MTGestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onTap(MotionEvent e, MotionEvent upEvent) {
                        // A tap closes the filter menu if it is auto-dismissing.
                        updateFilterMenu(false, true);
                        return true;
                    }

                    @Override
                    public boolean onFlingFromLeftToRight(MotionEvent downEvent, MotionEvent upEvent, float startX, float endX) {
                        // A left-to-right fling selects the previous filter; right-to-left selects
                        // the next.
                        mFilterController.switchToPrevious();
                        return true; // 消费掉
                    }

                    @Override
                    public boolean onFlingFromRightToLeft(MotionEvent downEvent, MotionEvent upEvent, float startX, float endX) {
                        mFilterController.switchToNext();
                        return true; // 消费掉
                    }
                });
            }
            return gestureDetector.onTouchEvent(event);
        }
    };

    // ///////////////////////////////////////////////////// 切换滤镜事件

    @Override
    public void onMenuOpened(boolean animated) {
        // Opening the menu hides back, done and crop-rect buttons; onMenuClosed shows them again.
        mFilterController.show(animated);
        mBackBtn.setVisibility(View.INVISIBLE);
        mDoneBtn.setVisibility(View.INVISIBLE);
        mCropRectSelectBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMenuClosed(boolean animated) {
        mFilterController.hide(animated);
        mBackBtn.setVisibility(View.VISIBLE);
        mDoneBtn.setVisibility(View.VISIBLE);
        mCropRectSelectBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFilterSelected(FilterEntity selectedFilter, int i) {
        // The index is stored so showFilters can reselect it next time; a null filter changes
        // nothing.
        if (selectedFilter != null) {
            presenter.setFilter(selectedFilter.filterId);
            CameraPrefs.setCameraFilterIndex(i);
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Back is ignored while preparing; otherwise the filter menu is closed without animation
        // first.
        if (isPreparing) {
            PartyLog.debug(TAG, "onBackPressed called when isPreparing, so just return for fiting mveditor logic!");
            return;
        }
        updateFilterMenu(false, false);
        super.onBackPressed();
    }

    /**
     * With true the menu is switched only when the controller is not auto-dismissing; with false,
     * only when it is.
     */
    public void updateFilterMenu(boolean mShownOnMenuClick, boolean animated) {
        if (mShownOnMenuClick) {
            if (!mFilterController.isAutoDismissing()) {
                mFilterEntranceLayout.switchFilterMenu(animated);
            }
        } else {
            if (mFilterController.isAutoDismissing()) {
                mFilterEntranceLayout.switchFilterMenu(animated);
            }
        }
    }

    private String mVideoPath;
    private long mMinCropTime;
    private long mMaxCropTime;
    /**
     * Window y of the section bar's top, 0 until the first root touch measures it.
     */
    private int mCropBarWindowY;
    private View mBackBtn;
    private View mCropRectSelectBtn;


    // /////////////////////////////////////////////////


    private boolean mIsStatusBarLight;

    private VideoInfo mVideoInfo;
    private ChooseVideoSectionBar mCropBar;
    private FrameLayout mVideoContainer;
    private ProgressBar mLoadingView;
    private FilterRVController mFilterController;

    private View mDoneBtn;
    private View mRootView;

    private RadioGroup rateModeRadioGroup;
    private FilterEntranceLayout mFilterEntranceLayout;
    private FilterRecyclerView mFilterRV;

    @Override
    public void attachListener(LifecycleCallbacks<?> callback) {
        // The cast means any LifecycleCallbacks that is not an ActivityCallbacks throws
        // ClassCastException here.
        lifecycleCallback = (ActivityCallbacks) callback;
    }

    private ActivityCallbacks lifecycleCallback;


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        float speed = 1.0f;
        // Returns early until intent data and views exist. Normal maps to mode 1 and fast-slow to
        // mode 2, both at speed 1.0; slow maps to mode 4 at 0.4. An unknown id keeps the old mode
        // but uses speed 1.0.
        if (mVideoInfo == null) {
            return;
        }

        if (mCropBar == null) {
            return;
        }

        if (R.id.videotool_video_crop_normal == checkedId) {
            mRateMode = 1;
            speed = 1.0f;
        } else if (R.id.videotool_video_crop_fastslow == checkedId) {
            mRateMode = 2;
            speed = 1.0f;
        } else if (R.id.videotool_video_crop_slow == checkedId) {
            mRateMode = 4;
            speed = 0.4F;
        }
        mCropBar.setMinLimit(mMinCropTime);
        mCropBar.setMaxLimit(mMaxCropTime);
        mCropBar.setVideoSpeed(speed);
        // In slow mode a 12000 ms clip becomes a 30000 ms timeline.
        mCropBar.setVideoTimeLen((long) (mVideoInfo.duration / speed));

        long startTime = mCropBar.getVideoCropStart();
        long endTime = mCropBar.getVideoCropEnd();
        // The current section length is reapplied before updateAll, so the rebuilt timeline keeps
        // the same selected length.
        mCropBar.setSelectedLenth(endTime - startTime);
        mCropBar.updateAll();

        presenter.setPlayMode(mRateMode);

        showLoading(false);
        // The range is read again because updateAll may have moved it; loading is already shown so
        // the re-prepare below runs behind it.
        startTime = mCropBar.getVideoCropStart();
        endTime = mCropBar.getVideoCropEnd();
        presenter.setTrimRange(startTime, endTime);
        presenter.onPlayerPrepared();
        if (mRateMode != 2) {
            final long finalStartTime = startTime;
            presenter.setPreparedListener(() -> {
                presenter.seekTo2(finalStartTime, true);
            });
        }
        // The event value is the label CameraTakeRateBar gives for the new mode.
        EventReporter2.onEventWithValue("ShootModeClick", "\u62cd\u6444\u6a21\u5f0f", CameraTakeRateBar.modeToLabel(mRateMode));
    }

    ///////////////////////////////////////////////////////////////////////////
    // 入口
    ///////////////////////////////////////////////////////////////////////////
    private void readIntentData(Bundle savedInstanceState) {
        // mRatio keeps its 16:9 default when no ratio extra is passed; the time limits default to
        // 5000 and 30000 ms.
        mRatio = getIntent().getFloatExtra("key_for_video_import_ratio", mRatio);
        mMinCropTime = getIntent().getLongExtra("key_for_video_import_min_time", 5 * DateUtils.SECOND_IN_MILLIS);
        mMaxCropTime = getIntent().getLongExtra("key_for_video_import_max_time", 30 * DateUtils.SECOND_IN_MILLIS);
        PartyLog.debug(TAG, "checkIntentDataInValid() called with(页面传值): mVideoPath = [" + mVideoPath + "]" + " mRatio=" + mRatio
                + " maxTime=" + mMaxCropTime + " minTime=" + mMinCropTime);
        mVideoInfo = (VideoInfo) getIntent().getSerializableExtra("key_for_video_info");
        // 前置异常拦截~~~
        if (mVideoInfo != null) {
            // Checks run only when a VideoInfo extra is present; a non-empty cropedPath takes
            // priority over the original path.
            mVideoPath = TextUtils.isEmpty(mVideoInfo.cropedPath) ? mVideoInfo.path : mVideoInfo.cropedPath;
            if (TextUtils.isEmpty(mVideoPath) || !new File(mVideoPath).exists()) {
                showToastRes(R.string.common_video_not_exist);
                finish();
                return;
            }
            // Errors end the screen with a toast in order: missing file, errorRes, then duration
            // below the minimum, so with the default a 4000 ms clip is rejected. A width or height
            // of 2000 or more only warns.
            if (mVideoInfo.errorRes != 0) {
                showToastRes(mVideoInfo.errorRes);
                finish();
                return;
            } else if (mVideoInfo.duration < mMinCropTime) {
                showToastRes(R.string.videotool_video_crop_videotooshort);
                finish();
                return;
            } else if (mVideoInfo.width >= 2000 || mVideoInfo.height >= 2000) {
                showToastRes(R.string.videotool_video_album_resolution_too_high);
            }
        }
        // 恢复状态
        restoreState(savedInstanceState, "onCreate");
        // sWasFinishing is false only when a saved bundle exists and the last onPause in this
        // process was not finishing; then SystemUtils2.killCurrentProcess is called.
        if (!sWasFinishing) {
            SystemUtils2.killCurrentProcess();
        }
    }

    /**
     * Stores both rectangles and marks them pending, so the next onResume gives the video one to
     * the presenter and the next crop-rect open gets the widget one.
     */
    public static void setLastCropRects(RectF videoCropRect, RectF widgetCropRect) {
        sLastVideoCropRect = videoCropRect;
        sLastWidgetCropRect = widgetCropRect;
        sHasPendingCropRect = true;
    }

    /**
     * With a bundle the rectangles and rate mode come back, the mode being 0 if the key is absent
     * since getInt defaults to 0; without one, sWasFinishing is reset to true so the process check
     * in readIntentData passes.
     */
    private void restoreState(Bundle savedInstanceState, String tag) {
        if (savedInstanceState != null) {
            // 加载保存的数据
            sLastWidgetCropRect = savedInstanceState.getParcelable("key_for_last_selected_rect_for_widget");
            sLastVideoCropRect = savedInstanceState.getParcelable("key_for_last_selected_rect_for_video");
            mRateMode = savedInstanceState.getInt("key_for_ratemode_video");
            PartyLog.debug(TAG, tag + " called with(回收重建): sLastCropRectForWidget = [" + sLastWidgetCropRect + "]" + " sLastCropRectForVideo=" + sLastVideoCropRect);
        } else {
            sWasFinishing = true;
        }
    }

    /**
     * Static, so it outlives an instance: onPause writes it and readIntentData reads it on the
     * next creation.
     */
    public static boolean sWasFinishing = true; // 改变finish的状态

    private int mRateMode = 1; // 1、普通，2、快慢,4、慢

    private float mRatio = CameraPreviewAspect.RATIO_16_9.value();
    /**
     * Does nothing for a null context; otherwise starts for a result, which onClick returns under
     * key_for_video_crop_result.
     */
    public static void start(Activity context, VideoInfo videoInfo, float ratio, long minTime, long maxTime, int requestCode) {
        if (context != null) {
            final Intent intent = new Intent(context, VideoCropActivity.class);
            intent.putExtra("key_for_video_info", videoInfo);
            intent.putExtra("key_for_video_import_ratio", ratio);
            intent.putExtra("key_for_video_import_min_time", minTime);
            intent.putExtra("key_for_video_import_max_time", maxTime);
            context.startActivityForResult(intent, requestCode);
        }
    }
    /**
     * Volatile because showLoading and setPlaybackReady set it outside runOnUiThread, while click
     * and back handlers read it on the UI thread.
     */
    private volatile boolean isPreparing = true;
}
