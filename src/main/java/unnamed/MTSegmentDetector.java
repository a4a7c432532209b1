/*
 * Camera component that runs body or hair segmentation on preview frames and passes the frame
 * texture on to registered listeners. The first enabled frame picks a target, hair if any listener
 * wants it, and builds a CPU, mixed or GPU detector. The two shader-based detectors need a
 * compiled cache for that target's model, so the CPU one stands in until a background build
 * finishes; the finished build then releases it so the next frame can rebuild. GPU support is
 * probed once and cached, and pause, mode changes and preview stop release the detector so that
 * later frames rebuild it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.core.MteApplication;
import com.renvozo.core.segment.MteOpticalFlowSegmentRealtimeDetector;
import com.renvozo.core.segment.MteSegmentRealtimeDetector;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(18)
public final class MTSegmentDetector extends CameraComponent implements MTCameraPreviewManager.CaptureListener, MTCameraPreviewManager.PreviewListener, MTCameraPreviewManager.FrameProcessor {
    /**
     * Listeners in registration order; addListener rejects nulls and duplicates.
     */
    private final List<SegmentListener> listeners = new ArrayList<>();
    private final int filterLevel = 20;
    private final float threshold = 0.95F;
    private final Context appContext;
    /**
     * Written on camera changes and read on every detected frame.
     */
    private final AtomicBoolean isFrontCamera = new AtomicBoolean(false);
    private MTCameraPreviewManager previewManager;
    private SegmentDetector detector;
    private String hairModelPath;
    private boolean hairModelFlag;
    private String bodyModelPath;
    private boolean bodyModelFlag;
    /**
     * Cache file for each target, named from the model's MD5; it is null until first needed or
     * after the model path changes.
     */
    private volatile File hairShaderFile;
    private volatile File hairShaderDir;
    /**
     * A sibling '.lock' file whose existence marks the matching cache as fully written.
     */
    private volatile File hairLockFile;
    private volatile File bodyShaderFile;
    private volatile File bodyShaderDir;
    private volatile File bodyLockFile;
    /**
     * Either flag makes the next detect call pass hasReset true; both flags are cleared right
     * after that call.
     */
    private volatile boolean hairResetPending;
    private boolean bodyResetPending;
    /**
     * True once a detector was built; onFrame builds one only while this is false.
     */
    private volatile boolean detectorReady;
    /**
     * -1 means not probed, -2 means the probe started or did not finish, 0 means unsupported and 1
     * means supported.
     */
    private volatile int glSupportState = -1;
    /**
     * Modes: 1 is CPU, 2 is mixed and 3 is GPU, while 0 means no detector. A requestedMode of 0 or
     * any unknown value lets resolveMode pick.
     */
    private int activeMode = 0;
    private int requestedMode = 0;
    /**
     * 1 selects the hair model; any other value selects the body model.
     */
    private int activeTarget = 0;
    /**
     * While this is set, frames skip detection and the texture is cleared once.
     */
    private volatile boolean paused = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ensures the texture is cleared only once per paused stretch; it starts true, so no clear
     * happens before the first unpaused frame.
     */
    private boolean needsClear = true;

    public MTSegmentDetector(Context context) {
        this.appContext = context.getApplicationContext();
        MteApplication.getInstance().init(this.appContext);
    }

    @Override
    protected void setContainer(CameraContainer container, Bundle bundle) {
        super.setContainer(container, bundle);
        MteApplication.getInstance().init(container.getContext().getApplicationContext());
        // Registration happens only on API 18 and above; below that, previewManager stays null, so
        // pause and pauseAndRelease only change the flag.
        if (Build.VERSION.SDK_INT >= 18) {
            this.previewManager = this.findComponent(MTCameraPreviewManager.class);
            this.previewManager.setFrameProcessor(this);
            this.previewManager.addFrameProcessor(this);
            this.previewManager.addCaptureListener(this);
        }

    }

    @Override
    protected void onDestroy() {
        // Requests a reset on the next detect call rather than releasing anything.
        this.hairResetPending = true;
    }

    @Override
    protected void onCameraDataChanged(MTCamera camera, MTCamera.CameraInfo data) {
        super.onCameraDataChanged(camera, data);
        // Stores true when the camera is front-facing; it is passed as-is to the native
        // isFrontCamera flag.
        this.isFrontCamera.set(data.getFacing() == MTCamera.Facing.FRONT);
    }

    /**
     * A ready detector built for another mode is released on the GL thread so that the next frame
     * rebuilds with the new mode; otherwise the value is only stored for the next build.
     */
    public void setRequestedMode(int mode) {
        this.requestedMode = mode;
        if (this.detectorReady && this.requestedMode != this.activeMode) {
            this.pauseAndRelease();
        }

    }

    /**
     * Target 1 sets the hair model and any other value the body model. Clearing the cached shader
     * file makes the next lookup derive a new cache name from the new model.
     */
    public void setModelPath(String modelFile, boolean isSaveFile, int target) throws FileNotFoundException {
        checkModelFile(modelFile);
        if (target == 1) {
            this.hairModelPath = modelFile;
            this.hairModelFlag = isSaveFile;
            this.hairShaderFile = null;
        } else {
            this.bodyModelPath = modelFile;
            this.bodyModelFlag = isSaveFile;
            this.bodyShaderFile = null;
        }

    }

    private void checkModelFile(String modelPath) throws FileNotFoundException {
        if (!ResourceChecker.exists2(this.appContext, modelPath)) {
            throw new FileNotFoundException("model\u6587\u4ef6\u4e0d\u6b63\u786e. " + modelPath);
        }
    }

    /**
     * Starts a cache build for each target that has a model path but no complete cache.
     */
    private void preloadShaders() {
        if (!TextUtils.isEmpty(this.hairModelPath) && !this.isShaderReady(1)) {
            this.loadShaderAsync(1);
        }

        if (!TextUtils.isEmpty(this.bodyModelPath) && !this.isShaderReady(0)) {
            this.loadShaderAsync(0);
        }

    }

    /**
     * On a new thread, needs a non-empty path, GPU support and an existing model; it compiles the
     * shader cache into the target's file and creates the lock file on success. Afterwards, on the
     * main thread, if this target is active and the CPU detector is in use without being
     * explicitly requested, the detector is released so the next frame can pick the cached path.
     */
    private void loadShaderAsync(final int target) {
        Thread thread = new Thread("LoadShader_" + target + "_SD") {
            @Override
            public void run() {
                String path;
                if (target == 1) {
                    path = MTSegmentDetector.this.hairModelPath;
                } else {
                    path = MTSegmentDetector.this.bodyModelPath;
                }

                boolean isSaveFile;
                if (target == 1) {
                    isSaveFile = MTSegmentDetector.this.hairModelFlag;
                } else {
                    isSaveFile = MTSegmentDetector.this.bodyModelFlag;
                }

                if (!TextUtils.isEmpty(path) && MTSegmentDetector.this.checkGl3Support() && ResourceChecker.exists2(MTSegmentDetector.this.appContext, path)) {
                    if (MTSegmentDetector.loadShaderBinary(path, isSaveFile, MTSegmentDetector.this.getShaderFile(target).getAbsolutePath())) {
                        MTSegmentDetector.this.markShaderCached(target);
                    }

                    MTSegmentDetector.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target == MTSegmentDetector.this.activeTarget && MTSegmentDetector.this.detectorReady && MTSegmentDetector.this.activeMode == 1 && MTSegmentDetector.this.requestedMode != 1) {
                                MTSegmentDetector.this.pauseAndRelease();
                            }

                        }
                    });
                }
            }
        };
        thread.start();
    }

    private static boolean loadShaderBinary(String modelFile, boolean isSaveFile, String saveFilePath) {
        return MteSegmentRealtimeDetector.loadShaderPre(modelFile, isSaveFile, saveFilePath, MteSegmentRealtimeDetector.ShaderPrecisionType.GL_SHADER_HIGH_PRECISION);
    }

    /**
     * Computes the target's cache file on first use, or again after setModelPath has cleared it.
     */
    private File getShaderFile(int target) {
        if (target == 1) {
            if (this.hairShaderFile == null) {
                this.initShaderFiles(target);
            }

            return this.hairShaderFile;
        } else {
            if (this.bodyShaderFile == null) {
                this.initShaderFiles(target);
            }

            return this.bodyShaderFile;
        }
    }

    /**
     * The cache lives in a per-target folder under the app's files directory, named by the model's
     * MD5 plus '.bin'. If the MD5 is null, the current time in milliseconds is used instead, which
     * gives a new name each time this runs.
     */
    private void initShaderFiles(int target) {
        if (target == 1) {
            this.hairShaderDir = new File(this.appContext.getFilesDir(), "camera_segment_hair_shader");
            if (!this.hairShaderDir.exists()) {
                this.hairShaderDir.mkdir();
            }

            String hairModelMD5 = Md5Util.getFileMd5(this.hairModelPath);
            String hairShaderName = hairModelMD5 != null ? hairModelMD5 + ".bin" : System.currentTimeMillis() + ".bin";
            this.hairShaderFile = new File(this.hairShaderDir, hairShaderName);
            this.hairLockFile = this.lockFileOf(this.hairShaderFile);
        } else {
            this.bodyShaderDir = new File(this.appContext.getFilesDir(), "camera_segment_body_shader");
            if (!this.bodyShaderDir.exists()) {
                this.bodyShaderDir.mkdir();
            }

            String bodyModelMD5 = Md5Util.getFileMd5(this.bodyModelPath);
            String bodyShaderName = bodyModelMD5 != null ? bodyModelMD5 + ".bin" : System.currentTimeMillis() + ".bin";
            this.bodyShaderFile = new File(this.bodyShaderDir, bodyShaderName);
            this.bodyLockFile = this.lockFileOf(this.bodyShaderFile);
        }

    }

    /**
     * Ready requires both the cache and its lock; a cache without a lock, such as one whose build
     * never reported success, counts as missing.
     */
    private boolean isShaderReady(int target) {
        this.getShaderFile(target);
        boolean ready;
        if (target == 1) {
            ready = this.hairShaderFile != null && this.hairShaderFile.exists() && this.hairLockFile != null && this.hairLockFile.exists();
        } else {
            ready = this.bodyShaderFile != null && this.bodyShaderFile.exists() && this.bodyLockFile != null && this.bodyLockFile.exists();
        }

        return ready;
    }

    /**
     * Creates the empty lock next to the cache file. It returns false when no cache file is known
     * or creation throws, and true otherwise, including when the lock already existed.
     */
    private boolean markShaderCached(int target) {
        File lock = this.lockFileOf(target == 1 ? this.hairShaderFile : this.bodyShaderFile);
        boolean success = false;
        if (lock != null) {
            try {
                lock.createNewFile();
                success = true;
            } catch (IOException ignored) {
            }
        }

        return success;
    }

    /**
     * Maps a.bin to a.bin.lock in the same directory; a null input gives a null result.
     */
    private File lockFileOf(File file) {
        return file != null ? new File(file.getParentFile(), file.getName() + ".lock") : null;
    }

    /**
     * Uses the active target's model and flag. On failure it only logs, leaving detectorReady
     * false so the next frame tries again.
     */
    private void initCpuDetector() {
        try {
            // Listeners get false before the CPU detector is built and true before the mixed and
            // GPU detectors.
            this.notifyDetectorReset(false);
            String path = this.activeTarget == 1 ? this.hairModelPath : this.bodyModelPath;
            boolean isSaveFile = this.activeTarget == 1 ? this.hairModelFlag : this.bodyModelFlag;
            this.detector = new CpuSegmentDetector(path, isSaveFile);
            this.detectorReady = true;
        } catch (IOException e) {
            Log.e("MTSegmentDetector", "CpuSegmentDetector init Failed.", e);
        }

    }

    private void initMixDetector() {
        try {
            this.notifyDetectorReset(true);
            MteOpticalFlowSegmentRealtimeDetector.SegmentModel segmentModel = this.activeTarget == 1 ? MteOpticalFlowSegmentRealtimeDetector.SegmentModel.HEAD_STRAIGHT : MteOpticalFlowSegmentRealtimeDetector.SegmentModel.WIDTH_BIGGER_HEIGHT;
            File shaderFile = null;
            String modelPath;
            boolean isSaveFile;
            if (this.activeTarget == 1) {
                modelPath=this.hairModelPath;
                isSaveFile=this.hairModelFlag;
            } else {
                modelPath =this.bodyModelPath;
                isSaveFile =this.bodyModelFlag;
            }
            shaderFile = this.getShaderFile(this.activeTarget);
            // The cache path comes from getShaderFile, and the flush flag is always true.
            this.detector = new MixSegmentDetector(modelPath, isSaveFile, shaderFile.getAbsolutePath(), true, segmentModel);
            this.detectorReady = true;
        } catch (IOException e) {
            Log.e("MTSegmentDetector", "MixSegmentDetector init Failed.", e);
        }

    }

    private void initGpuDetector() {
        try {
            this.notifyDetectorReset(true);
            String modelPath = this.activeTarget == 1 ? this.hairModelPath : this.bodyModelPath;
            boolean isSaveFile = this.activeTarget == 1 ? this.hairModelFlag : this.bodyModelFlag;
            File shaderFile = this.getShaderFile(this.activeTarget);
            this.detector = new GpuSegmentDetector(modelPath, isSaveFile, shaderFile.getAbsolutePath(), true);
            this.detectorReady = true;
        } catch (IOException e) {
            Log.e("MTSegmentDetector", "GpuSegmentDetector init Failed.", e);
        }

    }

    private void notifyDetectorReset(boolean isHair) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            this.listeners.get(i).onResetChanged(isHair);
        }

    }

    @Override
    public void onPreviewStart() {

    }

    @Override
    public void onPreviewStop() {
        // Stopping the preview frees the detector, so the first frame after a restart builds a new
        // one.
        this.releaseDetector();
    }

    @Override
    public void onFrameStart() {
        // Requests a reset on the next detect call.
        this.bodyResetPending = true;
    }

    @Override
    public void onFrameEnd() {
    }

    /**
     * Clearing activeMode and detectorReady makes onFrame run its selection logic again on the
     * next frame.
     */
    private void releaseDetector() {
        if (this.detector != null) {
            this.detector.release();
            this.detector = null;
        }

        this.activeMode = 0;
        this.detectorReady = false;
    }

    public void addListener(SegmentListener l) {
        if (l != null && !this.listeners.contains(l)) {
            this.listeners.add(l);
        }
    }

    /**
     * Frames are processed when any listener wants body or hair segmentation.
     */
    @Override
    public boolean isFrameEnabled() {
        boolean active = false;

        for (int i = 0; i < this.listeners.size(); ++i) {
            SegmentListener l = (SegmentListener) this.listeners.get(i);
            if (l.wantsBodySegment() || l.wantsHairSegment()) {
                active = true;
                break;
            }
        }

        return active;
    }

    /**
     * True when any listener wants hair; onFrame uses this to choose the hair target over body.
     */
    private boolean hasActiveListener() {
        boolean active = false;

        for (int i = 0; i < this.listeners.size(); ++i) {
            if ((this.listeners.get(i)).wantsHairSegment()) {
                active = true;
                break;
            }
        }

        return active;
    }

    /**
     * Stays paused until resume() is called, while the detector is released on the GL thread.
     */
    public void pause() {
        if (!this.paused) {
            this.paused = true;
            if (this.previewManager != null) {
                this.previewManager.runOnGlThreadIfReady(new Runnable() {
                    @Override
                    public void run() {
                        MTSegmentDetector.this.releaseDetector();
                    }
                });
            }
        }

    }

    public void resume() {
        this.paused = false;
    }

    /**
     * Unlike pause(), the GL-thread task clears paused after releasing, so detection resumes on
     * the next frame with a rebuilt detector. A second call made while still paused is ignored.
     */
    public void pauseAndRelease() {
        if (!this.paused) {
            this.paused = true;
            if (this.previewManager != null) {
                this.previewManager.runOnGlThreadIfReady(new Runnable() {
                    @Override
                    public void run() {
                        MTSegmentDetector.this.releaseDetector();
                        MTSegmentDetector.this.paused = false;
                    }
                });
            }
        }

    }

    @Override
    public void onFrame(unnamed.FrameRenderer renderer, byte[] nv21, int planeWidth, int planeHeight, int orientation, int sourceType, int textureId, int width, int height, int innerWidth, int innerHeight) {

        // Does nothing until at least one model path is set.
        if (!TextUtils.isEmpty(this.bodyModelPath) || !TextUtils.isEmpty(this.hairModelPath)) {
            if (this.paused) {
                // The first paused frame clears the texture; later paused frames leave it as it
                // is.
                if (!this.needsClear) {
                    this.clearTexture(textureId);
                    this.needsClear = true;
                }

            } else {
                this.needsClear = false;
                if (this.isFrameEnabled()) {
                    if (!this.detectorReady) {
                        CameraLog.logDebug("MTSegmentDetector", "init Detector start.");
                        // Hair wins when any listener wants it. A missing model path for the
                        // chosen target skips the frame, and the next frame tries again.
                        if (this.hasActiveListener()) {
                            this.activeTarget = 1;
                            if (TextUtils.isEmpty(this.hairModelPath)) {
                                return;
                            }
                        } else {
                            this.activeTarget = 0;
                            if (TextUtils.isEmpty(this.bodyModelPath)) {
                                return;
                            }
                        }

                        // An explicit CPU request skips the GPU probe.
                        if (this.requestedMode == 1) {
                            this.activeMode = 1;
                        } else {
                            // With support unknown, the probe runs on the main thread and this
                            // frame is skipped; while the state is -2, frames keep being skipped
                            // until the probe stores 0 or 1.
                            if (this.glSupportState == -1) {
                                this.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MTSegmentDetector.this.checkGl3Support();
                                    }
                                });
                                return;
                            }

                            if (this.glSupportState == -2) {
                                return;
                            }

                            // Example: a requested mode of 0 with GPU support gives mode 2, and
                            // without support gives mode 1.
                            this.activeMode = this.resolveMode(this.requestedMode);
                        }

                        // Shader-based modes need a cache, so its build starts on the main thread
                        // even when the CPU fallback is chosen below.
                        if (this.activeMode != 1) {
                            this.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MTSegmentDetector.this.preloadShaders();
                                }
                            });
                        }

                        switch (this.activeMode) {
                            case 0:
                            default:
                                break;
                            case 1:
                                this.initCpuDetector();
                                break;
                            case 2:
                                // With no complete cache yet, it falls back to CPU and records
                                // mode 1, which lets the finished cache build trigger a rebuild.
                                if (this.isShaderReady(this.activeTarget)) {
                                    this.initMixDetector();
                                } else {
                                    this.activeMode = 1;
                                    this.initCpuDetector();
                                }
                                break;
                            case 3:
                                if (this.isShaderReady(this.activeTarget)) {
                                    this.initGpuDetector();
                                } else {
                                    this.activeMode = 1;
                                    this.initCpuDetector();
                                }
                        }

                        CameraLog.logDebug("MTSegmentDetector", "init Detector end.");
                    }

                    // A failed init leaves the detector null, so detection is skipped for this
                    // frame.
                    if (this.detector != null) {
                        boolean hasReset = this.isResetRequested();
                        // The detector gets the inner size while listeners get the full width and
                        // height; dilate 20 and score 0.95 are fixed.
                        this.detector.detect(renderer, sourceType, textureId, innerWidth, innerHeight, nv21, planeWidth, planeHeight, orientation, this.isFrontCamera.get(), hasReset, 20, 0.95F);
                        // Reset flags are cleared only after a call that consumed them.
                        if (hasReset) {
                            this.clearResetRequests();
                        }

                        int i;
                        // Listeners get the same texture id that was passed in; the hair target
                        // calls onHairMask and the body target calls onBodyMask.
                        if (this.activeTarget == 1) {
                            for (i = 0; i < this.listeners.size(); ++i) {
                                this.listeners.get(i).onHairMask(textureId, width, height);
                            }
                        } else {
                            for (i = 0; i < this.listeners.size(); ++i) {
                                this.listeners.get(i).onBodyMask(textureId, width, height);
                            }
                        }
                    }

                }
            }
        }
    }

    private boolean isResetRequested() {
        return this.hairResetPending || this.bodyResetPending;
    }

    private void clearResetRequests() {
        this.hairResetPending = false;
        this.bodyResetPending = false;
    }

    /**
     * Values 1 to 3 pass through unchanged; anything else becomes 2 with GPU support, or 1 without
     * it.
     */
    private int resolveMode(int mode) {
        switch (mode) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return this.checkGl3Support() ? 2 : 1;
        }
    }

    /**
     * Probes at most once. The state is set to -2 before the native check, so callers during the
     * probe get false and onFrame skips frames; it then becomes 1 only on API 21 or higher with
     * support, and 0 otherwise.
     */
    private boolean checkGl3Support() {
        boolean support = false;
        switch (this.glSupportState) {
            case -2:
            default:
                break;
            case -1:
                this.glSupportState = -2;
                this.glSupportState = Build.VERSION.SDK_INT >= 21 && MteSegmentRealtimeDetector.checkGL3Support() ? 1 : 0;
                support = this.glSupportState == 1;
                break;
            case 0:
                break;
            case 1:
                support = true;
                break;
        }

        return support;
    }

    /**
     * Attaches the texture to a temporary framebuffer, clears it to opaque black, then deletes the
     * framebuffer.
     */
    private void clearTexture(int textureId) {
        int[] framebufferId = new int[1];
        GLES20.glGenFramebuffers(1, framebufferId, 0);
        GLES20.glBindFramebuffer(36160, framebufferId[0]);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, textureId, 0);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(16384);
        GLES20.glDeleteFramebuffers(1, framebufferId, 0);
    }


    /**
     * The want methods decide whether detection runs and which target it uses, the mask methods
     * receive the texture after each detection, and onResetChanged is called before each detector
     * build.
     */
    public interface SegmentListener {
        boolean wantsBodySegment();

        boolean wantsHairSegment();

        void onBodyMask(int textId, int width, int height);

        void onHairMask(int textId, int width, int height);

        void onResetChanged(boolean isHair);
    }
}
