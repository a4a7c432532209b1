package unnamed;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvozo.gpuimagex.ARCoreCamera;
import com.renvozo.gpuimagex.DisplayView;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.partynow.videotool.app.camera.mvp.CameraControlPresenter;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.model.FilterEntity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Groups the camera page contracts: models extend BaseModel, views extend BaseView, and
 * CameraControlView is the presenter for FilterListener.
 */
public interface CameraPresenterContract {
    interface CameraCallback extends BaseModel {

    }

    /**
     * View side of the filter and recording controls that the presenter drives.
     */
    interface FilterListener extends BaseView {

        void setFilterStrength(float strength);

        void setFilterPosition(int position);

        void setSelection(int start, int end);

        /**
         * Current total, current segment and maximum record times, in the same order as
         * updateRecordTimes on the presenter.
         */
        void updateRecordTimes(long curDuration, long segDuration, long max);

        void setFilterName(String filterName);

        void setFilterList(ArrayList<FilterEntity> entities);

        /**
         * The forceUpdate flag applies the state even when it appears unchanged.
         */
        void setFilterState(boolean enabled, boolean forceUpdate);

        boolean hasPresenter(Class<? extends BaseFragment> presenterClass);

        void setFilterEnabled(int filterId, boolean enabled);

        void setFilterVisible(boolean visible);

        void setBeautyVisible(boolean visible);

        void setProgressVisible(boolean visible);

        void setCountdownVisible(boolean visible);

        void onShow();

        void setAnimating(boolean animating);

        void setLoadingVisible(boolean visible);

        void setDialogVisible(boolean visible);

        void setTipVisible(boolean visible);

        void onDismiss();

        boolean isShown();

        void onRecordStart();

        void onRecordEnd();

        void onTimeUp();

        void onReset();

        void onRetry();

        void onEnter();

        void onExit();
    }

    /**
     * Presenter for the camera page, covering segment recording, filters, permissions, focus and
     * camera lifecycle.
     */
    interface CameraControlView extends Presenter<FilterListener> {

        void resetSegments();

        ArrayList<RecordEntity> getRecordEntities();

        boolean isFlashOn();

        long getRecordDuration();

        long getMaxRecordTime();

        /**
         * Segment times kept as a stack so removeLastSegment can drop the newest one.
         */
        Stack<Long> getSegmentTimes();

        ArrayList<Long> getSegmentDurations();

        int getCurrentSegmentIndex();

        boolean isSegmentModeEnabled();
        
        int getFilterIndex();

        int getBeautyLevel();

        void onRecordPause();

        void onRecordResume();

        boolean isRecordAllowed();

        boolean hasRecordedSegments();

        void clearSegments();

        void refreshUi();

        boolean isRecordStateValid();

        void showSegmentBar();

        void hideSegmentBar();

        void updateProgress();

        void startFocusAnimation();

        void stopFocusAnimation();

        boolean isBeautyEnabled();
        
        ArrayList<FilterEntity> getFilterEntities();

        void onFilterChanged();

        void onPrepare();

        void onTrackingStateChanged(ARCoreCamera.ARCoreCameraTrackingState state);

        void attachDisplayView(Activity activity, DisplayView displayView);

        /**
         * Restores a segment recording session from the recorded entities, times, durations,
         * current duration and current index.
         */
        void restoreRecordState(ArrayList<RecordEntity> entities, Stack<Long> segmentTimes, ArrayList<Long> segmentDurations, long currentDuration, int currentIndex);

        void restoreState(Bundle state);

        /**
         * Sets up the camera for a fragment from optional saved state, with an owner and an audio
         * listener.
         */
        void initCamera(Bundle savedState, Fragment fragment, MTCamera.SecurityProgramsListener owner, MTAudioProcessor.PermissionListener audioListener);

        void setDisplayView(DisplayView displayView);

        /**
         * The boolean says whether the filter is applied on creation.
         */
        void applyFilter(FilterEntity entity, boolean created);

        void setFilterWithIndex(FilterEntity entity, int filterIndex);

        boolean checkCameraPermission(FragmentActivity activity);

        void checkPermission(FragmentActivity activity, boolean checkAudio);

        boolean handleTouch(MotionEvent event);

        void setSegmentMode(SegmentMode mode);

        void setVideoPath(String path);

        void setTimeLabel(TextView timeLabel);

        void onViewCreated(View view, Bundle savedState);

        void setTrackingListener(TrackingListener trackingListener);

        void setFilterConfig(CameraPermissionUtil filterConfig);

        void setControlsVisible(boolean visible);

        void setRecordButtonEnabled(boolean enabled, boolean forceUpdate);

        void setAspectHelper(AspectHelper aspectHelper);

        void setCameraListener(MTCamera.CameraInfo listener);

        boolean handleFocusTap(float x, float y);

        void setRectProvider(RectProvider provider);

        void setProgress(int progress);

        /**
         * Same signature as the Android permission result callback, to be forwarded from the host.
         */
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        /**
         * Gives the segment count and whether the maximum has been reached.
         */
        void setSegmentEnabled(int size, boolean isFull);

        void setRecordDuration(long duration);

        void updateRecordTimes(long currentDuration, long segmentDuration, long maxDuration);

        String getVideoPath();

        String getSegmentFolder();

        void removeLastSegment();

        float getZoomRatio();

        MTCamera.Size getPreviewSize();

        boolean isFrontCamera();

        void switchCamera();

        boolean isCameraReady();

        int getPreviewOrientation();

        void startRecording();

        void stopRecording();

        void cancelRecording();

