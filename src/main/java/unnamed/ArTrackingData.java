/*
 * Wraps a single camera as a pipeline Output and forwards its target calls to it. The camera is
 * either an ARCore camera or a plain camera, chosen at construction. A Provider supplies the
 * Android context and, optionally, a face engine. Frames arrive through onFrame in ARCore mode or
 * through onPreviewFrame otherwise. They pass through detectFace and reach the CameraListener
 * wrapped as ArTrackingFrame or ArTrackingBase, alongside AR positions and the camera-closed
 * signal. In ARCore mode setViewportSize, and setOrientation if needed, must be called before
 * start, which checks the size.
 */
package unnamed;

import com.renvozo.gpuimagex.ARCoreCamera;
import com.renvozo.gpuimagex.Camera;
import com.renvozo.gpuimagex.Context;
import com.renvozo.gpuimagex.Filter;
import com.renvozo.gpuimagex.MovieWriter;
import com.renvozo.gpuimagex.Output;
import com.renvozo.mtcameracore.FaceEngine;

public class ArTrackingData extends Output implements ARCoreCamera.ARCoreCameraListener {
    private Camera camera;
    private FaceEngine faceEngine;
    private boolean faceDetectEnabled;
    /**
     * Must be non-null: the constructor and setFaceDetectEnabled both call it without a check.
     */
    private Provider provider;
    private ArTrackingData.CameraListener listener;
    /**
     * Read only by start in ARCore mode, where both width and height must be at least 1; the plain
     * camera ignores them.
     */
    private int viewportWidth;
    private int viewportHeight;
    /**
     * Given to the ARCore camera as its rotation at start; it is separate from the camera
     * orientation that detectFace reads.
     */
    private int orientation;

    static {
        // Runs once when the class is initialized, so Context.ensureLoaded has finished before any
        // instance is built.
        Context.ensureLoaded();
    }

    public ArTrackingData(ArTrackingData.Provider provider, boolean enableArCore, Camera.CameraPosition position) {
        this.listener = null;
        this.camera = null;
        this.faceEngine = null;
        this.faceDetectEnabled = false;
        this.provider = null;
        this.viewportWidth = 0;
        this.viewportHeight = 0;
        this.orientation = 0;
        // The provider must be stored before the next line calls getContext. The context is used
        // only by the ARCore branch, and position only by the plain camera.
        this.provider = provider;
        android.content.Context context = this.provider.getContext(this);
        if(enableArCore) {
            this.camera = new ARCoreCamera(context);
        } else {
            this.camera = new Camera(position);
        }

    }

    @Override
    public void destroy() {
        // Afterwards camera is null: addTarget, removeTarget and removeAllTargets throw, while
        // setAudioTarget2 and captureFilterFrame do nothing.
        this.camera.destroy();
        this.camera = null;
        super.destroy();
    }

    public ARCoreCamera getArCoreCamera() {
        // Returns null for a plain camera, which is why the ARCore-only methods check it first.
        return this.isArCore()?(ARCoreCamera)this.camera:null;
    }

    public boolean isArCore() {
        return this.camera instanceof ARCoreCamera;
    }

