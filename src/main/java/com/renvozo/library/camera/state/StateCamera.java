/*
 * Wraps a Camera2 and tracks a coarse CameraState, which is moved both by the wrapped camera's
 * lifecycle, error and frame callbacks and by queued actions. Close, switch, parameter, preview
 * start and stop, and release calls are not forwarded at once. Each becomes an Action in a deque,
 * and one ActionRunner works through that deque on the camera handler, running the head only when
 * its canExecute condition matches the current state. Listener registration, id queries and the
 * handler go straight to the wrapped camera. Most methods synchronize on this instance, and the
 * runner takes the same lock for each pass.
 */
package com.renvozo.library.camera.state;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.Camera2;
import unnamed.CameraSettings;
import unnamed.CameraLog;

/**
 * The wrapper camera to bind to action.
 * On call camera methods with bind action, the call will add to inner action deque.
 * The queue will check if have next action and execute it after current state matched with predefined condition.
 * The action will check timeout after it checked fail, if the timeout expire, will just remove the action and check next one.
 */
public class StateCamera implements Camera2, Camera2.LifecycleListener, Camera2.ErrorListener, Camera2.StateListener, Camera2.FrameListener {

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Wrapped camera that receives every delegated call and does the real work of each queued
     * action.
     */
    private Camera2 camera;

    /**
     * Pending actions in arrival order; only the head is ever checked, so a head whose condition
     * fails holds back everything behind it until it runs or times out.
     */
    private ArrayDeque<Action> actions = new ArrayDeque<>();

    /**
     * One runnable that is reposted to the camera handler while actions remain; its scheduled flag
     * stops postAction from posting it again while a pass is still pending.
     */
    private ActionRunner runner = new ActionRunner();

    /**
     * Starts at IDLE and is written only through changeState.
     */
    private volatile AtomicReference<CameraState> state = new AtomicReference<>(CameraState.IDLE);

    /**
     * If the wrapped camera has no handler, the action is discarded without notice. Otherwise it
     * is queued, and the runner is posted only when not already scheduled, so several calls in a
     * row lead to a single pass that then reposts itself.
     */
    private void postAction(Action action) {
        Handler handler = getCameraHandler();
        if (handler != null) {
            actions.add(action);
            if (!runner.scheduled.get()) {
                runner.scheduled.set(true);
                handler.post(runner);
            }
        }
    }

    @Override
    public synchronized void addLifecycleListener(LifecycleListener listener) {
        camera.addLifecycleListener(listener);
    }

    @Override
    public synchronized void addErrorListener(ErrorListener listener) {
        camera.addErrorListener(listener);
    }

    @Override
    public synchronized void addStateListener(StateListener listener) {
        camera.addStateListener(listener);
    }

    @Override
    public synchronized void addPreviewCallback(PreviewCallback callback) {
        camera.addPreviewCallback(callback);
    }

    @Override
    public void addMonitorListener(MonitorListener listener) {
        camera.addMonitorListener(listener);
    }

    @Override
    public synchronized void addFrameListener(FrameListener listener) {
        camera.addFrameListener(listener);
    }

    /**
     * Registers itself for error, state, frame and lifecycle events on the wrapped camera, so the
     * state follows the camera's own events from construction on.
     */
    public StateCamera(Camera2 camera) {
        this.camera = camera;
        this.camera.addErrorListener(this);
        this.camera.addStateListener(this);
        this.camera.addFrameListener(this);
        this.camera.addLifecycleListener(this);
    }

    @Override
    public synchronized void onCameraStarted(Camera2 camera) {

    }

    @Override
    public void onPreviewSizeChanged(MTCamera.PreviewSize size) {

    }

    @Override
    public void onPictureSizeChanged(MTCamera.PictureSize size) {

    }

    @Override
    public void onFlashModeChanged(MTCamera.FlashMode mode) {

    }

    @Override
    public void onFocusModeChanged(MTCamera.FocusMode mode) {

    }

    /**
     * A failed preview start rolls back to PREPARED and a failed stop rolls back to PREVIEWING, so
     * a later startPreview or stopPreview can meet its condition again; other errors leave the
     * state unchanged.
     */
    @Override
    public synchronized void onError(MTCamera.CameraError error) {
        switch (error) {
            case START_PREVIEW_ERROR:
                changeState(CameraState.PREPARED);
                break;
            case STOP_PREVIEW_ERROR:
                changeState(CameraState.PREVIEWING);
                break;
            default:
                break;
        }
    }

    /**
     * Any camera-level error resets to IDLE, the only state in which a queued switchCamera action
     * runs.
     */
    @Override
    public synchronized void onCameraError(Camera2 camera, MTCamera.CameraError error) {
        changeState(CameraState.IDLE);
    }

