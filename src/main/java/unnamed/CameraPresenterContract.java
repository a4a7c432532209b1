/*
 * Contract interfaces for the camera page in a presenter–view–model split. FilterListener is the
 * view that CameraControlView, the presenter, is parameterized with, and ArCameraView is the AR
 * camera model. TrackingListener, AspectHelper and RectProvider are smaller views that are handed
 * to the presenter through its setters, and ShutterListener is a model with a nested shutter
 * callback. The presenter and the model both describe segment recording as a stack of start times
 * plus a list of durations. Many presenter methods have a model method of the same shape next to
 * them. Everything here is a declaration with no behavior.
 */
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

public interface CameraPresenterContract {
    /**
     * Marker interface with no methods, implemented by CameraPageHost.
     */
    interface CameraCallback extends BaseModel {

    }

    /**
     * The view side of the filter and record UI, and the type parameter of CameraControlView.
     */
    interface FilterListener extends BaseView {

        void setFilterStrength(float strength);

        void setFilterPosition(int position);

        void setSelection(int start, int end);

        /**
         * Takes the current duration, the current segment's duration and the maximum, the same
         * three values as the presenter's updateRecordTimes.
         */
        void updateRecordTimes(long curDuration, long segDuration, long max);

        void setFilterList(ArrayList<FilterEntity> entities);

        /**
         * The second flag asks for an update even when the enabled state is unchanged.
         */
        void setFilterState(boolean enabled, boolean forceUpdate);

        /**
         * Takes a BaseFragment subclass rather than an instance.
         */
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
     * Presenter for the camera page, covering segment recording, filters, AR effects, permissions,
     * tips and camera lifecycle. The camera screens call it, and so do the camera model and the
     * record processor with their results.
     */
    interface CameraControlView extends Presenter<FilterListener> {

        /**
         * Together with the next two getters, this has the same name and type as a getter in
         * ArCameraView.
         */
        ArrayList<RecordEntity> getRecordEntities();

        long getRecordDuration();

        long getMaxRecordTime();

        /**
         * Segment start times kept as a stack so removeLastSegment can drop the newest one.
         */
        Stack<Long> getSegmentTimes();

        /**
         * Durations kept next to the stack from getSegmentTimes. removeLastSegment and
         * restoreRecordState work on both together.
         */
        ArrayList<Long> getSegmentDurations();

        boolean isSegmentModeEnabled();

        void onRecordPause();

        void onRecordResume();

        boolean isRecordAllowed();

        boolean hasRecordedSegments();

        void clearSegments();

        void refreshUi();

        void updateProgress();

        ArrayList<FilterEntity> getFilterEntities();

        /**
         * Has the same signature as TrackingListener.onTrackingStateChanged and receives ARCore
         * tracking states.
         */
        void onTrackingStateChanged(ARCoreCamera.ARCoreCameraTrackingState state);

        /**
         * Same signature as ArCameraView.attachDisplayView.
         */
        void attachDisplayView(Activity activity, DisplayView displayView);

        /**
         * Restores a segment recording session from the recorded entities, times, durations,
         * current duration and record orientation.
         */
        void restoreRecordState(ArrayList<RecordEntity> entities, Stack<Long> segmentTimes, ArrayList<Long> segmentDurations, long currentDuration, int orientation);

        void restoreState(Bundle state);

        /**
         * Takes the saved state, the hosting fragment, a camera security listener and an audio
         * permission listener. ArCameraView.initCamera has the same parameters.
         */
        void initCamera(Bundle savedState, Fragment fragment, MTCamera.SecurityProgramsListener owner, MTAudioProcessor.PermissionListener audioListener);

        void setDisplayView(DisplayView displayView);

        /**
         * Applies an AR effect; a null entity clears it. The boolean says whether face detection
         * chose it.
         */
        void applyFilter(FilterEntity entity, boolean fromFaceDetect);

        void setFilterWithIndex(FilterEntity entity, int filterIndex);

        boolean checkCameraPermission(FragmentActivity activity);

        void checkPermission(FragmentActivity activity, boolean granted);

        /**
         * Returns whether the touch was consumed, like ArCameraView.onPreviewTouch.
         */
        boolean onPreviewTouch(MotionEvent event);

        void setSegmentMode(SegmentMode mode);

        void onViewCreated(View view, Bundle savedState);

        /**
         * One of the setters that hand the smaller views to the presenter. setAspectHelper and
         * setRectProvider work the same way.
         */
        void setTrackingListener(TrackingListener trackingListener);

