/*
 * Drives the screen shown after a video is edited. The constructor points a VideoParseModel at the
 * saved file, start() makes that model parse it in the background, and attachView wires up the
 * player view and starts looping playback. Sharing waits until the parse has succeeded. The share
 * component is built lazily on the first request for its channel view, then calls back into this
 * class through IVideoSaveBridge for progress dialogs, pausing and resuming the video, the sharing
 * flag and toasts. Saved state, activity results and new intents reach the share component only
 * once it exists.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoSaveBridge;
import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoShareBridge;
import com.renvozo.partynow.framework.modularprotocol.face.CommunityModuleInterface;
import com.renvozo.partynow.videotool.widgets.player.MTPlayerView;

public class EditFinishPresenter extends VideoPlayContract.VideoPlayPresenter implements IVideoSaveBridge {
    private FragmentActivity activity;
    private MTPlayerView playerView;
    private String videoPath;
    private IVideoShareBridge shareBridge;
    /**
     * Set only by the share component through setIsSharing; this class reads it just for isSharing
     * and the startPlay log line.
     */
    private boolean sharing;
    /**
     * Handed to the share component a single time, when getShareChannelView first creates it.
     */
    private Bundle savedState;

    public EditFinishPresenter(String videoPath, Bundle savedState) {
        this.videoPath = videoPath;
        this.savedState = savedState;
        // model is inherited from the parent presenter. Its path must be set before start(),
        // because setListener parses whatever path the model holds at that moment.
        model = new VideoParseModel();
        model.setVideoPath(videoPath);
    }

    @Override
    public void start() {
        // Registering the callback also starts the background parse. onFinished only logs, because
        // the parsed size, duration and cover are read later through the model's getters.
        model.setListener(new VideoPlayContract.PlayerCallback() {
            @Override
            public void onFinished() {
                PartyLog.debug("EditFinishPresenter", "subscribe->onParsed");
            }

            @Override
            public void onError(String errorMsg) {
                PartyLog.debug("EditFinishPresenter", "subscribe->onParseError:" + errorMsg);
                // Checked because the view may not be attached when the main-thread result
                // arrives.
                if (view != null) {
                    view.showToastMessage(errorMsg);
                }
            }
        });
    }

    @Override
    public void attachView(VideoPlayContract.PlayerUiView view) {
        super.attachView(view);
        // activity stays null when the view is not a FragmentActivity, and is then passed as null
        // to the share component factory.
        if (view instanceof FragmentActivity) {
            this.activity = (FragmentActivity) view;
        }
        // Requires a view that returns a player view; nothing here checks it for null.
        playerView = view.getPlayerView();
        // Looping is on and autoplay is off, so playback begins only through the explicit
        // startPlay() call at the end of attachView.
        playerView.setLooping(true);
        playerView.setAutoPlay(false);
        playerView.setListener(new PlayerListener() {
            @Override
            public void onError(int what, int extra) {
                PartyLog.debug("EditFinishPresenter", "onTVVPlayError what=" + what + " extra=" + extra);
                if (EditFinishPresenter.this.view != null) {
                    EditFinishPresenter.this.view.showToastRes(R.string.common_system_error);
                }
                super.onError(what, extra);
            }

            @Override
            public void onStatus(int errorCode, String errMsg) {
                super.onStatus(errorCode, errMsg);
                PartyLog.debug("EditFinishPresenter", "onTVVDataError error=" + errMsg);
            }

            @Override
            public void onInfo(int state, int subState) {
                super.onInfo(state, subState);
                PartyLog.debug("EditFinishPresenter", "onTVVPlayInfoChanged() called with: " + "info = [" + state + "], extra = [" + subState + "]");
            }

            @Override
            public void onPlayState(int playState) {
                super.onPlayState(playState);
                PartyLog.debug("EditFinishPresenter", "onTVVPlayStateChanged() called with: state = [" + playState + "]");
            }
        });
        startPlay();
    }

    @Override
    public void startPlay() {
        // Does nothing while already playing. The path is set only when the player reports none,
        // so later calls start the same source without setting it again.
        boolean isPlaying = playerView != null && playerView.isPlaying();
        PartyLog.debug("EditFinishPresenter", "startPlay isPlaying=" + isPlaying +
                " mIsCurSharing:" + sharing);
        if (playerView != null && !isPlaying) {
            if (TextUtils.isEmpty(playerView.getVideoPath())) {
                playerView.setVideoPath(videoPath);
            }
            playerView.start();
        }
    }

    @Override
    public void pausePlay(boolean pausedByLifecycle) {
        boolean isPlaying = playerView.isPlaying();
        PartyLog.debug("EditFinishPresenter", "pausePlay pausedByLifyCycle=" + pausedByLifecycle +
                " isPlaying=" + isPlaying);
        if (playerView != null && isPlaying) {
            // A lifecycle pause releases the player rather than pausing it, while a user or share
            // pause only pauses it.
            if (pausedByLifecycle) {
                playerView.release();
            } else {
                playerView.pause();
            }
        }
    }


    @Override
    public boolean isCompleted() {
        return playerView != null && playerView.isCompleted();
    }

    @Override
    public void forceRefreshPlayView() {
        PartyLog.debug("EditFinishPresenter", "forceRefreshPlayView->");
        if (playerView != null) {
            playerView.requestForceRefresh();
        }
    }

    @Override
    public void onDone() {
        RestoreUtils.clearRestoreData();
        if (view != null) {
            view.backToCamera();
        }
    }

    @Override
    public void performShare() {
        // parsed turns true only after the background parse succeeds, so until then the user gets
        // a processing toast instead of the share channels; a failed parse leaves it false.
        if (!model.isParsed()) {
            PartyLog.info("EditFinishPresenter", "performShare->isVideoParsed = false");
            if (view != null) {
                view.showToastRes(R.string.videotool_video_processing);
            }
        } else {
            if (view != null) {
                view.showShareChannels();
            }
        }
    }

    @Override
    public boolean isSharing() {
        return sharing;
    }

    @Override
    public View getShareChannelView() {
        // Built once, on first use, then reused. The order matters: video info is set, then
        // initialize runs, then saved state is restored. The model values passed here are those
        // the parse has filled, which performShare checks before the channels are shown.
        if (shareBridge == null) {
            CommunityModuleInterface communityModule = ModuleManager.getInstance()
                    .getModule(CommunityModuleInterface.class);
            shareBridge = communityModule.getVideoShareComponent(activity, this);
            // The arguments are in order: path, cover, width, height, duration in milliseconds.
            shareBridge.setVideoInfo(model.getVideoPath(), model.getCoverPath(),
                    model.getVideoWidth(), model.getVideoHeight(), model.getVideoDuration());
            shareBridge.initialize();
            shareBridge.restoreSaveInstance(savedState);
        }
        return shareBridge.getShareChannelView();
    }

    @Override
    public void showShareProgressDialog() {
        if (view != null) {
            view.showShareProgressDialog();
        }
    }

    @Override
    public void setShareProgress(int progress) {
        if (view != null) {
            view.setShareProgress(progress);
        }
    }

    @Override
    public void hideShareProgressDialog() {
        if (view != null) {
            view.hideShareProgressDialog();
        }
    }

    @Override
    public void hideShareChannelsRV() {
        if (view != null) {
            view.hideShareChannels();
        }
    }

    @Override
    public void pauseVideo() {
        // The share component pauses through the non-lifecycle path, so the player is paused, not
        // released, while sharing.
        pausePlay(false);
    }

    @Override
    public void startVideo() {
        startPlay();
    }

    @Override
    public void setIsSharing(boolean isSharing) {
        this.sharing = isSharing;
    }

    @Override
    public void toast(String text) {
        if (view != null) {
            view.showToastMessage(text);
        }
    }

    @Override
    public void saveInstance(Bundle savedState) {
        // Before the first channel view is requested there is no share component, so nothing is
        // saved.
        if (shareBridge != null) {
            shareBridge.saveInstance(savedState);
        }
    }

    @Override
    public void initWithIntent(Activity activity, Intent intent) {
        // Forwards a new intent to the share component's onWeiboNewIntentResult; it is ignored
        // until that component exists.
        if (shareBridge != null) {
            shareBridge.onWeiboNewIntentResult(activity, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results reach the share component only after it has been created.
        if (shareBridge != null) {
            shareBridge.onActivityResult(requestCode, resultCode, data);
        }
    }
}
