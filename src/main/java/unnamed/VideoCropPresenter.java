/*
 * Drives the crop screen. The constructor creates a VideoCropModel for the path and registers
 * itself as its callback, and start loads filter data. configure derives the crop rectangle and
 * output size before the model builds and prepares the editor. Model callbacks become view
 * updates, most screen operations pass straight to the model, and detachView releases the model
 * before detaching.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.renvozo.partynow.framework.model.bean.VideoInfo;
import com.renvozo.partynow.videotool.model.BaseFilterEntity;
import com.renvozo.partynow.videotool.model.FilterEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoCropPresenter extends VideoCropContract.Presenter implements VideoCropModel.ModelCallback {

    public VideoCropPresenter(String videoPath) {
        model = new VideoCropModel(videoPath);
        model.setCallback(this);
    }

    @Override
    public void attachView(VideoCropContract.View2 view) {
        super.attachView(view);
    }

    @Override
    public void start() {
        model.loadVideo();
    }

    @Override
    public void detachView() {
        release();
        super.detachView();
    }

    @Override
    public void onPlayerPrepared() {
        model.launchEditor();
    }

    @Override
    public void onPlayStart() {
        model.resume();
        model.startPlayback();
    }

    @Override
    public void onPause(Object sourceId, boolean keepMVLifeCycle) {
       model.onPause(sourceId, keepMVLifeCycle);
    }

    public void release() {
        model.release();
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onLoadStart() {
        if (view != null) {
            view.showLoading(false);
        }
    }

    /**
     * Every item, including id 0, becomes a display entity, whereas the controller's filter tables
     * skip id 0. Nothing is built when no view is attached.
     */
    @Override
    public void onFilterDataLoaded(BasicFilterConfig videoProject) {
        if (view != null) {
            List<BaseFilterEntity> filtersValue = videoProject.getItems();
            ArrayList<FilterEntity> list = new ArrayList<>();
            for (BaseFilterEntity filterEntity : filtersValue) {
                FilterEntity filterVO  = new FilterEntity();
                filterVO.filterId = filterEntity.getId();
                filterVO.name = filterEntity.getName();
                filterVO.thumb = filterEntity.getThumb();
                filterVO.bgColor = filterEntity.getBgColor();
                list.add(filterVO);
            }
            view.showFilters(videoProject, list);
        }
    }

    @Override
    public void onVideoPath(String path) {
    }

    @Override
    public void onPlayModeChanged(int mode) {
    }

    @Override
    public void onFilterSelected(int filter) {
    }

    /**
     * After telling the view, starts playback only when a player exists and is not playing (state
     * 0); -1, meaning no player, is left alone.
     */
    @Override
    public void onRenderReady(boolean ready) {
        if (view != null) {
            view.setPlaybackReady(ready);
        }
        if (model.getPlaybackState() == 0) {
            PartyLog.debug("BasePresenter", "PN-1663 onPlayerViewRenderReady call play");
            model.startPlayback();
        }
    }

    @Override
    public void configure(FragmentActivity activity, ViewGroup container,
                          VideoInfo videoInfo, float cropRatio, RectF cropRectParameter) {
        // Returns without configuring when there is no video info or it carries an error resource,
        // so no editor is created.
        if (videoInfo == null || videoInfo.errorRes != 0) {
            return;
        }
        container.measure(0, 0);
        // Display aspect ratio, e.g. 1920x1080 gives about 1.78.
        float videoRatio = videoInfo.showWidth * 1f / videoInfo.showHeight;
        RectF cropRect = new RectF();
        // A given crop rectangle is copied, so later changes to the caller's object do not affect
        // this one; otherwise a centered rectangle of cropRatio is fitted to the full video. For
        // 1920x1080 and ratio 1, a width of 1080 is centered: left 420, right 1500, full height.
        // For 1080x1920 and ratio 1, a height of 1080 is centered: top 420, bottom 1500.
        if (cropRectParameter != null) {
            cropRect.set(cropRectParameter);
        } else {
            RectF videoDrawRect = new RectF(0, 0, videoInfo.showWidth, videoInfo.showHeight);
            if (cropRatio <= videoRatio) {
                float width = videoDrawRect.height() * cropRatio;
                float left = videoDrawRect.centerX() - width * 1f / 2;
                float right = width + left;
                cropRect.set(left, videoDrawRect.top, right, videoDrawRect.bottom);
            } else {
                float height = videoDrawRect.width() * 1f / cropRatio;
                float top = videoDrawRect.centerY() - height * 1f / 2;
                float bottom = top + height;
                cropRect.set(videoDrawRect.left, top, videoDrawRect.right, bottom);
            }
        }
        // The output is sized from the screen side: the screen side becomes the height and width
        // is height times the ratio, or it becomes the width and height is width divided by the
        // ratio, truncated. With ratio 1 both equal the screen side.
        int finalHeight;
        int finalWidth;
        //前者适配高度、后者适配长度
        if (cropRatio <= videoRatio) {
            finalHeight = DisplayUtils.getScreenSide();
            finalWidth = (int) (finalHeight * cropRatio);
        } else {
            finalWidth = DisplayUtils.getScreenSide();
            finalHeight = (int) (finalWidth * 1f / cropRatio);
        }
        // configure must precede launchEditor: it creates the editor that launchEditor's metadata
        // update needs, and without it that update is skipped.
        model.configure(activity, container, finalWidth, finalHeight,
                videoInfo.bitrate, videoInfo.fps, cropRect);
        model.launchEditor();
    }

    @Override
    public void setTrimRange(long start, long end) {
        model.setTrimRange(start, end);
    }

    @Override
    public void setPlayMode(int mode) {
        model.setPlayMode(mode);
    }

    @Override
    public void seekTo2(long targetMs, boolean seekToForce) {
        model.seekTo(targetMs, seekToForce);
    }

    @Override
    public void setFilterData(BasicFilterConfig videoProject) {
        model.setFilterData(videoProject);
    }

    /**
     * Resumes playback only when the player exists but is paused (state 0).
     */
    @Override
    public void onPlayPause() {
        if (model.getPlaybackState() == 0) {
            PartyLog.debug("BasePresenter", "PN-1663 seekTo() then play");
            model.startPlayback();
        }
    }

    @Override
    public void setFilter(int filter) {
        model.setFilter(filter);
    }

    @Override
    public void setCropRect(RectF cropRect) {
        model.setCropRect(cropRect);
    }

    @Override
    public RectF getCropRect() {
        return model.getCropRect();
    }

    @Override
    public void setPreparedListener(VideoCropController.PreparedListener listener) {
        model.setPreparedListener(listener);
    }

    @Override
    public void setRenderReady(boolean ready) {
        model.setRenderReady(ready);
    }

    @Override
    public boolean isRenderReady() {
        return model.isRenderReady();
    }
}
