/*
 * Declares the camera contract that BaseCamera implements. It covers lifecycle and preview
 * control, switching cameras by id, state queries over the current, pending and ready cameras, and
 * a chained parameter builder. Nested listener interfaces carry events back to callers.
 * Registration and control calls sit on this one type, so a caller needs only this interface to
 * drive and observe a camera.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

public interface Camera2 {

    void release();

    void setDisplayOrientation(int degrees);

    void setPreviewTexture(SurfaceTexture texture);

    void setPreviewDisplay(SurfaceHolder holder);

    void addLifecycleListener(LifecycleListener listener);

    void addErrorListener(ErrorListener listener);

    void addStateListener(StateListener listener);

    void addPreviewCallback(PreviewCallback callback);


    void addMonitorListener(MonitorListener listener);

    void addFrameListener(FrameListener listener);


    void setParameter(String key, long value);


    /**
     * 设置预览尺寸与图片尺寸
     *
     * @param previewSizes
     * @param pictureSizes
     */
    void setPreviewSizes(List<MTCamera.Area> previewSizes, List<MTCamera.Area> pictureSizes);

    /**
     * 打开对应Id的相机
     *
     * @param cameraId 相机Id
     */
    void switchCamera(String cameraId);

    /**
     * Return a global handler, posted handler would run on camera thread.
     */
    Handler getCameraHandler();

    /**
     * In BaseCamera, these state queries compare the stored CameraSettings objects by reference
     * rather than by id, and the id getters return null when the slot is empty.
     */
    boolean isSwitching();

    boolean isPreviewing();

    boolean hasPendingCamera();

    String getPendingCameraId();

    String getReadyCameraId();

    boolean hasCurrentCamera();

    boolean hasReadyCamera();

    /**
     * 关闭相机
     */
    void closeCamera();

    /**
     * 启动相机预览
     */
    void startPreview();

    /**
     * 停止相机预览
     */
    void stopPreview();

    ParameterBuilder getParameterBuilder();


    /**
     * Each setter returns the builder so that calls can be chained, and apply ends the chain with
     * a boolean result.
     */
    interface ParameterBuilder {

        ParameterBuilder setZoom(int zoom);

        ParameterBuilder setFlashMode(MTCamera.FlashMode flashMode);

        ParameterBuilder setFocusMode(MTCamera.FocusMode focusMode);

        ParameterBuilder setPreviewSize(MTCamera.PreviewSize previewSize);

        ParameterBuilder setPictureSize(MTCamera.PictureSize pictureSize);

        ParameterBuilder setEnabled(boolean enable);

        boolean apply();

        ParameterBuilder setPreviewFormat(int previewFormat);

        ParameterBuilder setQuality(int quality);

    }

    /**
     * BaseCamera calls this synchronously on whatever thread invokes notifyPreviewFrame, unlike
     * the other listener types.
     */
    interface PreviewCallback {
        /**
         * @param data Camera 原始数据
         */
        void onPreviewFrame(byte[] data);
    }


    /**
     * Kept separate from StateListener.onCameraError; BaseCamera feeds the two from different
     * notify methods.
     */
    interface ErrorListener {
        void onError(MTCamera.CameraError error);
    }

    interface LifecycleListener {
        void onFocusStarted();

        void onFocusEnded();

        void onCaptureStarted();

        void onCaptureEnded();
    }

    /**
     * BaseCamera delivers each of these callbacks through its main-looper handler. Callbacks that
     * take a Camera2 receive the instance that raised the event.
     */
    interface StateListener {

        void onCameraOpened(Camera2 camera);

        void onCameraError(Camera2 camera, MTCamera.CameraError error);

        void onCameraSwitched(Camera2 camera, CameraSettings newCamera);

        void onFlashModeChanged(MTCamera.FlashMode flashMode);

        void onPreviewSizeChanged(MTCamera.PreviewSize preview);

        void onPictureSizeChanged(MTCamera.PictureSize pictureSize);

        void onFocusModeChanged(MTCamera.FocusMode focusMode);

        void onCameraStarted(Camera2 camera);

        void onCameraStopped(Camera2 camera);

        void onPreviewStarted(Camera2 camera);

        void onPreviewStopped(Camera2 camera);

        void onCameraReleased(Camera2 camera);

    }

    /**
     * This interface and MonitorListener declare no methods, so implementing them only makes an
     * object acceptable to addFrameListener or addMonitorListener.
     */
    interface FrameListener{

    }

    interface MonitorListener{

    }

}
