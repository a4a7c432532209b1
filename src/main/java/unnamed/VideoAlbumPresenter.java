/*
 * Loads the album on a worker task and hands the list to the view through a main-thread Handler,
 * and relays the model's parse and crop callbacks to the view. The processing flag is set by
 * onParseStart. It is cleared when a parse ends without a crop, when a crop finishes or is
 * canceled, or on cancelProcessing, so isProcessing tells the screen whether a parse or crop is
 * still under way. detachView releases the model and drops the handler, after which load results
 * are discarded.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.partynow.framework.component.video.VideoEntity;
import com.renvozo.partynow.framework.model.bean.VideoInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAlbumPresenter extends VideoAlbumContract.Presenter implements VideoAlbumModel.Callback {
    private static final int LOAD_VIDEOS_SUCCESS = 100;
    private static final int LOAD_VIDEOS_FAIL = 101;

    private static final String KEY_FOR_VIDEO_LIST = "key_for_video_list";
    /**
     * Set from the model callbacks and read through isProcessing.
     */
    private AtomicBoolean processing = new AtomicBoolean();

    /**
     * Loads this presenter's album on a worker thread.
     */
    private ThreadUtils.NamedRunnable loadTask;
    /**
     * Bound to the main looper so view calls happen on the UI thread even though results are
     * produced by the worker task.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final ArrayList<VideoEntity> videos;
            switch (msg.what) {
                case LOAD_VIDEOS_SUCCESS:
                    if (null != VideoAlbumPresenter.this.view) {
                        final Bundle bundle = msg.getData();
                        if (null != bundle && bundle.containsKey(KEY_FOR_VIDEO_LIST)) {
                            videos = bundle.getParcelableArrayList(KEY_FOR_VIDEO_LIST);
                        } else {
                            videos = null;
                        }
                        // An empty list is shown as an error, the same as a failed load.
                        if (videos != null && videos.size() > 0) {
                            VideoAlbumPresenter.this.view.hideLoading();
                            VideoAlbumPresenter.this.view.showVideoList(videos);
                        } else {
                            VideoAlbumPresenter.this.view.hideLoading();
                            VideoAlbumPresenter.this.view.showError(null);
                        }
                    }
                    break;
                case LOAD_VIDEOS_FAIL:
                    if (null != VideoAlbumPresenter.this.view) {
                        VideoAlbumPresenter.this.view.hideLoading();
                        VideoAlbumPresenter.this.view.showError(null);
                    }
                    break;
            }
        }
    };

    public VideoAlbumPresenter(final long albumId) {
        super();
        final VideoAlbumModel albumModel = new VideoAlbumModel();
        this.model = albumModel;
        this.model.setCallback(this);

        // Uses the captured model rather than the field, but still yields no videos once
        // detachView has nulled the field.
        loadTask = new ThreadUtils.NamedRunnable("loadVideoAlbum") {
            @Override
            public void doWork() {
                final ArrayList<VideoEntity> videos;
                if (VideoAlbumPresenter.this.model != null) {
                    videos = albumModel.loadVideos(albumId);
                } else {
                    videos = null;
                }
                final Message message = new Message();
                final Bundle bundle = new Bundle();

                if (videos != null && videos.size() > 0) {
                    message.what = LOAD_VIDEOS_SUCCESS;
                    bundle.putParcelableArrayList(KEY_FOR_VIDEO_LIST, videos);
                } else {
                    message.what = LOAD_VIDEOS_FAIL;
                }
                message.setData(bundle);
                // Read into a local because detachView may null the field; once it is null the
                // result is dropped.
                final Handler resultHandler = handler;
                if (resultHandler != null) {
                    resultHandler.sendMessage(message);
                }
            }
        };
    }

    @Override
    public void start() {
        loadVideos();
    }

    @Override
    public void detachView() {
        super.detachView();
        model.release();
        model = null;
        // Removing all pending messages keeps a load result that is already queued from reaching a
        // detached view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }


    @Override
    public void loadVideos() {
        // The load still runs when no view is attached; the handler then finds no view and shows
        // nothing.
        if (this.view != null)
            this.view.showLoading();
        if (loadTask != null) {
            ThreadUtils.execute(loadTask);
        }
    }

    @Override
    public void checkVideo(String str) {
        this.model.checkVideo(str);
    }

    @Override
    public void onCanceled(VideoInfo videoInfo) {
        this.processing.set(false);
        if (this.view != null) {
            this.view.hideCropProgress();
        }
    }

    @Override
    public void onVideoParsed(VideoInfo videoInfo, boolean z) {
        // A parse error always clears the flag and shows its message. A successful parse with a
        // crop pending (z true) keeps the flag set until onCropFinished or onCanceled.
        if (videoInfo.errorRes == 0) {
            if (!z) {
                this.processing.set(false);
                if (this.view != null) {
                    this.view.showVideoInfo(videoInfo);
                }
            }
        } else {
            this.processing.set(false);
            if (this.view != null) {
                this.view.showToastRes(videoInfo.errorRes);
            }
        }
    }

    @Override
    public void onCropFinished(boolean z, VideoInfo videoInfo) {
        // Cleared for success and failure alike; only a successful crop shows the video info.
        this.processing.set(false);
        if (!z) {
            if (this.view != null) {
                this.view.hideCropProgress();
                this.view.showToastRes(R.string.videotool_video_crop_failed_tips);
            }
        } else if (this.view != null) {
            this.view.hideCropProgress();
            this.view.showVideoInfo(videoInfo);
        }
    }

    @Override
    public void onProgress(int i) {
        if (this.view != null) {
            this.view.showProgress(i);
        }
    }

    @Override
    public boolean isProcessing() {
        return this.processing.get();
    }

    @Override
    public void cancelProcessing() {
        // The flag is cleared even when the model had no editor to cancel.
        boolean cancel = this.model.cancel();
        this.processing.set(false);
        PartyLog.debug("VideoalbumPresenter", "cancelVideoProcessing() called canceled=" + cancel + " mVideoProcessing=" + this.processing.get());
    }

    @Override
    public void onParseStart() {
        this.processing.set(true);
    }

    @Override
    public void onCropBegan() {
        if (this.view != null) {
            this.view.showCropStart();
        }
    }
}
