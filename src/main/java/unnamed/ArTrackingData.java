package unnamed;

import com.renvozo.gpuimagex.ARCoreCamera;
import com.renvozo.gpuimagex.Camera;
import com.renvozo.gpuimagex.Context;
import com.renvozo.gpuimagex.Filter;
import com.renvozo.gpuimagex.MovieWriter;
import com.renvozo.gpuimagex.Output;
import com.renvozo.mtcameracore.FaceEngine;

/**
 * Camera output that runs optional face detection on each frame and forwards results, AR pose and
 * readiness to one listener.
 */
public class ArTrackingData extends Output implements ARCoreCamera.a {
    private Camera camera;
    private FaceEngine faceEngine;
    private boolean faceDetectEnabled;
    private Provider provider;
    private ArTrackingData.CameraListener listener;
    private int viewportWidth;
    private int viewportHeight;
    private int orientation;

    static {
        Context.a();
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
        this.provider = provider;
        // The provider is called while this object is still being constructed.
        android.content.Context context = this.provider.getContext(this);
        if(enableArCore) {
            this.camera = new ARCoreCamera(context);
        } else {
            this.camera = new Camera(position);
        }

    }

    /**
     * Releases the camera and nulls it. After this, the target methods below throw and setting a
     * writer is ignored.
     */
    @Override
    public void b() {
        this.camera.b();
        this.camera = null;
        super.b();
    }

    public ARCoreCamera getArCoreCamera() {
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
     * Enabling asks the provider for an engine and falls back to MtFaceEngine when it returns
     * null. Disabling releases the engine.
     */
    public void setFaceDetectEnabled(boolean enabled) {
        this.faceDetectEnabled = enabled;
        if(this.faceDetectEnabled) {
            android.content.Context context = this.provider.getContext(this);
            this.faceEngine = this.provider.createFaceEngine(this);
            if(this.faceEngine == null) {
                this.faceEngine = new MtFaceEngine(context);
            }

            this.faceEngine.a();
        } else if(this.faceEngine != null) {
            this.faceEngine.b();
            this.faceEngine = null;
        }

    }

    public void setListener(ArTrackingData.CameraListener listener) {
        this.listener = listener;
    }

    /**
     * In ARCore mode, both viewport sides must be at least 1. They, together with the orientation,
     * are pushed to the camera before it starts.
     */
    public boolean start() throws Exception {
        if(this.isArCore()) {
            if(this.viewportWidth >= 1 && this.viewportHeight >= 1) {
                this.getArCoreCamera().a(this.viewportWidth, this.viewportHeight);
                this.getArCoreCamera().a(this.orientation);
            } else {
                throw new Exception("viewportSize is invalid!");
            }
        }

        this.camera.a(this);
        return this.camera.a();
    }

    public void pause() {
        this.camera.e_();
    }

    public void resume() {
        this.camera.h();
    }

    public void stop() {
        this.camera.i();
    }

    public void enableArCoreTracking() {
        if(this.getArCoreCamera() != null) {
            this.getArCoreCamera().d();
        }

    }

    public void disableArCoreTracking() {
        if(this.getArCoreCamera() != null) {
            this.getArCoreCamera().e();
        }

    }

    @Override
    public void a(NativeTarget target) throws Exception {
        if(this.camera == null) {
            throw new Exception("请先调用start方法");
        } else {
            this.camera.a(target);
        }
    }

    @Override
    public void k() throws Exception {
        if(this.camera == null) {
            throw new Exception("请先调用start方法");
        } else {
            this.camera.k();
        }
    }

    @Override
    public void b(NativeTarget target) throws Exception {
        if(this.camera == null) {
            throw new Exception("请先调用start方法");
        } else {
            this.camera.b(target);
        }
    }

    /**
     * Unlike the target methods, a missing camera is silently ignored here.
     */
    @Override
    public void a(MovieWriter movieWriter) {
        if(this.camera != null) {
            this.camera.a(movieWriter);
        }

    }

    /**
     * Builds a result only when a listener is set. When frame.e() is null, detection is skipped
     * and the face result is null.
     */
    @Override
    public void a(ARCoreCamera camera, ARCoreCamera.b frame) {
        if(this.listener != null) {
            FaceEngine.a result = null;
            if(frame.e() != null) {
                result = this.detectFace(frame.e(), frame.a(), frame.b());
            }

            ArTrackingFrame trackingFrame = new ArTrackingFrame(frame.e(), result, frame);
            this.listener.onFaceResult(this, trackingFrame);
        }

    }

    @Override
    public void a(ARCoreCamera camera, float x, float y, float z) {
        if(this.listener != null) {
            this.listener.onArPosition(this, x, y, z);
        }

    }

    /**
     * In ARCore mode, frames arrive through the ARCore callback instead, so these are dropped.
     */
    @Override
    public void a(Camera camera, byte[] data) {
        if(!this.isArCore() && this.listener != null) {
            FaceEngine.a result = this.detectFace(data, this.camera.f(), this.camera.g());
            this.listener.onFaceResult(this, new ArTrackingBase(data, result));
        }

    }

    @Override
    public void a(Camera camera) {
        if(this.listener != null) {
            this.listener.onCameraReady(this);
        }

    }

    /**
     * Returns null while detection is disabled. The frame is always passed as NV21.
     */
    private FaceEngine.a detectFace(byte[] data, int width, int height) {
        FaceEngine.a result = null;
        if(this.faceDetectEnabled) {
            // map the camera rotation in degrees to the face engine's orientation code
            int orientation = 0;
            // Values other than 0, 90, 180 and 270 leave the orientation at 0.
            switch(this.camera.c()) {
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

            result = this.faceEngine.a(FaceEngine.FrameFormat.NV21, width, height, orientation, data);
        }

        return result;
    }

    public void captureFilterFrame(Filter filter, int orientation, Camera.a listener) {
        if(this.camera != null) {
            this.camera.a(filter, orientation, listener);
        }

    }

    public interface CameraListener {
        void onFaceResult(ArTrackingData output, ArTrackingData.ArTrackingBase result);

        void onArPosition(ArTrackingData output, float x, float y, float z);

        void onCameraReady(ArTrackingData output);
    }

    public interface Provider {
        android.content.Context getContext(ArTrackingData output);

        FaceEngine createFaceEngine(ArTrackingData output);
    }

    public class ArTrackingBase {
        byte[] pixels;
        FaceEngine.a faceResult;

        public ArTrackingBase(byte[] pixels, FaceEngine.a result) {
            this.faceResult = result;
            this.pixels = pixels;
        }

        public FaceEngine.a getFaceResult() {
            return this.faceResult;
        }
    }

    public class ArTrackingFrame extends ArTrackingData.ArTrackingBase {
        ARCoreCamera.b arFrame;

        public ArTrackingFrame(byte[] pixels, FaceEngine.a faceResult, ARCoreCamera.b arFrame) {
            super(pixels, faceResult);
            this.arFrame = arFrame;
        }

        public float[] getProjectionMatrix() {
            return this.arFrame.c();
        }

        public float[] getViewMatrix() {
            return this.arFrame.d();
        }

        public ARCoreCamera.ARCoreCameraTrackingState getTrackingState() {
            return this.arFrame.f();
        }
    }
}
