/*
 * Shows a looping tip video for the camera's rate take modes. One of two bundled clips is picked
 * from the take mode, which comes from newInstance or from saved state. onCreate starts
 * RateTipsCopyThread to copy the clip into the video cache. Both that thread and onResume call
 * playVideo, which starts playback once the file exists. A one-shot global layout listener sets
 * the content block's top margin from the screen height, a fixed bottom area and a title offset. A
 * tap on the root or the close button pops the fragment and hands the take mode to the camera
 * presenter.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.widgets.player.MTPlayerView;

import java.io.File;
import java.lang.ref.WeakReference;

public class RateTipsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared with the copy thread, which creates the directory if it is missing.
     */
    private static final String cacheDir = PathUtils.getVideoCacheDir();
    private String videoPath;
    /**
     * Mode 2 picks one clip and its text; any other value, including the default 0, picks the
     * other.
     */
    private int takeMode;

    private View rootView;
    private Button closeButton;
    private CameraPresenterContract.CameraControlView callback;
    private MTPlayerView playerView;
    private View contentView;

    /**
     * The mode goes into the arguments so a recreated fragment can read it again when no saved
     * state is present.
     */
    public static RateTipsFragment newInstance(int takeMode) {
        RateTipsFragment fragment = new RateTipsFragment();
        Bundle args = new Bundle();
        args.putInt("PARAMS_TAKE_MODE", takeMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments; both fall back to 0 when the key is missing.
        if (savedInstanceState != null) {
            takeMode = savedInstanceState.getInt("PARAMS_TAKE_MODE", 0);
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                takeMode = arguments.getInt("PARAMS_TAKE_MODE", 0);
            }
        }
        String sourcePath;
        switch (takeMode) {
            case 2://快动作
                sourcePath = "GuideTakeRateTips.mp4";
                videoPath = cacheDir + "/" + sourcePath;
                break;
            default://跳帧
                sourcePath = "GuideSkpFrameTips.mp4";
                videoPath = cacheDir + "/" + sourcePath;
                break;
        }
        // A copy thread starts on every creation; if the target already exists it skips the copy
        // and only triggers playback.
        new RateTipsCopyThread(this, sourcePath, videoPath).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.videotool_camera_rate_tips_fragment, container,
                false);

        contentView = rootView.findViewById(R.id.videotool_guide_content_view);

        final ViewTreeObserver observer = contentView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int contentHeight = contentView.getHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                if(null != layoutParams){
                    float screenHeight = DisplayUtils.getScreenHeight();
                    //屏幕的高度减去底部区域的高度和content的高度，取一半
                    float bottomHeight = DisplayUtils.dpToPx(234.0f);
                    // Example: with a 1920 px screen, dpToPx returning 702 for the bottom area and
                    // content 600 px tall, (1920 - 702 - 600) / 2 = 309; adding a 156 px title
                    // gives a margin of 465.
                    float marginTop = (int) ((screenHeight - bottomHeight - contentHeight)/2.0f);
                    // Content taller than the free space gets no negative margin and starts just
                    // below the title height.
                    marginTop = marginTop<0?0:marginTop;
                    float titleHeight = DisplayUtils.dpToPx(52.0f);
                    marginTop += titleHeight;
                    int finalMarginTop = (int) (marginTop);
                    layoutParams.topMargin = finalMarginTop;
                }
                contentView.setLayoutParams(layoutParams);
                // The observer taken before the view was attached is merged into the window's
                // and dies then; the live one is asked.
                if(contentView.getViewTreeObserver().isAlive()){
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView.setOnClickListener(this);
        closeButton = (Button) rootView.findViewById(R.id.videotool_guide_rate_close_button);
        closeButton.setOnClickListener(this);

        TextView desTv = (TextView) rootView.findViewById(R.id.videotool_guide_rate_des_tv);
        if (takeMode == 2) {
            desTv.setText(R.string.videotool_take_rate_fragment_tips_fast2slow_mode);
        } else {
            desTv.setText(R.string.videotool_take_rate_fragment_tips_skipframe_mode);
        }

        // The content view also routes to onClick, which ignores its id, so a tap inside the
        // content does not dismiss the tip.
        contentView.setOnClickListener(this);
        playerView = (MTPlayerView) rootView.findViewById(R.id.videotool_guide_rate_player_view);
        playerView.setLooping(true);
        playerView.setLayoutMode(1);
        // Autoplay is off; playVideo starts playback only once the copied file exists.
        playerView.setAutoPlay(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PARAMS_TAKE_MODE",takeMode);
    }

    @Override
    protected boolean shouldAttachToActivity() {
        return true;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public boolean consumesBackPress() {
        // Back is swallowed without dismissing, so only taps close this tip.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.videotool_guide_content_view) {
            dismissTips();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CameraActivity) {
            callback = ((CameraActivity) context).getPresenter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        playVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerView != null){
            playerView.release();
        }
    }

    public void pausePlayer(){
        if (playerView != null && playerView.isPlaying()){
            playerView.pause();
        }
    }

    private void dismissTips() {
        FragmentManager fragmentManager = getFragmentManager();
        // Skipped when detached or after state is saved, where popping would throw; the presenter
        // is told the take mode only when the pop happens.
        if (fragmentManager != null && !fragmentManager.isStateSaved()) {
            if (callback != null){
                callback.setBeautyLevel(takeMode);
            }
            fragmentManager.popBackStack();
        }
    }

    private void playVideo() {
        // Reached from onResume and from the copy thread, with the check and start posted to the
        // UI thread; with no path yet it loads only if the file exists, so whichever call comes
        // after the copy starts playback.
        if (playerView != null && !playerView.isPlaying()) {
            runOnUiThread(() -> {
                if (TextUtils.isEmpty(playerView.getVideoPath())) {
                    if (new File(videoPath).exists()) {
                        playerView.setVideoPath(videoPath);
                        playerView.start();
                    }
                } else {
                    playerView.start();
                }
            });
        }
    }

    /**
     * Copies the clip asset into the cache when it is absent, then asks the fragment to play; the
     * weak reference lets a destroyed fragment be collected while the copy runs.
     */
    public static class RateTipsCopyThread extends Thread {
        private WeakReference<RateTipsFragment> fragmentRef;
        private String sourcePath;
        private String targetPath;

        public RateTipsCopyThread(RateTipsFragment fragment, String sourcePath, String targetPath) {
            super("RateTipsCopy");
            this.fragmentRef = new WeakReference<>(fragment);
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        @Override
        public void run() {
            File distFile = new File(targetPath);
            // An existing target is reused without copying.
            if (!distFile.exists()) {
                File file = new File(cacheDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                FileUtils3.copyAsset(BaseApplication.getInstance2(), sourcePath, distFile.getPath());
            }
            if (this.fragmentRef != null) {
                RateTipsFragment fragment = this.fragmentRef.get();
                if (fragment != null) {
                    fragment.playVideo();
                }
            }
        }
    }
}
