/*
 * Runs a MakeupRealTimeRenderer as a GPUImageX filter step for interactive painting. The effect
 * path is set from any thread under effectLock and loaded on the render thread at the next frame;
 * each frame passes the latest matrices and the input size to the renderer, which draws from the
 * input texture into a cached output framebuffer. Touch events and undo drive the painting, and
 * the renderer's undo, painting and freeze state comes back through a PaintingController to the
 * optional listener.
 */
package unnamed;

import android.opengl.GLES20;

import com.renvozo.cplusplusbase.GLProgram;
import com.renvozo.gpuimagex.Context;
import com.renvozo.gpuimagex.Filter;
import com.renvozo.gpuimagex.Framebuffer;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupDataHelper;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;

public class MakeupFilter extends Filter implements PaintingController.PaintingCallback {
    private MakeupRealTimeRenderer renderer;
    /**
     * Stored by reference from setMatrices and passed to the renderer every frame; null until
     * setMatrices is first called.
     */
    private float[] projMatrix, cameraViewMatrix;
    /**
     * Allocated holding 0 at init and filled by a GL query on the first rendered frame.
     */
    private int[] maxVertexAttribs;
    private String effectPath = null;
    private boolean effectChanged = false;
    private final Object effectLock = new Object();
    private PaintingController renderCallback = null;
    private PaintingController.PaintingCallback listener = null;

    /**
     * The path is recorded and flagged as changed, so the effect loads on the first rendered
     * frame, after onNativeFilterInit has built the renderer.
     */
    public MakeupFilter(String path) {
        super(null, null);
        setEffectPath(path);
        setNativeFilterRenderToTextureCallbackEnable(nativeOutput, true);
    }

    public void setListener(PaintingController.PaintingCallback l) {
        this.listener = l;
    }

    @Override
    public void onNativeFilterInit() {
        super.onNativeFilterInit();

        renderer = new MakeupRealTimeRenderer();
        renderer.init();
        // The controller reports renderer state back to this filter, which passes it on to
        // listener.
        renderCallback = new PaintingController(this);
        renderer.setRendererCallBackObj(renderCallback);

        maxVertexAttribs = new int[1];
    }

    @Override
    public void onNativeFilterDestroy() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        super.onNativeFilterDestroy();
    }

    @Override
    public void nativeFilterRenderToTexture(float[] vertices, float[] textureCoordinates) {

        if (maxVertexAttribs[0] == 0) {
            GLES20.glGetIntegerv(GLES20.GL_MAX_VERTEX_ATTRIBS, maxVertexAttribs, 0);
        }

        int width = getFirstInputFramebuffer().getWidth();
        int height = getFirstInputFramebuffer().getHeight();

        String pathToLoad;
        boolean loadEffect;
        // Flag and path are read and the flag cleared together, so a path set meanwhile is either
        // loaded now or flagged for the next frame.
        synchronized (effectLock) {
            loadEffect = effectChanged;
            pathToLoad = effectPath;
            effectChanged = false;
        }
        if (loadEffect) {
            MakeupData makeupData = MakeupDataHelper.parserMakeupData(pathToLoad, "", "");
            renderer.loadMakeupEffect(makeupData);
        }

        // Orientation is fixed at 0 and the valid rect covers the whole input; a 720x1280 input
        // gives setValidRect(720, 1280, 0, 0, 720, 1280).
        renderer.setDeviceOrientation(0, true);
        renderer.setValidRect(width, height, 0, 0, width, height);
        renderer.setARCoreProjMatrix(projMatrix);
        renderer.setARCoreCameraViewMatrix(cameraViewMatrix);

        // Render to Framebuffer
        Framebuffer inputFramebuffer = getFirstInputFramebuffer();
        Framebuffer runtimeOutputFrameBuffer = Context.createFramebufferCache().getFramebuffer(
                inputFramebuffer.getWidth(),
                inputFramebuffer.getHeight(),
                inputFramebuffer.isMissingFramebuffer(),
                inputFramebuffer.getTextureOptions()
        );
        // Locked before drawing when capturing, so the output stays valid for the capture.
        if (isUsingNextFrameForImageCapture()) {
            runtimeOutputFrameBuffer.lock();
        }

        // Every vertex attribute array is disabled for the renderer's draw; afterwards all are
        // enabled again, not restored to their earlier state.
        for (int i = 0; i < maxVertexAttribs[0]; ++i) {
            GLES20.glDisableVertexAttribArray(i);
        }

        renderer.onDrawFrame(
                inputFramebuffer.getTexture(),
                runtimeOutputFrameBuffer.getTexture(),
                inputFramebuffer.getWidth(), inputFramebuffer.getHeight(),
                0, 0
        );

        for (int i = 0; i < maxVertexAttribs[0]; ++i) {
            GLES20.glEnableVertexAttribArray(i);
        }

        // The input is released only after the renderer has read it.
        inputFramebuffer.unlock();
        setOutputFramebuffer(runtimeOutputFrameBuffer);

        if (isUsingNextFrameForImageCapture()) {
            getImageCaptureSemaphore().signal();
        }

        Context.setActiveShaderProgram((GLProgram)null);
    }

    public void setMatrices(float[] v, float[] p){
        cameraViewMatrix = v;
        projMatrix = p;
    }

    /**
     * Touch calls reach the renderer on the caller's thread and need the renderer built by
     * onNativeFilterInit; undo instead runs on the processing queue.
     */
    public void touchMove(int x, int y, int pid){
        renderer.onTouchMove(x, y, pid);
    }

    public void touchBegin(int x, int y, int pid) {
        renderer.onTouchBegin(x, y, pid);
    }

    public void touchEnd(int x, int y, int pid){
        renderer.onTouchEnd(x, y, pid);
    }

    /**
     * Only a path different from the current one sets effectChanged, so the same path again is
     * ignored; while effectPath is null, any call, even with null, flags a change.
     */
    public void setEffectPath(String path) {
        synchronized (effectLock) {
            if (effectPath == null || !effectPath.equals(path)) {
                effectPath = path;
                effectChanged = true;
            }
        }
    }

    public void undo() {
        runSynchronouslyOnGPUImageXProcessingQueue(new Runnable() {
            @Override
            public void run() {
                renderer.undoDraw();
            }
        });
    }

    @Override
    public void onUndoStateChanged(PaintingController controller, Object tag, boolean isUndo) {
        // Each of the three callbacks is dropped when no listener is set.
        if (listener != null) {
            this.listener.onUndoStateChanged(controller, tag, isUndo);
        }
    }

    @Override
    public void onPaintingChanged(PaintingController controller, Object tag, boolean isPainting) {
        if (listener != null) {
            this.listener.onPaintingChanged(controller, tag, isPainting);
        }
    }

    @Override
    public void onFreezeChanged(PaintingController controller, Object tag, boolean isFreeze) {
        if (listener != null) {
            this.listener.onFreezeChanged(controller, tag, isFreeze);
        }

    }
}
