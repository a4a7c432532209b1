/*
 * Shows a recommended AR effect. A looping progress animation runs until EffectRecommendHelper
 * reports its download, then the downloaded video plays on a loop or a failure hint appears. The
 * result comes straight from the helper when it has already finished by the time the view is made,
 * or otherwise later as a VideoLoadEvent on the EventBus. A category list, queried on a background
 * thread at creation, lets the try button map the effect id to a camera category before the
 * fragment pops itself and releases the helper.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.widgets.player.TextureVideoView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class EffectPushFragment extends BaseFragment {
    private ValueAnimator loadAnimator;
    private RelativeLayout loadHintLayout;
    private ImageView loadingImage;
    private ImageView loadFailedImage;
    private TextView loadFailedText;
    private TextView descText;
    private ProgressBar loadProgress;
    private TextureVideoView videoPlayer;
    private String videoUrl;
    private String effectDesc;
    private String effectId;
    /**
     * Set only when attached to a CameraActivity, otherwise it stays null.
     */
    private CameraPresenterContract.CameraControlView cameraBridge;
    /**
     * Written by the background query in onCreate and read on the main thread in exitFragment;
     * until the query finishes it is null and counts as an empty list.
     */
    private List<ArCategory> categories;

    /**
     * The argument keys here must match the ones read back in onViewCreated.
     */
    public static EffectPushFragment newInstance(String videoUrl, String effectDesc, String effectId) {
        EffectPushFragment effectPushFragment = new EffectPushFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_video_url", videoUrl);
        bundle.putString("extra_effect_desc", effectDesc);
        bundle.putString("extra_effect_id", effectId);
        effectPushFragment.setArguments(bundle);
        return effectPushFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("load-category-from-db") {
            @Override
            public void doWork() {
                categories = ArCategoryDbHelper.queryAllCategories();
                PartyLog.debug("EffectPushFragment", "load category done!" + categories);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CameraActivity) {
            cameraBridge = ((CameraActivity) context).getPresenter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.videotool_ar_effect_push_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle extras = getArguments();
        if (extras != null) {
            videoUrl = extras.getString("extra_video_url");
            effectDesc = extras.getString("extra_effect_desc");
            effectId = extras.getString("extra_effect_id");
        }
        // Close exits without picking a category; the try button reports the tap and then exits
        // with the effect's category.
        view.findViewById(R.id.videotool_ar_nominate_close_iv)
                .setOnClickListener(v -> exitFragment(false));
        view.findViewById(R.id.videotool_ar_nominate_try_btn)
                .setOnClickListener(v -> {
                    EventReporter2.onEventWithValue("TryARFilter", "按钮点击", effectId);
                    exitFragment(true);
                });

        loadHintLayout = (RelativeLayout) view.findViewById(R.id.videotool_ar_nominate_load_hint_rl);
        loadingImage = (ImageView) view.findViewById(R.id.videotool_ar_nominate_loading_iv);
        loadFailedImage = (ImageView) view.findViewById(R.id.videotool_ar_nominate_load_failed_iv);
        loadFailedText = (TextView) view.findViewById(R.id.videotool_ar_nominate_load_failed_tv);
        descText = (TextView) view.findViewById(R.id.videotool_ar_nominate_des_tv);
        loadProgress = (ProgressBar) view.findViewById(R.id.videotool_ar_nominate_load_pb);
        videoPlayer = (TextureVideoView) view.findViewById(R.id.videotool_ar_nominate_player_view);

        videoPlayer.setLooping(true);
        videoPlayer.setAutoPlay(false);
        videoPlayer.setLayoutMode(1);
        videoPlayer.setListener(new PlayerListener() {

            @Override
            public void onError(int what, int extra) {
                super.onError(what, extra);
                showToastRes(R.string.common_system_error);
            }

            @Override
            public void onInfo(int state, int subState) {
                super.onInfo(state, subState);
                // info 2: the first frame is rendered, so the loading hint can go
                if (state == 2) {
                    loadHintLayout.setVisibility(View.GONE);
                }
            }
        });

        // Counts 0 to 100 every 1.5 seconds, forever, at an even rate; the progress bar only
        // follows it once startLoadingAnimation adds the update listener.
        loadAnimator = ValueAnimator.ofInt(0, 100)
                .setDuration(1500);
        loadAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadAnimator.setInterpolator(new LinearInterpolator());

        // Each literal backslash followed by n becomes a real line break, so the description can
        // span several lines.
        if (effectDesc != null) {
            effectDesc = effectDesc.replace("\\n", "\n");
        }
        descText.setText(effectDesc);

        boolean isLoadFinished = EffectRecommendHelper.getInstance().isLoadFinished();
        PartyLog.debugFormat("EffectPushFragment", "onViewCreated->isLoadFinished:%b", isLoadFinished);
        // A download that finished before this view existed posted its event while this fragment
        // was not registered, so its stored result is applied here; otherwise the animation runs
        // until the event arrives.
        if (isLoadFinished) {
            setLoadResult(EffectRecommendHelper.getInstance().isLoadSuccess(), EffectRecommendHelper.getInstance().getSavePath());
        } else {
            startLoadingAnimation();
        }
        // Registered here and unregistered in onDestroyView, so events are taken only while the
        // views exist.
        EventBus.getDefault().register(this);
        EventReporter2.onEventWithId(3,"ARFilterShow","展示量", effectId);
    }

    @Override
    public void onResume() {
        super.onResume();
        PartyLog.debug("EffectPushFragment", "onResume");
        // A non-empty player path marks a successful load, so the video resumes. Without one the
        // loading animation is started again, unless it is already running unpaused.
        boolean hasVideoPath = !TextUtils.isEmpty(videoPlayer.getVideoPath());
        if (hasVideoPath) {
            videoPlayer.start();
            PartyLog.debug("EffectPushFragment", "onResume->start play");
        } else {
            if (loadAnimator.isStarted() && !loadAnimator.isPaused()) {
                return;
            }
            loadAnimator.start();
            PartyLog.debug("EffectPushFragment", "onResume->start mLoadValueAnimator");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PartyLog.debug("EffectPushFragment", "onPause");
        boolean hasVideoPath = !TextUtils.isEmpty(videoPlayer.getVideoPath());
        if (hasVideoPath) {
            videoPlayer.pause();
            PartyLog.debug("EffectPushFragment", "onPause->pause play");
        } else {
            // Only a started animator is paused; onResume starts it again.
            if (loadAnimator.isStarted()) {
                loadAnimator.pause();
                PartyLog.debug("EffectPushFragment", "onPause->pause mLoadValueAnimator");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tears down in step with the views: the player is released, the animator dropped and the
        // EventBus registration undone.
        videoPlayer.release();
        loadAnimator = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean consumesBackPress() {
        // The back press is always consumed and goes no further; exitFragment decides whether
        // anything is popped.
        exitFragment(false);
        return true;
    }

    @Override
    protected boolean shouldAttachToActivity() {
        return true;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, which the view changes in setLoadResult need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoLoadEvent(VideoLoadEvent event) {
        setLoadResult(event.success, event.videoPath);
    }


    private void startLoadingAnimation() {
        // A running animator is cancelled before reuse. Each call adds one more update listener,
        // which stopLoadingAnimation removes again.
        if (loadAnimator.isStarted()) {
            loadAnimator.cancel();
        }
        loadAnimator.addUpdateListener(valueAnimator -> {
            int progress = (int) valueAnimator.getAnimatedValue();
            // The animated setProgress overload exists only from API 24; older versions jump
            // straight to the value.
            if (Build.VERSION.SDK_INT >= 24) {
                loadProgress.setProgress(progress, true);
            } else {
                loadProgress.setProgress(progress);
            }
        });
        loadProgress.setVisibility(View.VISIBLE);
        loadAnimator.start();
    }

    private void stopLoadingAnimation() {
        loadAnimator.cancel();
        loadAnimator.removeAllUpdateListeners();
        loadProgress.setVisibility(View.INVISIBLE);
    }

    private void setLoadResult(boolean isLoadSuccess, String videoPath) {
        PartyLog.debugFormat("EffectPushFragment", "setLoadResult->isLoadSuc:%b videoPath:%s", isLoadSuccess, videoPath);
        if (isLoadSuccess) {
            // The video starts at once only if the fragment is resumed; otherwise onResume starts
            // it, since the path is now set. On failure the loading image gives way to the failure
            // text and image. Either way the progress animation stops.
            videoPlayer.setVideoPath(videoPath);
            if (resumed) {
                videoPlayer.start();
            }
        } else {
            loadingImage.setVisibility(View.GONE);
            loadFailedText.setVisibility(View.VISIBLE);
            loadFailedImage.setVisibility(View.VISIBLE);
        }
        stopLoadingAnimation();
    }

    private void exitFragment(boolean isPraise) {
        FragmentManager fragmentManager = getFragmentManager();
        // Popping the back stack after state is saved throws IllegalStateException, so the whole
        // exit is skipped in that case.
        if (fragmentManager.isStateSaved()) {
            PartyLog.warn("EffectPushFragment", "exitFragment called but curState is saved!(fragmnet may be stoped!)"
                    + " so do nothing avoid crash when checkStateLoss()");
            return;
        }
        fragmentManager.popBackStack();
        // -1 means no category. It changes only when the try button was tapped and the effect id
        // parses.
        int categoryId = -1;
        if (isPraise) {
            try {
                // A non-numeric id throws NumberFormatException, which is caught, leaving
                // categoryId at -1.
                categoryId = Integer.valueOf(effectId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int size = categories == null ? 0 : categories.size();
            if (categoryId >= 0) {
                // Keeps the id only if some category has it. With categories "3" and "7", effect
                // id 7 breaks at index 1, while effect id 9 reaches index 1 unmatched and is reset
                // to -1. An empty or not yet loaded list skips the loop, so the parsed id is kept
                // unchecked.
                for (int i = 0; i < size; i++) {
                    String id = categories.get(i).getId();
                    if (String.valueOf(categoryId).equals(id)) {
                        break;
                    }
                    if (i == size - 1) {
                        PartyLog.warn("EffectPushFragment", "do not find matched category! categoryId:" + categoryId);
                        categoryId = -1;
                    }
                }
            }
        }
        PartyLog.debug("EffectPushFragment", "jump page!isFromTry:" + isPraise + " categoryId:" + categoryId);
        // A matched try selects that category on the camera. Any other exit checks isRecordAllowed
        // and, when it is false, calls hasRecordedSegments.
        if (isPraise && categoryId >= 0) {
            if (cameraBridge != null) {
                cameraBridge.setSegmentIndex(categoryId);
            }
        } else {
            if (!cameraBridge.isRecordAllowed()) {
                cameraBridge.hasRecordedSegments();
            }
        }
        // Releasing the helper cancels its download and drops the singleton, so a later
        // getInstance starts empty.
        stopLoadingAnimation();
        EffectRecommendHelper.release();
    }
}
