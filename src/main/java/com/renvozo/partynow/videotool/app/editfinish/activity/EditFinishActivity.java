/*
 * Shows the finished edited video and offers done, share and back actions, with playback and
 * sharing delegated to a presenter cast to VideoPlayContract.VideoPlayPresenter. The presenter
 * calls back into this view to show or hide the share-channel panel and a share progress dialog.
 * Showing the panel slides it up while the bottom bar fades out. A tap on the root view reverses
 * this. The recording session from the intent (segment list, aspect, segment mode, total time,
 * music type) is kept only so back can reopen RecordFinishActivity with it. backToCamera instead
 * returns to an existing CameraActivity.
 */
package com.renvozo.partynow.videotool.app.editfinish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvozo.library.camera.util.MTGestureDetector;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.app.recordfinish.activity.RecordFinishActivity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;
import com.renvozo.partynow.videotool.widgets.player.MTPlayerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import unnamed.EventReporter2;
import unnamed.BaseMvpActivity;
import unnamed.EditFinishPresenter;
import unnamed.ImmersiveUtils;
import unnamed.Presenter;
import unnamed.R;
import unnamed.StatusBarUtils;
import unnamed.VideoPlayContract;
import unnamed.AnimatorBuilder;
import unnamed.PartyLog;
import unnamed.Don;
import unnamed.DonHelper;
import unnamed.ViewAnimator;

public class EditFinishActivity extends BaseMvpActivity implements View.OnClickListener, VideoPlayContract.PlayerUiView {
    private String videoPath;
    private boolean statusBarLight;
    private MTPlayerView playerView;
    private RelativeLayout bottomBar;
    private LinearLayout shareLayout;
    /**
     * Natural height of the share-channel view, measured once in showShareChannels and used as the
     * slide distance in both directions.
     */
    private int shareHeight;
    /**
     * True only after the show animation has finished, and cleared at the start of
     * hideShareChannels; the root tap listener uses it to decide whether to hide.
     */
    private boolean actionsHidden;

