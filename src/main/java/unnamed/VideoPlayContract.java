/*
 * MVP contract for a video playback screen with sharing. PlayerUiView is the UI side.
 * VideoPlayerView extends BaseModel and supplies the video's path, size, duration, cover and parse
 * state. VideoPlayPresenter is the abstract presenter typed on both of them.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvozo.partynow.videotool.widgets.player.MTPlayerView;

public class VideoPlayContract {

    public interface PlayerUiView extends MvpView {

        void setShareProgress(int progress);

        MTPlayerView getPlayerView();

        void showShareChannels();

        void hideShareChannels();

        void showShareProgressDialog();

        void hideShareProgressDialog();

        void backToCamera();
    }

    public interface VideoPlayerView extends BaseModel {
        String getVideoPath();

        void setVideoPath(String path);

        int getVideoHeight();

        int getVideoWidth();

        boolean isParsed();

        String getCoverPath();

        void setListener(PlayerCallback playerCallback);

        long getVideoDuration();
    }

    /**
     * Package-private, so only code in this package can implement it; it is the type that
     * VideoPlayerView.setListener takes.
     */
    interface PlayerCallback {
        void onFinished();

        void onError(String msg);
    }

    public static abstract class VideoPlayPresenter extends BasePresenter<PlayerUiView, VideoPlayerView> {

        public abstract void saveInstance(Bundle outState);

        public abstract void startPlay();

        public abstract void forceRefreshPlayView();

        public abstract void onDone();

        public abstract void performShare();

        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

        public abstract void initWithIntent(Activity mContext, Intent intent);

        public abstract boolean isSharing();

        public abstract boolean isCompleted();

        public abstract void pausePlay(boolean pausedByLifecycle);

        public abstract View getShareChannelView();
    }

}
