/*
 * Drives a real-time makeup renderer from a camera preview pipeline. It registers with the preview
 * manager for frames, capture brackets and per-frame results, and feeds the renderer orientation,
 * rotation-vector quaternions, cropped face data, body and hair masks, touches and the visible
 * rect. Effects are submitted through EffectBatch: a load is posted to the preview manager when
 * the renderer is ready, and otherwise the lists are stored as pending until onPreviewStart
 * re-applies them. Camera stop and aspect-ratio changes re-apply the stored lists, because the
 * chosen MakeupData depends on facing and ratio. Renderer callbacks reach listeners on the main
 * thread, and FrameCallback is the preview filter that draws each frame.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.ar.FaceLiftParams;
import com.renvozo.library.camera.component.humanactiondetector.MTHumanActionDetector;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.slamdetector.MTSlamDetector;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.RealtimeRendererCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class MakeupArController
extends CameraComponent
implements MTCameraPreviewManager.CaptureListener,
MTCameraPreviewManager.PreviewListener,
MTCameraPreviewManager.ResultListener,
RealtimeRendererCallBack.ListenerArReadyCallBack,
RealtimeRendererCallBack.ListenerCurrentEffectTriggerCallback,
RealtimeRendererCallBack.ListenerInputInfoKeyCallback {
    /**
     * Receives arRendererReadyCallback on the main thread; setArReadyListener assigns it. The
     * other two listener fields below are read the same way by their callbacks.
     */
    private ArReadyListener humanActionSyncRequested;
    private EffectTriggerListener genderSyncRequested;
    private InputInfoListener faceDetectorHolder;

    private Context context;
    private SensorManager sensorManager;
    private Sensor rotationSensor;

    /**
     * Tag stored while the renderer is not ready; applyPendingEffects hands it to the renderer and
     * then resets it to null.
     */
    private Object pendingTag;

    private MTCamera.AspectRatio aspectRatio;
    private MTCamera.Facing facing;

    private Rect surfaceRect;
    private Rect displayRect;

    private MTCameraPreviewManager previewManager;
    private FrameCallback frameCallback = new FrameCallback();

    /**
     * True when any of effects, colorFilters or backgroundFigures is non-empty after a load; the
     * rotation sensor skips quaternion work while it is false.
     */
    private final AtomicBoolean hasEffects = new AtomicBoolean();

    private boolean enabled = true;
    private boolean touchEnabled = true;

    private boolean faceDetectEnabled = false;
    private boolean humanActionEnabled = false;
    private boolean slamEnabled = false;
    private boolean bodySegmentEnabled = false;

    private FaceDetectionManager faceDetector;

    private MTHumanActionDetector humanActionDetector;
    private MTSlamDetector slamDetector;

    private MTSegmentDetector bodySegmentDetector;
    /**
     * Shared marker holder: replaceEffects treats its presence in a source list as "clear", and
     * toMakeupData falls back to its data when nothing else has material.
     */
    private final MakeupDataHolder defaultEffect = MakeupDataHolder.EMPTY;
    private final CopyOnWriteArrayList<MakeupDataHolder> effects = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<MakeupDataHolder> colorFilters = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<MakeupDataHolder> backgroundFigures = new CopyOnWriteArrayList<>();
    /**
     * Position-keyed effects built up by EffectBatch.addEffect across batches; commit copies them
     * so later edits do not touch lists already handed to a load.
     */
    private final CopyOnWriteArrayList<Map<Integer, MakeupDataHolder>> effectMaps = new CopyOnWriteArrayList<>();
    /**
     * Last map list given to loadEffectMaps, or stored while pending; applyPendingEffects reloads
     * each entry at its position from here.
     */
    private final CopyOnWriteArrayList<Map<Integer, MakeupDataHolder>> pendingEffectMaps = new CopyOnWriteArrayList<>();
    /**
     * Stays -1 until a batch is loaded; each load passes it to the face detector's setMaxFaces,
     * and applyPendingEffects reuses the stored value.
     */
    private int effectGroupId = -1;

    /**
     * Holds the MTAugmentedReality-* keys written by the setters, restored in setContainer and
     * replayed by applySettings after renderer init.
     */
    private final Bundle settings = new Bundle();
    private final FaceLiftParams faceLiftParams = new FaceLiftParams();

    /**
     * Written by the sensor thread and read in onResult; null means no valid quaternion, so
     * onResult sends none that frame.
     */
    private final AtomicReference<float[]> gyroscopeQuaternion = new AtomicReference<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean hasPendingEffects = false;
    /**
     * Also used as the lock that keeps pending-effect bookkeeping in loadEffects, loadEffectMaps
     * and applyPendingEffects consistent with the ready flag.
     */
    private final AtomicBoolean rendererReady = new AtomicBoolean();

    private SensorEventListener sensorListener = new SensorEventListener(){

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.values != null) {
                // Quaternions are only computed while effects are loaded; otherwise the last
                // stored value stays as it was.
                if (hasEffects.get()) {
                    float[] quaternion = new float[4];
                    // If conversion throws, the event is dropped and the previous quaternion is
                    // kept.
                    try {
                        SensorManager.getQuaternionFromVector(quaternion, sensorEvent.values);
                    }
                    catch (Exception e) {
                        return;
                    }
                    // Reorder from (w, x, y, z) to (x, y, z, w)
                    float w = quaternion[0];
                    quaternion[0] = quaternion[1];
                    quaternion[1] = quaternion[2];
                    quaternion[2] = quaternion[3];
                    quaternion[3] = w;
                    // A quaternion the renderer rejects clears the stored value instead of leaving
                    // a stale one in place.
                    if (MakeupRealTimeRenderer.isQuaternionCorrect(quaternion)) {
                        MakeupArController.this.gyroscopeQuaternion.set(quaternion);
                    } else {
                        MakeupArController.this.gyroscopeQuaternion.set(null);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final MakeupRealTimeRenderer makeupRenderer = new MakeupRealTimeRenderer();

    /**
     * Clears target first, so a source holding defaultEffect empties the list: source [A, EMPTY]
     * leaves target [], while source [A, B] leaves target [A, B].
     */
    private void replaceEffects(List<MakeupDataHolder> target, List<MakeupDataHolder> source) {
        target.clear();
        if (!source.contains(this.defaultEffect)) {
            target.addAll(source);
        }
    }

    private void replaceEffectMaps(List<Map<Integer, MakeupDataHolder>> target, List<Map<Integer, MakeupDataHolder>> source) {
        target.clear();
        target.addAll(source);
    }

    /**
     * Matches one exact brand+model string built by concatenation; onResult uses it to force the
     * front-camera default-orientation flag to false.
     */
    private boolean isSpecialDevice() {
        String device = Build.BRAND + Build.MODEL;
        return device.equals("xiaolajiao4A");
    }

    /**
     * setFaceDetectEnabled and setBodySegmentEnabled must run before this, because the setup
     * methods here read those flags once. Throws if no MTCameraPreviewManager is registered, since
     * frames, captures and posted loads all go through it.
     */
    @Override
    protected void setContainer(CameraContainer cameraContainer, Bundle bundle) {
        super.setContainer(cameraContainer, bundle);
        this.context = cameraContainer.getContext();
        // Looks up the SensorManager service; sensor type 11 is Sensor.TYPE_ROTATION_VECTOR, whose
        // events feed getQuaternionFromVector.
        this.sensorManager = (SensorManager)this.context.getSystemService("sensor");
        this.rotationSensor = this.sensorManager.getDefaultSensor(11);
        this.previewManager = this.findComponent(MTCameraPreviewManager.class);
        if (this.previewManager != null) {
            this.previewManager.addFrameProcessor(this);
            this.previewManager.addCaptureListener(this);
            this.previewManager.addResultListener(this);
            this.setupFaceDetector();
            this.setupBodySegmenter();
            this.setupHumanActionDetector();
            this.setupSlamDetector();
            // Restores settings and face-lift levels saved under the same keys that
            // onContainerRestored writes.
            if (bundle != null) {
                FaceLiftParams savedFaceLiftParams;
                Bundle savedSettings = bundle.getBundle("MTAugmentedReality");
                if (savedSettings != null) {
                    this.settings.putAll(savedSettings);
                }
                if ((savedFaceLiftParams = (FaceLiftParams)bundle.getParcelable("MTAugmentedReality-FACE_LIFT_PARAM")) != null) {
                    this.faceLiftParams.levels = savedFaceLiftParams.levels;
                }
            }
            return;
        }
        throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
    }

    private void setupFaceDetector() {
        // Only attaches when face detection was enabled and a FaceDetectionManager component
        // exists; otherwise faceDetector stays null and the null checks elsewhere skip gender and
        // max-face updates.
        if (!(!this.faceDetectEnabled || (this.faceDetector = this.findComponent(FaceDetectionManager.class)) == null)) {
            this.faceDetector.addFaceListener(new FaceDetectionManager.FaceDetectionListener(){

                @Override
                public boolean wantsFaces() {
                    // Asks for faces only while this controller is enabled and the loaded effect
                    // needs real-time face detection.
                    return MakeupArController.this.enabled && MakeupArController.this.makeupRenderer.isNeedRtFaceDetector();
                }

                @Override
                public void onFaceDetected(FaceData faceData, List<Rect> faceRects, byte[] frameData, int width, int height, int orientation, MTCamera.Facing facing) {
                    boolean isBack = facing == MTCamera.Facing.BACK;
                    if (faceData != null) {
                        // Faces are first cut to the part of the frame that is shown, then handed
                        // to the renderer with the raw frame and a back-camera flag.
                        MakeupArController.this.cropFaceData(faceData);
                        MakeupArController.this.makeupRenderer.updateFaceData(frameData, faceData, width, height, orientation, isBack);
                    }
                }
            });
        }
    }

    private void setupBodySegmenter() {
        if (this.bodySegmentEnabled) {
            this.bodySegmentDetector = this.findComponent(MTSegmentDetector.class);
            if (this.bodySegmentDetector != null) {
                this.bodySegmentDetector.addListener(new MTSegmentDetector.SegmentListener(){

                    @Override
                    public boolean wantsBodySegment() {
                        // Both segment requests, like the face request, depend on enabled and on
                        // what the renderer reports for the loaded effect.
                        return MakeupArController.this.enabled && MakeupArController.this.makeupRenderer.isNeedRtBodySegemntDetector();
                    }

                    @Override
                    public boolean wantsHairSegment() {
                        return MakeupArController.this.enabled && MakeupArController.this.makeupRenderer.isNeedRtHairSegemntDetector();
                    }

                    @Override
                    public void onBodyMask(int texture, int width, int height) {
                        makeupRenderer.setBodyMaskTexture(texture, width, height);
                    }

                    @Override
                    public void onHairMask(int texture, int width, int height) {
                        makeupRenderer.setHairMaskTexture(texture, width, height);
                    }

                    // Routed through setStrokeEffectVisible so the value is also saved in
                    // settings.
                    @Override
                    public void onResetChanged(boolean visible) {
                        MakeupArController.this.setStrokeEffectVisible(visible);
                    }
                });
            }
        }
    }

    private void setupHumanActionDetector() {
        if (this.humanActionEnabled) {
            this.humanActionDetector = this.findComponent(MTHumanActionDetector.class);
            if (this.humanActionDetector != null) {
                this.humanActionDetector.setHumanActionDetectorListener(new MTHumanActionDetector.OnHumanActionDetectListener(){});
            }
        }
    }

    private void setupSlamDetector() {
        if (this.slamEnabled) {
            this.slamDetector = this.findComponent(MTSlamDetector.class);
            if (this.slamDetector != null) {
                this.slamDetector.setOnSlamDetectListener(new MTSlamDetector.OnSlamDetectListener(){});
            }
        }
    }

    /**
     * Per-frame hook: passes frameResult.rgbaStride with the back-camera flag to the renderer's
     * orientation setters, and forwards the latest gyroscope quaternion when one is stored.
     */
    @Override
    public void onResult(ProcessorCallbacks.FrameResult frameResult) {
        boolean defaultOrientation;
        MTCamera.CameraInfo cameraData = this.getCameraData();
        if (cameraData != null) {
            boolean isBack = cameraData.getFacing() == MTCamera.Facing.BACK;
            this.makeupRenderer.setDeviceOrientation(frameResult.rgbaStride, isBack);
            float[] quaternion = this.gyroscopeQuaternion.get();
            if (quaternion != null) {
                this.makeupRenderer.setGyroscopeInfo(quaternion);
            }
            MTCamera.CameraInfo currentData = this.getCameraData();
            if (currentData != null) {
                if (isBack) {
                    // Back camera reporting 270 or front camera reporting 90 counts as the default
                    // orientation; for example a front camera at 270 gives false.
                    defaultOrientation = currentData.getOrientation() == 270;
                } else {
                    defaultOrientation = currentData.getOrientation() == 90;
                    // This device reports its front camera orientation differently
                    if (this.isSpecialDevice()) {
                        defaultOrientation = false;
                    }
                }
            } else {
                defaultOrientation = false;
            }
            this.makeupRenderer.setTextureOrientation(frameResult.rgbaStride, isBack, defaultOrientation);
        }
    }

    /**
     * Renderer callbacks are wired before init, and rendererReady is set before posting, so the
     * posted applyPendingEffects sees the renderer as ready and loads what was queued meanwhile.
     */
    @Override
    public void onPreviewStart() {
        RealtimeRendererCallBack realtimeRendererCallBack = new RealtimeRendererCallBack();
        realtimeRendererCallBack.setListenerRendererCallBack(this);
        realtimeRendererCallBack.setListenerCurrentEffectTriggerCallback(this);
        realtimeRendererCallBack.setListenerInputInfoKeyCallback(this);
        this.makeupRenderer.init();
        this.makeupRenderer.setRendererCallBackObj(realtimeRendererCallBack);
        this.rendererReady.set(true);
        // Runs on the main thread, where applySettings then replays saved settings onto the new
        // renderer.
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                MakeupArController.this.applyPendingEffects("GL_INIT");
                MakeupArController.this.applySettings();
            }
        });
    }

    /**
     * Clearing the ready flag first makes any load arriving after this point be stored as pending
     * rather than posted to a released renderer.
     */
    @Override
    public void onPreviewStop() {
        this.rendererReady.set(false);
        this.makeupRenderer.clearRendererCallBackObj();
        this.makeupRenderer.clearRendererCallBackTag();
        this.makeupRenderer.release();
    }

    /**
     * Brackets a frame rendered for image capture: set here and cleared in onFrameEnd.
     */
    @Override
    public void onFrameStart() {
        this.makeupRenderer.setRenderFrameIsForImageCapture(true);
    }

    @Override
    public void onFrameEnd() {
        this.makeupRenderer.setRenderFrameIsForImageCapture(false);
    }

    public FrameCallback getFrameCallback() {
        return this.frameCallback;
    }

    /**
     * Rotation-vector updates run only while attached; onContainerDetached unregisters the same
     * listener. Rate 1 is SensorManager.SENSOR_DELAY_GAME.
     */
    @Override
    protected void onContainerAttached(CameraContainer cameraContainer) {
        super.onContainerAttached(cameraContainer);
        if (this.rotationSensor != null) {
            this.sensorManager.registerListener(this.sensorListener, this.rotationSensor, 1);
        }
    }

    /**
     * Replays face-lift levels and each saved setting present in the bundle onto the renderer;
     * keys that were never set are skipped, so renderer defaults stay.
     */
    private void applySettings() {
        MakeupRealTimeRenderer renderer = this.makeupRenderer;
        if (!this.faceLiftParams.isEmpty()) {
            SparseArray<Float> levels = this.faceLiftParams.levels;
            // Each SparseArray key is used as an index into FaceLiftType.values(), so keys must
            // lie within that array's range.
            MakeupRealTimeRenderer.FaceLiftType[] faceLiftTypes = MakeupRealTimeRenderer.FaceLiftType.values();
            int index = 0;
            while (index < levels.size()) {
                Float level = levels.valueAt(index);
                int key = levels.keyAt(index);
                if (level != null) {
                    renderer.setFaceLiftParam(faceLiftTypes[key], level);
                }
                ++index;
            }
        }
        if (!this.settings.isEmpty()) {
            Set<String> set = this.settings.keySet();
            if (set.contains("MTAugmentedReality-ENABLE")) {
                // setEnabled and setTouchEnabled also write the value back into settings, which
                // leaves the bundle unchanged here.
                this.setEnabled(this.settings.getBoolean("MTAugmentedReality-ENABLE", true));
            }
            if (set.contains("MTAugmentedReality-TOUCH_ENABLE")) {
                this.setTouchEnabled(this.settings.getBoolean("MTAugmentedReality-TOUCH_ENABLE", true));
            }
            if (set.contains("MTAugmentedReality-BACKGROUND_MUSIC_STATE")) {
                if (this.settings.getBoolean("MTAugmentedReality-BACKGROUND_MUSIC_STATE", true)) {
                    renderer.resumeBGM();
                } else {
                    renderer.pauseBGM();
                }
            }
            if (set.contains("MTAugmentedReality-STROKE_EFFECT_VISIBLE")) {
                renderer.setStrokeEffectVisible(this.settings.getBoolean("MTAugmentedReality-STROKE_EFFECT_VISIBLE", true));
            }
            if (set.contains("MTAugmentedReality-SCENE_EFFECT_VISIBLE")) {
                renderer.setSceneEffectVisible(this.settings.getBoolean("MTAugmentedReality-SCENE_EFFECT_VISIBLE", true));
            }
            if (set.contains("MTAugmentedReality-BEAUTIFY_ALPHA")) {
                renderer.setBeautifyAlpha(this.settings.getFloat("MTAugmentedReality-BEAUTIFY_ALPHA"));
            }
            if (set.contains("MTAugmentedReality-SOUND_VOLUME")) {
                renderer.setSoundVolume(this.settings.getFloat("MTAugmentedReality-SOUND_VOLUME"));
            }
            if (set.contains("MTAugmentedReality-SOUND_ENABLE")) {
                renderer.setSoundEnable(this.settings.getBoolean("MTAugmentedReality-SOUND_ENABLE", true));
            }
            if (set.contains("MTAugmentedReality-TRACK_POINTS_VISIBLE")) {
                renderer.setTrackPointsVisible(this.settings.getBoolean("MTAugmentedReality-TRACK_POINTS_VISIBLE", true));
            }
            if (set.contains("MTAugmentedReality-STATIC-ALPHA")) {
                renderer.setStaticMakeupAlpha(this.settings.getFloat("MTAugmentedReality-STATIC-ALPHA"));
            }
            if (set.contains("MTAugmentedReality-FILTER_DISABLED")) {
                renderer.SetHaveOutFilter(this.settings.getBoolean("MTAugmentedReality-FILTER_DISABLED"));
            }
            if (set.contains("MTAugmentedReality-MAKEUP_ALPHA")) {
                renderer.preSetStaticMakeupAlpha(this.settings.getFloat("MTAugmentedReality-MAKEUP_ALPHA"));
            }
        }
    }

    /**
     * Records the aspect ratio and facing that toMakeupData uses to pick the matching MakeupData.
     */
    @Override
    protected void onCameraDataChanged(MTCamera camera, MTCamera.CameraInfo cameraData) {
        super.onCameraDataChanged(camera, cameraData);
        this.aspectRatio = camera.getPreviewParams().aspectRatio;
        this.facing = cameraData.getFacing();
    }

    /**
     * Writes the current settings and face-lift levels into the given bundle under the keys
     * setContainer reads back.
     */
    @Override
    protected void onContainerRestored(CameraContainer cameraContainer, Bundle bundle) {
        super.onContainerRestored(cameraContainer, bundle);
        bundle.putBundle("MTAugmentedReality", this.settings);
        bundle.putParcelable("MTAugmentedReality-FACE_LIFT_PARAM", this.faceLiftParams);
    }

    /**
     * Stops rotation updates before the superclass detach.
     */
    @Override
    protected void onContainerDetached(CameraContainer cameraContainer) {
        if (this.rotationSensor != null) {
            this.sensorManager.unregisterListener(this.sensorListener, this.rotationSensor);
        }
        super.onContainerDetached(cameraContainer);
    }

    /**
     * Surface and display rects are stored separately; updateValidRect only acts once both are
     * known.
     */
    @Override
    protected void onPreviewRectChanged(Rect rect, Rect other) {
        super.onPreviewRectChanged(rect, other);
        this.surfaceRect = rect;
        this.updateValidRect();
    }

    @Override
    protected void onPreviewStopped(MTCamera.PreviewSize previewSize) {
        super.onPreviewStopped(previewSize);
        this.updateValidRect();
    }

    @Override
    protected void onSurfaceRectChanged(Rect rect, Rect other) {
        super.onSurfaceRectChanged(rect, other);
        this.displayRect = rect;
        this.updateValidRect();
    }

    /**
     * Cuts the detected face data down to the visible display area, expressed in detection-image
     * pixels.
     */
    private void cropFaceData(FaceData faceData) {
        MTCameraLayout layout = this.getLayout();
        if (layout != null) {
            int rotation = this.getRotation();
            RectF displayRectOnSurface = layout.getDisplayRectOnSurface();
            // For rotation 90 or 270 the display rect's axes are swapped, so its top/bottom become
            // left/right in detection space.
            RectF cropRect = rotation != 0 && rotation != 180 ? new RectF(displayRectOnSurface.top, displayRectOnSurface.left, displayRectOnSurface.bottom, displayRectOnSurface.right) : new RectF(displayRectOnSurface.left, displayRectOnSurface.top, displayRectOnSurface.right, displayRectOnSurface.bottom);
            if (faceData != null) {
                // Edges are treated as fractions: detection 640x480, rotation 0 and display rect
                // (0, 0.1, 1, 0.9) give (0, 48, 640, 432); at rotation 90 the swapped rect (0.1,
                // 0, 0.9, 1) gives (64, 0, 576, 480).
                int left = (int)(faceData.getDetectWidth() * cropRect.left);
                int right = (int)(faceData.getDetectWidth() * cropRect.right);
                int top = (int)(faceData.getDetectHeight() * cropRect.top);
                int bottom = (int)(faceData.getDetectHeight() * cropRect.bottom);
                Rect rect = new Rect(left, top, right, bottom);
                MTFaceUtils.cutFaceData(faceData, rect);
            }
        }
    }

    @Override
    protected void setRotation(int rotation) {
        super.setRotation(rotation);
    }

    /**
     * Tells the renderer the surface size and the display rect's offset and size inside it.
     */
    private void updateValidRect() {
        Rect surface = this.surfaceRect;
        Rect display = this.displayRect;
        if (surface != null && display != null) {
            // Example: surface (0, 0, 1080, 1920) and display (0, 240, 1080, 1680) give
            // setValidRect(1080, 1920, 0, 240, 1080, 1440).
            this.makeupRenderer.setValidRect(surface.width(), surface.height(), display.left - surface.left, display.top - surface.top, display.width(), display.height());
        }
    }

    /**
     * After a camera switch the stored effects are reloaded, since toMakeupData picks data by
     * facing.
     */
    @Override
    protected void onCameraStopped(MTCamera camera) {
        super.onCameraStopped(camera);
        this.applyPendingEffects("SWITCH_CAMERA");
    }

    /**
     * The ratio is stored before reloading so the reload picks data for the new ratio.
     */
    @Override
    protected void onAspectRatioSelected(MTCamera.AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.applyPendingEffects("CHANGE_RATIO");
    }

    /**
     * Sets the preview manager's mirror flag from whether the renderer needs human-action
     * detection.
     */
    private void syncHumanActionState() {
        this.previewManager.setMirror(this.makeupRenderer.isNeedHumanActionDetector());
    }

    /**
     * Keeps gender detection on the face detector in step with what the loaded effect asks for.
     */
    private void syncGenderState() {
        if (this.faceDetector != null) {
            this.faceDetector.setGenderEnabled(this.makeupRenderer.isNeedRtGenderDetector());
        }
    }

    /**
     * Called by the renderer when an effect is ready. Body detection paused by the load is resumed
     * here, and detector states are synced before the listener hears about it.
     */
    @Override
    public void arRendererReadyCallback(final Object object, final boolean isReload) {
        this.startBodyDetection();
        this.syncHumanActionState();
        this.syncGenderState();
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                if (MakeupArController.this.humanActionSyncRequested != null) {
                    MakeupArController.this.humanActionSyncRequested.onArReady(object, isReload);
                }
            }
        });
    }

    /**
     * Forwards the renderer's trigger event to genderSyncRequested on the main thread; it is
     * dropped if that field is null.
     */
    @Override
    public void currentEffectTriggerCallback(final Object object) {
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                if (MakeupArController.this.genderSyncRequested != null) {
                    MakeupArController.this.genderSyncRequested.onEffectTriggered(object);
                }
            }
        });
    }

    /**
     * Forwards the renderer's input keys to faceDetectorHolder on the main thread; it is dropped
     * if that field is null.
     */
    @Override
    public void inputInfoKeyCallback(final Object object, final String[] keys) {
        this.mainHandler.post(new Runnable(){

            @Override
            public void run() {
                if (MakeupArController.this.faceDetectorHolder != null) {
                    MakeupArController.this.faceDetectorHolder.onInputInfo(object, keys);
                }
            }
        });
    }

    /**
     * Each batch has its own lists and group id, but shares the controller's effectMaps.
     */
    public EffectBatch createEffectBatch() {
        return new EffectBatch();
    }

    /**
     * Applies at once and saves the value so applySettings can replay it after a renderer restart.
     */
    public void setStrokeEffectVisible(boolean visible) {
        this.makeupRenderer.setStrokeEffectVisible(visible);
        this.settings.putBoolean("MTAugmentedReality-STROKE_EFFECT_VISIBLE", visible);
    }

    public void setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType faceLiftType, float level) {
        this.makeupRenderer.setFaceLiftParam(faceLiftType, level);
        this.faceLiftParams.setLevel(faceLiftType, level);
    }

    /**
     * Marks the preview manager's filters dirty only when the value actually changes;
     * FrameCallback.isEnabled reads this flag.
     */
    public void setEnabled(boolean enabled) {
        if (this.previewManager != null && this.enabled != enabled) {
            this.previewManager.markFiltersDirty();
        }
        this.enabled = enabled;
        this.settings.putBoolean("MTAugmentedReality-ENABLE", enabled);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        this.settings.putBoolean("MTAugmentedReality-TOUCH_ENABLE", touchEnabled);
    }

    /**
     * Read only by setupFaceDetector during setContainer, so changing it later has no effect on
     * the detector wiring.
     */
    public void setFaceDetectEnabled(boolean faceDetectEnabled) {
        this.faceDetectEnabled = faceDetectEnabled;
    }

    public void setBodySegmentEnabled(boolean bodySegmentEnabled) {
        this.bodySegmentEnabled = bodySegmentEnabled;
    }

    public void setArReadyListener(ArReadyListener arReadyListener) {
        this.humanActionSyncRequested = arReadyListener;
    }

    /**
     * While touch is enabled every event is consumed and passed to the renderer in display-rect
     * coordinates; otherwise it returns false and the event passes on.
     */
    @Override
    protected boolean onKeyTouch(MotionEvent motionEvent) {
        if (this.touchEnabled) {
            int index = 0;
            int left = this.displayRect != null ? this.displayRect.left : 0;
            int top = this.displayRect != null ? this.displayRect.top : 0;
            int pointerCount = motionEvent.getPointerCount();
            int actionMasked = motionEvent.getActionMasked();
            // Translate touch coordinates into the display rect
            if (left != 0 || top != 0) {
                motionEvent.offsetLocation(-left, -top);
            }
            switch (actionMasked) {
                // Codes 0 and 5 are DOWN and POINTER_DOWN, and 1, 3 and 6 are UP, CANCEL and
                // POINTER_UP. Coordinates are read at the action index, so they belong to the
                // pointer that changed.
                case 0: 
                case 5: 
                {
                    int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                    // Adding 0.5 before the cast rounds to the nearest pixel: 10.6 becomes 11 and
                    // 10.4 becomes 10.
                    int x = (int)(motionEvent.getX(motionEvent.getActionIndex()) + 0.5f);
                    int y = (int)(motionEvent.getY(motionEvent.getActionIndex()) + 0.5f);
                    this.makeupRenderer.onTouchBegin(x, y, pointerId);
                    break;
                }
                case 3: 
                case 6: 
                case 1: {
                    int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                    int x = (int)(motionEvent.getX(motionEvent.getActionIndex()) + 0.5f);
                    int y = (int)(motionEvent.getY(motionEvent.getActionIndex()) + 0.5f);
                    this.makeupRenderer.onTouchEnd(x, y, pointerId);
                    break;
                }
                // Code 2 is MOVE, which carries every active pointer, so each one is reported.
                case 2: {
                    while (index < pointerCount) {
                        int pointerId = motionEvent.getPointerId(index);
                        int x = (int)(motionEvent.getX(index) + 0.5f);
                        int y = (int)(motionEvent.getY(index) + 0.5f);
                        this.makeupRenderer.onTouchMove(x, y, pointerId);
                        ++index;
                    }
                }
            }
            // The shift is undone so later handlers see the event's original coordinates.
            if (left != 0 || top != 0) {
                motionEvent.offsetLocation(left, top);
            }
            return true;
        }
        return false;
    }

    /**
     * Loads whole-list effects. Empty lists leave the matching stored list and renderer content as
     * they were. The work runs on the preview manager's thread when the renderer is ready, and
     * otherwise is queued as pending.
     */
    private void loadEffects(final List<MakeupDataHolder> effectList, final List<MakeupDataHolder> colorFilterList, final List<MakeupDataHolder> backgroundList, final int groupId, final Object tag) {
        final Runnable runnable = new Runnable(){

            @Override
            public void run() {
                boolean anyLoaded = false;
                // Body detection is paused during the load; arRendererReadyCallback resumes it.
                MakeupArController.this.stopBodyDetection();
                if (!effectList.isEmpty()) {
                    MakeupArController.this.makeupRenderer.loadMakeupEffect(MakeupArController.this.toMakeupData(effectList));
                    MakeupArController.this.replaceEffects(MakeupArController.this.effects, effectList);
                }
                if (!colorFilterList.isEmpty()) {
                    MakeupArController.this.makeupRenderer.loadMakeupColorFilter(MakeupArController.this.toMakeupData(colorFilterList));
                    MakeupArController.this.replaceEffects(MakeupArController.this.colorFilters, colorFilterList);
                }
                if (!backgroundList.isEmpty()) {
                    MakeupArController.this.makeupRenderer.loadBackGroundFigure(MakeupArController.this.toMakeupData(backgroundList));
                    MakeupArController.this.replaceEffects(MakeupArController.this.backgroundFigures, backgroundList);
                }
                // The false flag marks this as a fresh load; applyPendingEffects passes true when
                // nothing was pending.
                MakeupArController.this.makeupRenderer.setRendererCallBackTag(tag, false);
                if (!MakeupArController.this.effects.isEmpty() || !MakeupArController.this.colorFilters.isEmpty() || !MakeupArController.this.backgroundFigures.isEmpty()) {
                    anyLoaded = true;
                }
                // hasEffects is worked out from the stored lists after replacement, so an EMPTY
                // marker that cleared everything turns it false.
                MakeupArController.this.hasEffects.set(anyLoaded);
                MakeupArController.this.effectGroupId = groupId;
                if (MakeupArController.this.faceDetector != null) {
                    // The batch group id is passed as the detector's max-face value.
                    MakeupArController.this.faceDetector.setMaxFaces(groupId);
                }
                MakeupArController.this.syncGenderState();
            }
        };
        if (this.rendererReady.get()) {
            this.previewManager.post(runnable);
        } else {
            // Renderer not ready yet: remember the effects and apply them on GL init
            synchronized (this.rendererReady) {
                // The pending flag and tag are written under the same lock that
                // applyPendingEffects holds while checking readiness, so a load cannot slip
                // between the two.
                this.hasPendingEffects = true;
                this.pendingTag = tag;
                if (!effectList.isEmpty()) {
                    this.replaceEffects(this.effects, effectList);
                }
                if (!colorFilterList.isEmpty()) {
                    this.replaceEffects(this.colorFilters, colorFilterList);
                }
                if (!backgroundList.isEmpty()) {
                    this.replaceEffects(this.backgroundFigures, backgroundList);
                }
                this.hasEffects.set(!this.effects.isEmpty() || !this.colorFilters.isEmpty() || !this.backgroundFigures.isEmpty());
                this.effectGroupId = groupId;
            }
        }
    }

    /**
     * Same flow as loadEffects, but each map entry is loaded singly at its integer position, and
     * the map list itself is kept in pendingEffectMaps.
     */
    private void loadEffectMaps(final List<Map<Integer, MakeupDataHolder>> effectMapList, final List<MakeupDataHolder> colorFilterList, final List<MakeupDataHolder> backgroundList, final int groupId, final Object tag) {
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                boolean anyLoaded = false;
                MakeupArController.this.stopBodyDetection();
                if (!effectMapList.isEmpty()) {
                    for (Map<Integer, MakeupDataHolder> map : effectMapList) {
                        if (map == null) continue;
                        // Each holder is wrapped in a one-item list to reuse toMakeupData, and
                        // only the first result is loaded at that position.
                        for (Map.Entry<Integer, MakeupDataHolder> entry : map.entrySet()) {
                            int position = entry.getKey();
                            MakeupDataHolder makeupDataHolder = entry.getValue();
                            List<MakeupDataHolder> single = new ArrayList<>();
                            single.add(makeupDataHolder);
                            List<MakeupData> makeupData = MakeupArController.this.toMakeupData(single);
                            MakeupArController.this.makeupRenderer.loadMakeupEffect(makeupData.get(0), position);
                        }
                    }
                    MakeupArController.this.replaceEffectMaps(MakeupArController.this.pendingEffectMaps, effectMapList);
                }
                if (!colorFilterList.isEmpty()) {
                    MakeupArController.this.makeupRenderer.loadMakeupColorFilter(MakeupArController.this.toMakeupData(colorFilterList));
                    MakeupArController.this.replaceEffects(MakeupArController.this.colorFilters, colorFilterList);
                }
                if (!backgroundList.isEmpty()) {
                    MakeupArController.this.makeupRenderer.loadBackGroundFigure(MakeupArController.this.toMakeupData(backgroundList));
                    MakeupArController.this.replaceEffects(MakeupArController.this.backgroundFigures, backgroundList);
                }
                MakeupArController.this.makeupRenderer.setRendererCallBackTag(tag, false);
                if (!MakeupArController.this.effects.isEmpty() || !MakeupArController.this.colorFilters.isEmpty() || !MakeupArController.this.backgroundFigures.isEmpty()) {
                    anyLoaded = true;
                }
                MakeupArController.this.hasEffects.set(anyLoaded);
                MakeupArController.this.effectGroupId = groupId;
                if (MakeupArController.this.faceDetector != null) {
                    MakeupArController.this.faceDetector.setMaxFaces(groupId);
                }
                MakeupArController.this.syncGenderState();
            }
        };
        // If the renderer is ready the load is posted; otherwise the maps and lists are stored for
        // applyPendingEffects.
        if (this.rendererReady.get()) {
            this.previewManager.post(runnable);
        } else {
            synchronized (this.rendererReady) {
                this.hasPendingEffects = true;
                this.pendingTag = tag;
                if (!effectMapList.isEmpty()) {
                    this.replaceEffectMaps(this.pendingEffectMaps, effectMapList);
                }
                if (!colorFilterList.isEmpty()) {
                    this.replaceEffects(this.colorFilters, colorFilterList);
                }
                if (!backgroundList.isEmpty()) {
                    this.replaceEffects(this.backgroundFigures, backgroundList);
                }
                this.hasEffects.set(!this.effects.isEmpty() || !this.colorFilters.isEmpty() || !this.backgroundFigures.isEmpty());
                this.effectGroupId = groupId;
            }
        }
    }

    /**
     * Resumes the segmenter paused by stopBodyDetection; does nothing when body segmentation was
     * not set up.
     */
    private void startBodyDetection() {
        if (this.bodySegmentDetector != null) {
            this.bodySegmentDetector.resume();
        }
    }

    private void stopBodyDetection() {
        if (this.bodySegmentDetector != null) {
            this.bodySegmentDetector.pause();
        }
    }

    /**
     * Reloads every stored list and map on the preview manager's thread. It is called after GL
     * init, camera stop and ratio change, and does nothing when the renderer is not ready or
     * nothing is stored.
     */
    private void applyPendingEffects(String reason) {
        synchronized (this.rendererReady) {
            if (this.rendererReady.get()) {
                if (this.effects.isEmpty() && this.colorFilters.isEmpty() && this.backgroundFigures.isEmpty() && this.pendingEffectMaps.isEmpty()) {
                    return;
                }
                this.previewManager.post(new Runnable(){

                    @Override
                    public void run() {
                        boolean anyLoaded = true;
                        MakeupArController.this.stopBodyDetection();
                        if (!MakeupArController.this.effects.isEmpty()) {
                            // Data is built again here, so facing and aspect ratio come from the
                            // current camera state.
                            MakeupArController.this.makeupRenderer.loadMakeupEffect(MakeupArController.this.toMakeupData(MakeupArController.this.effects));
                        }
                        if (!MakeupArController.this.pendingEffectMaps.isEmpty()) {
                            for (Map<Integer, MakeupDataHolder> map : MakeupArController.this.pendingEffectMaps) {
                                if (map == null) continue;
                                for (Map.Entry<Integer, MakeupDataHolder> entry : map.entrySet()) {
                                    int position = entry.getKey();
                                    MakeupDataHolder makeupDataHolder = entry.getValue();
                                    List<MakeupDataHolder> single = new ArrayList<>();
                                    single.add(makeupDataHolder);
                                    List<MakeupData> makeupData = MakeupArController.this.toMakeupData(single);
                                    MakeupArController.this.makeupRenderer.loadMakeupEffect(makeupData.get(0), position);
                                }
                            }
                        }
                        if (!MakeupArController.this.colorFilters.isEmpty()) {
                            MakeupArController.this.makeupRenderer.loadMakeupColorFilter(MakeupArController.this.toMakeupData(MakeupArController.this.colorFilters));
                        }
                        if (!MakeupArController.this.backgroundFigures.isEmpty()) {
                            MakeupArController.this.makeupRenderer.loadBackGroundFigure(MakeupArController.this.toMakeupData(MakeupArController.this.backgroundFigures));
                        }
                        // Passes the tag saved by a pending load; the flag is true when no load
                        // was pending, as on a camera switch or ratio change.
                        MakeupArController.this.makeupRenderer.setRendererCallBackTag(MakeupArController.this.pendingTag, !MakeupArController.this.hasPendingEffects);
                        if (MakeupArController.this.effects.isEmpty() && MakeupArController.this.colorFilters.isEmpty() && MakeupArController.this.backgroundFigures.isEmpty()) {
                            anyLoaded = false;
                        }
                        MakeupArController.this.hasEffects.set(anyLoaded);
                        if (MakeupArController.this.faceDetector != null) {
                            MakeupArController.this.faceDetector.setMaxFaces(MakeupArController.this.effectGroupId);
                        }
                        // Clearing pending state here means a later reload sends a null tag with
                        // flag true.
                        MakeupArController.this.hasPendingEffects = false;
                        MakeupArController.this.pendingTag = null;
                    }
                });
            }
            return;
        }
    }

    /**
     * Returns null for a null or empty list. Holders that are null or lack material are skipped,
     * and when none remain the list holds just defaultEffect's data, so the renderer never gets an
     * empty list.
     */
    private List<MakeupData> toMakeupData(List<MakeupDataHolder> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        int size = list.size();
        List<MakeupData> result = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            MakeupDataHolder makeupDataHolder = list.get(i);
            if (makeupDataHolder == null || !makeupDataHolder.hasMaterial()) continue;
            result.add(makeupDataHolder.findMakeupData(this.facing, this.aspectRatio));
        }
        if (result.isEmpty()) {
            result.add(this.defaultEffect.getMakeupData());
        }
        return result;
    }

    /**
     * Receives the tag and key array from inputInfoKeyCallback, on the main thread.
     */
    public interface InputInfoListener {
        void onInputInfo(Object tag, String[] keys);
    }

    public interface EffectTriggerListener {
        void onEffectTriggered(Object tag);
    }

    public interface ArReadyListener {
        void onArReady(Object tag, boolean isReload);
    }

    /**
     * Collects one set of effect changes; commit passes copies to loadEffects or loadEffectMaps,
     * and groupId stays -1 unless set.
     */
    public final class EffectBatch {
        private final ArrayList<MakeupDataHolder> effects;
        private final ArrayList<MakeupDataHolder> colorFilters;
        private final ArrayList<MakeupDataHolder> backgroundFigures;
        private int groupId;

        private EffectBatch() {
            this.effects = new ArrayList<>();
            this.colorFilters = new ArrayList<>();
            this.backgroundFigures = new ArrayList<>();
            this.groupId = -1;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void clearEffects() {
            this.effects.clear();
        }

        /**
         * Replaces the holder in the first map that already has this position; otherwise a new
         * single-entry map is appended. With maps [{1:A}], adding (B, 2) yields [{1:A}, {2:B}],
         * and then adding (C, 1) yields [{1:C}, {2:B}].
         */
        public void addEffect(MakeupDataHolder makeupDataHolder, int position) {
            if (MakeupArController.this.effectMaps.size() > 0) {
                for (int i = 0; i < MakeupArController.this.effectMaps.size(); ++i) {
                    Map<Integer, MakeupDataHolder> map = MakeupArController.this.effectMaps.get(i);
                    if (map != null && map.containsKey(position)) {
                        map.put(position, makeupDataHolder);
                        break;
                    }
                    // Only once the last existing map has been checked is a new map appended; the
                    // loop then reaches that new map, finds the key and stops.
                    if (i != MakeupArController.this.effectMaps.size() - 1) continue;
                    HashMap<Integer, MakeupDataHolder> hashMap = new HashMap<Integer, MakeupDataHolder>();
                    hashMap.put(position, makeupDataHolder);
                    MakeupArController.this.effectMaps.add(hashMap);
                }
            } else {
                HashMap<Integer, MakeupDataHolder> hashMap = new HashMap<Integer, MakeupDataHolder>();
                hashMap.put(position, makeupDataHolder);
                MakeupArController.this.effectMaps.add(hashMap);
            }
            // Clears the batch's whole-list effects, so a commit after addEffect goes through
            // loadEffectMaps.
            this.clearEffects();
        }

        /**
         * Counts the controller's effectMaps too, so a batch with no own lists still commits while
         * mapped effects exist.
         */
        public boolean isEmpty() {
            return this.effects.isEmpty() && this.colorFilters.isEmpty() && this.backgroundFigures.isEmpty() && MakeupArController.this.effectMaps.isEmpty();
        }

        /**
         * Does nothing when empty. A non-empty effect list selects loadEffects; otherwise every
         * non-null map is copied and loaded by position, together with the filter and background
         * lists.
         */
        public void commit(Object object) {
            if (!this.isEmpty()) {
                ArrayList<MakeupDataHolder> effectList = new ArrayList<MakeupDataHolder>(this.effects);
                ArrayList<MakeupDataHolder> colorFilterList = new ArrayList<MakeupDataHolder>(this.colorFilters);
                ArrayList<MakeupDataHolder> backgroundList = new ArrayList<MakeupDataHolder>(this.backgroundFigures);
                if (!effectList.isEmpty()) {
                    MakeupArController.this.loadEffects(effectList, colorFilterList, backgroundList, this.groupId, object);
                } else {
                    int size = MakeupArController.this.effectMaps.size();
                    List<Map<Integer, MakeupDataHolder>> effectMapList = new ArrayList<>(size);
                    for (int i = 0; i < size; ++i) {
                        Map<Integer, MakeupDataHolder> map = MakeupArController.this.effectMaps.get(i);
                        if (map == null) continue;
                        effectMapList.add(new HashMap<>(map));
                    }
                    MakeupArController.this.loadEffectMaps(effectMapList, colorFilterList, backgroundList, this.groupId, object);
                }
            }
        }

        /**
         * Commits with a null tag, so listeners get null as the tag.
         */
        public void apply() {
            this.commit(null);
        }
    }

    /**
     * Preview filter that makes the renderer draw each frame; the preview manager gets it through
     * getFrameCallback.
     */
    class FrameCallback
    implements MTCameraPreviewManager.PreviewFilter {
        private FrameCallback() {
        }

        @Override
        public int filter(int width, int height, int srcTexture, int dstTexture, int srcFrameBuffer, int dstFrameBuffer) {
            // Returns whatever onDrawFrame returns for the given source and destination textures
            // and framebuffers.
            return makeupRenderer.onDrawFrame(srcTexture, dstTexture, srcFrameBuffer, dstFrameBuffer, width, height);
        }

        @Override
        public boolean isEnabled() {
            // Mirrors the controller's enabled flag, which setEnabled changes and then marks
            // filters dirty.
            return enabled;
        }

        @Override
        public String toString() {
            return "MTArRenderer";
        }
    }

}