        boolean hasPendingSegment();

        void finishRecording();

        boolean isMaxDurationReached();

        CameraPreviewAspect getAspectPreview();

        void setSegmentIndex(int index);

        boolean checkStoragePermission(FragmentActivity activity);

        void setFlashVisible(boolean visible);

        void setFocusVisible(boolean visible, boolean forceHide);

        void onBackPressed();

        void setSwitchCameraEnabled(boolean enabled);

        void setZoomEnabled(boolean enabled, boolean forceUpdate);

        boolean isFilterAt(int position);

        void setFlashOn(boolean on);

        void setBeautyLevel(int segmentIndex);

        void setShutterEnabled(boolean enabled);

        void setFilterIndex(int alignedIndex);

        boolean isRecordingActive();

        void setMirror(boolean mirror);

        int getSegmentIndexOf(int position);

        void onFilterReset();

        void setDeleteEnabled(boolean enabled);

        FilterEntity getFilterAt(int predictIndex);

        void onDestroyView();

        void setMusicEnabled(boolean visible);

        void setTimerDelay(int delay);

        void dismissDialog();

        String getFilterName(int index);

        void onCameraStart();

        void onCameraStop();

        void onSegmentAdded();

        void onSegmentRemoved();

        void onRecordStarted();

        void onRecordStopped();

        void showLoading();

        void hideLoading();

        void showRecordHint();

        void hideRecordHint();

        void showError();

        void hideError();

        void onResume();

        boolean isLoading();

        boolean isShowingDialog();

        boolean isPaused();

        void onPause();
    }

    /**
     * Receives ARCore tracking changes and controls tracking display.
     */
    interface TrackingListener extends BaseView {
        void onTrackingStateChanged(ARCoreCamera.ARCoreCameraTrackingState trackingState);

        void onTrackingVisible(boolean visible);


        void setTrackingEnabled(boolean enabled);

        void onTrackingStart();

        void onTrackingStop();

        void onTrackingPause();

        void onTrackingResume();

        void onTrackingReset();
    }

    /**
     * Maps preview sizes and touch points to the chosen aspect area.
     */
    interface AspectHelper extends BaseView {
        int getAspectMode();

        /**
         * Returns the preview rectangle for a width, height and aspect mode.
         */
        RectF computeAspectRect(int w, int h, int aspect);

        void setAspectPreview(CameraPreviewAspect aspectPreview, int previewHeight);

        boolean isInAspectArea(float x, float y);

        CameraPreviewAspect getAspectPreview();
    }

    interface RectProvider extends BaseView {

        void onRectShow();

        void onRectHide();

        RectF getRectBounds();

    }

    /**
     * Model that reports shutter presses through ShutterCallback.
     */
    interface ShutterListener extends BaseModel{

        void setShutterCallback(ShutterCallback callback);

        interface ShutterCallback {
            void onShutterDown();

            void onShutterUp();
        }
    }

    /**
     * Model for the AR camera page holding segment and recording state and forwarding lifecycle,
     * touch and recording calls.
     */
    interface ArCameraView extends BaseModel {
        Stack<Long> getSegmentStack();

        ArrayList<Long> getSegmentDurations();

        boolean isRecordPaused();

        boolean isCameraRunning();

        void onCameraOpen();

        void onCameraClose();

        void onPreviewStart();

        void onPreviewStop();

        void onSurfaceReady();

        boolean isPermissionGranted();

        void setFocusIndex(int index);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void attachDisplayView(Activity activity,DisplayView displayView);

        void setFocusRect(RectF rectF, int previewHeight, int aspect);

        void restoreState(Bundle savedState);

        void initCamera(Bundle savedState, Fragment fragment, MTCamera.SecurityProgramsListener owner, MTAudioProcessor.PermissionListener audioListener);

        void onViewCreated2(View view, Bundle savedState);

        void setDisplayView(DisplayView displayView);

        void setPresenterCallback(CameraControlPresenter.PictureCallback pictureCallback);

        void setSegmentMode(SegmentMode mode);

        void setFilterWithIndex(FilterEntity entity, int index);

        void applyFilter(FilterEntity entity, boolean needTrackPermission);

        void restoreRecordState(ArrayList<RecordEntity> entities, Stack<Long> segmentTimes, ArrayList<Long> segmentDurations, long currentDuration, int currentIndex);

        /**
         * The second flag is passed through with the recording state.
         */
        void setRecordingState(boolean state, boolean needHackJump);

        /**
         * Returns whether the touch was consumed.
         */
        boolean onPreviewTouch(MotionEvent event);

        int getFilterIndexOf(int position);

        void setCameraOrientation(int orientation);

        void onResume3();

        void onPause3();

        void setFlashEnabled(boolean supported);

        void onDestroy3();

        void setMirrorEnabled(boolean enabled);

        void onStartRecord();

        void setBeautyEnabled3(boolean enabled);

        void onStopRecord();

        void setZoomEnabled(boolean enabled);

        void onFocusStart();

        MTCamera.Facing getFacing();

        void switchCamera2();

        boolean isRecording();

        int getPreviewWidth();

        int getPreviewHeight();

        String getSavePath();

        void startCaptureMoving3();

        void stopCaptureMoving3();

        void onBackPressed();

        MTCamera.Size getPreviewSize();

        int getRecordOrientation();

        boolean isFrontCamera();

        void startFaceTracking();

        void stopFaceTracking();

        ArrayList<RecordEntity> getRecordEntities();

        long getRecordDuration();

        long getMaxRecordTime();
    }

}