    /**
     * This field, aspect, segmentMode, totalTime and musicType are filled in initViews and read
     * only by onBackPressed.
     */
    private ArrayList<RecordEntity> videoPaths;
    private CameraPreviewAspect aspect;
    private SegmentMode segmentMode;
    private long totalTime;
    private int musicType;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private MTGestureDetector gestureDetector;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector is created on the first touch and reused afterwards. A tap only brings
            // the actions back when showShareChannels has hidden them.
            if (gestureDetector == null) {
                gestureDetector = new MTGestureDetector(EditFinishActivity.this,
                        new MTGestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onTap(MotionEvent firstDown, MotionEvent up) {
                                if (actionsHidden) {
                                    hideShareChannels();
                                }
                                return true;
                            }
                        });
            }

            // The detector's return value decides whether the root view consumes the event.
            return gestureDetector.onTouchEvent(event);
        }
    };

    private Don donDialog;

    @Override
    protected Presenter createPresenter(Bundle savedState) {
        return buildPresenter(savedState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the path is already set if createPresenter runs during
        // base creation and passes it to EditFinishPresenter.
        videoPath = getIntent().getStringExtra("video_path");

        super.onCreate(savedInstanceState);

        // A missing or nonexistent video closes the page; otherwise the presenter is set up from
        // the launch intent.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            showToastRes(R.string.common_video_not_exist);
            finish();
        } else {
            if (null != presenter) {
                ((VideoPlayContract.VideoPlayPresenter)presenter).initWithIntent(this, getIntent());
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (ImmersiveUtils.hasNotch()) {
                ImmersiveUtils.setFullscreenUi(getWindow());
            } else {
                if (statusBarLight) {
                    StatusBarUtils.clearLightStatusBar(getWindow());
                }
            }
        }
    }

    /**
     * Passing savedState lets the presenter read back what saveInstance wrote in
     * onSaveInstanceState.
     */
    protected VideoPlayContract.VideoPlayPresenter buildPresenter(Bundle savedState) {
        return new EditFinishPresenter(videoPath, savedState);
    }

    @Override
    protected void readSavedState(Bundle savedState) {
        setContentView(R.layout.videotool_edit_finish_activity);

        // Listening on the root lets a tap anywhere on the page bring the actions back after
        // sharing hid them.
        findViewById(R.id.videotool_edit_finish_root_rl).setOnTouchListener(touchListener);

        bottomBar = findViewById(R.id.videotool_edit_finish_bottom_action_rl);
        shareLayout = findViewById(R.id.videotool_edit_finish_share_ll);
        playerView = findViewById(R.id.videotool_edit_finish_player_view);

        if (ImmersiveUtils.hasNotch()) {
            ImmersiveUtils.applyNotchFullscreen(getWindow());
        } else {
            // Remembered so onWindowFocusChanged clears the light status bar again only if this
            // first clear returned true.
            statusBarLight = StatusBarUtils.clearLightStatusBar(getWindow());
        }
    }

    @Override
    public MTPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();

        // These defaults stay when an extra is missing or has another type; instanceof is false
        // for null, so absent extras never reach the cast.
        aspect = CameraPreviewAspect.FULLSCREEN_PORTRAIT;
        segmentMode = SegmentMode.Mode10S4Seg;
        videoPaths = intent.getParcelableArrayListExtra("video_paths");

        Serializable serializable = getIntent().getSerializableExtra("key_for_camera_preview_mask_mode");
        if (serializable instanceof CameraPreviewAspect) {
            aspect = (CameraPreviewAspect)serializable;
        }

        serializable = getIntent().getSerializableExtra("key_for_camera_segment_mode");
        if (serializable instanceof SegmentMode) {
            segmentMode = (SegmentMode)serializable;
        }
        // Absent extras give 0 for both total time and music type.
        totalTime = getIntent().getLongExtra("key_for_camera_total_time", 0);
        musicType = intent.getIntExtra("key_for_music_type", 0);

        findViewById(R.id.videotool_edit_finish_back_iv).setOnClickListener(this);
        findViewById(R.id.videotool_edit_finish_done_tv).setOnClickListener(this);
        findViewById(R.id.videotool_edit_finish_share_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) return;
        int id = v.getId();
        if (id == R.id.videotool_edit_finish_done_tv) {
            ((VideoPlayContract.VideoPlayPresenter)presenter).onDone();
        } else if (id == R.id.videotool_edit_finish_back_iv) {
            onBackPressed();
        } else if (id == R.id.videotool_edit_finish_share_iv) {
            ((VideoPlayContract.VideoPlayPresenter)presenter).performShare();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Completed and idle states both restart playback; while a share is in progress the play
        // view is only refreshed, so returning from a share target does not restart the video.
        if (((VideoPlayContract.VideoPlayPresenter)presenter).isCompleted()) {
            ((VideoPlayContract.VideoPlayPresenter)presenter).startPlay();
        } else if (((VideoPlayContract.VideoPlayPresenter)presenter).isSharing()) {
            ((VideoPlayContract.VideoPlayPresenter)presenter).forceRefreshPlayView();
        } else {
            ((VideoPlayContract.VideoPlayPresenter)presenter).startPlay();
        }
        // Page timing is paired with onPageEnd in onPause.
        EventReporter2.onPageStart("FilmEnding");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((VideoPlayContract.VideoPlayPresenter)presenter).pausePlay(true);
        EventReporter2.onPageEnd("FilmEnding");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.release();
    }


    @Override
    public void showShareChannels() {
        // The share view is built and added only once; later calls reuse it and the cached
        // shareHeight.
        if (shareLayout.getChildCount() == 0) {
            final View shareView = ((VideoPlayContract.VideoPlayPresenter)presenter).getShareChannelView();
            // Mode 0 is MeasureSpec.UNSPECIFIED, so the view reports its natural height before it
            // is attached.
            shareView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
            shareHeight = shareView.getMeasuredHeight();
            shareView.setClickable(true);
            shareLayout.addView(shareView);
        }

        // Over 500 ms the panel moves from shareHeight below its resting place up to 0 while the
        // bottom bar fades from 1 to 0. For example, with shareHeight 300 it starts 300 px down.
        ViewAnimator.animate(new View[]{shareLayout})
            .setDuration(500)
            .translationY(shareHeight, 0)
            .withViews(new View[]{bottomBar})
            .alpha(1, 0)
            .setEndListener(() -> actionsHidden = true)
            .start();
    }

    @Override
    public void hideShareChannels() {
        // Cleared before animating, so further taps during the hide do not start it again.
        actionsHidden = false;
        ViewAnimator.animate(new View[]{shareLayout})
            .setDuration(500)
            .translationY(0, shareHeight)
            .withViews(new View[]{bottomBar})
            .alpha(0, 1)
            .start();
    }

    @Override
    public void showShareProgressDialog() {
        // Dialog calls are posted to the UI thread so the presenter may call these three methods
        // from any thread. The dialog is built on first use and reused afterwards.
        runOnUiThread(() -> {
            if (null == donDialog) {
                donDialog = new Don.Builder(EditFinishActivity.this)
                    .setLayoutType(3)
                    .setThemeRes(R.style.DonStyle)
                    .setDimAmount(0.5f)
                    .setCancelable(true)
                    .setDismissOnTouch(false)
                    .setMessageRes(R.string.videotool_video_sharing)
                    .build();
            }
            donDialog.show();
        });
    }

    @Override
    public void setShareProgress(int progress) {
        runOnUiThread(() -> {
            if (null != donDialog) {
                // Progress is forwarded only once the dialog exists; earlier updates are dropped.
                donDialog.setLayoutMode(progress);
            }
        });
    }

    @Override
    public void hideShareProgressDialog() {
        runOnUiThread(() -> {
            if (null != donDialog) {
                donDialog.dismiss();
            }
        });
    }

    @Override
    public void backToCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        // CLEAR_TOP removes activities above an existing CameraActivity. SINGLE_TOP then delivers
        // this intent to that instance through onNewIntent instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_activity_from", 1);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (presenter != null) {
            ((VideoPlayContract.VideoPlayPresenter)presenter).initWithIntent(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PartyLog.log("EditFinishActivity",
            "onActivityResult->" + "requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        if (null != presenter) {
            ((VideoPlayContract.VideoPlayPresenter)presenter).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((VideoPlayContract.VideoPlayPresenter)presenter).saveInstance(outState);
    }

    @Override
    public void onBackPressed() {
        // When a dialog was showing, back only dismisses it.
        if (DonHelper.dismissIfShowing(this)) {
            return;
        }
        // Reopens the record-finish screen with the session data read in initViews, then closes
        // this page.
        RecordFinishActivity.start(this, musicType, videoPaths, aspect, segmentMode, totalTime, true);
        finish();
    }

    public static void start(Context context, String videoPath, int musicType,
        ArrayList<RecordEntity> videoPaths, CameraPreviewAspect aspect,
        SegmentMode segmentMode, long totalTime) {
        // A null context is ignored and nothing is started.
        if (context != null) {
            Intent intent = new Intent(context, EditFinishActivity.class);
            // Keys match those read in onCreate and initViews.
            intent.putExtra("video_path", videoPath);
            intent.putExtra("key_for_music_type", musicType);
            intent.putExtra("video_paths", videoPaths);
            intent.putExtra("key_for_camera_preview_mask_mode", aspect);
            intent.putExtra("key_for_camera_segment_mode", segmentMode);
            intent.putExtra("key_for_camera_total_time", totalTime);
            context.startActivity(intent);
        }
    }
}
