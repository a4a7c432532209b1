/*
 * Activity that shows a three-column grid of videos and lets the user pick one to crop. The
 * caller's minimum and maximum duration and aspect ratio come in as intent extras, written by
 * start() and read in readSavedState. They are passed on to VideoCropActivity, which is opened
 * with request code 1 once the presenter has checked the chosen file. The presenter reports back
 * through the view callbacks for the list, errors, loading and crop progress; most of these post
 * their work with runOnUiThread, so they may be called off the main thread. A successful crop
 * result is handed back to this activity's caller, and the screen closes without its slide-out
 * animation.
 */
package com.renvozo.partynow.videotool.app.videoalbum.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.partynow.framework.component.video.VideoEntity;
import com.renvozo.partynow.framework.model.bean.VideoInfo;
import com.renvozo.partynow.videotool.app.videocrop.activity.VideoCropActivity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.io.File;
import java.util.ArrayList;

import unnamed.EventReporter2;
import unnamed.BaseMvpActivity;
import unnamed.BasePresenter;
import unnamed.DonListenerAdapter;
import unnamed.ImageLoaderHolder;
import unnamed.Logger;
import unnamed.ImmersiveUtils;
import unnamed.StorageUtil;
import unnamed.PreloadScrollListener;
import unnamed.R;
import unnamed.StatusBarUtils;
import unnamed.VideoAlbumAdapter;
import unnamed.VideoAlbumContract;
import unnamed.VideoAlbumPresenter;
import unnamed.Don;
import unnamed.DonHelper;

/**
 * 视频相册选择
 */
