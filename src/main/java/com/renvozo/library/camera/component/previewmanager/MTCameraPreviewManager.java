/*
 * Connects a camera to a renderer view and runs every preview frame through face detection, data
 * handling, buffer processing and a chain of texture filters, and also captures still bitmaps.
 * setContainer builds the renderer from the factory and registers inner callback objects, so the
 * renderer's surface, lifecycle, per-frame and result events come back into this class. Frame
 * bytes first go through processFrame, which packs face and handled data into a pooled
 * FrameSource. onCaptureResult later unpacks that, returns the objects to their pools and applies
 * the filters. Filter order and the priority index are cached and rebuilt only when their dirty
 * flags are set. Capture temporarily resets the texture scale to 1.0 and restores it from the
 * renderer's bitmap callbacks.
 */
package com.renvozo.library.camera.component.previewmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RestrictTo;
import android.view.ViewGroup;

import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapUtils2;
import unnamed.BoundedObjectPool;
import unnamed.CameraComponent;
import unnamed.CameraContainer;
import unnamed.CameraLog;
import unnamed.CameraViewBase;
import unnamed.CameraViewFactories;
import unnamed.CameraViewFactory;
import unnamed.FpsCounter;
import unnamed.FrameCallbacks;
import unnamed.FrameRenderer;
import unnamed.FrameSource;
import unnamed.GLFrame;
import unnamed.LongTransformer;
import unnamed.ProcessorCallbacks;
import unnamed.ShutterSound;

/**
 * Implements the FpsCounter listener because the constructor registers this object with
 * outputFpsCounter, so onFpsChanged receives that counter's updates.
 */
public class MTCameraPreviewManager extends CameraComponent implements FpsCounter.Listener {
    private static final String TAG = "MTCameraPreviewManager";
    private static final TextureMode DEFAULT_TEXTURE_MODE = TextureMode.TEXTURE_MODE_OES;
    /**
     * The Builder also falls back to this default. In AUTO mode the process orientation follows
     * getRotation() and captured bitmaps are not rotated.
     */
    private static final OrientationModeEnum DEFAULT_ORIENTATION = OrientationModeEnum.ORIENTATION_AUTO;
    /**
     * The initial capacity of 10 is only a hint. The add methods below reject null and any
     * listener the list already contains, so each entry is notified once per event.
     */
    private final List<PreviewListener> frameProcessors = new ArrayList<>(10);
    private final List<CaptureListener> captureListeners = new ArrayList<>(10);
    private final List<SurfaceListener> surfaceListeners = new ArrayList<>(10);
    private final List<BufferListener> bufferListeners = new ArrayList<>(10);
    private final List<ResultListener> resultListeners = new ArrayList<>(10);
    /**
     * Work posted here runs on the main looper. Camera calls, timestamp updates and capture
     * callbacks therefore arrive on the main thread whatever thread raised them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraViewFactory cameraProvider;
    private CameraViewBase renderer;
    private ShutterSound shutterSound;
    private AudioManager audioManager;
    /**
     * Last texture size pushed by updateTextureSize. Null forces the next update to push a size
     * even when the numbers are unchanged.
     */
    private MTCamera.PreviewSize previewSize;
    /**
     * Scales the camera preview size to get the surface texture size. It is also passed to the
     * face detector.
     */
    private float previewScale = 1F;
    private OrientationModeEnum orientationMode = DEFAULT_ORIENTATION;
    private CaptureCallback captureCallback;
    /**
     * Set while a capture has switched the texture to scale 1.0, and cleared when a bitmap
     * callback restores previewScale.
     */
    private boolean previewScaled = false;
    private final FpsCounter outputFpsCounter;
    /**
     * Has no listener. It is only polled in onPreviewFrame to report the input rate to the layout.
     */
    private final FpsCounter inputFpsCounter;
    private int outputFpsCounterValue = 0;
    private int inputFpsCounterValue = 0;
    private FaceDetector faceDetector;
    private DataHandler dataHandler;
    private BufferProcessor bufferProcessor;
    private FrameProcessor frameProcessor;
    private PreviewFilter[] filters;
    private PreviewFilter[] priorityFilters;
    /**
     * When true, the next applyFilters rebuilds activeFilters from filters. It starts true so the
     * first frame builds the list.
     */
    private boolean filtersDirty = true;
    /**
     * Enabled subset of filters, kept in their original order. It is rebuilt only when
     * filtersDirty is set.
     */
    private List<PreviewFilter> activeFilters = new ArrayList<>();
    /**
     * Position in activeFilters of the chosen priority filter. -2 means none was found.
     * applyFilters uses it to decide when to call setProcessOrientation.
     */
    private int filterIndex = -2;
    /**
     * When true, updateFilterIndex searches priorityFilters again. refreshActiveFilters sets it
     * because rebuilding the list can shift positions.
     */
    private boolean indexDirty = true;
    /**
     * Holds two GL texture names, which onPreviewStop deletes together.
     */
    private int[] textureIds = null;
    private int textureWidth = 0;
    private int textureHeight = 0;
    /**
     * Reused FaceData objects with a bound of 4. obtainFaceData creates a new one when acquire
     * returns null.
     */
    private BoundedObjectPool<FaceData> faceDataPool = new BoundedObjectPool<>(4);
    /**
     * Reused for every result. The FaceData handed to the detector is overwritten on the next
     * frame, so it is only valid during onFaceData.
     */
    private FaceData tempFaceData = new FaceData();
    /**
     * Reused FrameSource objects, each carrying a FrameResult payload, with a bound of 4.
     */
    private BoundedObjectPool<FrameSource> frameResultPool = new BoundedObjectPool<>(4);
    /**
     * Computed by updateProcessOrientation. It is 0 until that first runs, and that 0 is what
     * setContainer passes to the renderer.
     */
    private int processOrientation;
    private TimestampListener timestampListener;

