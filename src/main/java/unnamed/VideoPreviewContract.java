/*
 * Groups the three roles of the video preview screen's model-view-presenter split. The model holds
 * records, video entities, the playing and selected indices and saving. The view, implemented by
 * VideoPreviewFragment, exposes the player container, the clip list, the cover, the controls and
 * the loading state. The abstract presenter is typed over both and also implements
 * EditorStateListener. The presenter reads the model and pushes results into the view, and the
 * view reports user actions back through the presenter's methods.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvozo.partynow.videotool.model.EditableVideoMeta;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.VideoEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.util.ArrayList;
import java.util.List;

public class VideoPreviewContract {

    public interface VideoPreviewModel extends BaseModel {

        RecordEntity getRecordById(long recordId);

        BasicFilterConfig getVideoDataHolder();

        List<EditableVideoMeta> loadEditableMetas(List<Long> recordIds);

        List<VideoEntity> getVideoEntities();

        List<RecordEntity> getRecords();

        int getPlayingIndex();

        int getSelectedIndex();

        long getTimeOffset(long curTime);

        void setPreviewAspect(CameraPreviewAspect aspect);

        boolean isVideosSequenceChanged();

        void setRecords(List<RecordEntity> recordEntities);

        void saveWithCallback(SaveCallback callback);

        /**
         * Reports a save as a single boolean, with no error detail.
         */
        interface SaveCallback {
            void onSaveResult(boolean success);
        }
    }

    public interface VideoPreviewView extends MvpView {

        FragmentActivity getHostActivity();

        ViewGroup getPlayerContainer();

        List<VideoEntity> getVideoEntities();

        int getCurrentPosition();

        VideoEntity getCurrentEntity();

        void setVideoEntities(List<VideoEntity> videoEntities);

        void setCurrentPosition(int playingPos);

        void showCoverBitmap(Bitmap bitmap);

        void setCoverVisible(boolean visible);

        /**
         * The fragment logs a warning and changes nothing when removedPos is outside the current
         * list.
         */
        void removeItemFromRv(int removedPos, int newSelectedPos);

        /**
         * The fragment forwards both offsets unchanged to its adapter's play progress.
         */
        void setTrimRange(long startOffset, long endOffset);

        void setDeleteButtonVisible(boolean b);

        void setControlsVisible(boolean b);

        /**
         * The fragment maps this and setPlaybackEnabled to the same adapter call;
         * setPlaybackEnabled always passes true for the dragging flag.
         */
        void setItemsEnabled(boolean enable, boolean isDragging);

        void setPlaybackEnabled(boolean enabled);

        void selectItem(int selectedPos, boolean isLongPressed);

        void pausePlayback();

        void resumePlayback();

        /**
         * The fragment's implementation returns true on every path, including when it is not
         * hosted by VideoPreviewActivity.
         */
        boolean setResultWhenExit();

        void exitWithCancel();

        void showLoading();

        void hideLoading();

    }

    public static abstract class AbstractVideoPreviewPresenter extends BasePresenter<VideoPreviewView, VideoPreviewModel>
            implements EditorStateListener {

        /**
         * The fragment calls this before checking hasVideoError, and also on the path where it
         * then stops setting up.
         */
        public abstract void initData(List<RecordEntity> recordEntityList, CameraPreviewAspect aspect);

        public abstract void play();

        public abstract void onItemLongPressed(int position, boolean isLongPressed, VideoEntity videoEntity);

        public abstract void onTogglePlayback();

        /**
         * Checked right after initData; true makes the fragment exit with a canceled result
         * instead of building the clip strip.
         */
        public abstract boolean hasVideoError();

        public abstract void seekToTime(long startTime);

        public abstract void deleteCurrentVideo();

        public abstract boolean isVideosSequenceChanged();

        /**
         * The fragment returns this as the gesture's onDown result, so false makes the detector
         * drop the rest of that touch and no single tap follows.
         */
        public abstract boolean onPreviewTouched(float x, float y);

        /**
         * Typed as ArrayList because the fragment puts it straight into the result Intent with
         * putParcelableArrayListExtra.
         */
        public abstract ArrayList<VideoEntity> getVideosResult();

        public abstract void exitPreview();

        /**
         * The fragment calls this once, on the first layout pass where both the width and the
         * height of the player container are non-zero.
         */
        public abstract void onPreviewSizeKnown(int width, int height);
    }
}
