/*
 * Routes the camera screen's calls to one of two camera back ends and relays their callbacks to
 * the presenter. The normal controller is built with the model and always exists. The ARCore
 * controller exists only between onCameraOpen and onCameraClose, so every ARCore call first checks
 * it for null. Preview start and stop, picture, size and filter calls go to ARCore only while
 * arCoreMode is set and that controller exists; otherwise they go to the normal controller. The
 * chosen filter and AR effect are kept so that a camera that starts later gets the filter again.
 * All take state lives in the CameraRecordProcessor, whose callback is the presenter and which
 * starts and stops ARCore sections through this model's ArRecordListener methods.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.gpuimagex.ARCoreCamera;
import com.renvozo.gpuimagex.DisplayView;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.partynow.videotool.app.camera.mvp.CameraControlPresenter;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.model.FilterEntity;
import com.renvozo.partynow.videotool.model.RecordEntity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Camera model of the camera screen. It drives the normal camera (NormalCameraController) or, in an
 * ARCore category, the ARCore camera (ArCoreCameraController), keeps the chosen filter and AR
 * effect, and owns the CameraRecordProcessor that records the sections. Camera results go back to
 * the presenter.
 */
public class CameraPreviewModel implements CameraPresenterContract.ArCameraView,
        NormalCameraController.CameraListener, ArCoreCameraController.ArCoreCallback,
        CameraRecordProcessor.ArRecordListener {
    /**
     * Forward movement of the phone, in metres, after which the ARCore moving hint is done.
     */
    private static final float MOVING_FORWARD_DISTANCE = 0.1f;

    /**
     * Receives the camera events relayed below and is also the record processor's callback, set in
     * the constructor.
     */
    private final CameraPresenterContract.CameraControlView presenter;
    /**
     * One processor serves both cameras, so sections recorded with the normal camera and with
     * ARCore form one take.
     */
    private final CameraRecordProcessor recordProcessor = new CameraRecordProcessor();
    /**
     * Built in the constructor with this model as its CameraListener, so it is never null.
     */
    private final NormalCameraController normalController;
    /**
     * Null until onCameraOpen and again after onCameraClose; every use below checks it first.
     */
    private ArCoreCameraController arCoreController;
    /**
     * Receives bitmaps from both cameras through onPictureTaken; while it is null, pictures are
     * dropped.
     */
    private CameraControlPresenter.PictureCallback pictureCallback;

    /**
     * Picks ARCore for routed calls, but only while an ARCore controller exists; with none, those
     * calls fall back to the normal camera, except isCameraRunning, which then answers false.
     */
    private boolean arCoreMode;
    /**
     * Kept only for getMaxRecordTime; while it is null, the maximum is 0.
     */
    private SegmentMode segmentMode;
    /**
     * The last filter set, reapplied when the normal camera is initialised and when an ARCore
     * display view is attached, so a camera created after the choice shows it too.
     */
    private FilterEntity filter;
    /**
     * Holds whatever applyFilter was given, including null or the default-id entity; hasArEffect
     * counts neither of those as an effect.
     */
    private FilterEntity arEffect;

    public CameraPreviewModel(CameraPresenterContract.CameraControlView presenter) {
        this.presenter = presenter;
        // Passing this makes the model the normal controller's listener, so its camera events
        // arrive in the CameraListener methods below.
        normalController = new NormalCameraController(this);
        // Recording events go from the processor straight to the presenter, not through this
        // model.
        recordProcessor.setCallback(presenter);
        // ARCore sections are started and stopped by the processor through onArSegmentRecorded and
        // onArRecordStop.
        recordProcessor.setArListener(this);
    }

    // ---------------------------------------------------------------- camera fragment lifecycle

    @Override
    public void initCamera(Bundle savedState, Fragment fragment, MTCamera.SecurityProgramsListener owner,
                           MTAudioProcessor.PermissionListener audioListener) {
        // The saved filter is applied after init, on the initialised controller; if no filter was
        // chosen yet, none is applied.
        normalController.initCamera(savedState, fragment, owner, audioListener);
        if (filter != null) {
            normalController.setRealTimeFilterEffect3(filter);
        }
    }

    @Override
    public void onViewCreated2(View view, Bundle savedState) {
        normalController.onViewCreated3(view, savedState);
    }

    /**
     * The camera fragment's start.
     */
    @Override
    public void onStartRecord() {
        // Recording itself starts in setFocusRect; this only forwards the fragment's start to the
        // normal controller.
        normalController.onStart3();
    }

    @Override
    public void onResume3() {
        normalController.onResume4();
    }

    @Override
    public void onPause3() {
        normalController.onPause4();
    }

    /**
     * The camera fragment's stop.
     */
    @Override
    public void onStopRecord() {
        // Sections are stopped in setMirrorEnabled; this only forwards the fragment's stop.
        normalController.onStop3();
    }

    @Override
    public void onDestroy3() {
        normalController.onDestroy4();
    }

    /**
     * Writes the camera's state into the bundle the fragment saves.
     */
    @Override
    public void restoreState(Bundle savedState) {
        normalController.onSaveInstanceState3(savedState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        normalController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean isPermissionGranted() {
        // With no application instance, the answer is false before any permission is checked.
        BaseApplication app = BaseApplication.getInstance2();
        // Camera and microphone must both be granted; either one alone gives false.
        return app != null
                && ContextCompat.checkSelfPermission(app, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(app, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    // ---------------------------------------------------------------- ARCore fragment lifecycle

    /**
     * The ARCore fragment is created: its camera is prepared.
     */
    @Override
    public void onCameraOpen() {
        // A controller left from an earlier open is reused, so a repeated open prepares the same
        // instance again.
        if (arCoreController == null) {
            arCoreController = new ArCoreCameraController(this);
        }
        arCoreController.onPrepare();
    }

    /**
     * The ARCore fragment is gone; its camera stops reporting and is built anew next time.
     */
    @Override
    public void onCameraClose() {
        // Once it is nulled, ARCore-guarded calls do nothing and routed calls go back to the
        // normal camera until the next onCameraOpen.
        if (arCoreController != null) {
            arCoreController.onArFragmentDestroy();
            arCoreController = null;
        }
    }

    @Override
    public void attachDisplayView(Activity activity, DisplayView displayView) {
        // Without an ARCore controller the view is ignored.
        if (arCoreController != null) {
            arCoreController.onDisplayViewCreate2(activity, displayView);
            // The kept filter is reapplied to the new view, so a filter chosen before the ARCore
            // camera existed shows on it.
            if (filter != null) {
                arCoreController.setRealTimeFilterEffect2(filter);
            }
        }
    }

    /**
     * The ARCore display view's surface is destroyed.
     */
    @Override
    public void setDisplayView(DisplayView displayView) {
        if (arCoreController != null) {
            arCoreController.onDisplayViewDestroy2(displayView);
        }
    }

    @Override
    public void onPreviewStart() {
        if (arCoreMode && arCoreController != null) {
            arCoreController.startPreview2();
        } else {
            normalController.startPreview3();
        }
    }

    @Override
    public void onPreviewStop() {
        if (arCoreMode && arCoreController != null) {
            arCoreController.stopPreview2();
        } else {
            normalController.stopPreview3();
        }
    }

    @Override
    public void onSurfaceReady() {
        // Unlike the preview calls, this checks only whether an ARCore controller exists, not
        // arCoreMode; while one exists, the normal camera is not resumed here.
        if (arCoreController != null) {
            arCoreController.onResume();
        } else {
            normalController.onResume();
        }
    }

    @Override
    public boolean onPreviewTouch(MotionEvent event) {
        // Only ARCore consumes touches; with the normal camera, the event is reported as unhandled
        // (false).
        return arCoreController != null && arCoreController.onDisplayTouch(event);
    }

    @Override
    public void startCaptureMoving3() {
        if (arCoreController != null) {
            arCoreController.startCaptureMoving2();
        }
    }

    @Override
    public void stopCaptureMoving3() {
        if (arCoreController != null) {
            arCoreController.stopCaptureMoving2();
        }
    }

    /**
     * ARCore face tracking runs again.
     */
    @Override
    public void startFaceTracking() {
        // Resuming face tracking stops capture-moving, and pausing it starts capture-moving; both
        // reach only an existing ARCore controller.
        stopCaptureMoving3();
    }

    /**
     * ARCore face tracking pauses.
     */
    @Override
    public void stopFaceTracking() {
        startCaptureMoving3();
    }

    /**
     * The user moved the phone forward as the ARCore hint asked: the hint is not shown again.
     */
    @Override
    public void onFocusStart() {
        // Clears the stored flag that asks for the moving-forward hint.
        CameraPrefs.setMovingForwardWhenArcore(false);
    }

    @Override
    public boolean isPainting() {
        return arCoreController != null && arCoreController.isPainting();
    }

    @Override
    public void undoPainting() {
        if (arCoreController != null) {
            arCoreController.undo2();
        }
    }

    @Override
    public boolean isArCoreMode() {
        return arCoreMode;
    }

    @Override
    public void setArCoreMode(boolean arCoreMode) {
        // Only the flag changes; the ARCore controller is created and prepared in onCameraOpen,
        // not here.
        this.arCoreMode = arCoreMode;
    }

    // ---------------------------------------------------------------- camera settings and effects

    @Override
    public void switchCamera2() {
        // Only the normal camera switches; getFacing reads the normal controller even in ARCore
        // mode.
        normalController.switchCamera3();
    }

    @Override
    public MTCamera.Facing getFacing() {
        return normalController.getFacing();
    }

    @Override
    public boolean isFrontCamera() {
        return getFacing() == MTCamera.Facing.FRONT;
    }

    @Override
    public boolean isCameraRunning() {
        // In ARCore mode, the camera counts as running once the ARCore controller reports a
        // preview size; before that, or with no controller, the answer is false.
        return arCoreMode ? arCoreController != null && arCoreController.getPreviewSize() != null
                : normalController.isCameraAvailable();
    }

    @Override
    public MTCamera.Size getPreviewSize() {
        if (arCoreMode && arCoreController != null) {
            return arCoreController.getPreviewSize();
        }
        return normalController.getPreviewSize();
    }

    @Override
    public MTCamera.Size getOutputSize() {
        if (arCoreMode && arCoreController != null) {
            // ARCore has one size for both preview and output; the normal camera reports a
            // separate output size.
            return arCoreController.getPreviewSize();
        }
        return normalController.getOutputSize();
    }

    @Override
    public int getPreviewWidth() {
        MTCamera.Size size = getPreviewSize();
        // Gives 0 while no size is known; getPreviewHeight does the same.
        return size != null ? size.width : 0;
    }

    @Override
    public int getPreviewHeight() {
        MTCamera.Size size = getPreviewSize();
        return size != null ? size.height : 0;
    }

    @Override
    public void setFilterWithIndex(FilterEntity entity, int index) {
        // Stored before routing so that a later camera init or ARCore view attach can reapply it;
        // the index is not used here.
        filter = entity;
        if (arCoreMode && arCoreController != null) {
            arCoreController.setRealTimeFilterEffect2(entity);
        } else {
            normalController.setRealTimeFilterEffect3(entity);
        }
    }

    /**
     * Applies an AR effect; null or the default id ("No effect") takes the current one off (the
     * beauty look stays), and the ARCore camera drops its effect's path.
     */
    @Override
    public void applyFilter(FilterEntity entity, boolean fromFaceDetect) {
        arEffect = entity;
        // A null entity and DEFAULT_EFFECT_ID both mean no effect: the normal camera resets its AR
        // effect, and ARCore, if active, gets an empty FilterEntity instead of null.
        if (entity == null || entity.effectId == FilterEntity.DEFAULT_EFFECT_ID) {
            normalController.resetArEffect();
            if (arCoreMode && arCoreController != null) {
                arCoreController.applyArEffect2(new FilterEntity());
            }
        } else if (arCoreMode && arCoreController != null) {
            arCoreController.applyArEffect2(entity);
        } else {
            // Only in normal mode does a multi-face effect also notify the presenter through
            // onShow.
            normalController.applyArEffect3(entity);
            if (entity.isMulFace) {
                presenter.onShow();
            }
        }
    }

    @Override
    public boolean hasArEffect() {
        // Example: a null effect gives false, the default id gives false, and any other id gives
        // true.
        return arEffect != null && arEffect.effectId != FilterEntity.DEFAULT_EFFECT_ID;
    }

    @Override
    public FilterEntity getArEffect() {
        return arEffect;
    }

    @Override
    public void setBeautyEnabled3(boolean enabled) {
        // Beauty goes to both cameras, so the setting holds after a switch to or from ARCore.
        normalController.setBeautyEnabled(enabled);
        if (arCoreController != null) {
            arCoreController.setBeautyEnabled2(enabled);
        }
    }

    @Override
    public void setZoomEnabled(boolean enabled) {
        // The zoom flag switches the normal camera's focus and exposure handling; ARCore is not
        // told.
        normalController.setFocusAndExposureEnabled(enabled);
    }

    /**
     * Tap focus is on while no section is being recorded.
     */
    @Override
    public void setRecordingState(boolean idle, boolean showControls) {
        // showControls is not used; only idle reaches the normal camera.
        normalController.setFocusEnabled(idle);
    }

    /**
     * Wide screen (16:9) recording.
     */
    @Override
    public void setFlashEnabled(boolean wideScreen) {
        // The flag becomes the processor's mask mode, which isRecordPaused reads back.
        recordProcessor.setMaskMode(wideScreen);
    }

    @Override
    public boolean isRecordPaused() {
        // Returns the mask mode set by setFlashEnabled.
        return recordProcessor.isMaskMode();
    }

    @Override
    public void takePicture() {
        if (arCoreMode && arCoreController != null) {
            arCoreController.takePicture2();
        } else {
            normalController.takePicture3();
        }
    }

    @Override
    public void setPresenterCallback(CameraControlPresenter.PictureCallback pictureCallback) {
        this.pictureCallback = pictureCallback;
    }

    // ---------------------------------------------------------------- recording

    @Override
    public void setSegmentMode(SegmentMode mode) {
        // Kept here for getMaxRecordTime and also handed to the processor.
        segmentMode = mode;
        recordProcessor.setSegmentMode(mode);
    }

    /**
     * The take rate (speed) mode of the next sections.
     */
    @Override
    public void setCameraOrientation(int mode) {
        recordProcessor.setRecordMode(mode);
    }

    /**
     * The orientation sections are recorded in: the requested one until a section is recorded,
     * then the first section's.
     */
    @Override
    public int getFilterIndexOf(int orientation) {
        return recordProcessor.resolveOrientation(orientation);
    }

    /**
     * Starts recording a section inside the given mask rect.
     */
    @Override
    public void setFocusRect(RectF rect, int rotation, int orientation) {
        // The current arCoreMode is passed along so the processor knows which camera the section
        // belongs to.
        recordProcessor.startRecord(rect, rotation, orientation, arCoreMode);
    }

    /**
     * Stops the running section; cancel drops it.
     */
    @Override
    public void setMirrorEnabled(boolean cancel) {
        recordProcessor.stopRecord(cancel, arCoreMode);
    }

    @Override
    public boolean isRecording() {
        // True while either the processor or the ARCore controller records.
        return recordProcessor.isRecording() || isArRecording();
    }

    @Override
    public void onBackPressed() {
        // Back during a take cancels the running section (cancel true drops it); otherwise nothing
        // happens.
        if (isRecording()) {
            setMirrorEnabled(true);
        }
    }

    @Override
    public long deleteLastSegment() {
        return recordProcessor.deleteLastRecordSegment();
    }

    @Override
    public void discardRecords() {
        // Files are deleted first, then the processor is reset to an empty take: no entities, no
        // time stack, no durations, 0 ms and orientation 90.
        recordProcessor.deleteAllRecordFiles();
        recordProcessor.restoreRecordData(new ArrayList<>(), new Stack<>(), new ArrayList<>(), 0L, 90);
    }

    @Override
    public boolean isDeletePending() {
        return recordProcessor.isDeletePending();
    }

    @Override
    public void markNextPageOnFinish() {
        recordProcessor.markNextPageOnFinish();
    }

    @Override
    public void restoreRecordState(ArrayList<RecordEntity> entities, Stack<Long> segmentTimes,
                                   ArrayList<Long> segmentDurations, long currentDuration, int orientation) {
        // The saved take goes to the processor as it is; the getters below read the same state
        // back.
        recordProcessor.restoreRecordData(entities, segmentTimes, segmentDurations, currentDuration, orientation);
    }

    @Override
    public ArrayList<RecordEntity> getRecordEntities() {
        return recordProcessor.getRecordEntities();
    }

    @Override
    public Stack<Long> getSegmentStack() {
        // The segment stack is the processor's time stack, and the durations are its segment
        // times.
        return recordProcessor.getTimeStack();
    }

    @Override
    public ArrayList<Long> getSegmentDurations() {
        return recordProcessor.getSegmentTimes();
    }

    @Override
    public long getRecordDuration() {
        return recordProcessor.getRecordTotalTime();
    }

    @Override
    public long getMaxRecordTime() {
        // Example: a mode whose getMsTotalTime is 30000 gives 30000; with no mode set, 0.
        return segmentMode != null ? segmentMode.getMsTotalTime() : 0L;
    }

    /**
     * The orientation of the recorded sections, 0 while none is recorded.
     */
    @Override
    public int getRecordOrientation() {
        ArrayList<RecordEntity> entities = getRecordEntities();
        // The first section's orientation stands for the whole take; a null list and an empty one
        // both give 0.
        return entities == null || entities.isEmpty() ? 0 : entities.get(0).getOrientation();
    }

    @Override
    public String getSavePath() {
        ArrayList<RecordEntity> entities = getRecordEntities();
        // Path of the last-added section's video; null when there are no sections.
        return entities == null || entities.isEmpty() ? null : entities.get(entities.size() - 1).getVideoPath();
    }

    // ---------------------------------------------------------------- NormalCameraController.CameraListener

    /**
     * While a tip overlay keeps the camera paused, the preview stops at its first frame.
     */
    @Override
    public boolean isStartPreviewOnFirstFrame() {
        // The answer is the presenter's isFlashOn.
        return presenter.isFlashOn();
    }

    @Override
    public void onCameraReady() {
        presenter.onRectHide();
    }

    @Override
    public void onPreviewStopped() {
        presenter.onReset();
    }

    @Override
    public MTVideoRecorder getVideoRecorder() {
        // The normal controller records into the processor's recorder.
        return recordProcessor.getRecorder();
    }

    @Override
    public void onCameraInfoUpdated(MTCamera.CameraInfo cameraInfo) {
        presenter.onCameraInfoUpdated(cameraInfo);
    }

    @Override
    public void onPreviewBitmap(Bitmap bitmap) {
        // Bitmaps from the normal camera take the same path as ARCore pictures, through
        // onPictureTaken.
        onPictureTaken(bitmap);
    }

    /**
     * Sent once the preview runs, with the debug text (null when debugging is off).
     */
    @Override
    public void onInfoText(String info) {
        // Each call sets the title first, then signals onTimeUp.
        presenter.setTitle(info);
        presenter.onTimeUp();
    }

    /**
     * A tap on the preview first closes an open menu.
     */
    @Override
    public void onEnabledChange(boolean enabled) {
        // The enabled flag is not used; the presenter's isViewShown is called and its result
        // dropped.
        presenter.isViewShown();
    }

    /**
     * A swipe on the preview changes the filter.
     */
    @Override
    public void onShowChange(boolean show) {
        presenter.setAnimating(show);
    }

    // ---------------------------------------------------------------- ArCoreCameraController.ArCoreCallback

    @Override
    public void onElementsVisibilityChanged(boolean isInPainting) {
        presenter.onPaintingChanged(isInPainting);
    }

    @Override
    public void onTrackingOffset(float x, float y, float z) {
        // Only z counts, in either direction: with 0.1 m, z = -0.12 stops tracking, while z = 0.05
        // does not.
        if (Math.abs(z) >= MOVING_FORWARD_DISTANCE) {
            presenter.stopTracking();
        }
    }

    @Override
    public int getOrientation() {
        return presenter.getOrientation();
    }

    @Override
    public void onPaintingChanged(boolean isPainting) {
        presenter.onPaintResultChanged(isPainting);
    }

    @Override
    public void onRecordProgress(long recordTime) {
        // ARCore progress reaches the presenter through the record processor, like the normal
        // camera's.
        recordProcessor.notifyRecordUpdate(recordTime);
    }

    @Override
    public void onRecordFailed() {
        recordProcessor.reportUnknownError();
    }

    @Override
    public void onPictureTaken(Bitmap bitmap) {
        // The bitmap is dropped if no callback is registered.
        if (pictureCallback != null) {
            pictureCallback.onPictureCaptured(bitmap);
        }
    }

    @Override
    public void onTrackingStateChanged(ARCoreCamera.ARCoreCameraTrackingState state) {
        presenter.onTrackingStateChanged(state);
    }

    @Override
    public void onRecordCompleted(String savePath) {
        // ARCore's completion, start and time updates feed the same processor, so the take's state
        // stays in one place for both cameras.
        recordProcessor.notifyRecordFinish(savePath);
    }

    @Override
    public void onRecordStarted() {
        recordProcessor.notifyRecordStart();
    }

    @Override
    public void onRecordTimeUpdate(long recordTime) {
        recordProcessor.notifyRecordUpdateSourceTime(recordTime);
    }

    // ---------------------------------------------------------------- CameraRecordProcessor.ArRecordListener

    @Override
    public void onArSegmentRecorded(String videoPath, int orientation, int segmentRecordTime) {
        if (arCoreController != null) {
            // Called by the processor; the ARCore section starts only while its controller exists.
            arCoreController.startRecord3(videoPath, orientation, segmentRecordTime);
        }
    }

    @Override
    public void onArRecordStop() {
        if (arCoreController != null) {
            arCoreController.stopRecord3();
        }
    }

    @Override
    public boolean isArRecording() {
        // False without an ARCore controller; isRecording combines this with the processor's own
        // state.
        return arCoreController != null && arCoreController.isRecording();
    }
}
