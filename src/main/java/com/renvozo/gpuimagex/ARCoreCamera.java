/*
 * Runs a native AR camera session on its own HandlerThread. start2 starts the thread, posts the
 * start message and waits on the inherited lock until native start has run, then, on success,
 * begins a refresh message that reposts itself on a short delay while closed is false. stop2 sets
 * closed, posts the stop message, waits, and quits the thread. Native code calls
 * onNativeARCoreCameraUpdateData and onNativeARCoreCameraCaptureMoving, which convert codes to
 * enums and forward frames and translations to the listener. capturePhoto turns a filter's
 * processed image into a rotated Bitmap inside a native completion callback.
 */
package com.renvozo.gpuimagex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Keep;

import com.renvozo.cplusplusbase.Image;

import java.lang.ref.WeakReference;

/**
 * Relies on fields inherited from Camera, including nativeOutput, previewListener, lock, handler,
 * handlerThread, closed, audioInput, previewWidth, previewHeight and previewFormat.
 */
public class ARCoreCamera extends Camera {
    /**
     * Passed to native start and to every refresh, so a change made with setRotation reaches later
     * refreshes.
     */
    private int rotation = 0;
    private android.content.Context context = null;

    public enum ARCoreCameraTrackingState {
        Stopped, Paused, Tracking
    }

    /**
     * Inner class that keeps the arrays it is given, and its getters return those same arrays, so
     * a caller that edits them edits the frame.
     */
    public class ARCoreCameraFrame {
        private float[] viewMatrix = null;
        private float[] projectionMatrix = null;
        private int planeCount = 0;
        private byte[] frameData = null;
        private int width = 0;
        private int height = 0;
        private ARCoreCameraTrackingState trackingState;
        ARCoreCameraFrame(int width, int height, float[] viewMatrix, float[] projectionMatrix, int planeCount, byte[] frameData, ARCoreCameraTrackingState trackingState) {
            this.viewMatrix = viewMatrix;
            this.projectionMatrix = projectionMatrix;
            this.planeCount = planeCount;
            this.frameData = frameData;
            this.width = width;
            this.height = height;
            this.trackingState = trackingState;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public float[] getViewMatrix() {
            return viewMatrix;
        }

        public float[] getProjectionMatrix() {
            return projectionMatrix;
        }

        public byte[] getFrameData() {
            return frameData;
        }

        public ARCoreCameraTrackingState getTrackingState() {
            return trackingState;
        }
    }

    public interface ARCoreCameraListener extends CameraListener {
        void onFrame(ARCoreCamera camera, ARCoreCamera.ARCoreCameraFrame frame);
        void onCaptureMoving(ARCoreCamera camera, float translationX, float translationY, float translationZ);
    }

    public ARCoreCamera(android.content.Context context) {
        super(CameraPosition.Back);
        this.context = context;
    }

