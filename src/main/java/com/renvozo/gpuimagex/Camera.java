/*
 * Feeds live frames from the legacy android.hardware.Camera API into a native output object. The
 * camera renders into a SurfaceTexture built on a texture handle from native code, and each
 * frame-available callback latches the texture between two native notifications. Opening, closing,
 * pausing and resuming run on a private HandlerThread. start2 and stop2 post a message and then
 * block on a shared lock until the handler thread notifies it, so callers get a synchronous
 * result. Raw preview bytes go to an optional CameraListener, audio from an AudioInput is
 * forwarded to native code while open, and still photos are decoded, scaled, rotated and handed to
 * a native filter. start2 must run before stop2, pause2 or resume2, because those use the handler
 * that start2 creates.
 */
package com.renvozo.gpuimagex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.renvozo.cplusplusbase.Size;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.AudioInput;

public class Camera extends Output implements SurfaceTexture.OnFrameAvailableListener, AudioInput.Callback {
    static {
        // Touching Context runs its static initializer, so the native libraries are loaded before
        // any native method here is called.
        Context.ensureLoaded();
    }

    /**
     * Facing and mounting orientation of every device camera, read once in the constructor and
     * searched on each start.
     */
    private List<android.hardware.Camera.CameraInfo> cameraInfos = null;
    /**
     * Built on the native texture handle at start and released at stop; onFrameAvailable ignores
     * callbacks from any other texture instance.
     */
    private SurfaceTexture surfaceTexture = null;
    /**
     * Assigned only after preview has started, so start2 reports success by testing it for
     * non-null.
     */
    private android.hardware.Camera camera = null;
    private int cameraCount = 0;

