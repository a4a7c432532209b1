/*
 * Declares the contract between the video crop screen's view, model and presenter. View2 is told
 * about loading, whether playback is ready and which filters to list. Model owns video loading,
 * the player lifecycle, trimming, filters and the crop rectangle. Presenter, a BasePresenter over
 * both, exposes the operations the screen calls and mostly hands them to the Model. The
 * presenter's configure takes video info and a crop ratio, while the model's configure takes the
 * already derived output size, bitrate and fps, so the presenter does that conversion.
 */
package unnamed;

import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvozo.partynow.framework.model.bean.VideoInfo;
import com.renvozo.partynow.videotool.model.FilterEntity;

import java.util.ArrayList;

/**
 * 视频裁剪页的 MVP 接口定义
 */
public class VideoCropContract {
    public interface View2 extends BaseView {
        void showLoading(boolean show);

        void setPlaybackReady(boolean ready);

        /**
         * Receives both the raw filter configuration and the list of display entities built from
         * its items.
         */
        void showFilters(BasicFilterConfig videoProject, ArrayList<FilterEntity> filters);
    }

    public interface Model extends BaseModel {
        void loadVideo();

        boolean resume();

        void onPause(Object sourceId, boolean keepMVLifeCycle);

        void release();

        /**
         * Expects an output width and height in pixels rather than a ratio; the crop rectangle is
         * in the coordinates of the video's showWidth and showHeight.
         */
        void configure(FragmentActivity activity, ViewGroup container,
                       int width, int height, long bitrate, float fps, RectF cropRect);

        void launchEditor();

        void seekTo(long targetMs, boolean seekToForce);

        void setTrimRange(long start, long end);

        void setPlayMode(int mode);

        void setFilterData(BasicFilterConfig videoProject);

        void setFilter(int filter);

        void startPlayback();

        /**
         * In the shown implementation, -1 means there is no player, 1 means playing and 0 means
         * not playing.
         */
        int getPlaybackState();

        void setPreparedListener(VideoCropController.PreparedListener listener);

        void setCropRect(RectF cropRect);

        RectF getCropRect();

        void setRenderReady(boolean ready);

        boolean isRenderReady();

        void setCallback(VideoCropModel.ModelCallback callback);
    }

    public abstract static class Presenter extends BasePresenter<View2,Model> {
        public abstract void onPlayerPrepared();

        public abstract void setPlayMode(int mode);

        public abstract void setTrimRange(long start, long end);

        public abstract void seekTo2(long targetMs, boolean seekToForce);

        public abstract void setCropRect(RectF cropRect);

        public abstract void configure(FragmentActivity activity, ViewGroup container,
                                       VideoInfo videoInfo, float cropRatio, RectF cropRect);

        public abstract void setFilterData(BasicFilterConfig videoProject);

        public abstract void setPreparedListener(VideoCropController.PreparedListener listener);

        public abstract void onPause(Object sourceId, boolean keepMVLifeCycle);

        public abstract void setRenderReady(boolean ready);

        public abstract void onPlayStart();

        public abstract void setFilter(int filter);

        public abstract void onPlayPause();

        public abstract RectF getCropRect();

        public abstract boolean isRenderReady();
    }
}