        void setFilterConfig(CameraPermissionUtil filterConfig);

        /**
         * The end of a recorded section: whether it is to be deleted and whether the finish page
         * follows.
         */
        void setRecordButtonEnabled(boolean markDeleteOnFinish, boolean gotoNextPage);

        void setAspectHelper(AspectHelper aspectHelper);

        /**
         * Takes a tap position in float coordinates and returns whether it was used for focusing.
         */
        boolean handleFocusTap(float x, float y);

        void setRectProvider(RectProvider provider);

        /**
         * Same shape as the platform's permission result callback: request code, permission names
         * and grant results at matching indexes.
         */
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void updateRecordTimes(long currentDuration, long segmentDuration, long maxDuration);

        String getVideoPath();

        /**
         * Drops the last recorded section and returns the total duration before it.
         */
        long removeLastSegment();

        MTCamera.Size getPreviewSize();

        boolean isFrontCamera();

        void switchCamera();

        boolean isCameraReady();

        int getPreviewOrientation();

        void startRecording();

        /**
         * The flag separates a cancelled stop from a normal one. finishRecording is declared
         * separately.
         */
        void stopRecording(boolean cancel);

        void finishRecording();

        CameraPreviewAspect getAspectPreview();

        /**
         * Sets the segment index for the recording session, next to the segment stack and
         * durations.
         */
        void setSegmentIndex(int index);

        boolean checkStoragePermission(FragmentActivity activity);

        void onBackPressed();

        void setFlashOn(boolean on);

        boolean isFlashOn();

        void setBeautyLevel(int takeRateMode);

        void setFilterIndex(int index);

        boolean isRecordingActive();

        void onFilterReset();

        FilterEntity getFilterAt(int position);

        void onDestroyView();

        void dismissDialog();

        void onCameraStart();

        void onCameraStop();

        void onRecordStarted();

        void showLoading();

        void hideLoading();

        void showRecordHint();

        void onResume();

        void onPause();

        void setFilterEnabled(int position, boolean enabled);

        void setAnimating(boolean animating);

        int indexOfFilterId(int filterId);

        void saveFacing();

        void onCameraInfoUpdated(MTCamera.CameraInfo info);

        void onTimeUp();

        void onReset();

        void setTitle(String title);

        void onRecordProgress(long time);

        void onRectHide();

        void setZoomEnabled(boolean enabled);

        /**
         * Two flags describe the error: whether the recording was cancelled and whether storage
         * tips apply.
         */
        void onRecordError(boolean cancelled, boolean storageTips);

        boolean isCameraRecording();

        void startFaceTracking();

        void stopFaceTracking();

        void startCountdown(TextView textView);

        boolean isViewShown();

        /**
         * The first flag gives the idle state and the second whether the controls are shown.
         */
        void applyRecordingState(boolean idle, boolean showControls);

        int getPreviewWidth();

        int getPreviewHeight();

        void onPaintingChanged(boolean painting);

        void onPaintResultChanged(boolean exist);

        void stopTracking();

        void pauseTracking();

        boolean isArCoreExist();

        void onSurfaceReady();

        int getOrientation();

        void setBeautyEnabled(boolean enabled);

        void updatePreviewAspect();

        void showTips();

        boolean isWideScreen();

        void setWideScreen(boolean wideScreen);

        boolean checkNeedShowEffectPushTips(FragmentActivity activity);

        boolean shouldShowRateDialog(int takeRateMode);

        void setTakeRateMode(int mode);

        /**
         * Returns a boolean outcome, unlike startCountdown, which drives a TextView.
         */
        boolean cancelCountdown();

        String getSelectedStatisticsId();

        /**
         * Looks up a statistics id by filter index. getSelectedStatisticsId takes no index.
         */
        String getStatisticsId(int filterIndex);

        float getPreviewRatio();

        boolean isRestoring();

        void clearRestoring();

        void resumeCapture();

        void onShow();

        boolean isPermissionGranted();

        void startCaptureMoving();

        void onTrackingReset();

        void takePhoto();

        boolean hasArEffect();

        int getCurrentEffectId();

        String getArStatisticsId();

        void clearArEffect();

        int getArCategoryId();

        void setArCategoryId(int categoryId);

        boolean isArCoreMode();

        void setArCoreMode(boolean arCoreMode);

        void exitArCoreCategory();

        void onArCoreCancelClick();

        boolean isPainting();

        String getFilterNameById(int filterId);

