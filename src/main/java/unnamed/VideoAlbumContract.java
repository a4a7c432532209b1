/*
 * Groups the three roles of the video album screen. The presenter drives a Model that queries and
 * parses videos and reports back through VideoAlbumModel.Callback, and it pushes the results to a
 * View.
 */
package unnamed;

import com.renvozo.partynow.framework.component.video.VideoEntity;
import com.renvozo.partynow.framework.model.bean.VideoInfo;

import java.util.ArrayList;

public class VideoAlbumContract {

    public interface Model extends BaseModel {

        ArrayList<VideoEntity> loadVideos(long albumId);

        void checkVideo(String path);

        /**
         * Returns whether a running crop could be asked to stop.
         */
        boolean cancel();

        void release();

        void setCallback(VideoAlbumModel.Callback callback);
    }

    public static abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void loadVideos();

        public abstract void checkVideo(String path);

        public abstract boolean isProcessing();

        public abstract void cancelProcessing();
    }

    public interface View extends MvpView {
        void showError(String message);

        void showVideoList(ArrayList<VideoEntity> videos);

        void hideLoading();

        void showVideoInfo(VideoInfo info);

        void showLoading();

        /**
         * Receives the crop percentage the model computes from progress and total.
         */
        void showProgress(int i);

        void showCropStart();

        void hideCropProgress();
    }
}
