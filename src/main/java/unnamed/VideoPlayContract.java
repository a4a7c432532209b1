package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvozo.partynow.videotool.widgets.player.MTPlayerView;

/**
 * Contract between the video player screen, its presenter and its playback model.
 */
public class VideoPlayContract {

    public interface PlayerUiView extends MvpView {

        void updateProgress(int duration);

        MTPlayerView getPlayerView();

        void showLoading();

        void hideLoading();

        void showPlayButton();

        void hidePlayButton();

        void showError();
    }

    public interface VideoPlayerView extends BaseModel {
        String getVideoPath();

        void setVideoPath(String path);

        int getCurrentPosition();

        int getDuration();
        boolean isPlaying();

        String getCoverPath();

        void setListener(PlayerCallback playerCallback);

        long getStartTime();
    }

    /**
     * Package-private, so only classes in this package can set playback callbacks.
     */
    interface PlayerCallback {
        void onFinished();

        void onError(String msg);
    }

    /**
     * Presenter tied to the activity lifecycle; implementations must handle each lifecycle call
     * and activity result.
     */
    public static abstract class VideoPlayPresenter extends BasePresenter<PlayerUiView, VideoPlayerView> {

        public abstract void onCreate(Bundle savedInstanceState);

        public abstract void onStart();

        public abstract void onStop();

        public abstract void onDestroy();

        public abstract void onResume();

        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

        public abstract void initWithIntent(Activity mContext, Intent intent);

        public abstract boolean isPlayable();

        public abstract boolean isCompleted();

        public abstract void setMuted(boolean isMuted);

        public abstract View getPlayerView();
    }

}