        /**
         * Has the same name as the model's discardRecords. The next two methods stand next to the
         * model's isDeletePending and markNextPageOnFinish.
         */
        void discardRecords();

        boolean isMarkDeleteOnRecordFinish();

        void setGotoNextPage();

        void prepareRecordFinish();
    }

    /**
     * View for tracking state and visibility, and for the start, stop, pause and reset of
     * tracking. It is handed to the presenter through setTrackingListener.
     */
    interface TrackingListener extends BaseView {
        void onTrackingStateChanged(ARCoreCamera.ARCoreCameraTrackingState trackingState);

        void onTrackingVisible(boolean visible);


        void setTrackingEnabled(boolean enabled);

        void onTrackingStart();

        void onTrackingStop();

        void onTrackingPause();

        void onPaintCleared();

        void onTrackingReset();
    }

    /**
     * View that owns the preview aspect and its geometry. It is handed to the presenter through
     * setAspectHelper.
     */
    interface AspectHelper extends BaseView {
        int getAspectMode();

        /**
         * Builds the aspect rectangle from a width, a height and an aspect mode.
         */
        RectF computeAspectRect(int w, int h, int aspect);

        void setAspectPreview(CameraPreviewAspect aspectPreview, int previewHeight);

        /**
         * Checks whether a point lies in the current aspect area.
         */
        boolean isInAspectArea(float x, float y);

        CameraPreviewAspect getAspectPreview();
    }

    /**
     * View that shows and hides a rectangle and gives its bounds. It is handed over through
     * setRectProvider, and the presenter's onRectHide has the same name.
     */
    interface RectProvider extends BaseView {

        void onRectShow();

        void onRectHide();

        RectF getRectBounds();

    }

    /**
     * Model that takes a single shutter callback through setShutterCallback.
     */
    interface ShutterListener extends BaseModel{

        void setShutterCallback(ShutterCallback callback);

        /**
         * A down and up pair for the shutter.
         */
        interface ShutterCallback {
            void onShutterDown();

            void onShutterUp();
        }
    }

    /**
     * Model for the AR camera: segment recording state, camera and preview lifecycle, permissions,
     * filters, capture and painting.
     */
    interface ArCameraView extends BaseModel {
        /**
         * Segment start times as a stack, paired with getSegmentDurations.
         */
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

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void attachDisplayView(Activity activity,DisplayView displayView);

        void setFocusRect(RectF rectF, int previewHeight, int aspect);

        void restoreState(Bundle savedState);

        void initCamera(Bundle savedState, Fragment fragment, MTCamera.SecurityProgramsListener owner, MTAudioProcessor.PermissionListener audioListener);

        void onViewCreated2(View view, Bundle savedState);

        void setDisplayView(DisplayView displayView);

        /**
         * The only setter here that takes a callback type from CameraControlPresenter.
         */
        void setPresenterCallback(CameraControlPresenter.PictureCallback pictureCallback);

        void setSegmentMode(SegmentMode mode);

        void setFilterWithIndex(FilterEntity entity, int index);

        /**
         * Same parameter types as the presenter's applyFilter, with the boolean named
         * needTrackPermission here.
         */
        void applyFilter(FilterEntity entity, boolean needTrackPermission);

        void restoreRecordState(ArrayList<RecordEntity> entities, Stack<Long> segmentTimes, ArrayList<Long> segmentDurations, long currentDuration, int currentIndex);

        /**
         * The second flag is passed along with the recording state.
         */
        void setRecordingState(boolean state, boolean needHackJump);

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

        /**
         * The size of the video a take records, upright.
         */
        MTCamera.Size getOutputSize();

        /**
         * The record orientation as an int, next to getOutputSize.
         */
        int getRecordOrientation();

        boolean isFrontCamera();

        void startFaceTracking();

        void stopFaceTracking();

        ArrayList<RecordEntity> getRecordEntities();

        long getRecordDuration();

        long getMaxRecordTime();

        boolean hasArEffect();

        FilterEntity getArEffect();

        boolean isArCoreMode();

        void setArCoreMode(boolean arCoreMode);

        void takePicture();

        /**
         * Returns a long, like the presenter's removeLastSegment.
         */
        long deleteLastSegment();

        void discardRecords();

        /**
         * Paired with isMarkDeleteOnRecordFinish on the presenter.
         */
        boolean isDeletePending();

        void markNextPageOnFinish();

        boolean isPainting();

        void undoPainting();
    }

}