    public void setViewportSize(int width, int height) {
        this.viewportWidth = width;
        this.viewportHeight = height;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Enabling asks the provider for an engine, falls back to MtFaceEngine when it returns null,
     * then starts the engine. Disabling stops and drops the current engine, and does nothing when
     * there is none.
     */
    public void setFaceDetectEnabled(boolean enabled) {
        this.faceDetectEnabled = enabled;
        if(this.faceDetectEnabled) {
            android.content.Context context = this.provider.getContext(this);
            this.faceEngine = this.provider.createFaceEngine(this);
            if(this.faceEngine == null) {
                this.faceEngine = new MtFaceEngine(context);
            }

            this.faceEngine.start();
        } else if(this.faceEngine != null) {
            this.faceEngine.stop();
            this.faceEngine = null;
        }

    }

    public void setListener(ArTrackingData.CameraListener listener) {
        this.listener = listener;
    }

    public boolean start() throws Exception {
        if(this.isArCore()) {
            // Example: a viewport of 0×1080 throws here, before the preview listener is set or the
            // camera is started.
            if(this.viewportWidth >= 1 && this.viewportHeight >= 1) {
                this.getArCoreCamera().setSize(this.viewportWidth, this.viewportHeight);
                this.getArCoreCamera().setRotation(this.orientation);
            } else {
                throw new Exception("viewportSize is invalid!");
            }
        }

        // The listener is registered before start2 so the first frames already reach onFrame or
        // onPreviewFrame.
        this.camera.setPreviewListener(this);
        return this.camera.start2();
    }

    public void pause() {
        this.camera.pause2();
    }

    public void resume() {
        this.camera.resume2();
    }

    public void stop() {
        this.camera.stop2();
    }

    public void enableArCoreTracking() {
        if(this.getArCoreCamera() != null) {
            this.getArCoreCamera().startCaptureMoving();
        }

    }

    public void disableArCoreTracking() {
        if(this.getArCoreCamera() != null) {
            this.getArCoreCamera().stopCaptureMoving();
        }

    }

    @Override
    public void addTarget(NativeTarget target) throws Exception {
        // The check is on camera being null, which happens only after destroy, because the
        // constructor always creates a camera.
        if(this.camera == null) {
            throw new Exception("请先调用start方法");
        } else {
            this.camera.addTarget(target);
        }
    }

    @Override
    public void removeAllTargets() throws Exception {
        if(this.camera == null) {
            throw new Exception("请先调用start方法");
        } else {
            this.camera.removeAllTargets();
        }
    }

    @Override
    public void removeTarget(NativeTarget target) throws Exception {
        if(this.camera == null) {
            throw new Exception("请先调用start方法");
        } else {
            this.camera.removeTarget(target);
        }
    }

    @Override
    public void setAudioTarget2(MovieWriter movieWriter) {
        // Skipped silently after destroy; CameraCoreManager passes null here to detach a recorder
        // from audio.
        if(this.camera != null) {
            this.camera.setAudioTarget2(movieWriter);
        }

    }

    /**
     * Builds a result only when a listener is set. Without frame data, detection is skipped
     * and the face result is null.
     */
    @Override
    public void onFrame(ARCoreCamera camera, ARCoreCamera.ARCoreCameraFrame frame) {
        if(this.listener != null) {
            FaceEngine.FaceResult result = null;
            if(frame.getFrameData() != null) {
                result = this.detectFace(frame.getFrameData(), frame.getWidth(), frame.getHeight());
            }

            // Keeping the AR frame lets the listener read its projection matrix, view matrix and
            // tracking state; the pixels are passed on even when null.
            ArTrackingFrame trackingFrame = new ArTrackingFrame(frame.getFrameData(), result, frame);
            this.listener.onFaceResult(this, trackingFrame);
        }

    }

    @Override
    public void onCaptureMoving(ARCoreCamera camera, float x, float y, float z) {
        if(this.listener != null) {
            this.listener.onArPosition(this, x, y, z);
        }

    }

    @Override
    public void onPreviewFrame(Camera camera, byte[] data) {
        // Ignored in ARCore mode so each frame is reported once, through onFrame. Detection uses
        // the camera's preview size as the frame dimensions.
        if(!this.isArCore() && this.listener != null) {
            FaceEngine.FaceResult result = this.detectFace(data, this.camera.getPreviewWidth(), this.camera.getPreviewHeight());
            this.listener.onFaceResult(this, new ArTrackingBase(data, result));
        }

    }

    @Override
    public void onCameraClosed(Camera camera) {
        if(this.listener != null) {
            this.listener.onCameraReady(this);
        }

    }

    /**
     * Returns null when face detection is off; otherwise the bytes go to the engine as NV21 on
     * both the ARCore and plain paths.
     */
    private FaceEngine.FaceResult detectFace(byte[] data, int width, int height) {
        FaceEngine.FaceResult result = null;
        if(this.faceDetectEnabled) {
            // map the camera rotation in degrees to the face engine's orientation code
            int orientation = 0;
            // Example: a camera orientation of 90 gives code 6. Any angle other than 0, 90, 180 or
            // 270 leaves the code at 0.
            switch(this.camera.getCameraOrientation()) {
                case 0:
                    orientation = 1;
                    break;
                case 90:
                    orientation = 6;
                    break;
                case 180:
                    orientation = 3;
                    break;
                case 270:
                    orientation = 8;
            }

            result = this.faceEngine.detect(FaceEngine.FrameFormat.NV21, width, height, orientation, data);
        }

        return result;
    }

    public void captureFilterFrame(Filter filter, int orientation, Camera.PhotoResultListener listener) {
        if(this.camera != null) {
            this.camera.capturePhoto(filter, orientation, listener);
        }

    }

    /**
     * The result passed to onFaceResult is an ArTrackingFrame in ARCore mode and a plain
     * ArTrackingBase otherwise.
     */
    public interface CameraListener {
        void onFaceResult(ArTrackingData output, ArTrackingData.ArTrackingBase result);

        void onArPosition(ArTrackingData output, float x, float y, float z);

        void onCameraReady(ArTrackingData output);
    }

    public interface Provider {
        android.content.Context getContext(ArTrackingData output);

        FaceEngine createFaceEngine(ArTrackingData output);
    }

    /**
     * As an inner class each instance keeps a reference to its ArTrackingData. faceResult is null
     * when detection is off or the AR frame had no data.
     */
    public class ArTrackingBase {
        byte[] pixels;
        FaceEngine.FaceResult faceResult;

        public ArTrackingBase(byte[] pixels, FaceEngine.FaceResult result) {
            this.faceResult = result;
            this.pixels = pixels;
        }

        public FaceEngine.FaceResult getFaceResult() {
            return this.faceResult;
        }
    }

    /**
     * Each getter reads from the wrapped AR frame at call time; no values are copied when the
     * frame is built.
     */
    public class ArTrackingFrame extends ArTrackingData.ArTrackingBase {
        ARCoreCamera.ARCoreCameraFrame arFrame;

        public ArTrackingFrame(byte[] pixels, FaceEngine.FaceResult faceResult, ARCoreCamera.ARCoreCameraFrame arFrame) {
            super(pixels, faceResult);
            this.arFrame = arFrame;
        }

        public float[] getProjectionMatrix() {
            return this.arFrame.getProjectionMatrix();
        }

        public float[] getViewMatrix() {
            return this.arFrame.getViewMatrix();
        }

        public ARCoreCamera.ARCoreCameraTrackingState getTrackingState() {
            return this.arFrame.getTrackingState();
        }
    }
}
