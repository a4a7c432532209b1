/*
 * Declares the MVP contract for the record-finish screen. RecordFinishRecordView covers the
 * recording side: camera preview, segments, recorded entities, stickers and music.
 * RecordFinishEditorView covers the editing and preview UI, and RecordFinishListener is a plain
 * success or failure callback. The abstract RecordFinishPresenter is bound to both views through
 * BasePresenter's type parameters. Only signatures are declared here; in this document
 * PlayerStatusMonitor calls refreshList and resetView on the editor view, and the presenter
 * exposes a RecordFinishMVEditorController.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.model.EditableVideoMeta;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.TransitionEffectEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.util.ArrayList;
import java.util.List;

public class RecordFinishContract {

    /**
     * Recording-side view; it extends BaseModel rather than MvpView and is the second type
     * argument of the presenter.
     */
    public interface RecordFinishRecordView extends BaseModel {

        void requestLocation(StickerManager.StickerLocateListener locateListener);

        void restoreState(Bundle state);

        // ==============
        // CALL ACTIONS
        // ==============

        void addSticker(StickerBean sticker);

        /**
         * Music and transition display both report back through the same MusicCheckCallback type.
         */
        void showMusic(MusicBean musicBean, RecordFinishModel.MusicCheckCallback callback);

        void showTransition(TransitionEffectEntity transition, RecordFinishModel.MusicCheckCallback callback);

        /**
         * 开始录制
         */
        void startRecord(CameraPreviewAspect aspect, SegmentMode segmentMode, long durationMs, boolean isAddPiece);

        /**
         * 设置记录的录像
         */
        void setRecordEntities(List<RecordEntity> recordEntities);

        /**
         * Segment state queried by the presenter; getDurationMs returns an int, while startRecord
         * takes a long duration.
         */
        SegmentMode getSegmentMode();

        List<EditableVideoMeta> getVideoMetas();

        List<RecordEntity> getRecordEntities();

        boolean isRecording();

        int getRecordCount();

        int getSegmentCount();

        int getDurationMs();

        void clearSegments();

        /**
         * Takes the index a segment had before the update, and reports through a
         * MusicListCallback.
         */
        void updateSegment(int oldIndex, RecordFinishModel.MusicListCallback musicListCallback);

        // 设置监听相关的回调
        void setRecordListener(RecordFinishModel.StickerListener stickerListener);

        /**
         * Registers the success or failure callback declared below.
         */
        void setActionListener(RecordFinishContract.RecordFinishListener listener);

        /**
         * 相机的相关的配置
         */
        BasicFilterConfig getCameraController();

        /**
         * 开始预览相关的方法
         */
        void startPreview();

        /**
         * Counterpart of startPreview.
         */
        void stopPreview();

        /**
         * 操作按钮是否可以使用
         */
        boolean hasRecordedVideo();

    }

    /**
     * Editing-side view that PlayerStatusMonitor holds weakly; it is the first type argument of
     * the presenter.
     */
    public interface RecordFinishEditorView extends MvpView {
        void setLoading(boolean needLoading);

        void hideLoading();

        /**
         * 设置选中的音乐
         */
        void setSelectedIndex(int index);

        void setStatusIcon(int hintDrawable);
        void updateWaterMarkLayout(int width, int height, int margin, boolean isWidth);

        /**
         * 判定抽取的桢信息
         * @param createBitmap 截取的 bitmap
         */
        void showThumbnail(Bitmap createBitmap);

        /**
         * 保存结束: closes the save progress dialog
         */
        void onSaveFinished();

        /**
         * Returns the activity that hosts the view, with the type the controller's createMVEditor
         * expects as its context.
         */
        FragmentActivity getHostActivity();

        void showMessage(int error_play);

        void setRecordEnabled(boolean enabled);

        /**
         * Runs the action once storage permission is granted and the storage check passes.
         */
        void runOnUi(Runnable o);

        void dismissDialog();
        void showHint(int resId);
        void hideKeyboard();

        /**
         * Takes an int visibility value rather than a boolean.
         */
        void setPageVisibility(int visibility);

        void showProgressDialog();

        void closePage();

        void hideProgressDialog();
        void runDelayed(Runnable runnable);

        void showStickers(List<StickerBean> stickers);

        void showMusicList(List<MusicBean> musicList);

        /**
         * PlayerStatusMonitor calls this after each preview-mode prepare callback.
         */
        void resetView();
        void appendMusicList(List<MusicBean> musicList);

        void setProgressColor(int sticker);

        /**
         * PlayerStatusMonitor calls this when the player view reports that rendering is ready.
         */
        void refreshList();

        void setSaveIndicator(boolean visibility);

        void setIndicatorIndex(int index);

        /**
         * Position in milliseconds.
         */
        void seekTo(long timeMs);

    }

    public interface RecordFinishListener{
        void onSuccess();
        void onFailure();
    }

    /**
     * Presenter contract linking the editor view, the record view and the MV editor controller.
     */
    public abstract static class RecordFinishPresenter extends BasePresenter<RecordFinishEditorView, RecordFinishRecordView> {
        /**
         * Returns whether the sticker was placed at the given index.
         */
        public abstract boolean addStickerAt(StickerBean sticker, int index);
        public abstract void restoreState(Bundle savedInstanceState);

        public abstract void finishRecording();
        public abstract void release();
        public abstract int indexOfSticker(StickerBean sticker);
        public abstract int indexOfMusic(MusicBean musicBean);

        /**
         * The boolean result reports the outcome of the finish attempt; forceShow is passed
         * through by the caller.
         */
        public abstract boolean tryFinish(boolean forceShow);

        public abstract void startEditor();

        /**
         * Takes a numeric mode code, while the view side works with SegmentMode values.
         */
        public abstract void setSegmentMode(int segmentModeCode);

        public abstract void removeMusic(MusicBean musicBean);
        public abstract void removeTransition(TransitionEffectEntity transition);
        public abstract void removeSegment(int index);
        /**
         * Unlike the view's startRecord, this takes the recorded entities, a challenge flag and a
         * sticker-effect flag as well.
         */
        public abstract void startRecord(CameraPreviewAspect aspectRatio, ArrayList<RecordEntity> recordEntities,  SegmentMode mode, long durationMs, boolean isChallenge, boolean enableStickerFx);

        public abstract void replaceMusic(int index,MusicBean musicBean);

        /**
         * Exposes the controller that wraps the MV editor, so callers can reach preview and save
         * operations.
         */
        public abstract RecordFinishMVEditorController getEditor();

        public abstract void refreshMusic();

        public abstract boolean isEditorReady();

        /**
         * Declared separately from release, so the editor can be torn down without releasing the
         * whole presenter.
         */
        public abstract void releaseEditor();

        public abstract void applyTransition(TransitionEffectEntity transition);

        public abstract void startPlayback();

        /**
         * Receives the container layout that hosts the preview.
         */
        public abstract void attachPreview(ViewGroup layout);

        /**
         * The reset flag is passed through alongside an untyped lifecycle source.
         */
        public abstract void pauseWithLifecycle(Object lifecycle, boolean reset);
    }


}
