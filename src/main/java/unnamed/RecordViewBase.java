/*
 * Shows frames that arrive through a SurfaceTexture backed by an external GL texture, and draws
 * them into the view. startRendering installs renderCallback, which routes surface creation to
 * onSurfaceCreated, resizes to onSurfaceChanged, isReady to drawFrame and onDraw to onDestroy.
 * Each drawn frame is latched into textureIds[0] and rendered by FrameRenderer into the GLFrame
 * renderSession. It then passes through the optional textureModifier and is drawn to the default
 * framebuffer over the background color. Setters that touch GL post their work through queueEvent
 * so it runs on the render thread. renderSession is null before onSurfaceCreated and after
 * onDestroy, and queued work checks it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.renderscript.Float4;
import android.util.Log;

import com.renvozo.flycamera.GLUtils;

import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class RecordViewBase extends RenderSurfaceView {

    public static final String TAG = "FLY_STPlayView";

    /**
     * drawFrame passes postFilter to drawOutput only when clippingMode equals this value; any
     * other mode draws with a null filter.
     */
    private static final int CLIP_NORMAL = 5;

    public interface GLContextListener{
        public void onGLContextCreated(EGLContext context);
    }

    private GLContextListener glContextListener = null;

    private TextureListener textureListenerField = null;

    public interface TextureListener{
        public void onTextureReady(int textureId, float[] transform);
    }

    public void setGLContextListener(GLContextListener l){
        glContextListener = l;
    }

    public void setTextureListener(TextureListener l){
        textureListenerField  = l;
    }

    /**
     * RGBA channels in the 0..1 range, used as the clear color before every on-screen draw; the
     * default is white with zero alpha.
     */
    private Float4 backgroundColor = new Float4(1.0f, 1.0f, 1.0f, 0.0f);

    private ProcessorCallbacks.LifecycleCallback glListener;
    /**
     * Gets onTextureAvailable after each SurfaceTexture is created and onReady just before it is
     * released.
     */
    private volatile ProcessorCallbacks.SurfaceCallback textureListener;
    protected volatile SurfaceTexture surfaceTexture;
    protected GLFrame renderSession;
    /**
     * Passed as is to textureModifier in frameParams.rgbaData.
     */
    protected byte[] frameBuffer;
    protected volatile FrameSource extraInfo;

    private FrameCallbacks.FirstFrameCallback firstFrameCallback;

    protected GLFilter postFilter = null;
    /**
     * Holds the single external texture id that backs surfaceTexture, regenerated on every
     * initSurfaceTexture.
     */
    protected int[] textureIds;
    /**
     * Updated only when textureModifier runs, so without one it keeps its initial 0.
     */
    protected int[] outputTextureIds = new int[1];
    protected ProcessorCallbacks.FrameCallback textureModifier = null;
    protected FrameRenderer renderer;

    //texture mark
    protected int[] watermarkTextureIds = null;
    protected int processOrientation = 90;
    protected int correctedOrientation = 90;
    protected boolean frontCamera = false;
    protected int waterMarkPosition = 0;
    protected Size2 waterMarkSize = null;

    protected SharedContextThread sharedContextThread = null;

    /**
     * 4x4 transform refreshed from surfaceTexture on every drawFrame and given to renderInput
     * alongside textureIds[0].
     */
    float[] textureMatrix = new float[16];

    /**
     * Copy of correctedOrientation taken on the render thread; textureModifier receives it in the
     * rgbaStride field of frameParams.
     */
    protected int lastOrientation = 90;

    protected Rect clipRect = new Rect();
    protected int clippingMode = -1;
    protected float scaleFactor = 1.0f;
    protected int offsetX = 0;
    protected int offsetY = 0;
    private int[] cropRect = {0,0,100,100};

    private boolean scissorEnabled = false;

    private boolean gles3Enabled = false;

    /**
     * Starts false, so the first-frame callback fires only after requestFirstFrameCallback or a
     * surface teardown sets this; drawFrame clears it after firing once.
     */
    protected boolean firstFramePending = false;

    /**
     * Read only in onSurfaceCreated, so changing it affects the next surface creation.
     */
    private boolean sharedContextEnabled = true;
    private boolean disableAutoMirrorWhenCapturing = false;
    public RecordViewBase(Context context) {
        super(context);
        initView();
    }

    ProcessorCallbacks.FrameResult frameParams = new ProcessorCallbacks.FrameResult();
    protected Size2 surfaceSize = new Size2();
    /**
     * While false, drawFrame still latches and renders each input frame into renderSession but
     * skips the modifier, the listener and the on-screen draw.
     */
    protected boolean drawEnabled = false;

    private void initView() {
        Log.d(TAG, "init");
        setRecordable(true);
        textureIds = new int[1];
        renderer = new FrameRenderer();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Each 0..255 channel is divided by 255, e.g. a red of 128 becomes about 0.502. super is
        // not called, so only the GL clear color changes.
        backgroundColor.x = Color.red(color) / 255.f;
        backgroundColor.y = Color.green(color) / 255.f;
        backgroundColor.z = Color.blue(color) / 255.f;
        backgroundColor.w = Color.alpha(color) / 255.f;
    }

    public void startRendering() {
        setRenderer(renderCallback);
        setRenderMode(0);
    }

    /**
     * The callback names do not match their work: isReady draws a frame and always reports true,
     * while onDraw tears down GL resources.
     */
    private RenderCallback renderCallback = new RenderCallback() {
        /* Called when the SurfaceView is created */
        @Override
        public void onCreate() {
            onSurfaceCreated();
        }

        /* Called when the SurfaceView changes in size */
        @Override
        public void onResize(int width, int height) {
            onSurfaceChanged(width, height);
        }

        /* Called when the SurfaceView draws a frame */
        @Override
        public boolean isReady() {
            drawFrame();
            return true;
        }

        /* Called when the SurfaceView needs to be destroyed */
        @Override
        public void onDraw() {
            onDestroy();
        }

    };

    public void setGLListener(ProcessorCallbacks.LifecycleCallback listener) {
        Log.d(TAG, "setGLListener:" + (listener == null ? "null" : "non null"));
        glListener = listener;
    }

    public void setTextureModifier(ProcessorCallbacks.FrameCallback modifier) {
        Log.d(TAG, "setTextureMidifier:" + (modifier == null ? "null" : "non null"));
        textureModifier = modifier;
    }

    public void setSurfaceTextureListener(ProcessorCallbacks.SurfaceCallback listener) {
        Log.d(TAG, "setSurfaceTextureListener");
        textureListener = listener;
    }

    /**
     * Runs on the render thread. If renderSession is null because the surface is not created yet
     * or was destroyed, the size is dropped with an error log and not retried.
     */
    public void setSurfaceTextureSize(final int width, final int height){
        Log.d(TAG, "setSurfaceTextureSize:"+ Integer.toString(width) + "," + Integer.toString(height));
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(renderSession == null){
                    Log.e(TAG, "not inited");
                }
                else {
                    renderer.setInputSize(width, height);
                }
            }
        });
    }


    /**
     * Stored without posting; the render thread reads it on the next drawFrame to choose between
     * postFilter and no filter.
     */
    public void setClippingMode(final int mode){
        Log.d(TAG, "setClippingMode:" + mode);
        clippingMode = mode;
    }

    /**
     * Posted without a renderSession check, unlike setSurfaceTextureSize, so it relies on renderer
     * alone.
     */
    public void setValidRect(final RectF validRect){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setValidRect(validRect);
            }
        });
    }


    public void setProcessOrientation(int orientation) {
        // An unchanged value returns early, avoiding a redundant orientation event.
        if (processOrientation != orientation) {
            Log.d(TAG, "new processOrientation:" + Integer.toString(orientation));
            processOrientation = orientation;
            updateCorrectedOrientation();
        }
    }

    /**
     * Runs on the render thread. The renderer gets the uncorrected processOrientation, while
     * lastOrientation takes the corrected value handed to textureModifier.
     */
    protected void handleOrientationChanged(){
        Log.d(TAG, "handleOrientationChanged");
        renderer.setOrientation(processOrientation);
        lastOrientation = correctedOrientation;
    }

    /**
     * Always recomputes the corrected orientation, even when the camera facing is unchanged.
     */
    public void setHint(boolean front) {
        Log.d(TAG, "setHint");
        frontCamera = front;
        updateCorrectedOrientation();
    }

    private void updateCorrectedOrientation(){
        // Devices matched for this facing get a half-turn, e.g. 90 becomes 270 and 270 becomes
        // (450 % 360) 90; otherwise the value passes through.
        if(DeviceQuirks.matchesModelList(frontCamera)){
            correctedOrientation = (processOrientation + 180) % 360;
            Log.d(TAG, "corrected orientation:" + Integer.toString(correctedOrientation));
        }
        else {
            correctedOrientation = processOrientation;
        }
        Log.d(TAG, "corrected orientation:" + Integer.toString(correctedOrientation));
        queueEvent(new Runnable() {
            @Override
            public void run() {
                handleOrientationChanged();
            }
        });
    }

    /**
     * The listener is told before release so it can stop using the texture. The GL texture is
     * deleted afterwards, and a second call does nothing because surfaceTexture is already null.
     */
    private void deleteSurfaceTexture(){
        Log.d(TAG, "deleteSurfaceTexture");
        if (surfaceTexture != null) {
            if (textureListener != null)
                textureListener.onReady();
            surfaceTexture.release();
            surfaceTexture = null;
            glDeleteTextures(1, textureIds, 0);
        }
    }

    /**
     * Deleting first keeps a recreated surface from leaking the previous texture and
     * SurfaceTexture; a current GL context is needed for genTexture.
     */
    private void initSurfaceTexture() {
        Log.d(TAG, "initSurfaceTexture");
        deleteSurfaceTexture();
        GLUtils.genTexture(textureIds);
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        if (textureListener != null) {
            Log.d(TAG, "surfaceTextureCreated");
            textureListener.onTextureAvailable(surfaceTexture);
        }
    }

    protected void onBeforeDraw(){

    }

    /**
     * The order is fixed: blending is configured but left off, then the input texture is created,
     * then callbacks run, and renderSession is created last so queued work sees null until setup
     * completes.
     */
    protected void onSurfaceCreated() {
        Log.i(TAG, "onSurfaceCreated");

        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glDisable(GL_BLEND);

        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        initSurfaceTexture();

        // The current EGL handles are captured before any callback, so eglMakeCurrent can rebind
        // this context after listeners or SharedContextThread creation change the current one.
        EGLContext eglDrawContext = EGL14.eglGetCurrentContext();
        EGLDisplay eglDrawDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGLSurface eglDrawRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLSurface eglDrawDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        if(glContextListener != null) {
            glContextListener.onGLContextCreated(eglDrawContext);
            Log.d(TAG, "make current after context callback");
            EGL14.eglMakeCurrent(eglDrawDisplay, eglDrawDraw, eglDrawRead, eglDrawContext);
        }

        if (glListener != null) {
            Log.d(TAG, "initGLResources");
            glListener.onStart();
        }

        if(sharedContextEnabled){
            EGLConfig config = EglConfigs.shared.eglConfig;
            // The shared thread is built from this context and display, with client version 3 when
            // gles3Enabled is set and 2 otherwise.
            sharedContextThread = new SharedContextThread(eglDrawContext, eglDrawDisplay, config, this, gles3Enabled ? 3 : 2);

            Log.d(TAG, "make current after thread callback");
            EGL14.eglMakeCurrent(eglDrawDisplay, eglDrawDraw, eglDrawRead, eglDrawContext);
        }

        renderSession = new GLFrame();
        renderer.attachFrame(renderSession);
    }

    protected void onSurfaceChanged(int width, int height) {
        Log.d(TAG, "onSurfaceChanged:" + width + "," + height);
        renderer.setOutputSize(width, height);
    }

    /**
     * GL resources are released first, then the shared thread is stopped and glListener notified.
     * firstFramePending is re-armed so the next surface reports its first frame, and nulling
     * renderSession turns later queued captures and size changes into no-ops.
     */
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        deleteSurfaceTexture();
        if (watermarkTextureIds != null)
            glDeleteTextures(1, watermarkTextureIds, 0);
        watermarkTextureIds = null;
        if (sharedContextThread != null) {
            sharedContextThread.quit();
            sharedContextThread = null;
        }


        if (glListener != null)
            glListener.onStop();

        firstFramePending = true;

        if(renderer != null){
            renderer.release();
        }
        if(renderSession != null){
            renderSession.release();
        }
        renderSession = null;
    }

    /**
     * Runs on the render thread and invokes neither callback if renderSession is null. With
     * fromTexture, the current input texture is rendered again, and the modifier runs before the
     * transformed read. Otherwise both bitmaps are read from whatever the last drawFrame left in
     * the session.
     */
    public void captureImage(final ProcessorCallbacks.BitmapCallback previewCallback, final ProcessorCallbacks.BitmapCallback transformedCallback, final int orientation, final boolean fromTexture, final boolean drawWatermark){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(renderSession != null){
                    Log.d(TAG, "capture image");
                    boolean mirror = disableAutoMirrorWhenCapturing && frontCamera;
                    int rotation = 0;
                    if(orientation == 0){
                        // Rotation is nonzero only for orientation 0: a processOrientation of 270
                        // gives 90 - 270 = -180, while 90 gives 0.
                        rotation = 90 - processOrientation;
                    }
                    ImageCapture captureFrame = new ImageCapture(renderer.getOutputInfo());
                    ImageCapture.CaptureParams params = new ImageCapture.CaptureParams();
                    params.rotation = rotation;
                    params.flipped = mirror;
                    params.width = renderSession.getTextureWidth();
                    params.height = renderSession.getTextureHeight();


                    // The watermark is drawn only if watermarkTextureIds exists from an earlier
                    // setWaterMark; onDestroy clears it.
                    if (drawWatermark && watermarkTextureIds != null) {
                        // The watermark uses the position and size last stored on the caller's
                        // thread, not values captured when the texture was uploaded.
                        params.overlayTextureId = watermarkTextureIds[0];
                        params.position = waterMarkPosition;
                        params.bounds = waterMarkSize;
                    }

                    Bitmap previewBitmap = null;
                    Bitmap transBitmap = null;
                    if (fromTexture) {
                        renderer.beginFrame();

                        params.width = renderSession.getTextureWidth();
                        params.height = renderSession.getTextureHeight();

                        renderer.renderInput(textureIds[0], textureMatrix);
                        renderSession.finishFrame();

                        // The preview bitmap comes from the pre-frame texture through the primary
                        // framebuffer, and the transformed one from the post-frame texture through
                        // the reverse framebuffer.
                        if (previewCallback != null) {
                            params.framebufferId = renderSession.getFrameBufferId();
                            params.sourceTextureId = renderSession.getPreFrameTextureId();
                            previewBitmap = captureFrame.captureBitmap(params);
                        }

                        if (transformedCallback != null) {
                            applyTextureModifier();
                            params.framebufferId = renderSession.getFrameBufferIdRev();
                            params.sourceTextureId = renderSession.getPostFrameTextureId();
                            transBitmap = captureFrame.captureBitmap(params);
                        }

                    } else {
                        if (previewCallback != null) {
                            params.framebufferId = renderSession.getFrameBufferId();
                            params.sourceTextureId = renderSession.getPreFrameTextureId();
                            previewBitmap = captureFrame.captureBitmap(params);
                        }

                        if (transformedCallback != null) {
                            params.framebufferId = renderSession.getFrameBufferIdRev();
                            params.sourceTextureId = renderSession.getPostFrameTextureId();
                            transBitmap = captureFrame.captureBitmap(params);
                        }
                    }

                    // Callbacks fire only after both reads finish, so each receives a bitmap taken
                    // from the same frame.
                    if(previewCallback != null) previewCallback.onBitmap(previewBitmap);
                    if(transformedCallback != null) transformedCallback.onBitmap(transBitmap);
                }
            }
        });
    }

    protected void drawFrame() {
        // Without a SurfaceTexture there is nothing to latch, so the frame is skipped without
        // clearing the screen.
        if (surfaceTexture == null)
            return;

        updateSurfaceTexture();

        renderer.beginFrame();

        // A zero texture width means the session has no usable size yet, so the screen is cleared
        // with the current clear color and nothing is rendered.
        if(renderSession.getTextureWidth() ==0){
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
            glClear(GL_COLOR_BUFFER_BIT);
            return ;
        }

        renderer.renderInput(textureIds[0], textureMatrix);

        // Subclass hook that runs after the input is in renderSession and before any modifier or
        // on-screen drawing.
        onBeforeDraw();



        if (drawEnabled) {
            applyTextureModifier();


            glBindFramebuffer(GL_FRAMEBUFFER, 0);


            if (textureListenerField != null) {
                // glFinish makes the GPU complete the modifier output before the listener, which
                // may read it from another context, receives the texture id.
                glFinish();
                textureListenerField.onTextureReady(outputTextureIds[0], renderer.getTransformMatrix());
            }

            if (scissorEnabled) {
                glEnable(GL_SCISSOR_TEST);
            }

            // The clear color is reapplied every frame because onSurfaceCreated and the zero-width
            // path leave other clear colors in place.
            glClearColor(backgroundColor.x, backgroundColor.y, backgroundColor.z, backgroundColor.w);
            glClear(GL_COLOR_BUFFER_BIT);

            if (clippingMode == CLIP_NORMAL) {
                renderer.drawOutput(postFilter);
            }
            else {
                renderer.drawOutput((GLFilter) null);
            }

            if (scissorEnabled) {
                glDisable(GL_SCISSOR_TEST);
            }

            // Fires once per arming: the flag is cleared right after the callback, and only frames
            // that reach the on-screen draw count.
            if(firstFramePending && firstFrameCallback != null){
                Log.d(TAG, "onFirstFrameRendered");
                firstFrameCallback.onFirstFrameRendered();
                firstFramePending = false;
            }



        }
    }

    private void updateSurfaceTexture(){
        // A RuntimeException from updateTexImage is printed and swallowed, and the transform
        // matrix is still read so drawing continues with the last latched frame.
        try {
            surfaceTexture.updateTexImage();
        } catch (RuntimeException e){
            e.printStackTrace();
        }
        surfaceTexture.getTransformMatrix(textureMatrix);
    }

    private void applyTextureModifier(){
        // Does nothing without a modifier. After the callback, swapTextures runs before
        // finishFrame, and only then is the post-frame texture recorded as the output.
        if(textureModifier != null){
            frameParams.frameInfo = renderSession;
            frameParams.rgbaData = frameBuffer;
            frameParams.detection = extraInfo;
            frameParams.rgbaStride = lastOrientation;
            frameParams.rgbaWidth = surfaceSize.width;
            frameParams.rgbaHeight = surfaceSize.height;
            textureModifier.onFrameResult(frameParams);

            renderSession.swapTextures();
            renderSession.finishFrame();
            outputTextureIds[0] = renderSession.getPostFrameTextureId();
        }
    }

    public void setWaterMark(final Bitmap bitmap, final int pos, final Size2 size){
        Log.d(TAG, "post setWaterMark");
        // Position and size are stored at once on the caller's thread, while the GL upload waits
        // for the render thread, so the bitmap must still be usable when the event runs.
        waterMarkPosition = pos;
        waterMarkSize = size;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setWaterMark");
                // The one-element array is reused, with its old texture deleted first, so repeated
                // calls keep a single watermark texture.
                if(watermarkTextureIds == null){
                    watermarkTextureIds = new int[1];
                } else {
                    glDeleteTextures(1, watermarkTextureIds, 0);
                }
                GLUtils.genTexture2D(watermarkTextureIds, bitmap.getWidth(), bitmap.getHeight());
                glBindTexture(GL_TEXTURE_2D, watermarkTextureIds[0]);
                android.opengl.GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
            }
        });
    }

    public void setWaterMarkPosition(int pos) {
        waterMarkPosition = pos;
    }

    public void setWaterMarkSize(Size2 size) {
        waterMarkSize = size;
    }

    /**
     * Builds a quad in normalized device coordinates spanning -1..1, so size is twice the
     * bitmap/surface ratio: a 100-wide bitmap on a 500-wide surface is 0.4 wide. Positions 0..3
     * place it at the top-left, top-right, bottom-left or bottom-right corner. reversed swaps 0
     * with 2 and 1 with 3, and other values throw.
     */
    protected FloatBuffer createWatermarkVertices(int pos, Size2 bitmapSize, Size2 surfaceSize, boolean reversed) {
        float x = -1f;
        float y = -1f;
        float width = 2*bitmapSize.width/(float) surfaceSize.width;
        float height = 2*bitmapSize.height/(float) surfaceSize.height;
        int targetPos = pos;
        if(reversed){
            targetPos = (targetPos + 2) % 4;
        }
        switch (targetPos){
            case 2:
                break;
            case 3:
                x = 1f - width;
                y = -1f;
                break;
            case 1:
                x = 1f - width;
                y = 1f - height;
                break;
            case 0:
                x = -1f;
                y = 1f - height;
                break;
            default:
                throw new RuntimeException("invalid water mark position");
        }
        // The corners are listed in the order bottom-left, bottom-right, top-left, top-right.
        float[] coords = new float[]{
                x, y,
                x + width, y,
                x, y + height,
                x + width, y + height
        };
        return GLUtils.createFloatBuffer(coords);
    }

    public void setFirstFrameRenderCallback(FrameCallbacks.FirstFrameCallback callback){
        firstFrameCallback = callback;
    }

    public void runOnSharedContext(final Runnable runnable){
        // The thread check happens on the render thread. With shared contexts disabled, or after
        // onDestroy, the runnable runs directly on the render thread instead.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(sharedContextThread != null){
                    sharedContextThread.post(runnable);
                }
                else {
                    Log.e(TAG, "mSharedContextThread is null!!!");
                    runnable.run();
                }
            }
        });
    }

    /**
     * Takes effect only at the next onSurfaceCreated.
     */
    public void setShouldCreateSharedContextThread(boolean create){
        sharedContextEnabled = create;
    }

    public void setDisableAutoMirrorWhenCapturing(boolean disabled) {
        disableAutoMirrorWhenCapturing = disabled;
    }

    public void requestFirstFrameCallback(){
        // The flag is set on the render thread so the arming is ordered with drawFrame, which
        // reads and clears it there.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                firstFramePending = true;
            }
        });
    }

}