    /**
     * Only the builder's values are copied here. The renderer and audio objects are created later
     * in setContainer.
     */
    private MTCameraPreviewManager(final Builder builder) {
        this.cameraProvider = builder.cameraProvider;
        this.previewScale = builder.previewScale;
        this.timestampListener = builder.timestampListener;
        this.orientationMode = builder.orientationMode;
        this.captureCallback = builder.captureCallback;
        this.outputFpsCounter = new FpsCounter(this, null);
        this.inputFpsCounter = new FpsCounter(null, null);
    }

    @Override
    protected void setContainer(CameraContainer container, Bundle savedInstanceState) {
        super.setContainer(container, savedInstanceState);
        final Context context = getContext();

        // Every other method that uses renderer depends on this assignment. post and the capture
        // path do not check it for null.
        renderer = cameraProvider.createView(context);
        renderer.initialize();
        // Each renderer event gets its own inner callback. Surface events reach
        // onSurfaceAvailable/onSurfaceDestroyed, data-ready posts stopCameraPreview, photo-result
        // drives onPreviewStart/onPreviewStop, focus events reach onCaptureResult, and camera
        // events reach dispatchFrame.
        renderer.onSurfaceEvent(new SurfaceCallback());
        renderer.onDataReady(new ReadyCallback());
        renderer.onPhotoResult(new LifecycleCallback());
        renderer.onFocusChanged(new ResultCallback());
        renderer.onCameraEvent(new RawFrameCallback());
        renderer.onDisplayRotation(processOrientation);
        shutterSound = new ShutterSound();
        // Loads sound id 0, the same id that playShutterSoundIfAudible plays.
        shutterSound.load(0);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onContainerDestroyed(CameraContainer container) {
        super.onContainerDestroyed(container);
        // After this, filters and activeFilters are null. priorityFilters and the pools are left
        // as they are.
        releaseFilters();
        shutterSound.release();
    }

    @Override
    protected void initLayout(CameraContainer container, MTCameraLayout layout, Bundle savedInstanceState) {
        super.initLayout(container, layout, savedInstanceState);
        // -1 for both dimensions is MATCH_PARENT, so the preview view fills the layout.
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        layout.addPreviewView(renderer.getView(), params);
    }

    @Override
    protected void onContainerDetached(CameraContainer container) {
        super.onContainerDetached(container);
        if (renderer != null) {
            renderer.onStop();
        }
    }

    @Override
    protected void onContainerResumed(CameraContainer container) {
        super.onContainerResumed(container);
        if (renderer != null) {
            renderer.onStart();
        }
    }

    @Override
    protected void onCameraDataChanged(MTCamera camera, MTCamera.CameraInfo cameraData) {
        super.onCameraDataChanged(camera, cameraData);
        // Calls setCameraEnabled(false) before passing the new camera id to the renderer.
        setCameraEnabled(false);
        if (renderer != null) {
            renderer.setCameraId(camera.getCameraId());
        }
    }

    /**
     * Returns false for null or an already registered processor, and true only when it is
     * appended. contains() compares with equals().
     */
    public boolean addFrameProcessor(PreviewListener processor) {
        return processor != null && !this.frameProcessors.contains(processor) && this.frameProcessors.add(processor);
    }

    protected void onPreviewStart() {
        for (int i = 0; i < frameProcessors.size(); i++) {
            frameProcessors.get(i).onPreviewStart();
        }
    }

    /**
     * glDeleteTextures acts on the GL context that is current on the calling thread. The texture
     * size is reset to 0 even when no textures were allocated.
     */
    protected void onPreviewStop() {
        if (textureIds != null) {
            GLES20.glDeleteTextures(2, textureIds, 0);
            textureIds = null;
        }
        textureWidth = 0;
        textureHeight = 0;
        for (int i = 0; i < frameProcessors.size(); i++) {
            frameProcessors.get(i).onPreviewStop();
        }
    }

    protected void onSurfaceAvailable(final SurfaceTexture surfaceTexture) {
        // The post is always deferred, even on the main thread. The camera is therefore told after
        // the surface listeners below have run.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getCamera().onSurfaceAvailable(surfaceTexture);
            }
        });
        for (int i = 0; i < surfaceListeners.size(); i++) {
            surfaceListeners.get(i).onSurfaceAvailable(surfaceTexture);
        }
    }

    protected void onSurfaceDestroyed(final SurfaceTexture surfaceTexture) {
        // Same deferred order as onSurfaceAvailable: the listeners see the destroyed surface
        // before the camera's onSurfaceDestroyed2 runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getCamera().onSurfaceDestroyed2(surfaceTexture);
            }
        });
        for (int i = 0; i < surfaceListeners.size(); i++) {
            surfaceListeners.get(i).onSurfaceDestroyed(surfaceTexture);
        }
    }

    @Override
    protected void onPreviewFrame(byte[] data) {
        super.onPreviewFrame(data);
        final MTCameraLayout layout = getLayout();
        // computeFps is called on every incoming frame, even with no layout, so the counter's
        // timing stays continuous.
        long fpsCount = inputFpsCounter.computeFps();
        if (layout != null) {
            layout.setInputFps(fpsCount);
        }
        if (renderer != null) {
            renderer.onPreviewData(data);
        }
    }

    @Override
    public void onFpsChanged(final long timestamp) {
        if (timestampListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    timestampListener.onTimestamp(timestamp);
                }
            });
        }
    }

    /**
     * Fills a pooled FrameSource for this frame. Face data and handled data are cleared first; face
     * data, face count and camera id are then written only when inputData is non-null. Buffer
     * listeners are called on every frame, possibly with null data.
     */
    protected FrameSource processFrame(byte[] inputData, int inputStride, int inputWidth, int inputHeight,
                                       byte[] nv21Data, int nv21Width, int nv21Height) {
        FrameSource result = obtainFrameResult();
        // The cast holds because obtainFrameResult attaches a FrameResult to every FrameSource it
        // creates, and only those objects return to the pool.
        FrameResult frameResult = (FrameResult) result.payload;
        // A pooled object still carries the last frame's values, so both fields are cleared.
        // faceCount and cameraId are written only in the branch below.
        frameResult.faceData = null;
        frameResult.handledData = null;
        if (inputData != null) {
            FaceData faceData = detectFaces(inputData, inputWidth, inputHeight, previewScale);
            frameResult.faceData = faceData;
            result.faceCount = (faceData == null ? 0 : faceData.getFaceCount());
            result.cameraId = getCamera().getCameraId();
        }
        // Handled data depends only on nv21Data, so it can be present even when inputData is null.
        if (nv21Data != null) {
            frameResult.handledData = handleData(nv21Data, nv21Width, nv21Height);
        }
        // The buffer processor runs after face detection on the same inputData.
        if (inputData != null) {
            processBuffer(inputData, inputWidth, inputHeight, inputStride);
        }
        for (int i = 0; i < bufferListeners.size(); i++) {
            bufferListeners.get(i).onBuffer(inputData, inputStride, inputWidth, inputHeight);
        }
        return result;
    }

    /**
     * Returns null when there is no detector, when it is not tracking, or when it finds nothing.
     * Otherwise the detector's result is copied into a pooled FaceData, which onCaptureResult
     * recycles.
     */
    private FaceData detectFaces(byte[] inputData, int inputWidth, int inputHeight, float previewScale) {
        FaceData faceData = null;
        if (faceDetector != null && faceDetector.isTracking()) {
            FaceData data = faceDetector.detectFaces(inputData, inputWidth, inputHeight, previewScale);
            if (data != null) {
                faceData = obtainFaceData();
                data.copyTo(faceData);
            }
        }
        return faceData;
    }

    /**
     * Null when there is no handler or it is disabled. Whatever is returned travels in
     * FrameResult.handledData until onCaptureResult passes it to dataHandler.onData.
     */
    private Object handleData(byte[] nv21Data, int nv21Width, int nv21Height) {
        return dataHandler != null && dataHandler.isEnabled() ? dataHandler.handleData(nv21Data, nv21Width, nv21Height) : null;
    }

    private void processBuffer(byte[] inputData, int inputWidth, int inputHeight, int inputStride) {
        if (bufferProcessor != null && bufferProcessor.isEnabled()) {
            bufferProcessor.onBuffer(inputData, inputWidth, inputHeight, inputStride);
        }
    }

    /**
     * Drops the frame unless a frame processor is set and enabled. The last argument fills the
     * parameter that FrameProcessor names orientation.
     */
    private void dispatchFrame(FrameRenderer frameRenderer, byte[] rawData, int rawStride, int rawWidth, int rawHeight, int rawFormat, int processStride, int processWidth, int processHeight, int processType, int timestamp) {
        if (frameProcessor != null && frameProcessor.isFrameEnabled()) {
            frameProcessor.onFrame(frameRenderer, rawData, rawStride, rawWidth, rawHeight, rawFormat, processStride, processWidth, processHeight, processType, timestamp);
        }
    }

    /**
     * Runs once per rendered result, in this order: output fps, result listeners, face data to the
     * detector, handled data to the data handler, pool recycling, and finally the filter chain on
     * the frame's texture.
     */
    public void onCaptureResult(ProcessorCallbacks.FrameResult frameResult) {
        GLFrame frameInfo = frameResult.frameInfo;
        final MTCameraLayout layout = getLayout();
        // The output counter advances only while the layout shows fps, so outputFpsCounter sees no
        // frames otherwise.
        if (layout != null && layout.isFpsEnabled()) {
            long fpsCount = outputFpsCounter.computeFps();
            layout.setFps(fpsCount);
        }
        notifyResultListeners(frameResult);
        FrameSource result = frameResult.detection;
        if (result != null) {
            FrameResult data = (FrameResult) result.payload;
            if (data != null) {
                FaceData faceData = data.faceData;
                if (faceData != null) {
                    FaceData temp = null;
                    // Face data is kept when the stride matches the RGBA stride or the camera id
                    // is unchanged. When neither holds, for example just after switching cameras,
                    // the detector receives null for this frame.
                    if (result.stride == frameResult.rgbaStride
                            || result.cameraId == getCamera().getCameraId()) {
                        // Copying into the shared tempFaceData lets the pooled object go back to
                        // the pool at once, while the detector reads the copy.
                        temp = tempFaceData;
                        faceData.copyTo(temp);
                        recycleFaceData(faceData);
                    }
                    notifyFaceData(temp, frameResult);
                } else {
                    notifyFaceData(null, frameResult);
                }
                // The data handler's onData is called whenever a payload exists, with null if no
                // handled data was produced.
                onDataResult(data.handledData);
            }
            recycleFrameResult(result);
        }
        applyFilters(frameInfo);
    }

    private void notifyResultListeners(ProcessorCallbacks.FrameResult frameResult) {
        for (int i = 0; i < resultListeners.size(); i++) {
            ResultListener listener = resultListeners.get(i);
            listener.onResult(frameResult);
        }
    }

    private void onDataResult(Object data) {
        if (dataHandler != null) {
            dataHandler.onData(data);
        }
    }

    /**
     * Requires non-null camera data while a detector is set. The assert is checked only when
     * assertions are enabled, so otherwise getFacing would throw on null.
     */
    private void notifyFaceData(FaceData detections, ProcessorCallbacks.FrameResult frameResult) {
        FaceDetector detector = faceDetector;
        if (detector != null) {
            MTCamera.CameraInfo cameraData = getCameraData();
            assert cameraData != null;
            final MTCamera.Facing facing = cameraData.getFacing();
            detector.onFaceData(detections, frameResult.rgbaData, frameResult.rgbaWidth, frameResult.rgbaHeight, frameResult.rgbaStride, facing);
        }
    }

    @Override
    protected void onCameraPrepared(MTCamera camera) {
        super.onCameraPrepared(camera);
        updateProcessOrientation();
        final MTCamera.CameraInfo cameraData = getCameraData();
        if (cameraData != null) {
            final MTCamera.PreviewSize size = cameraData.getPreviewSize();
            if (size != null) {
                // Clearing previewSize makes updateTextureSize below push the size even if it
                // equals the previous camera's size.
                previewSize = null;
                renderer.onSizeChanged3(size.width, size.height, 17);
                // For 1280x720 the short edge 720 gives ratio 480/720, so processing runs at
                // 853x480. Sizes whose short edge is 480 or less, such as 640x480, pass through
                // unchanged.
                int[] sizes = computeProcessSize(size);
                renderer.onFrameData(new FrameProcessCallback(), sizes[0], sizes[1]);
                updateTextureSize(previewScale);
            } else {
                CameraLog.logError(TAG, "Failed to setup preview size.");
            }
        }
    }

    @Override
    protected void onCameraReleased(MTCamera camera) {
        super.onCameraReleased(camera);
        renderer.onRelease();
    }

    public void setMirror(boolean enabled) {
        renderer.onVisibilityChanged(enabled);
    }

    /**
     * Scales the preview size so its short edge is at most 480 and keeps the aspect ratio. The
     * results are truncated toward zero.
     */
    private int[] computeProcessSize(MTCamera.PreviewSize size) {
        int width = size.width;
        int height = size.height;
        int shortEdge = Math.min(width, height);
        if (shortEdge <= 480) {
            return new int[]{width, height};
        }
        float ratio = 480.0f / shortEdge;
        return new int[]{(int) (width * ratio), (int) (height * ratio)};
    }

    /**
     * Returns true only when a new size was pushed. For a 1280x720 preview and scale 0.5 it pushes
     * 640x360. It returns false when the camera data, renderer or preview size is missing, or the
     * size is unchanged.
     */
    private boolean updateTextureSize(float scaleFactor) {
        final MTCamera.CameraInfo cameraData = getCameraData();
        if (cameraData != null && renderer != null) {
            final MTCamera.PreviewSize cameraSize = cameraData.getPreviewSize();
            if (cameraSize != null) {
                int newWidth = (int) (cameraSize.width * scaleFactor);
                int newHeight = (int) (cameraSize.height * scaleFactor);
                if (previewSize == null || previewSize.width != newWidth || previewSize.height != newHeight) {
                    CameraLog.logDebug(TAG, "Set surface texture size: " + newWidth + "x" + newHeight);
                    renderer.onSizeChanged(newWidth, newHeight);
                    previewSize = new MTCamera.PreviewSize(newWidth, newHeight);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void setRotation(int degrees) {
        super.setRotation(degrees);
        updateProcessOrientation();
    }

    @Override
    protected void onSurfaceRectChanged(Rect rect, Rect previous) {
        super.onSurfaceRectChanged(rect, previous);
        final MTCameraLayout layout = getLayout();
        if (layout != null) {
            final RectF visualRect = layout.getDisplayRectOnSurface();
            renderer.onRegionChanged(visualRect);
        }
    }

    @Override
    protected void onPreviewRectChanged(Rect rect, Rect previous) {
        super.onPreviewRectChanged(rect, previous);
        final MTCameraLayout layout = getLayout();
        if (layout != null) {
            final RectF visualRect = layout.getDisplayRectOnSurface();
            renderer.onRegionChanged(visualRect);
        }
    }

    /**
     * AUTO adds 90 degrees to the current rotation, so rotation 270 gives 0. A fixed mode adds 90
     * to its own value, so ORIENTATION_90 gives 180. Nothing happens before the renderer exists.
     */
    private void updateProcessOrientation() {
        if (renderer != null) {
            if (orientationMode == OrientationModeEnum.ORIENTATION_AUTO) {
                processOrientation = (getRotation() + 90) % 360;
                renderer.onDisplayRotation(processOrientation);
                CameraLog.logDebug(TAG, "Update process orientationA: " + processOrientation);
            } else {
                processOrientation = (orientationMode.value() + 90) % 360;
                renderer.onDisplayRotation(processOrientation);
                CameraLog.logDebug(TAG, "Update process orientationB: " + processOrientation);
            }
        }
    }

    /**
     * Uses renderer without a null check, unlike runOnGlThreadIfReady, which drops the action when
     * there is no renderer.
     */
    public void post(Runnable action) {
        renderer.postTask(action);
    }

    public void runOnGlThreadIfReady(Runnable action) {
        if (renderer != null) {
            renderer.runOnRenderThread(action);
        }
    }

    private FaceData obtainFaceData() {
        FaceData data = faceDataPool.acquire();
        return data == null ? new FaceData() : data;
    }

    private void recycleFaceData(FaceData data) {
        if (data != null) {
            faceDataPool.release(data);
        }
    }

    private FrameSource obtainFrameResult() {
        FrameSource source = frameResultPool.acquire();
        if (source == null) {
            source = new FrameSource();
            source.payload = new FrameResult();
        }
        return source;
    }

    private void recycleFrameResult(FrameSource source) {
        if (source != null) {
            frameResultPool.release(source);
        }
    }

    /**
     * Returns the last pushed texture size. It is null after onCameraPrepared until
     * updateTextureSize succeeds.
     */
    public MTCamera.Size ensureExecutor() {
        return previewSize;
    }

    public CameraViewBase getRenderer() {
        return renderer;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setFaceDetector(FaceDetector detector) {
        this.faceDetector = detector;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setFrameProcessor(FrameProcessor processor) {
        this.frameProcessor = processor;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean addCaptureListener(CaptureListener listener) {
        return listener != null && !this.captureListeners.contains(listener) && this.captureListeners.add(listener);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean addResultListener(ResultListener listener) {
        return listener != null && !this.resultListeners.contains(listener) && this.resultListeners.add(listener);
    }

    /**
     * Each active filter receives the texture produced by the one before it, and the last output
     * replaces the frame's texture id. With filterIndex -2, setProcessOrientation runs before the
     * first filter. With 3 active filters and filterIndex 1 it runs after filter 1. With
     * filterIndex 2, the last position, it does not run.
     */
    private void applyFilters(GLFrame frameInfo) {
        refreshActiveFilters();
        updateFilterIndex();
        final int filterCount = activeFilters.size();
        for (int i = 0; i < filterCount; ++i) {
            if (i == 0 && filterIndex == -2) {
                // Passes the frame width to setProcessOrientation.
                setProcessOrientation(frameInfo.getWidth());
            }
            int textureId = activeFilters.get(i)
                    .filter(frameInfo.getTextureId(), frameInfo.getStride(), frameInfo.getWidth(), frameInfo.getHeight(), frameInfo.getProcessStride(), frameInfo.getCameraDataId());
            frameInfo.setTextureId(textureId);
            if (i == filterIndex && i != filterCount - 1) {
                setProcessOrientation(frameInfo.getWidth());
            }
        }
    }

    /**
     * An empty call keeps the current filters. A new array counts as changed only if its length or
     * an element reference differs. Toggling a filter's isEnabled does not mark the list dirty, so
     * call markFiltersDirty after doing that.
     */
    public void setFilters(PreviewFilter... filters) {
        if (filters.length == 0) {
            return;
        }

        if (this.filters != null) {
            if (this.filters.length == filters.length) {
                for (int i = 0; i < this.filters.length; ++i) {
                    if (this.filters[i] != filters[i]) {
                        filtersDirty = true;
                        break;
                    }
                }
            } else {
                filtersDirty = true;
            }
        } else {
            filtersDirty = true;
        }

        this.filters = filters;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setPriorityFilters(PreviewFilter... priorityFilters) {
        // A null or empty call resets the index to -2 and drops the previously stored array.
        if (priorityFilters == null || priorityFilters.length == 0) {
            filterIndex = -2;
            this.priorityFilters = null;
            return;
        }
        if (this.priorityFilters != null) {
            // Only the last elements are compared. If they are the same object the cached index is
            // kept, even when earlier elements changed. A later list rebuild still forces a new
            // search.
            if (this.priorityFilters[this.priorityFilters.length - 1] == priorityFilters[priorityFilters.length - 1]) {
                indexDirty = false;
            } else {
                indexDirty = true;
            }
        } else {
            indexDirty = true;
        }
        this.priorityFilters = priorityFilters;
    }

    public void setPreviewFps(long previewFps) {
        this.renderer.onTimestamp(previewFps);
    }

    public void setRenderConfig(LongTransformer args) {
        this.renderer.onDataEvent(args);
    }

    /**
     * The frame width from applyFilters arrives here and is sent to renderer.onModeChanged.
     * Without a renderer this does nothing.
     */
    private void setProcessOrientation(int processOrientation) {
        if (renderer != null) {
            renderer.onModeChanged(processOrientation);
        }
    }

    /**
     * Forces activeFilters, and therefore filterIndex, to be rebuilt on the next frame.
     */
    public void markFiltersDirty() {
        filtersDirty = true;
    }

    /**
     * isEnabled is read only here. A filter disabled between rebuilds keeps running until the next
     * markFiltersDirty or setFilters change.
     */
    private void refreshActiveFilters() {
        if (filtersDirty) {
            activeFilters.clear();
            if (this.filters != null) {
                for (int i = 0; i < this.filters.length; ++i) {
                    if (this.filters[i].isEnabled()) {
                        activeFilters.add(this.filters[i]);
                    }
                }
            }
            indexDirty = true;
            filtersDirty = false;
        }
    }

    /**
     * Walks priorityFilters from last to first and stops at the first enabled one. filterIndex
     * becomes that filter's position in activeFilters, or -2 if it is absent. If none are enabled,
     * filterIndex is also -2. With priority [A, B], B disabled and A third in activeFilters, the
     * index is 2. With no priority filters, or an empty activeFilters, filterIndex keeps its old
     * value.
     */
    private void updateFilterIndex() {
        if (indexDirty) {
            if (priorityFilters != null && priorityFilters.length > 0) {
                for (int i = priorityFilters.length - 1; i >= 0; --i) {
                    PreviewFilter filter = priorityFilters[i];
                    if (filter.isEnabled()) {
                        for (int p = 0; p < activeFilters.size(); p++) {
                            if (activeFilters.get(p) == filter) {
                                filterIndex = p;
                                break;
                            }
                            if (p == activeFilters.size() - 1) {
                                filterIndex = -2;
                            }
                        }
                        break;
                    }
                    if (i == 0) {
                        filterIndex = -2;
                    }
                }
            }
            indexDirty = false;
        }
    }

    /**
     * Leaves priorityFilters and filterIndex as they were.
     */
    private void releaseFilters() {
        if (this.filters != null) {
            this.filters = null;
        }
        if (this.activeFilters != null) {
            this.activeFilters.clear();
            this.activeFilters = null;
        }
    }

    /**
     * Captures with no shutter sound, previewPaused true, and 0 for both maximum sizes.
     */
    public void capture(boolean captureRaw, boolean captureProcess) {
        captureWithFlags(captureRaw, captureProcess, false, true);
    }

    public void captureWithFlags(boolean captureRaw, boolean captureProcess, boolean shutterSound, final boolean previewPaused) {
        captureWithSize(captureRaw, captureProcess, shutterSound, previewPaused, 0, 0);
    }

    /**
     * Does nothing unless at least one kind of capture is requested and both a capture callback
     * and a layout exist. The rotation is read once here, and every result callback reports that
     * value.
     */
    public void captureWithSize(boolean captureRaw, final boolean captureProcess, boolean shutterSound, final boolean previewPaused, final int maxWidth, final int maxHeight) {
        if (captureRaw || captureProcess) {
            final MTCameraLayout layout = getLayout();
            if (captureCallback != null && layout != null) {
                final int rotation = getRotation();
                final MTCamera camera = getCamera();
                // Sets renderer.setEnabled to the inverse of previewPaused before capturing, so
                // the default capture() disables it.
                renderer.setEnabled(!previewPaused);

                if (shutterSound) {
                    playShutterSoundIfAudible();
                }
                // When the camera is not previewing, no frame is requested, capture listeners are
                // not notified, and the callback receives null bitmaps and null face data.
                if (camera.isPreviewing()) {
                    boolean scaleSupported = false;
                    // The scale is reset to 1.0 only on API 18 and above. scaleSupported tells the
                    // bitmap callbacks whether they must restore previewScale afterwards.
                    if (Build.VERSION.SDK_INT >= 18) {
                        scaleSupported = true;
                        CameraLog.logDebug(TAG, "Set preview size scale to 1.0 before capture frame.");
                        boolean prevScaled = updateTextureSize(1.0f);
                        if (prevScaled) {
                            previewScaled = true;
                        }
                    }
                    // Each onFrameStart is paired with exactly one onFrameEnd. That call comes
                    // from the processed callback when it was requested, and otherwise from the
                    // raw one.
                    for (int i = 0; i < captureListeners.size(); i++) {
                        final CaptureListener listener = captureListeners.get(i);
                        listener.onFrameStart();
                    }

                    ProcessorCallbacks.BitmapCallback captureRawCallback = null;

                    final boolean scaleSupportedCopy = scaleSupported;
                    if (captureRaw) {
                        captureRawCallback = new ProcessorCallbacks.BitmapCallback() {
                            @Override
                            public void onBitmap(final Bitmap inputBitmap) {
                                int bitmapRotation = 0;
                                // When a processed capture was also requested, its callback
                                // restores the scale and ends the frame, so the raw callback skips
                                // both here.
                                if (scaleSupportedCopy && !captureProcess) {
                                    CameraLog.logDebug(TAG, "Set preview size scale to " + previewScale + " after capture frame.");
                                    updateTextureSize(previewScale);
                                    previewScaled = false;
                                }
                                if (!captureProcess) {
                                    for (int i = 0; i < captureListeners.size(); i++) {
                                        final CaptureListener listener = captureListeners.get(i);
                                        listener.onFrameEnd();
                                    }
                                }
                                // AUTO mode leaves the bitmap unrotated. A fixed mode rotates it
                                // by the current rotation, so 90 stays 90 and 0 stays 0.
                                if (orientationMode != OrientationModeEnum.ORIENTATION_AUTO) {
                                    bitmapRotation = (getRotation() + 360) % 360;
                                }
                                final Bitmap orientatedBitmap = BitmapUtils2.rotateBitmap(inputBitmap, bitmapRotation, true);
                                RectF targetDisplayRectOnSurface = layout.getDisplayRectOnSurface();
                                // At 0 or 180 degrees the display rect is copied as is. At 90 or
                                // 270 its horizontal and vertical edges are swapped to match the
                                // rotated detection space.
                                if (rotation == 0 || rotation == 180) {
                                    targetDisplayRectOnSurface = new RectF(targetDisplayRectOnSurface.left, targetDisplayRectOnSurface.top, targetDisplayRectOnSurface.right, targetDisplayRectOnSurface.bottom);
                                } else {
                                    targetDisplayRectOnSurface = new RectF(targetDisplayRectOnSurface.top, targetDisplayRectOnSurface.left, targetDisplayRectOnSurface.bottom, targetDisplayRectOnSurface.right);
                                }

                                final Bitmap finalBitmap = BitmapUtils2.scaleBitmap(orientatedBitmap, maxWidth, maxHeight, true);
                                FaceData tempFaceData = null;
                                if (faceDetector != null) {
                                    final FaceData data = faceDetector.getFaceData();
                                    if (data != null) {
                                        // The detector's current face data is copied before
                                        // cropping, so the detector's own object is left
                                        // unchanged.
                                        FaceData copy = data.copy();
                                        // The rect's edges are used as fractions of the detection
                                        // size. A 640x480 detection with rect (0.1, 0, 0.9, 1)
                                        // gives the crop Rect(64, 0, 576, 480).
                                        int rectLeft = (int) (copy.getDetectWidth() * targetDisplayRectOnSurface.left);
                                        int rectRight = (int) (copy.getDetectWidth() * targetDisplayRectOnSurface.right);
                                        int rectTop = (int) (copy.getDetectHeight() * targetDisplayRectOnSurface.top);
                                        int rectBottom = (int) (copy.getDetectHeight() * targetDisplayRectOnSurface.bottom);
                                        Rect cutRect = new Rect(rectLeft, rectTop, rectRight, rectBottom);
                                        MTFaceUtils.cutFaceData(copy, cutRect);
                                        tempFaceData = copy;
                                    }
                                }
                                final FaceData finalData = tempFaceData;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both overloads are called, in this order, on the main
                                        // thread. The second one also carries the cropped face
                                        // data, which may be null.
                                        captureCallback.onRawCaptured(finalBitmap, rotation);
                                        captureCallback.onRawCaptured(finalBitmap, rotation, finalData);
                                    }
                                });
                            }
                        };
                    }
                    ProcessorCallbacks.BitmapCallback captureProcessCallback = null;
                    if (captureProcess) {
                        captureProcessCallback = new ProcessorCallbacks.BitmapCallback() {
                            @Override
                            public void onBitmap(final Bitmap inputBitmap) {
                                int bitmapRotation = 0;
                                // Restores previewScale whenever the earlier step reset it,
                                // because in a combined capture this callback owns the restore.
                                if (scaleSupportedCopy) {
                                    CameraLog.logDebug(TAG, "Set preview size scale to " + previewScale + " after capture frame.");
                                    updateTextureSize(previewScale);
                                    previewScaled = false;
                                }
                                for (int i = 0; i < captureListeners.size(); i++) {
                                    final CaptureListener listener = captureListeners.get(i);
                                    listener.onFrameEnd();
                                }
                                if (orientationMode != OrientationModeEnum.ORIENTATION_AUTO) {
                                    bitmapRotation = (getRotation() + 360) % 360;
                                }
                                final Bitmap orientatedBitmap = BitmapUtils2.rotateBitmap(inputBitmap, bitmapRotation, true);
                                // Here the bitmap is scaled before the display rect is read. The
                                // raw callback reads the rect first.
                                final Bitmap finalBitmap = BitmapUtils2.scaleBitmap(orientatedBitmap, maxWidth, maxHeight, true);
                                RectF targetDisplayRectOnSurface = layout.getDisplayRectOnSurface();
                                if (rotation == 0 || rotation == 180) {
                                    targetDisplayRectOnSurface = new RectF(targetDisplayRectOnSurface.left, targetDisplayRectOnSurface.top, targetDisplayRectOnSurface.right, targetDisplayRectOnSurface.bottom);
                                } else {
                                    targetDisplayRectOnSurface = new RectF(targetDisplayRectOnSurface.top, targetDisplayRectOnSurface.left, targetDisplayRectOnSurface.bottom, targetDisplayRectOnSurface.right);
                                }

                                FaceData tempFaceData = null;
                                if (faceDetector != null) {
                                    final FaceData data = faceDetector.getFaceData();
                                    if (data != null) {
                                        FaceData copy = data.copy();
                                        int rectLeft = (int) (copy.getDetectWidth() * targetDisplayRectOnSurface.left);
                                        int rectRight = (int) (copy.getDetectWidth() * targetDisplayRectOnSurface.right);
                                        int rectTop = (int) (copy.getDetectHeight() * targetDisplayRectOnSurface.top);
                                        int rectBottom = (int) (copy.getDetectHeight() * targetDisplayRectOnSurface.bottom);
                                        Rect cutRect = new Rect(rectLeft, rectTop, rectRight, rectBottom);
                                        MTFaceUtils.cutFaceData(copy, cutRect);
                                        tempFaceData = copy;
                                    }
                                }
                                final FaceData finalData = tempFaceData;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        captureCallback.onProcessedCaptured(finalBitmap, rotation);
                                        captureCallback.onProcessedCaptured(finalBitmap, rotation, finalData);
                                    }
                                });
                            }
                        };
                    }
                    // The third argument is false. The last argument is 1 in AUTO mode and 0
                    // otherwise. A callback that is null means that kind of capture was not
                    // requested.
                    renderer.onEffectApplied(captureRawCallback, captureProcessCallback, false, orientationMode == OrientationModeEnum.ORIENTATION_AUTO ? 1 : 0);
                } else {
                    if (captureRaw) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                captureCallback.onRawCaptured(null, rotation);
                                captureCallback.onRawCaptured(null, rotation, null);
                            }
                        });
                    }
                    if (captureProcess) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                captureCallback.onProcessedCaptured(null, rotation);
                                captureCallback.onProcessedCaptured(null, rotation, null);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Stays silent when the notification stream volume is 0.
     */
    private void playShutterSoundIfAudible() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0)
            shutterSound.play(0);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface FaceDetector {
        FaceData detectFaces(byte[] data, int width, int height, float scale);

        void onFaceData(FaceData faceData, byte[] rgbaData, int width, int height, int stride, MTCamera.Facing facing);

        boolean isTracking();

        FaceData getFaceData();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface DataHandler {
        Object handleData(byte[] data, int width, int height);

        void onData(Object data);

        boolean isEnabled();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface BufferProcessor {
        void onBuffer(byte[] data, int width, int height, int stride);

        boolean isEnabled();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface FrameProcessor {
        void onFrame(FrameRenderer renderer, byte[] rawData, int rawStride, int rawWidth, int rawHeight, int rawFormat,
                     int processStride, int processWidth, int processHeight, int processType, int orientation);

        boolean isFrameEnabled();
    }

    /**
     * Called for every processed frame, after the buffer processor. The data can be null when the
     * frame had no input bytes.
     */
    public interface BufferListener {
        void onBuffer(byte[] data, int stride, int width, int height);
    }

    /**
     * Called synchronously, before the camera's own surface notification, which is posted to the
     * main thread.
     */
    public interface SurfaceListener {
        void onSurfaceAvailable(SurfaceTexture surfaceTexture);

        void onSurfaceDestroyed(SurfaceTexture surfaceTexture);
    }

    /**
     * Receives outputFpsCounter updates on the main thread.
     */
    public interface TimestampListener {
        void onTimestamp(long timestamp);
    }

    /**
     * The returned texture id becomes the input of the next filter. isEnabled is only consulted
     * when the active list is rebuilt.
     */
    public interface PreviewFilter {
        int filter(int textureId, int stride, int width, int height, int processStride, int cameraDataId);

        boolean isEnabled();
    }

    public interface PreviewListener {
        void onPreviewStart();

        void onPreviewStop();
    }

    /**
     * onFrameStart is called before the capture request. onFrameEnd is called from the renderer's
     * bitmap callback.
     */
    public interface CaptureListener {
        void onFrameStart();

        void onFrameEnd();
    }

    /**
     * Called for each frame result, before face data and handled data are delivered.
     */
    public interface ResultListener {
        void onResult(ProcessorCallbacks.FrameResult frameResult);
    }

    /**
     * Each result is delivered through both overloads on the main thread. The bitmap is null when
     * the camera was not previewing.
     */
    public abstract static class CaptureCallback {
        protected void onRawCaptured(Bitmap result, int orientation) {
        }

        public void onProcessedCaptured(Bitmap result, int orientation) {
        }

        protected void onRawCaptured(Bitmap result, int orientation, FaceData faceData) {
        }

        protected void onProcessedCaptured(Bitmap result, int orientation, FaceData faceData) {
        }
    }

    final class SurfaceCallback implements ProcessorCallbacks.SurfaceCallback {
        /**
         * Kept so that onReady can report the same texture as destroyed. It is null if onReady
         * comes before onTextureAvailable.
         */
        private SurfaceTexture surfaceTexture;

        @Override
        public void onTextureAvailable(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
            onSurfaceAvailable(this.surfaceTexture);
            // The frame listener is attached after the manager and the surface listeners have been
            // told about the texture.
            surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener());
        }

        @Override
        public void onReady() {
            onSurfaceDestroyed(surfaceTexture);
        }
    }

    final class RawFrameCallback implements FrameCallbacks.FrameStatus {
        @Override
        public void onRawFrame(FrameRenderer renderer, byte[] rawData, int rawStride, int rawWidth, int rawHeight, int rawFormat, int processStride, int processWidth, int processHeight, int processType, int timestamp) {
            dispatchFrame(renderer, rawData, rawStride, rawWidth, rawHeight, rawFormat, processStride, processWidth, processHeight, processType, timestamp);
        }
    }

    /**
     * Registered in onCameraPrepared together with the reduced process size from
     * computeProcessSize.
     */
    final class FrameProcessCallback implements FrameCallbacks.FrameData {
        @Override
        public FrameSource processFrame(FrameCallbacks.FrameInput result) {
            return MTCameraPreviewManager.this.processFrame(result.inputData, result.inputStride, result.inputWidth, result.inputHeight, result.nv21Data, result.nv21Width,
                    result.nv21Height);
        }
    }

    final class ResultCallback implements ProcessorCallbacks.FrameCallback {
        @Override
        public void onFrameResult(ProcessorCallbacks.FrameResult frameResult) {
            onCaptureResult(frameResult);
        }
    }

    final class LifecycleCallback implements ProcessorCallbacks.LifecycleCallback {
        @Override
        public void onStart() {
            onPreviewStart();
        }

        @Override
        public void onStop() {
            onPreviewStop();
        }
    }

    final class ReadyCallback implements FrameCallbacks.FirstFrameCallback {
        /**
         * The request is posted so that stopCameraPreview runs on the main thread.
         */
        @Override
        public void onReady() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopCameraPreview();
                }
            });
        }
    }

    final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (MTCameraPreviewManager.this.renderer != null) {
                MTCameraPreviewManager.this.renderer.onDestroy();
            }
        }
    }

    /**
     * Payload of each pooled FrameSource. It carries per-frame results from processFrame to
     * onCaptureResult.
     */
    final class FrameResult {
        private FaceData faceData;
        private Object handledData;
    }

    public enum OrientationModeEnum {
        /**
         * The -1 value is never used in arithmetic, because every use checks for AUTO before
         * calling value().
         */
        ORIENTATION_AUTO(-1),
        ORIENTATION_90(90),
        ORIENTATION_180(180),
        ORIENTATION_270(270),
        ORIENTATION_0(0);

        private int mValue;

        OrientationModeEnum(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    enum TextureMode {
        TEXTURE_MODE_OES(0), TEXTURE_MODE_YUV(1);
        private int value;

        TextureMode(int value) {
            this.value = value;
        }
    }

    /**
     * Defaults are the factory's default view provider, scale 1.0, AUTO orientation, and no
     * capture callback or timestamp listener.
     */
    public static final class Builder {
        private CameraViewFactory cameraProvider = CameraViewFactories.createDefault();
        private float previewScale = 1.0f;
        private TimestampListener timestampListener;
        private OrientationModeEnum orientationMode = MTCameraPreviewManager.DEFAULT_ORIENTATION;
        private CaptureCallback captureCallback;

        /**
         * Each call returns a new manager that reads the builder's current values.
         */
        public MTCameraPreviewManager build() {
            return new MTCameraPreviewManager(this);
        }

        public Builder setCaptureCallback(CaptureCallback callback) {
            this.captureCallback = callback;
            return this;
        }

        public Builder setOrientationMode(OrientationModeEnum orientationMode) {
            this.orientationMode = orientationMode;
            return this;
        }
    }
}