    @Override
    public synchronized void onCameraStopped(Camera2 camera) {
        changeState(CameraState.PREVIEWING);
    }

    /**
     * Only a stop that the stopPreview action marked as STOPPING_PREVIEW leads to PREPARED; a stop
     * event in any other state is ignored.
     */
    @Override
    public synchronized void onPreviewStopped(Camera2 camera) {
        if (state.get() == CameraState.STOPPING_PREVIEW) {
            changeState(CameraState.PREPARED);
        }
    }

    @Override
    public synchronized void onPreviewStarted(Camera2 camera) {

    }

    /**
     * An opened event sets IDLE, which is the condition switchCamera's action waits for.
     */
    @Override
    public synchronized void onCameraOpened(Camera2 camera) {
        changeState(CameraState.IDLE);
    }

    @Override
    public synchronized void onCameraSwitched(Camera2 camera, CameraSettings settings) {
        changeState(CameraState.OPENED);
    }

    /**
     * A released event sets PREPARED, which is the condition startPreview's action waits for.
     */
    @Override
    public synchronized void onCameraReleased(Camera2 camera) {
        changeState(CameraState.PREPARED);
    }

    /**
     * Focus moves PREVIEWING to FOCUSING and back again; both count as active preview, so a
     * stopPreview action can still run during focus.
     */
    @Override
    public synchronized void onFocusStarted() {
        if (state.get() == CameraState.PREVIEWING) {
            changeState(CameraState.FOCUSING);
        }
    }

    @Override
    public synchronized void onFocusEnded() {
        if (state.get() == CameraState.FOCUSING) {
            changeState(CameraState.PREVIEWING);
        }
    }

    /**
     * Capture start and end only clear FOCUSING back to PREVIEWING; neither sets a capture state.
     */
    @Override
    public synchronized void onCaptureStarted() {
        if (state.get() == CameraState.FOCUSING) {
            changeState(CameraState.PREVIEWING);
        }
    }

    @Override
    public synchronized void onCaptureEnded() {
        if (state.get() == CameraState.FOCUSING) {
            changeState(CameraState.PREVIEWING);
        }
    }

    /**
     * The single point that writes the state, logging each transition from old to new.
     */
    private void changeState(CameraState newState) {
        CameraLog.logDebug("StateCamera", "Camera state change from " + state.get() + " to " + newState);
        state.set(newState);
    }

    public CameraState getState() {
        return state.get();
    }

