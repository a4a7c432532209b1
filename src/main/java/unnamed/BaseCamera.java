/*
 * Holds the shared bookkeeping for a camera implementation: the known cameras, three camera slots
 * (current, pending and ready), the listener lists, and two handlers. One handler is on the main
 * looper and the other is on a dedicated camera thread that the constructor starts. Subclasses do
 * the device work and call the protected notify methods, which post each listener callback to the
 * main thread so listeners run there in registration order. Preview frames are the exception and
 * are handed over on the caller's thread. Camera-thread work goes through postOnCameraThread, and
 * release ends that thread by queueing the stop behind any earlier camera-thread tasks.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.renvozo.library.camera.MTCamera;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCamera implements Camera2 {


    /**
     * isPreviewing and isSwitching compare these slots by reference, so state is expressed by
     * whether currentCamera is the very same object held in readyCamera or pendingCamera, not by
     * matching ids.
     */
    protected CameraSettings currentCamera;
    protected CameraSettings pendingCamera;
    protected CameraSettings readyCamera;

    /**
     * These lists are read by runnables posted to the main thread. Null entries are rejected when
     * a listener is added. Apart from monitorListeners, the same listener can be added twice and
     * is then called twice per event.
     */
    private List<ErrorListener> errorListeners = new ArrayList<>();
    private List<StateListener> stateListeners = new ArrayList<>();
    private List<FrameListener> frameListeners = new ArrayList<>();
    private List<PreviewCallback> previewCallbacks = new ArrayList<>();
    private List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    private List<MonitorListener> monitorListeners = new ArrayList<>();

    /**
     * Filled through addCamera and searched by findCamera, so insertion order is also search
     * order.
     */
    protected List<CameraSettings> cameras = new ArrayList<>();

    /**
     * Created together with cameraHandler in startCameraThread, and both are set back to null in
     * stopCameraThread.
     */
    private HandlerThread cameraThread;

    private Handler mainHandler;

    private Handler cameraHandler;


    /**
     * The main handler is bound to the main looper whatever thread constructs the object. Starting
     * the thread here means getCameraHandler is non-null as soon as construction returns.
     */
    public BaseCamera() {
        mainHandler = new Handler(Looper.getMainLooper());
        startCameraThread();
    }

    /**
     * Linear scan comparing ids with equals. If two entries share an id, the first one added wins.
     * When nothing matches, null is returned; for example, asking for "1" when only "0" was added
     * gives null.
     */
    protected CameraSettings findCamera(String cameraId) {
        for (CameraSettings camera : cameras) {
            if (camera.getId().equals(cameraId)) {
                return camera;
            }
        }
        return null;
    }

    @Override
    public void release() {
        // Closing runs first, on the calling thread. The thread stop is posted rather than run
        // directly, so camera-thread tasks queued before it still execute before the looper quits.
        // If the thread was already stopped, postOnCameraThread drops this runnable and nothing is
        // logged.
        if (hasCurrentCamera()) {
            closeCamera();
        }

        postOnCameraThread(new Runnable() {
            @Override
            public void run() {
                CameraLog.logDebug("AbsBaseCamera", "Release camera.");
                stopCameraThread();
            }
        });
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        if (listener != null) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void addErrorListener(ErrorListener listener) {
        if (listener != null) {
            errorListeners.add(listener);
        }
    }

    @Override
    public void addStateListener(StateListener listener) {
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    @Override
    public void addPreviewCallback(PreviewCallback callback) {
        if (callback != null) {
            previewCallbacks.add(callback);
        }
    }


    @Override
    public void addMonitorListener(MonitorListener listener) {
        // Only this list checks contains, which uses equals, so registering an equal monitor
        // listener twice keeps a single entry.
        if (listener != null && !monitorListeners.contains(listener)) {
            monitorListeners.add(listener);
        }
    }

    @Override
    public void addFrameListener(FrameListener listener) {
        if (listener != null) {
            frameListeners.add(listener);
        }
    }

    protected void notifyCameraSwitched(final CameraSettings camera) {
        // Each notify method captures its argument in a final parameter and posts a runnable, so
        // listeners are called later on the main thread rather than inside the caller. The list
        // size is read when the runnable runs, so listeners added in between are included.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraSwitched(BaseCamera.this, camera);
                }
            }
        });
    }

    /**
     * This reaches state listeners only. notifyError is what reaches errorListeners, so a subclass
     * wanting both sets informed must call both methods.
     */
    protected void notifyCameraError(final MTCamera.CameraError error) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraError(BaseCamera.this, error);
                }
            }
        });
    }

    protected void notifyFlashModeChanged(final MTCamera.FlashMode mode) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onFlashModeChanged(mode);
                }
            }
        });
    }

    protected void notifyFocusModeChanged(final MTCamera.FocusMode mode) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onFocusModeChanged(mode);
                }
            }
        });
    }

    protected void notifyPreviewSizeChanged(final MTCamera.PreviewSize size) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPreviewSizeChanged(size);
                }
            }
        });
    }

    protected void notifyPictureSizeChanged(final MTCamera.PictureSize size) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPictureSizeChanged(size);
                }
            }
        });
    }

    protected void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    protected void postDelayedOnMainThread(Runnable runnable, long delay) {
        // The delay is in milliseconds, as with Handler.postDelayed. Pass the same Runnable
        // instance to removeFromMainThread to cancel it before it fires.
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * 提供相机原始数据
     */
    protected void notifyPreviewFrame(byte[] data) {
        // Unlike the other notify methods, this runs synchronously on the calling thread and gives
        // every callback the same array instance. A slow callback therefore delays both the caller
        // and the callbacks after it.
        for (int i = 0; i < previewCallbacks.size(); i++) {
            previewCallbacks.get(i).onPreviewFrame(data);
        }
    }


    protected void notifyCameraOpened() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraOpened(BaseCamera.this);
                }
            }
        });
    }

    /**
     * This reaches errorListeners only, unlike notifyCameraError, which reaches state listeners.
     */
    protected void notifyError(final MTCamera.CameraError error) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (ErrorListener listener : errorListeners) {
                    listener.onError(error);
                }
            }
        });
    }


    @Override
    public boolean hasPendingCamera() {
        return pendingCamera != null;
    }

    @Override
    public boolean hasReadyCamera() {
        return readyCamera != null;
    }

    @Override
    public boolean hasCurrentCamera() {
        return currentCamera != null;
    }

    protected void setReadyCamera(CameraSettings camera) {
        readyCamera = camera;
    }

    protected void setPendingCamera(CameraSettings camera) {
        pendingCamera = camera;
    }

    @Override
    public String getReadyCameraId() {
        // Returns null when no ready camera is set; the pending variant below follows the same
        // rule.
        return readyCamera != null ? readyCamera.getId() : null;
    }

    @Override
    public String getPendingCameraId() {
        return pendingCamera != null ? pendingCamera.getId() : null;
    }

    @Override
    public boolean isPreviewing() {
        // This is a reference comparison. It is true when current and ready are the same object,
        // and also when both are null.
        return currentCamera == readyCamera;
    }

    @Override
    public boolean isSwitching() {
        // Also a reference comparison with pendingCamera, so it is true as well when both fields
        // are null.
        return currentCamera == pendingCamera;
    }

    protected void notifyFocusStarted() {
        // Focus and capture events go to lifecycle listeners, not to state listeners.
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < lifecycleListeners.size(); i++) {
                    lifecycleListeners.get(i).onFocusStarted();
                }
            }
        });
    }


    protected void notifyCameraStarted() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraStarted(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyCameraStopped() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraStopped(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyCameraReleased() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraReleased(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyPreviewStarted() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPreviewStarted(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyPreviewStopped() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPreviewStopped(BaseCamera.this);
                }
            }
        });
    }

    protected void notifyFocusEnded() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < lifecycleListeners.size(); i++) {
                    lifecycleListeners.get(i).onFocusEnded();
                }
            }
        });
    }

    protected void notifyCaptureStarted() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < lifecycleListeners.size(); i++) {
                    lifecycleListeners.get(i).onCaptureStarted();
                }
            }
        });
    }

    protected void notifyCaptureEnded() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < lifecycleListeners.size(); i++) {
                    lifecycleListeners.get(i).onCaptureEnded();
                }
            }
        });
    }

    @Override
    public Handler getCameraHandler() {
        // Tasks posted to this handler run on the camera thread. It returns null once
        // stopCameraThread has run.
        return cameraHandler;
    }

    protected void removeFromMainThread(Runnable runnable) {
        // Only pending posts of this exact Runnable instance are removed; an equal but different
        // instance is left queued.
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * Add camera to list
     */
    protected void addCamera(CameraSettings camera) {
        // There is no null or duplicate check, so findCamera returns the earlier of two entries
        // with the same id.
        cameras.add(camera);
    }

    protected void postOnCameraThread(Runnable runnable) {
        // When the thread has been stopped, the runnable is silently dropped, so work submitted
        // after release never runs.
        if (cameraHandler != null) {
            cameraHandler.post(runnable);
        }
    }

    public void startCameraThread() {
        CameraLog.logDebug("AbsBaseCamera", "Start camera thread.");
        cameraThread = new HandlerThread("MTCameraThread");
        cameraThread.start();
        // HandlerThread.getLooper blocks until the new thread has prepared its looper, so the
        // handler is bound to a live looper before this method returns.
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    public void stopCameraThread() {
        CameraLog.logDebug("AbsBaseCamera", "Stop camera thread.");
        // quitSafely exists from API 18. It lets messages that are already due run before the
        // looper exits, whereas quit discards every pending message.
        if (Build.VERSION.SDK_INT >= 18) {
            cameraThread.quitSafely();
        } else {
            cameraThread.quit();
        }
        // Nulling both fields turns later postOnCameraThread calls into no-ops and makes
        // getCameraHandler return null.
        cameraThread = null;
        cameraHandler = null;
    }


}
