/*
 * Drives one ArTrackingData as its Provider and CameraListener, and listens to the MovieWriter it
 * creates for recording. applyConfig rebuilds the chain: camera output, then the filters in list
 * order, then the optional sink. It also turns face detection on when needed. Face results reach
 * every FaceAwareFilter in the config before the app's CameraCoreCallback, and recorder and camera
 * events are relayed to that callback. The expected order is setConfig, applyConfig, startCamera,
 * then startRecording.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.os.Build;

import com.renvozo.gpuimagex.ARCoreCamera;
import com.renvozo.gpuimagex.Camera;
import com.renvozo.gpuimagex.Context;
import com.renvozo.gpuimagex.Filter;
import com.renvozo.gpuimagex.MovieWriter;
import com.renvozo.gpuimagex.Output;
import com.renvozo.mtcameracore.FaceEngine;

import java.util.ArrayList;
import java.util.List;

public class CameraCoreManager implements ArTrackingData.Provider, ArTrackingData.CameraListener, MovieWriter.MovieWriterListener {
    private android.content.Context context = null;
    private ArTrackingData cameraOutput = null;
    /**
     * Starts as a plain Config with no filters. In ARCore mode applyConfig casts it to
     * CameraCoreConfig, so a plain Config there throws ClassCastException.
     */
    private CameraCoreManager.Config config = new CameraCoreManager.Config();
    private CameraCoreManager.CameraCoreCallback listener = null;
    private MovieWriter recorder = null;
    /**
     * True only between a successful startCamera and stopCamera; startRecording, pauseFaceTracking
     * and resumeFaceTracking do nothing while it is false.
     */
    private boolean started = false;

    static {
        Context.ensureLoaded();
    }

    public static boolean requestArCoreInstall(Activity activity) {
        return ARCoreCamera.requestInstallIfNeeded(activity);
    }

    /**
     * ARCore needs Android 7.0 (API 24) and OpenGL ES 3.0.
     */
    public static boolean isArCoreSupported(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // A null ActivityManager gives false rather than an exception.
        return Build.VERSION.SDK_INT >= 24 && activityManager != null
                && activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }

    public static ARCoreCamera.Availability getArCoreAvailability(android.content.Context context) {
        return ARCoreCamera.checkAvailability(context);
    }

    public CameraCoreManager(android.content.Context context, boolean enableArCore, Camera.CameraPosition position) {
        // Assigned before ArTrackingData is built, because that constructor calls back into
        // getContext.
        this.context = context;
        this.cameraOutput = new ArTrackingData(this, enableArCore, position);
        this.cameraOutput.setListener(this);
    }

    public void release() {
        // Afterwards pauseCamera, resumeCamera and captureFrame do nothing, since they check for
        // null.
        this.cameraOutput.destroy();
        this.cameraOutput = null;
    }

    /**
     * Only stores the config: the wiring and face detection change at the next applyConfig, while
     * getCurrentOutput reads the new config at once.
     */
    public void setConfig(CameraCoreManager.Config config) {
        this.config = config;
    }

    public void applyConfig() throws Exception {
        if(this.isRecording()) {
            throw new Exception("录制过程中不允许变更配置!");
        } else {
            // A copy is taken because the loop below removes entries, which must not shrink
            // config.filters.
            List filters = null;
            if(this.config.filters == null) {
                filters = new ArrayList();
            } else {
                filters = new ArrayList(this.config.filters);
            }

            ArrayList allFilters = new ArrayList(filters);
            // Clears the camera output's old targets so the previous chain is detached before
            // relinking.
            this.cameraOutput.removeAllTargets();

            // chain the filters one after another
            Filter filter;
            Filter filter2;
            // Example for [A, B, C]: A gets linked to B, then B to C. The middle filter's removeAllTargets()
            // therefore runs twice.
            while(filters.size() > 1) {
                filter = (Filter)filters.get(0);
                filter2 = (Filter)filters.get(1);
                filter.removeAllTargets();
                filter2.removeAllTargets();
                filter.addTarget(filter2);
                filters.remove(0);
            }

            // The loop never runs for a single filter, so its removeAllTargets() is called here.
            if(allFilters.size() == 1) {
                filter = (Filter)allFilters.get(0);
                filter.removeAllTargets();
            }

            if(allFilters.size() > 0) {
                // Only the head filter hangs off the camera; the others are reached through the
                // links made above.
                this.cameraOutput.addTarget((NativeTarget)allFilters.get(0));
            }

            if(this.config.sink != null) {
                // With no filters the sink attaches directly to the camera output.
                this.getCurrentOutput().addTarget(this.config.sink);
            }

            // Example: with faceDetectEnabled false and one FaceAwareFilter whose
            // needsFaceDetection returns true, detection is turned on; with no such filter it is
            // turned off.
            boolean faceDetect = this.config.faceDetectEnabled;

            for(int i = 0; i < allFilters.size(); ++i) {
                filter2 = (Filter)allFilters.get(i);
                if(filter2 instanceof FaceAwareFilter) {
                    FaceAwareFilter faceAwareFilter = (FaceAwareFilter)filter2;
                    faceDetect = faceDetect || faceAwareFilter.needsFaceDetection();
                }
            }

            this.cameraOutput.setFaceDetectEnabled(faceDetect);
            // The ARCore viewport and orientation are set here. applyConfig therefore has to run
            // before startCamera, because start rejects a viewport smaller than 1×1.
            if(this.cameraOutput.isArCore()) {
                CameraCoreConfig config = (CameraCoreConfig)this.config;
                this.cameraOutput.setOrientation(config.orientation);
                this.cameraOutput.setViewportSize(config.width, config.height);
            }

        }
    }

    public void startCamera() throws Exception {
        // started is set only if start returns without throwing; its boolean result is not
        // checked.
        this.cameraOutput.start();
        this.started = true;
    }

    /**
     * Stops any recording before stopping the camera output.
     */
    public void stopCamera() {
        if(this.isRecording()) {
            this.stopRecording();
        }

        this.cameraOutput.stop();
        this.started = false;
    }

    public void pauseCamera() {
        if(this.cameraOutput != null) {
            this.cameraOutput.pause();
        }

    }

    public void resumeCamera() {
        if(this.cameraOutput != null) {
            this.cameraOutput.resume();
        }

    }

    public void startRecording(String path, int width, int height, long iBitrate, int iFps, boolean encodeAudio) throws Exception {
        // Does nothing unless the camera is started and no writer exists, so a second call during
        // recording is ignored.
        if(this.started && !this.isRecording()) {
            this.recorder = new MovieWriter(path, width, height, iBitrate, iFps);
            if(encodeAudio) {
                this.cameraOutput.setAudioTarget2(this.recorder);
            }

            // the cast selects the video sink overload rather than the audio one
            this.getCurrentOutput().addTarget((NativeTarget)this.recorder);
            // The listener is set after startRecording; progress and completion events reach this
            // manager from then on.
            this.recorder.setLiveVideoEncoding(true);
            this.recorder.startRecording();
            this.recorder.setListener(this);
        }

    }

    public void stopRecording() {
        // Cancels and destroys the writer at once; clearing the field makes isRecording false.
        if(this.isRecording()) {
            this.recorder.cancel();
            this.recorder.destroy();
            this.recorder = null;
        }

    }

    public void pauseRecording() {
        // Calls finishRecording instead of cancel and drops the reference. Detaching and
        // destroying the writer are left to onRecordingCompleted.
        if(this.isRecording()) {
            this.recorder.finishRecording();
            this.recorder = null;
        }

    }

    public boolean isRecording() {
        return this.recorder != null;
    }

    public void setListener(CameraCoreManager.CameraCoreCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns the config's last filter, or the camera output when the list is null or empty; the
     * recorder and the temporary capture filter attach to what it returns.
     */
    private Output getCurrentOutput() {
        Output output = null;
        if(this.config.filters != null && !this.config.filters.isEmpty()) {
            output = this.config.getLastFilter();
        } else {
            output = this.cameraOutput;
        }

        return output;
    }

    @Override
    public android.content.Context getContext(ArTrackingData cameraOutput) {
        return this.context;
    }

    @Override
    public FaceEngine createFaceEngine(ArTrackingData cameraOutput) {
        // Returning null makes ArTrackingData fall back to MtFaceEngine.
        return null;
    }

    @Override
    public void onFaceResult(ArTrackingData cameraOutput, ArTrackingData.ArTrackingBase result) {
        // Filters are notified first, in list order, so they already hold the result when the app
        // callback runs.
        if(this.config.filters != null) {
            for(Filter filter : this.config.filters) {
                if(filter instanceof FaceAwareFilter) {
                    FaceAwareFilter aware = (FaceAwareFilter)filter;
                    aware.onFaceResult(result);
                }
            }
        }

        if(this.listener != null) {
            this.listener.onFaceResult(this, result);
        }

    }

    @Override
    public void onArPosition(ArTrackingData cameraOutput, float x, float y, float z) {
        if(this.listener != null) {
            this.listener.onArPosition(this, x, y, z);
        }

    }

    @Override
    public void onCameraReady(ArTrackingData cameraOutput) {
        if(this.listener != null) {
            this.listener.onCameraReady(this);
        }

    }

    @Override
    public void onRecordingProgress(MovieWriter writer, double acc) {
        if(this.listener != null) {
            this.listener.onRecordTime(this, acc);
        }

    }

    @Override
    public void onRecordingCompleted(MovieWriter writer) {
        if(this.listener != null) {
            this.listener.onRecordingFinished(this);
        }

        // A failure to detach is printed and ignored, so the audio target is still cleared and the
        // writer still destroyed.
        try {
            this.getCurrentOutput().removeTarget(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.cameraOutput.setAudioTarget2((MovieWriter)null);
        writer.destroy();
    }

    public void pauseFaceTracking() {
        if(this.started) {
            this.cameraOutput.enableArCoreTracking();
        }

    }

    public void resumeFaceTracking() {
        if(this.started) {
            this.cameraOutput.disableArCoreTracking();
        }

    }

    @Override
    public void onRecordingFailed(MovieWriter writer, int error) {
        if(this.listener != null) {
            this.listener.onRecordFrame(this, error);
        }

    }

    public void captureFrame(final int orientation, final Camera.PhotoResultListener photoListener) {
        if(this.cameraOutput != null) {
            // With no filters a temporary filter is attached for the capture; otherwise the
            // chain's last filter is captured and kept.
            boolean isCameraOutput = this.getCurrentOutput() == this.cameraOutput;
            final Filter targetFilter;
            if(isCameraOutput) {
                // capture needs a filter, so attach a temporary one to the camera output
                targetFilter = new Filter(null, null);

                try {
                    this.cameraOutput.addTarget(targetFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                targetFilter = (Filter)this.getCurrentOutput();
            }

            final boolean removeAfterCapture = isCameraOutput;
            this.cameraOutput.captureFilterFrame(targetFilter, orientation, new Camera.PhotoResultListener() {
                @Override
                public void onPhotoResult(Bitmap bmp, int orientation) {
                    // The caller's listener runs before the temporary filter is detached and
                    // destroyed.
                    if(photoListener != null) {
                        photoListener.onPhotoResult(bmp, orientation);
                    }

                    if(removeAfterCapture) {
                        try {
                            CameraCoreManager.this.cameraOutput.removeTarget(targetFilter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        targetFilter.destroy();
                    }

                }
            });

        }
    }

    /**
     * Required in ARCore mode: width and height become the viewport and must both be at least 1
     * before startCamera.
     */
    public static class CameraCoreConfig extends CameraCoreManager.Config {
        public int width = 0;
        public int height = 0;
        public int orientation = 0;
    }

    public static class Config {
        public boolean faceDetectEnabled = false;
        public List<Filter> filters = null;
        /**
         * Attached after the last filter by applyConfig; null means no sink.
         */
        public NativeTarget sink = null;

        /**
         * Returns null when filters is null or empty.
         */
        final Filter getLastFilter() {
            Filter filter = null;
            if(this.filters == null) {
                filter = null;
            } else if(this.filters.isEmpty()) {
                filter = null;
            } else {
                filter = (Filter)this.filters.get(this.filters.size() - 1);
            }

            return filter;
        }
    }

    public interface CameraCoreCallback {
        void onFaceResult(CameraCoreManager manager, ArTrackingData.ArTrackingBase result);

        void onArPosition(CameraCoreManager manager, float x, float y, float z);

        void onCameraReady(CameraCoreManager manager);

        void onRecordTime(CameraCoreManager manager, double time);

        void onRecordFrame(CameraCoreManager manager, int value);

        void onRecordingFinished(CameraCoreManager manager);
    }
}