public class VideoalbumActivity extends BaseMvpActivity
        implements VideoAlbumAdapter.OnItemClickListener, VideoAlbumContract.View {
    public static final String TAG = VideoalbumActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private VideoAlbumAdapter adapter;
    private View emptyView;
    private TextView noDataText;
    private long minDuration;
    private long maxDuration;
    private boolean playExitAnimation;
    private View loadingView;
    private Don progressDialog;
    /**
     * Default aspect ratio, kept when the intent carries no "key_for_video_ratio" extra, because
     * readSavedState passes the current value as the fallback.
     */
    private float videoRatio = CameraPreviewAspect.RATIO_16_9.value();
    /**
     * Holds the value returned by clearLightStatusBar in initViews on devices without a notch, so
     * onWindowFocusChanged repeats the call only if that first attempt returned true.
     */
    private boolean statusBarTinted;

    @Override
    protected BasePresenter createPresenter(Bundle savedInstanceState) {
        return newPresenter(savedInstanceState);
    }

    /**
     * Subclasses can override this to supply another presenter; the default one receives
     * minDuration as it stands when this is called.
     */
    protected VideoAlbumContract.Presenter newPresenter(Bundle savedInstanceState) {
        return new VideoAlbumPresenter(minDuration);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on gaining focus: notch devices get the full-screen UI again, and other
        // devices clear the light status bar again only when statusBarTinted is true.
        if (hasFocus) {
            if (ImmersiveUtils.hasNotch()) {
                ImmersiveUtils.setFullscreenUi(getWindow());
            } else if (statusBarTinted) {
                StatusBarUtils.clearLightStatusBar(getWindow());
            }
        }
    }

    @Override
    protected void readSavedState(Bundle savedInstanceState) {
        setContentView(R.layout.videotool_video_album);
        // Both duration extras default to 0 when absent; these key strings must match the ones
        // written in start().
        minDuration = getIntent().getLongExtra("KEY_MIN_DUATION", 0);
        maxDuration = getIntent().getLongExtra("KEY_MAX_DUATION", 0);
        playExitAnimation = true;
        emptyView = findViewById(R.id.framework_content_empty_rlayout);
        noDataText = (TextView) findViewById(R.id.framework_no_data_tv);
        recyclerView = (RecyclerView) findViewById(R.id.videotool_videoalbum_rcv);
        noDataText.setTextColor(Color.WHITE);
        loadingView = findViewById(R.id.videotool_album_loading_view);
        videoRatio = getIntent().getFloatExtra("key_for_video_ratio", videoRatio);
        // Three-column grid; the scroll listener is given the shared image loader for the album
        // thumbnails.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addOnScrollListener(
                new PreloadScrollListener(ImageLoaderHolder.getImageLoader(), true, true));
        adapter = new VideoAlbumAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps that isFastClick rejects are ignored, as are positions for which the adapter
        // returns no item.
        if (!isFastClick()) {
            VideoEntity item = adapter.getItem(position);
            if (item != null) {
                String path = item.getPath();
                // A file that no longer exists only shows a toast. If the storage check fails,
                // nothing happens and the presenter is never asked to check the video.
                if (new File(path).exists()) {
                    if (StorageUtil.checkSdCardStorage(this)) {
                        ((VideoAlbumContract.Presenter) presenter).checkVideo(path);
                    }
                } else {
                    showToastRes(R.string.videotool_video_album_not_exist_tips);
                }
            }
        }
    }

    @Override
    public void showVideoInfo(VideoInfo videoInfo) {
        runOnUiThread(() -> {
            // The crop screen opens only while this activity is resumed; if it is not, the video
            // info is dropped.
            if (resumed) {
                // Request code 1 is the one handled in onActivityResult.
                VideoCropActivity.start(this, videoInfo, videoRatio, minDuration, maxDuration, 1);
            }
        });

    }


    @Override
    protected void initViews() {
        // Tapping the empty view hides it and loads the list again.
        emptyView.setOnClickListener(v -> {
            emptyView.setVisibility(View.INVISIBLE);
            ((VideoAlbumContract.Presenter) presenter).loadVideos();
        });
        findViewById(R.id.videotool_videoalbum_close).setOnClickListener(v -> onBackPressed());
        if (ImmersiveUtils.hasNotch()) {
            ImmersiveUtils.applyNotchFullscreen(getWindow());
        } else {
            statusBarTinted = StatusBarUtils.clearLightStatusBar(getWindow());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventReporter2.onPageStart("Album");
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventReporter2.onPageEnd("Album");
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses any dialog DonHelper finds showing; the activity finishes only when
        // nothing was dismissed.
        if (!DonHelper.dismissIfShowing(this)) {
            finish();
        }
    }

    @Override
    public void showLoading() {
        runOnUiThread(() -> {
            loadingView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(() -> loadingView.setVisibility(View.GONE));
    }

    @Override
    public void finish() {
        super.finish();
        // Slide-out animation that pairs with the slide-in in start(); it is skipped after a crop
        // result clears playExitAnimation.
        if (playExitAnimation) {
            overridePendingTransition(0, R.anim.framework_push_bottom_out);
        }
    }

    @Override
    public void showVideoList(ArrayList<VideoEntity> entities) {
        adapter.setData(entities);
        emptyView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String msg) {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        // Clears the grid data so that only the empty view with its message is left.
        adapter.setData(null);
        // A null or empty message falls back to the generic no-data text.
        if (TextUtils.isEmpty(msg)) {
            noDataText.setText(R.string.common_no_data_text);
        } else {
            noDataText.setText(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // crop finished: hand the result back without the exit animation
                    playExitAnimation = false;
                    setResult(Activity.RESULT_OK, data);
                    // This goes through onBackPressed, so if a dialog is showing it is only
                    // dismissed and the activity stays open.
                    onBackPressed();
                    break;
                default:
            }
        }
    }

    @Override
    public void showCropStart() {
        runOnUiThread(() -> {
            // Does nothing if the dialog is already showing. The dialog is built once on first use
            // and reused after that.
            if (!isProgressShowing()) {
                if (progressDialog == null) {
                    progressDialog = new Don.Builder(this).setLayoutType(3)
                            .setThemeRes(R.style.videotool_album_don_style).setDimAmount(0.5f)
                            .setCancelable(true).setDismissOnTouch(false).setListener(new DonListenerAdapter() {

                                @Override
                                public void onCancel(Don confirmDialog) {

                                    Logger.debug(TAG, "ProgressDon onCanceled() called with");
                                    // Cancelling the dialog stops the presenter's work, but only
                                    // if the presenter reports that processing is running.
                                    if (((VideoAlbumContract.Presenter) presenter).isProcessing()) {
                                        ((VideoAlbumContract.Presenter) presenter).cancelProcessing();
                                    }
                                }
                            }).setMessageRes(R.string.videotool_video_processing).build();
                }
                // Resets the dialog to 0 each time it is shown; showProgress later passes each
                // progress value to the same setter.
                progressDialog.setLayoutMode(0);
                progressDialog.show();
            }
        });
    }

    @Override
    public void showProgress(int progress) {
        runOnUiThread(() -> {
            // Progress updates that arrive before showCropStart has created the dialog are
            // ignored.
            if (progressDialog != null) {
                progressDialog.setLayoutMode(progress);
            }
        });
    }

    @Override
    public void hideCropProgress() {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                // The dialog object is kept after dismissing, so the next showCropStart reuses it.
                progressDialog.dismiss();
            }
        });
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Writes the extras this activity reads in readSavedState and opens it for a result with the
     * caller's request code. The caller then gets RESULT_OK with the crop screen's data when a
     * crop finishes.
     */
    public static void start(Activity activity, float videoRatio, long minDuration, long maxDuration, int reqCode) {
        Intent intent = new Intent(activity, VideoalbumActivity.class);
        intent.putExtra("KEY_MIN_DUATION", minDuration);
        intent.putExtra("KEY_MAX_DUATION", maxDuration);
        intent.putExtra("key_for_video_ratio", videoRatio);
        activity.startActivityForResult(intent, reqCode);
        // Slide-in entry animation; finish() plays the matching slide-out unless a crop result was
        // returned.
        activity.overridePendingTransition(R.anim.framework_push_bottom_in, 0);

    }
}