    /**
     * Reads the state once and scans the arguments in order; with no arguments it returns true.
     * For example, in FOCUSING, a call with IDLE and OPENING returns true.
     */
    public boolean isNotInAnyState(CameraState... states) {
        CameraState curState = this.state.get();
        for (int i = 0, step = states.length; i < step; i++) {
            if (curState == states[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirror of isNotInAnyState; with no arguments it returns false.
     */
    public boolean isInAnyState(CameraState... states) {
        CameraState curState = this.state.get();
        for (int i = 0, step = states.length; i < step; i++) {
            if (curState == states[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * True in any of the five listed transitional states; PREVIEWING and FOCUSING are not counted
     * as busy.
     */
    public synchronized boolean isBusy() {
        return isInAnyState(CameraState.OPENING,
                             CameraState.STARTING_PREVIEW,
                             CameraState.STOPPING_PREVIEW,
                             CameraState.CAPTURING,
                             CameraState.CLOSING);
    }

    /**
     * True in every state except IDLE, OPENING and CLOSING; setPreviewTexture and
     * setPreviewDisplay use it as their guard.
     */
    public synchronized boolean canOpen() {
        return isNotInAnyState(CameraState.IDLE,
                                CameraState.OPENING,
                                CameraState.CLOSING);
    }

    // Idle.
    public synchronized boolean isIdle() {
        return isInAnyState(CameraState.IDLE);
    }

    /**
     * Same as canOpen minus CLOSING: in CLOSING this returns true while canOpen returns false.
     */
    public synchronized boolean isOpenable() {
        return isNotInAnyState(CameraState.IDLE,
                                CameraState.OPENING);
    }

    public synchronized boolean isOpened() {
        return isInAnyState(CameraState.OPENED);
    }

    /**
     * True in OPENED, PREPARED, PREVIEWING or FOCUSING.
     */
    public synchronized boolean isReadyForCapture() {
        return isInAnyState(CameraState.OPENED,
                             CameraState.PREPARED) || isPreviewActive();
    }

    public synchronized boolean isPrepared() {
        return isInAnyState(CameraState.PREPARED);
    }

    /**
     * Same state set as canOpen; because the close action waits on it, a close queued while IDLE
     * blocks the queue for just over a second and is then dropped.
     */
    public synchronized boolean canClose() {
        return isNotInAnyState(CameraState.IDLE,
                                CameraState.OPENING,
                                CameraState.CLOSING);
    }

    public synchronized boolean isPreviewActive() {
        return isInAnyState(CameraState.PREVIEWING,
                             CameraState.FOCUSING);
    }

    public synchronized boolean isPreviewing2() {
        return isInAnyState(CameraState.PREVIEWING,
                             CameraState.FOCUSING);
    }

    /**
     * Queues the close; once canClose holds, the action marks CLOSING before asking the wrapped
     * camera to close.
     */
    @Override
    public synchronized void closeCamera() {
        CameraLog.logDebug("StateCamera", "Add camera action: closeCamera");
        postAction(new Action() {
            @Override
            public void execute() {
                CameraLog.logDebug("StateCamera", "Execute close camera action.");
                changeState(CameraState.CLOSING);
                camera.closeCamera();
            }

            @Override
            public boolean canExecute() {
                return canClose();
            }

            @Override
            public String toString() {
                return "Close Camera";
            }
        });
    }

    /**
     * Queued with no state condition, so it runs on the next pass. It sets OPENING before
     * forwarding, which makes isBusy true and blocks later switch and close actions until a
     * callback moves the state on.
     */
    @Override
    public synchronized void setParameter(String title, long value) {
        CameraLog.logDebug("StateCamera", "Add camera action: openCamera");
        postAction(new Action() {
            @Override
            public void execute() {
                changeState(CameraState.OPENING);
                camera.setParameter(title, value);
            }

            @Override
            public boolean canExecute() {
                return true;
            }
            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    /**
     * Runs only from IDLE; it marks OPENING, and onCameraSwitched later sets OPENED.
     */
    @Override
    public synchronized void switchCamera(final String cameraId) {
        postAction(new Action() {
            @Override
            public boolean canExecute() {
                return isIdle();
            }

            @Override
            public void execute() {
                CameraLog.logDebug("StateCamera", "Execute open camera action.");
                changeState(CameraState.OPENING);
                camera.switchCamera(cameraId);
            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    /**
     * Waits for PREPARED, then marks STARTING_PREVIEW before forwarding to the wrapped camera.
     */
    @Override
    public synchronized void startPreview() {
        CameraLog.logDebug("StateCamera", "Add camera action: startPreview");
        postAction(new Action() {
            @Override
            public boolean canExecute() {
                return isPrepared();
            }

            @Override
            public void execute() {
                CameraLog.logDebug("StateCamera", "Execute start preview action.");
                changeState(CameraState.STARTING_PREVIEW);
                camera.startPreview();
            }

            @Override
            public String toString() {
                return "Start Preview";
            }
        });
    }

    @Override
    public synchronized boolean isSwitching() {
        return camera.isSwitching();
    }

    public synchronized boolean isPreviewRunning() {
        return isPreviewActive();
    }

    @Override
    public synchronized boolean isPreviewing() {
        return camera.isPreviewing();
    }

    @Override
    public synchronized void stopPreview() {
        CameraLog.logDebug("StateCamera", "Add camera action: stopPreview");
        postAction(new Action() {
            @Override
            public boolean canExecute() {
                return isPreviewRunning();
            }

            @Override
            public void execute() {
                CameraLog.logDebug("StateCamera", "Execute stop preview action.");
                // Repeats the canExecute check; STOPPING_PREVIEW is set only from active preview,
                // and that is what lets onPreviewStopped move on to PREPARED.
                if (isPreviewActive()) {
                    changeState(CameraState.STOPPING_PREVIEW);
                }
                camera.stopPreview();
            }

            @Override
            public String toString() {
                return "Stop Preview";
            }
        });
    }

    /**
     * No condition and no state change here; PREPARED follows only when the onCameraReleased
     * callback arrives.
     */
    @Override
    public synchronized void release() {
        postAction(new Action() {
            @Override
            public boolean canExecute() {
                return true;
            }

            @Override
            public void execute() {
                camera.release();
            }

            @Override
            public String toString() {
                return "Release Camera";
            }
        });
    }

    /**
     * Applied at once, not queued, and ignored unless the state is exactly OPENED.
     */
    @Override
    public synchronized void setDisplayOrientation(int previewDegree) {
        if (isOpened()) {
            camera.setDisplayOrientation(previewDegree);
        }
    }

    /**
     * Drops every pending action and every callback and message on the camera handler, not only
     * the runner's, then clears scheduled so the next postAction posts again. Needs a non-null
     * camera handler.
     */
    public synchronized void reset() {
        actions.clear();
        getCameraHandler().removeCallbacksAndMessages(null);
        runner.scheduled.set(false);
    }

    @Override
    public synchronized boolean hasCurrentCamera() {
        return camera.hasCurrentCamera();
    }

    @Override
    public synchronized boolean hasPendingCamera() {
        return camera.hasPendingCamera();
    }

    @Override
    public synchronized boolean hasReadyCamera() {
        return camera.hasReadyCamera();
    }

    @Override
    public synchronized String getPendingCameraId() {
        return camera.getPendingCameraId();
    }

    @Override
    public synchronized String getReadyCameraId() {
        return camera.getReadyCameraId();
    }

    /**
     * Forwarded only while preview is active; otherwise the sizes are dropped.
     */
    @Override
    public void setPreviewSizes(List<MTCamera.Area> previewSizes, List<MTCamera.Area> pictureSizes) {
        if (isPreviewing2()) {
            camera.setPreviewSizes(previewSizes, pictureSizes);
        }
    }

    /**
     * Applied directly when canOpen holds. Clearing the texture with null sets OPENED, while a
     * non-null texture leaves the state unchanged.
     */
    @Override
    public synchronized void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (canOpen()) {
            this.camera.setPreviewTexture(surfaceTexture);
            if (surfaceTexture == null) {
                changeState(CameraState.OPENED);
            }
        }
    }

    /**
     * Same rule as setPreviewTexture, applied to a SurfaceHolder.
     */
    @Override
    public synchronized void setPreviewDisplay(SurfaceHolder previewHolder) {
        if (canOpen()) {
            camera.setPreviewDisplay(previewHolder);
            if (previewHolder == null) {
                changeState(CameraState.OPENED);
            }
        }
    }

    /**
     * Thread on which queued actions run; a null handler makes postAction drop new actions and
     * stops the runner from reposting.
     */
    @Override
    public Handler getCameraHandler() {
        return camera.getCameraHandler();
    }

    @Override
    public Camera2.ParameterBuilder getParameterBuilder() {
        return camera.getParameterBuilder();
    }

    public enum CameraState {
        IDLE,
        OPENING,
        OPENED,
        PREPARED,
        STARTING_PREVIEW,
        PREVIEWING,
        STOPPING_PREVIEW,
        CAPTURING,
        FOCUSING,
        CLOSING
    }

    /**
     * Each pass handles at most the head action, then reposts itself while actions remain, so a
     * blocked head is checked again on every pass until it runs or times out.
     */
    class ActionRunner implements Runnable {

        private volatile AtomicBoolean scheduled = new AtomicBoolean(false);

        @Override
        public void run() {
            // Holds the wrapper's lock so that synchronized calls and callbacks cannot change the
            // deque or the state during a pass.
            synchronized (StateCamera.this) {
                Action first = actions.peek();
                try {

                    if (first != null) {
                        if (first.canExecute()) {
                            first.execute();
                            // removeFirst throws on an empty deque, so the head is removed only if
                            // it is still present.
                            if (actions.contains(first)) {
                                actions.removeFirst();
                            }
                        } else if (first.isTimedOut()) {
                            CameraLog.logError("StateCamera", "Action[" + first + "] timeout.");
                            if (actions.contains(first)) {
                                actions.removeFirst();
                            }
                        }
                    }

                    // Repost while work remains; otherwise clear scheduled so that the next
                    // postAction starts a new pass.
                    Handler cameraHandler = getCameraHandler();
                    if (cameraHandler != null && !actions.isEmpty()) {
                        cameraHandler.post(this);
                    } else {
                        scheduled.set(false);
                    }
                } catch (Exception e) {
                    // A head that throws is removed by identity rather than with removeFirst, so
                    // it does not stay at the head; the repost logic is the same as on the normal
                    // path.
                    e.printStackTrace();
                    if (first != null) {
                        actions.remove(first);
                    }
                    Handler cameraHandler = getCameraHandler();
                    if (cameraHandler != null && !actions.isEmpty()) {
                        cameraHandler.post(this);
                    } else {
                        scheduled.set(false);
                    }
                }
            }
        }
    }

    abstract static class Action {
        /**
         * Set when the action object is built, that is, when its method queues it, so time spent
         * waiting behind other actions counts toward the timeout.
         */
        private long startTime = System.currentTimeMillis();

        public abstract boolean canExecute();

        public abstract void execute();

        // An action waiting longer than one second is dropped.
        public boolean isTimedOut() {
            // Uses a strict comparison of more than 1000 ms on the wall clock, so a change to the
            // system clock can shorten or stretch the wait.
            return System.currentTimeMillis() - startTime > 1000;
        }
    }
}
