/*
 * Shows a video looping under a crop mask and lets the user pick a crop frame at a fixed aspect
 * ratio. The video path, the previous frame and the ratio arrive through the intent from start; a
 * frame saved in the instance-state bundle overrides the intent's frame. The mask and the confirm
 * button stay hidden or disabled until the player reports it is ready. The video size is then
 * passed to the mask so it can map the frame onto the video. Confirming hands both rectangles to
 * VideoCropActivity through a static setter and closes the page instead of returning an activity
 * result.
 */
package com.renvozo.partynow.videotool.app.croprect.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.renvozo.partynow.videotool.app.videocrop.activity.VideoCropActivity;
import com.renvozo.partynow.videotool.widgets.crop.CropMaskView;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;
import com.renvozo.partynow.videotool.widgets.player.TextureVideoView;

import java.io.File;

import unnamed.EventReporter2;
import unnamed.BaseMvpActivity;
import unnamed.DefaultPresenter;
import unnamed.ImmersiveUtils;
import unnamed.PlayerListener;
import unnamed.PresenterContracts2;
import unnamed.Presenter;
import unnamed.R;
import unnamed.StatusBarUtils;
import unnamed.PartyLog;

public class CropRectActivity extends BaseMvpActivity implements View.OnClickListener, PresenterContracts2.PresenterView {

    private static final String TAG = "CropRectActivity";
    /**
     * Used both as the intent extra and as the saved-state key, so restoreState reads the same
     * entry that start and onSaveInstanceState write.
     */
    private static final String INTENT_KEY_CROP_RECT = "key_for_last_selected_rect_for_widget";
    private static final String INTENT_KEY_CROP_RATIO = "key_for_mask_ratio";
    private static final String INTENT_KEY_FOR_VIDEO_PATH = "key_for_video_path";
    private boolean statusBarLight;
    private TextureVideoView videoView;
    private ProgressBar loadingView;
    private CropMaskView cropMaskView;
    private View confirmBtn;
    private View cancelBtn;

    /**
     * Video path being cropped.
     */
    private String videoPath;

    /**
     * Last crop frame, relative to whole view.
     */
    private RectF lastRect;

    /**
     * Aspect-ratio user wants to crop.
     */
    private float maskRatio = CameraPreviewAspect.RATIO_16_9.value();

    protected PresenterContracts2.Presenter buildPresenter(Bundle savedState) {
        return new DefaultPresenter();
    }