    public static boolean hasCameraPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        // The grant or denial comes back through the activity's permission-result callback with
        // request code 0.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0);
    }

    public static boolean shouldShowPermissionRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Produces a "package:" URI for this app, which opens the app's details page in system
        // settings.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public enum InterfaceOrientation {
        Portrait,
        PortraitUpsideDown,
        LandscapeLeft,
        LandscapeRight,
    }

    public enum CameraPosition {
        Back,
        Front,
    }

    public enum CameraPreviewFormat {
        UNKnow,
        NV21,
    }

    @Keep
    interface CameraCapturePhotoProcessedUpToFilterListener {
        void onCameraCaptureImageOnGPUHandler(int result);
    }

    public interface PhotoResultListener {
        void onPhotoResult(Bitmap bitmap, int result);
    }

    public interface CameraListener {
        void onPreviewFrame(Camera camera, byte[] data);

        void onCameraClosed(Camera camera);
    }

    // Camera

    protected final int startMessage = -9999;

    protected final int stopMessage = -9998;

    protected final int pauseMessage = -9997;

    protected final int resumeMessage = -9996;

    private InterfaceOrientation orientation = InterfaceOrientation.Portrait;

    private CameraPosition position = CameraPosition.Front;

    /**
     * Set on the camera thread only when a camera with the requested facing is found;
     * getCameraOrientation reads it, so it needs such a camera.
     */
    private CameraInfo cameraInfo = null;

    protected CameraListener previewListener = null;

    /**
     * Preview size from the camera's parameters at start; both stay 0 until a start reaches that
     * point.
     */
    protected int previewWidth = 0;

    protected int previewHeight = 0;

    /**
     * Monitor that start2 and stop2 wait on; the camera thread notifies it when it finishes
     * handling a start or a stop.
     */
    protected final Object lock = new Object();

    protected HandlerThread handlerThread = null;

    protected Handler handler = null;

    /**
     * Set by stop handling and cleared after a successful start; onAudioData drops audio while it
     * is true.
     */
    protected boolean closed = false;

    /**
     * NV21 only when the camera's default preview format is NV21; any other format maps to UNKnow.
     */
    protected CameraPreviewFormat previewFormat = CameraPreviewFormat.UNKnow;

    public Camera(CameraPosition position) {
        // The native side receives 2 for Front and 1 for Back.
        nativeOutput = init(position == CameraPosition.Front ? 2 : 1);
        cameraCount = android.hardware.Camera.getNumberOfCameras();
        ArrayList<CameraInfo> cameraInfos = new ArrayList<>();
        for (int ii = 0; ii < cameraCount; ++ii) {
            CameraInfo cameraInfo = new CameraInfo();
            android.hardware.Camera.getCameraInfo(ii, cameraInfo);
            cameraInfos.add(cameraInfo);
        }
        this.position = position;
        this.cameraInfos = cameraInfos;
    }

    public void setPreviewListener(CameraListener listener) {
        this.previewListener = listener;
    }

    public boolean start2() {
        // A new thread is created on each call; stop2 quits it.
        handlerThread = new HandlerThread("com.renvozo.Camera");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case stopMessage:
                        // A repeated stop, or a stop after a failed start, only wakes stop2.
                        if (closed || camera == null) {
                            synchronized (lock) {
                                lock.notify();
                            }
                            break;
                        }
                        // closed is set before the audio input stops, so onAudioData stops
                        // forwarding samples first.
                        closed = true;
                        if (audioInput != null) {
                            audioInput.stop();
                            audioInput = null;
                        }

                        // Native stop runs before the preview callback is cleared and the camera
                        // is released.
                        stop(nativeOutput);

                        camera.setPreviewCallback(null);
                        camera.stopPreview();

                        try {
                            // A failure to detach the texture is only logged, so release still
                            // happens.
                            camera.setPreviewTexture(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        camera.release();
                        camera = null;
                        surfaceTexture.release();
                        surfaceTexture = null;
                        // Notify comes after teardown, so stop2 returns only once the camera and
                        // texture are released; onCameraClosed then runs on the camera thread and
                        // may run after stop2 has returned.
                        synchronized (lock) {
                            lock.notify();
                        }
                        if (previewListener != null) {
                            previewListener.onCameraClosed(Camera.this);
                        }
                        break;
                    case startMessage:
                        int id = position == CameraPosition.Back ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
                        int index = 0;
                        // index stops at the first camera with the wanted facing, or reaches
                        // cameraCount when none matches.
                        for (index = 0; index < cameraCount; ++index) {
                            CameraInfo info = cameraInfos.get(index);
                            if (info.facing == id) {
                                cameraInfo = info;
                                break;
                            }
                        }
                        // No camera with the requested facing: fall back to the first one
                        if (index >= cameraCount) {
                            // Example: a device with one back camera and Front requested ends the
                            // loop with index 1, which is reset to 0, so the back camera opens and
                            // cameraInfo stays null.
                            index = 0;
                        }

                        // Shadows the field; the field is assigned only after preview starts, so
                        // start2 never sees a half-opened camera.
                        android.hardware.Camera camera;

                        try {
                            // open throws when the camera is busy or unavailable; start2 is woken
                            // and returns false.
                            camera = android.hardware.Camera.open(index);
                        } catch (Exception e) {
                            synchronized (lock) {
                                lock.notify();
                            }
                            break;
                        }

                        assert index < cameraCount : "Camera id is invalid!";

                        if (camera != null) {
                            start(nativeOutput);
                            android.hardware.Camera.Parameters parameters = camera.getParameters();
                            switch (parameters.getPreviewFormat()) {
                                case ImageFormat.NV21:
                                    previewFormat = CameraPreviewFormat.NV21;
                                    break;
                                default:
                                    previewFormat = CameraPreviewFormat.UNKnow;
                                    break;
                            }
                            camera.setParameters(parameters);
                            previewWidth = parameters.getPreviewSize().width;
                            previewHeight = parameters.getPreviewSize().height;

                            // The native side learns the preview size before the texture is
                            // created from its handle.
                            setPreviewSize(nativeOutput, previewWidth, previewHeight);

                            long handle = surfaceTextureHandle(nativeOutput);
                            surfaceTexture = new SurfaceTexture((int) handle);
                            surfaceTexture.setOnFrameAvailableListener(Camera.this);
                            // Preview callbacks are delivered on the looper of the thread that
                            // opened the camera, which is this handler thread.
                            camera.setPreviewCallback(new android.hardware.Camera.PreviewCallback() {
                                @Override
                                public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
                                    if (previewListener != null) {
                                        previewListener.onPreviewFrame(Camera.this, data);
                                    }
                                }
                            });
                            try {
                                camera.setPreviewTexture(surfaceTexture);
                                camera.startPreview();
                            } catch (Exception e) {
                                // Undoes the setup in reverse order; the field stays null, so
                                // start2 returns false.
                                stop(nativeOutput);
                                camera.setPreviewCallback(null);
                                camera.release();
                                surfaceTexture.release();
                                surfaceTexture = null;
                                synchronized (lock) {
                                    lock.notify();
                                }
                                break;
                            }
                            Camera.this.camera = camera;
                            // Reapplies the last orientation so the native side receives it on
                            // every start.
                            setOrientation(orientation);
                            closed = false;
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                        break;
                    case pauseMessage:
                        // Pause and resume only reach the native output; the camera preview itself
                        // keeps running.
                        pause(nativeOutput);
                        break;
                    case resumeMessage:
                        resume(nativeOutput);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        synchronized (lock) {
            // Sent while holding the lock so the handler cannot notify before we wait
            Message startMessage = new Message();
            startMessage.what = this.startMessage;
            handler.sendMessage(startMessage);
            try {
                // On interrupt, start2 goes on and returns whatever the field holds at that
                // moment.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return camera != null;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void stop2() {
        synchronized (lock) {
            Message stopMessage = new Message();
            stopMessage.what = this.stopMessage;
            // sendMessage fails once the looper is quitting; skipping the wait then avoids
            // blocking on a notify that will not come.
            if (handler.sendMessage(stopMessage)) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // quitSafely exists from API 18 and lets already-due messages finish; older versions use
        // quit, which drops pending messages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            handlerThread.quitSafely();
        } else {
            handlerThread.quit();
        }
    }

    public void pause2() {
        // Asynchronous: pause2 and resume2 post their message and return without waiting.
        Message pauseMessage = new Message();
        pauseMessage.what = this.pauseMessage;
        handler.sendMessage(pauseMessage);
    }

    public void resume2() {
        Message resumeMessage = new Message();
        resumeMessage.what = this.resumeMessage;
        handler.sendMessage(resumeMessage);
    }

    public void setOrientation(InterfaceOrientation orientation) {
        // 0 is the default mode; example: a back camera in Portrait sends 0, a front camera in
        // LandscapeLeft sends 2.
        int newOrientation = 0;
        boolean isFront = position == CameraPosition.Front;

        // Rotation mode values understood by the native side
        switch (orientation) {
            case Portrait:
                if (isFront) {
                    newOrientation = 7;
                }
                break;
            case PortraitUpsideDown:
                if (!isFront) {
                    newOrientation = 7;
                }
                break;
            case LandscapeLeft:
                if (isFront) {
                    newOrientation = 2;
                } else {
                    newOrientation = 1;
                }
                break;
            case LandscapeRight:
                if (isFront) {
                    newOrientation = 1;
                } else {
                    newOrientation = 2;
                }
                break;
            default:
                newOrientation = -1;
                break;
        }

        // Also called from the camera thread during start, so it may run on either thread.
        setOutputImageOrientation(nativeOutput, newOrientation);

        // Stored so the next start reapplies it.
        this.orientation = orientation;
    }

    public int getCameraOrientation() {
        return cameraInfo.orientation;
    }

    @Override
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        // The identity check skips callbacks from a texture that was released or replaced.
        if (Camera.this.surfaceTexture == surfaceTexture) {
            // The two native calls bracket updateTexImage, which latches the newest frame into the
            // texture and needs the GL context that owns the texture current.
            surfaceTextureWillAvailable(nativeOutput);
            surfaceTexture.updateTexImage();
            surfaceTextureAvailable(nativeOutput);
        }
    }

    // Audio
    protected AudioInput audioInput;

    @Keep
    protected void addAudioInputsAndOutputs() {
        if (audioInput == null) {
            audioInput = new AudioInput(this);
            audioInput.start();
        }
    }

    @Keep
    protected void removeAudioInputsAndOutputs() {
        if (audioInput != null) {
            audioInput.stop();
            audioInput = null;
        }
    }

    @Override
    public void onAudioData(byte[] audioData, int size) {
        // Audio arriving after stop, or after the input was removed, is dropped.
        if (closed) {
            return;
        }

        if (audioInput == null) {
            return;
        }

        // Sample rate, channel count, encoding and byte width are read from the input on every
        // buffer.
        processAudio(nativeOutput, audioData,
                size,
                audioInput.getSampleRate(),
                audioInput.getChannels(),
                audioInput.getEncodeType(),
                audioInput.getSampleRateByteCount());
    }

    private void takePhoto(final Filter filter, final CameraCapturePhotoProcessedUpToFilterListener listener) {
        // Blocks until the native frame-rendering semaphore is acquired; capturePhoto's listener
        // signals it back after processing.
        nativeWaitForeverFrameRenderingSemaphore(nativeOutput);
        android.hardware.Camera.PictureCallback pictureCallback = new android.hardware.Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
                android.hardware.Camera.Parameters parameters = Camera.this.camera.getParameters();
                if (parameters == null) {
                    listener.onCameraCaptureImageOnGPUHandler(-1);
                }
                // The JPEG is assumed to have the configured picture size; fitSize comes from the
                // native texture-size limit.
                Size originalSize = new Size(parameters.getPictureSize().width, parameters.getPictureSize().height);
                Size fitSize = Context.fitTextureSize(originalSize);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                // Scaling happens only when the native fit differs from the picture size.
                if (!fitSize.equals(originalSize)) {
                    Bitmap fitBitmap = Bitmap.createScaledBitmap(bitmap, fitSize.getWidth(), fitSize.getHeight(), true);
                    bitmap.recycle();
                    bitmap = fitBitmap;
                }

                Matrix matrix = new Matrix();
                // A fixed 90-degree turn; example: a 4000x3000 picture becomes 3000x4000.
                matrix.postRotate(90);
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmap.recycle();

                // Buffer sized to the bitmap's byte count; a decoded JPEG defaults to ARGB_8888,
                // so four bytes per pixel.
                ByteBuffer byteBuffer = ByteBuffer.allocate(rotateBitmap.getByteCount());
                rotateBitmap.copyPixelsToBuffer(byteBuffer);
                byte[] array = byteBuffer.array();

                nativeProcessingPictureData(nativeOutput, filter.getNativeHandle(), array, rotateBitmap.getWidth(), rotateBitmap.getHeight(), listener);
                rotateBitmap.recycle();
                // takePicture stops the preview, so it is restarted once the data has been handed
                // to native code.
                Camera.this.camera.startPreview();
            }
        };
        // Uses the field, so a started camera is required.
        camera.takePicture(null, null, pictureCallback);
    }

    public void capturePhoto(final Filter filter, final int rotation, final PhotoResultListener listener) {
        takePhoto(filter, new CameraCapturePhotoProcessedUpToFilterListener() {
            @Override
            public void onCameraCaptureImageOnGPUHandler(int result) {
                Bitmap executeFilterBitmap = null;
                // Result 0 means the filter produced an image; any other result reports a null
                // bitmap.
                if (result == 0) {
                    executeFilterBitmap = filter.getProcessedImage().toBitmap();
                }
                // The semaphore taken in takePhoto is released before rotating or reporting,
                // whatever the result.
                nativeNotifyFrameRenderingSemaphore(nativeOutput);

                if (executeFilterBitmap == null) {
                    listener.onPhotoResult(null, result);
                    return;
                }

                Matrix matrix = new Matrix();
                // The caller's rotation is applied on top of the fixed 90 degrees from takePhoto.
                matrix.postRotate(rotation);
                Bitmap rotateBitmap = Bitmap.createBitmap(executeFilterBitmap, 0, 0, executeFilterBitmap.getWidth(),
                        executeFilterBitmap.getHeight(), matrix, false);
                executeFilterBitmap.recycle();
                listener.onPhotoResult(rotateBitmap, result);
                // The bitmap is recycled as soon as the listener returns, so a listener that keeps
                // the image must copy it.
                rotateBitmap.recycle();
            }
        });
    }

    private native int cameraPosition(long nativeOutput);

    private native int rotateCamera(long nativeOutput);

    private native void processAudio(long nativeOutput,
                                     byte[] audioData,
                                     int size,
                                     int sampleRate,
                                     int channels,
                                     int encodeType,
                                     int sampleRateByteCount);

    /**
     * type is 2 for a front camera and 1 for a back camera, as passed by the constructor.
     */
    protected native long init(int type);

    protected native void nativeWaitForeverFrameRenderingSemaphore(long nativeOutput);

    private native void nativeProcessingPictureData(long nativeOutput, long filterHandle, byte[] data, int pictureWidth, int pictureHeight,
                                                    CameraCapturePhotoProcessedUpToFilterListener listener);

    protected native void nativeNotifyFrameRenderingSemaphore(long nativeOutput);

    protected native void start(long nativeOutput);

    protected native void stop(long nativeOutput);

    protected native void pause(long nativeOutput);

    protected native void resume(long nativeOutput);

    private native void setPreviewSize(long nativeOutput, int width, int height);

    private native void setOutputImageOrientation(long nativeOutput, int value);

    public native void setHorizontallyMirrorFrontFacingCamera(long nativeOutput, boolean newValue);

    public native void setHorizontallyMirrorRearFacingCamera(long nativeOutput, boolean newValue);

    private native int surfaceTextureHandle(long nativeOutput);

    private native void surfaceTextureWillAvailable(long nativeOutput);

    private native void surfaceTextureAvailable(long nativeOutput);

    @Override
    protected native void setAudioTarget(long nativeOutput, long audioTarget);
}