    /**
     * Casts previewListener, so a listener that is not an ARCoreCameraListener throws
     * ClassCastException; a null previewListener gives null.
     */
    private ARCoreCameraListener getListener() {
        return (ARCoreCameraListener)previewListener;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Like rotation, the size goes to native start and to each refresh.
     */
    public void setSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    @Override
    public boolean start2() {
        // Cleared first because each refresh message checks it before posting the next one.
        closed = false;
        handlerThread = new HandlerThread("com.renvozo.ARCoreCamera");
        handlerThread.start();
        // One-element array so the handler callback, running on the handler thread, can hand the
        // start result back to start2.
        final boolean[] result = {false};
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // start the session
                    case -9999: {
                        result[0] = start(nativeOutput, context, rotation, previewWidth, previewHeight);
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                    break;
                    // stop the session and destroy the native objects off this thread
                    case -9998: {
                        if (audioInput != null) {
                            audioInput.release();
                            audioInput = null;
                        }
                        // Addresses are read before stop and handed to the worker thread below,
                        // which passes index 0 as the session and index 1 as the frame.
                        final long[] objects = nativeGetARCoreObjects(nativeOutput);
                        // Captures the current listener weakly, so the worker thread skips
                        // onCameraClosed if it has been collected.
                        final WeakReference<ARCoreCameraListener> weakListener = new WeakReference<>(getListener());
                        stop(nativeOutput);
                        // Destruction and onCameraClosed run on a separate thread; stop2 returns
                        // before they finish.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                destroyARCoreObjects(objects[0], objects[1]);
                                ARCoreCameraListener listener = weakListener.get();
                                if (listener != null) {
                                    listener.onCameraClosed(ARCoreCamera.this);
                                }
                            }
                        }).start();
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                    break;
                    // pause
                    case -9997:
                        pause(nativeOutput);
                        break;
                    // resume
                    case -9996:
                        resume(nativeOutput);
                        break;
                    // refresh about every 16 ms until closed
                    case -999: {
                        // Once stop2 sets closed, a refresh that still gets delivered posts no
                        // successor, so the loop ends.
                        if (!closed) {
                            onRefresh(nativeOutput, rotation, previewWidth, previewHeight);
                            Message message = new Message();
                            message.what = -999;
                            handler.sendMessageDelayed(message, 16);
                        }
                    }
                    break;
                    // start capture moving
                    case -998:
                        nativeStartCaptureMoving(nativeOutput);
                        break;
                    // stop capture moving
                    case -997:
                        nativeStopCaptureMoving(nativeOutput);
                        break;
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing for a plain Handler.
                return false;
            }
        });
        // The start message is sent while lock is held, and the handler must take lock to notify,
        // so the notify cannot come before wait() releases it.
        synchronized (lock) {
            Message message = new Message();
            message.what = -9999;
            handler.sendMessage(message);
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The refresh loop is posted only when native start reported success; the same result is
        // what start2 returns.
        if (result[0]) {
            Message message = new Message();
            message.what = -999;
            handler.sendMessage(message);
        }
        return result[0];
    }

    @Override
    public void stop2() {
        // closed guards against a second stop and is set before the stop message, which also ends
        // the refresh loop.
        if (!closed) {
            closed = true;
            synchronized (lock) {
                Message message = new Message();
                message.what = -9998;
                handler.sendMessage(message);
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // quitSafely, available from API 18, still delivers messages already due; older
            // versions fall back to quit, which drops all pending messages.
            if (Build.VERSION.SDK_INT > 17) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            // With handler null, startCaptureMoving and stopCaptureMoving can only be used between
            // start2 and stop2.
            handlerThread = null;
            handler = null;
        }
    }

    public static native boolean requestInstallIfNeeded(Activity activity);
    @Override
    public int getCameraOrientation() {
        // A fixed 90 is reported for every device.
        return 90;
    }

    public enum Availability {
        UNKNOWN_ERROR, UNKNOWN_CHECKING, UNKNOWN_TIMED_OUT, UNSUPPORTED_DEVICE_NOT_CAPABLE, SUPPORTED_NOT_INSTALLED, SUPPORTED_APK_TOO_OLD, SUPPORTED_INSTALLED
    }

    private static native int nativeCheckAvailability(android.content.Context context);

    /**
     * Maps the native code to Availability; any code not listed, such as 3 or 200, stays at the
     * initial UNKNOWN_ERROR.
     */
    public static Availability checkAvailability(android.content.Context context) {
        Availability availability = Availability.UNKNOWN_ERROR;
        switch (nativeCheckAvailability(context)) {
            case 0:
                availability = Availability.UNKNOWN_ERROR;
                break;
            case 1:
                availability = Availability.UNKNOWN_CHECKING;
                break;
            case 2:
                availability = Availability.UNKNOWN_TIMED_OUT;
                break;
            case 100:
                availability = Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
                break;
            case 201:
                availability = Availability.SUPPORTED_NOT_INSTALLED;
                break;
            case 202:
                availability = Availability.SUPPORTED_APK_TOO_OLD;
                break;
            case 203:
                availability = Availability.SUPPORTED_INSTALLED;
                break;
        }
        return availability;
    }

    @Override
    public void capturePhoto(final Filter filter, final int rotation, final PhotoResultListener listener) {
        // The native capture reports through onFinished, which reads the filter's processed image
        // and signals the native frame-rendering semaphore before building the Bitmap.
        nativeCapturePhotoAsBitMapProcessedUpToFilter(nativeOutput, filter.getNativeHandle(), new ARCoreCameraNativeCapturePhotoCallback() {
            @Override
            public void onFinished(int nativeStatusCode) {
                Image image = filter.getProcessedImage();
                nativeNotifyFrameRenderingSemaphore(nativeOutput);
                Bitmap bitmap = image.toBitmap();
                // A null Bitmap passes the native status code to the listener with no image; the
                // image is disposed on this path and on success.
                if (bitmap == null) {
                    listener.onPhotoResult(null, nativeStatusCode);
                    image.dispose();
                    return;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Rotates by the given degrees with filtering, so at 90 a 640x480 image comes back
                // as 480x640; this path always reports status 0.
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                listener.onPhotoResult(bitmap2, 0);
                image.dispose();
            }
        });
    }

    public void startCaptureMoving() {
        Message message = new Message();
        message.what = -998;
        handler.sendMessage(message);
    }

    public void stopCaptureMoving() {
        Message message = new Message();
        message.what = -997;
        handler.sendMessage(message);
    }
//--------------------------------------native methods--------------------------------------------

    @Keep
    private void onNativeARCoreCameraCaptureMoving(float translationX, float translationY, float translationZ) {
        // getListener is called twice and gives null only when previewListener is null.
        if (getListener() != null) {
            getListener().onCaptureMoving(this, translationX, translationY, translationZ);
        }
    }

    @Keep
    protected void onNativeARCoreCameraUpdateData(int width, int height, float[] viewMatrix, float[] projectionMatrix, int planeCount, byte[] frameData, int pixelFormat, int state) {
        // Only pixel format 35 is recognized as NV21; every other value sets UNKnow.
        switch(pixelFormat) {
            case 35:
                previewFormat = CameraPreviewFormat.NV21;
                break;
            default:
                previewFormat = CameraPreviewFormat.UNKnow;
                break;
        }
        ARCoreCameraTrackingState trackingState2;
        // Any state outside 0 to 2 is treated as Paused, the same as 1.
        switch (state) {
            case 0:
                trackingState2 = ARCoreCameraTrackingState.Tracking;
                break;
            case 1:
                trackingState2 = ARCoreCameraTrackingState.Paused;
                break;
            case 2:
                trackingState2 = ARCoreCameraTrackingState.Stopped;
                break;
            default:
                trackingState2 = ARCoreCameraTrackingState.Paused;
                break;
        }
        // previewFormat is updated even with no listener, but a frame is built only when one is
        // set.
        if (previewListener != null) {
            ARCoreCameraFrame newFrame = new ARCoreCameraFrame(width, height, viewMatrix, projectionMatrix, planeCount, frameData, trackingState2);
            getListener().onFrame(this, newFrame);
        }
    }

    @Override
    protected native long init(int cameraId);

    protected native boolean start(long nativeAddress, android.content.Context context, int rotation, int width, int height);

    protected native void onRefresh(long nativeAddress, int rotation, int width, int height);

    @Override
    protected native void stop(long nativeAddress);

    @Override
    protected native void pause(long nativeAddress);

    @Override
    protected native void resume(long nativeAddress);

    private native long[] nativeGetARCoreObjects(long nativeAddress);

    private native void destroyARCoreObjects(long nativeSession, long frameAddress);

    private native void nativeCapturePhotoAsBitMapProcessedUpToFilter(long nativeAddress, long nativeFilter, ARCoreCameraNativeCapturePhotoCallback callback);

    private native void nativeStartCaptureMoving(long nativeAddress);

    private native void nativeStopCaptureMoving(long nativeAddress);

    interface ARCoreCameraNativeCapturePhotoCallback {
        @Keep
        void onFinished(int nativeStatusCode);
    }
}