    @Override
    protected Presenter createPresenter(Bundle bundle) {
        return buildPresenter(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent and saved state are read before super.onCreate, so videoPath, lastRect and
        // maskRatio are already set when the base class's creation runs.
        readIntentData(savedInstanceState);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PartyLog.log(TAG, "PN-1663 onSaveInstanceState()");
        // Takes the frame the user has currently dragged to, not the one from the intent, so
        // recreation restores the on-screen selection.
        lastRect = cropMaskView.getCropRectForWidget();
        outState.putParcelable(INTENT_KEY_CROP_RECT, lastRect);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PartyLog.log(TAG, "PN-1663 onRestoreInstanceState()");
        restoreState(savedInstanceState, "onRestore");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // On notched devices fullscreen UI is reapplied on every focus gain; otherwise the
            // light status bar is cleared again only if readSavedState's first clear returned
            // true.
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
     * Precedence for lastRect is intent first, then the saved bundle. With a non-null bundle the
     * bundle's value wins even when it holds no rect, in which case lastRect becomes null.
     */
    private void readIntentData(Bundle savedState) {
        Intent intent = getIntent();
        videoPath = intent.getStringExtra(INTENT_KEY_FOR_VIDEO_PATH);
        lastRect = intent.getParcelableExtra(INTENT_KEY_CROP_RECT);
        // Keeps the field's 16:9 default when the caller put no ratio extra.
        maskRatio = intent.getFloatExtra(INTENT_KEY_CROP_RATIO, maskRatio);
        restoreState(savedState, "onCreate");
        // An empty path or a path to a file that does not exist ends the page with a toast before
        // any view is set up.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            showToastRes(R.string.common_video_not_exist);
            closePage();
        }
    }

    @Override
    protected void readSavedState(Bundle savedState) {
        if (ImmersiveUtils.hasNotch()) {
            ImmersiveUtils.applyNotchFullscreen(getWindow());
        } else {
            statusBarLight = StatusBarUtils.clearLightStatusBar(getWindow());
        }

        setContentView(R.layout.videotool_crop_rect_activity);
        videoView = findViewById(R.id.videotool_crop_rect_video_player);
        loadingView = findViewById(R.id.videotool_video_rect_loading_view);
        cropMaskView = findViewById(R.id.videotool_video_rect_maskview);
        confirmBtn = findViewById(R.id.videotool_crop_rect_confirm_btn);
        cancelBtn = findViewById(R.id.videotool_crop_rect_cancel_btn);

        videoView.setAutoPlay(true);
        videoView.setLooping(true);
        videoView.setListener(new PlayerListener() {
            @Override
            public void onPlayState(int state) {
                super.onPlayState(state);
                // state 2 is treated as the video being ready to show
                if (state == 2) {
                    setPlaybackReady(true);
                }
            }

            @Override
            public void onError(int errorType, int errorCode) {
                setPlaybackReady(false);
                super.onError(errorType, errorCode);
            }
        });
        // lastRect may be null here when neither the intent nor the bundle carried a frame.
        cropMaskView.setCropRatio(maskRatio, lastRect);
    }

    @Override
    protected void initViews() {
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        videoView.setVideoPath(videoPath);
        // Starts in the loading state, and the player listener later flips it to ready or closes
        // the page.
        resetViews();
    }

    /**
     * Reset UI to loading-state, and then wait until video player ready.
     */
    public void resetViews() {
        loadingView.setAlpha(1);
        cropMaskView.setAlpha(0);
        confirmBtn.setEnabled(false);
        videoView.setAlpha(0);
    }

    /**
     * Used by both outcomes of the player listener. Either way the spinner is hidden. On success
     * the mask gets the displayed video size before it becomes visible, so its frame matches the
     * video, and only then is confirm enabled. On failure the page closes with a toast.
     */
    public void setPlaybackReady(boolean playable) {
        loadingView.setAlpha(0);
        if (playable) {
            cropMaskView.setVideoSize(videoView.getVideoShowWidth(), videoView.getVideoShowHeight());
            cropMaskView.setAlpha(1);
            videoView.setAlpha(1);
            confirmBtn.setEnabled(true);
        } else {
            showToastRes(R.string.common_system_error);
            closePage();
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early when isFastClick reports a repeated tap, so confirm cannot fire twice.
        if (isFastClick()) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.videotool_crop_rect_confirm_btn) {
            EventReporter2.onEvent("ImportCutConfirm");
            // Passes the frame in video coordinates and in widget coordinates together, so the
            // next screen can both crop the video and restore this mask's position.
            VideoCropActivity.setLastCropRects(cropMaskView.getCropRectForVideo(), cropMaskView.getCropRectForWidget());
            closePage();
        } else if (viewId == R.id.videotool_crop_rect_cancel_btn) {
            closePage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel: the page closes and no rectangles are handed over.
        closePage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with start in onResume so playback stops while the page is not visible.
        videoView.pause();
        PartyLog.log(TAG, "PN-1663 onPause() called isFinishing()=" + isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        PartyLog.log(TAG, "PN-1663 onStop() called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // videoView is assigned only in readSavedState, so it can still be null here.
        if (videoView != null) {
            videoView.release();
        }
        super.onDestroy();
        PartyLog.log(TAG, "PN-1663 onDestroy() called");
    }

    private void closePage() {
        finish();
    }


    /**
     * source only labels the log line; a null bundle leaves lastRect unchanged.
     */
    public void restoreState(Bundle savedInstanceState, String source) {
        if (savedInstanceState != null) {
            lastRect = savedInstanceState.getParcelable(INTENT_KEY_CROP_RECT);
            PartyLog.log(TAG, source + " called with(回收重建): mLastRect = [" + lastRect + "]");
        }
    }

    /**
     * Writes the three extras under the keys readIntentData reads.
     */
    public static void start(Activity activity, String videoPath, RectF lastRect, float maskRatio) {
        Intent intent = new Intent(activity, CropRectActivity.class);
        intent.putExtra(INTENT_KEY_FOR_VIDEO_PATH, videoPath);
        intent.putExtra(INTENT_KEY_CROP_RECT, lastRect);
        intent.putExtra(INTENT_KEY_CROP_RATIO, maskRatio);
        activity.startActivity(intent);
    }
}
