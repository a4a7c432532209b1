/*
 * Base for filters that run a native MTFilterGLRender inside the GPUImageX chain. The constructor
 * stores the config and, synchronously on the processing queue, creates the renderer through the
 * createRenderer hook and applies NeedEyeMouthMask. Each frame, nativeFilterRenderToTexture first
 * draws the input into an intermediate framebuffer with the filter's own program, then lets the
 * renderer draw from it into a second framebuffer and outputs whichever one holds the texture it
 * returns. Face results reach the renderer through onFaceResult.
 */
package unnamed;

import android.opengl.GLES20;

import com.renvozo.core.MTFilterGLRender;
import com.renvozo.core.types.FaceData;
import com.renvozo.cplusplusbase.GLProgram;
import com.renvozo.gpuimagex.Context;
import com.renvozo.gpuimagex.Filter;
import com.renvozo.gpuimagex.Framebuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class FilterFactory extends Filter implements FaceAwareFilter {
    /**
     * Null when createRenderer returns null or after onNativeFilterDestroy; frames then pass
     * through with only the first draw.
     */
    protected MTFilterGLRender renderer = null;
    protected Map<String, Object> config = null;

    /**
     * Returns a mutable HashMap; subclasses cast it and add their own keys.
     */
    public static Map<String, Object> createDefaultConfig() {
        HashMap<String, Object> config = new HashMap();
        config.put("NeedEyeMouthMask", Boolean.valueOf(true));
        return config;
    }

    /**
     * config is assigned before the queued task so an overriding createRenderer can read it; the
     * NeedEyeMouthMask entry must be present as a Boolean.
     */
    public FilterFactory(final Map<String, Object> config) {
        super(null, null);
        setNativeFilterRenderToTextureCallbackEnable(nativeOutput, true);
        this.config = config;
        runSynchronouslyOnGPUImageXProcessingQueue(new Runnable() {
            @Override
            public void run() {
                Context.useProcessingContext();
                renderer = createRenderer();
                if (renderer != null) {
                    boolean needEyeMouthMask = ((Boolean) FilterFactory.this.config.get("NeedEyeMouthMask")).booleanValue();
                    renderer.isNeedEyeMouthMask(needEyeMouthMask);
                }

            }
        });
    }

    protected MTFilterGLRender createRenderer() {
        return null;
    }

    @Override
    public void onNativeFilterDestroy() {
        renderer = null;
        super.onNativeFilterDestroy();
    }

    @Override
    public void nativeFilterRenderToTexture(final float[] av, final float[] af) {
        final Framebuffer mainFramebuffer = getFirstInputFramebuffer();
        // Same size and texture options as the input, taken from the shared framebuffer cache.
        final Framebuffer mainRuntimeOutput = Context.createFramebufferCache().getFramebuffer(
                mainFramebuffer.getWidth(),
                mainFramebuffer.getHeight(),
                mainFramebuffer.isMissingFramebuffer(),
                mainFramebuffer.getTextureOptions()
        );
        mainRuntimeOutput.activate();
        GLES20.glClearColor(this.regionX, this.regionY, this.regionWidth, this.regionHeight);
        GLES20.glClear(16384);
        Context.setActiveShaderProgram(this.getProgram());
        enableAttribute(0);
        setUniformsForProgramAtIndex(0);
        // The input is bound to texture unit 2 and the sampler uniform is set to unit 2 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mainFramebuffer.getTexture());
        GLES20.glUniform1i(this.getInputTextureUniform(), 2);
        // Direct buffers in native byte order, 4 bytes per float, as client-side arrays for
        // glVertexAttribPointer need; with 2 floats per vertex and 4 vertices drawn, av and af
        // each need 8 values.
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(av.length * 4);
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer vertexFloatBuffer = vertexByteBuffer.asFloatBuffer();
        vertexFloatBuffer.put(av);
        vertexFloatBuffer.position(0);
        GLES20.glVertexAttribPointer(getPositionAttribute(), 2, GLES20.GL_FLOAT, false, 0, vertexFloatBuffer);
        ByteBuffer textureByteBuffer = ByteBuffer.allocateDirect(af.length * 4);
        textureByteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer textureFloatBuffer = textureByteBuffer.asFloatBuffer();
        textureFloatBuffer.put(af);
        textureFloatBuffer.position(0);
        GLES20.glVertexAttribPointer(getTextureCoordinateAttribute(), 2, GLES20.GL_FLOAT, false, 0, textureFloatBuffer);
        GLES20.glDrawArrays(5, 0, 4);
        disableAttribute(0);
        // The input is released as soon as it has been copied into the intermediate framebuffer.
        mainFramebuffer.unlock();
        Framebuffer runtimeOutputFrameBuffer = Context.createFramebufferCache().getFramebuffer(
                mainRuntimeOutput.getWidth(),
                mainRuntimeOutput.getHeight(),
                mainRuntimeOutput.isMissingFramebuffer(),
                mainRuntimeOutput.getTextureOptions()
        );

        // Read once so the null check and the call use the same renderer even if
        // onNativeFilterDestroy clears the field meanwhile.
        final MTFilterGLRender currentRenderer = renderer;
        int TempTextureid = currentRenderer == null ? mainRuntimeOutput.getTexture() : currentRenderer.renderToTexture(
                mainRuntimeOutput.getFramebufferId(),
                mainRuntimeOutput.getTexture(),
                runtimeOutputFrameBuffer.getFramebufferId(),
                runtimeOutputFrameBuffer.getTexture(),
                runtimeOutputFrameBuffer.getWidth(),
                runtimeOutputFrameBuffer.getHeight()
        );
        // Whichever framebuffer holds the returned texture becomes the output, and the other one is
        // unlocked.
        if (runtimeOutputFrameBuffer.getTexture() == TempTextureid) {
            mainRuntimeOutput.unlock();
        } else {
            runtimeOutputFrameBuffer.unlock();
            runtimeOutputFrameBuffer = mainRuntimeOutput;
        }

        // When capturing, the output takes an extra lock so it stays valid for the capture, and
        // the semaphore is signalled only after it is set as output.
        if (isUsingNextFrameForImageCapture()) {
            runtimeOutputFrameBuffer.lock();
        }

        setOutputFramebuffer(runtimeOutputFrameBuffer);
        if (isUsingNextFrameForImageCapture()) {
            getImageCaptureSemaphore().signal();
        }

        Context.setActiveShaderProgram((GLProgram)null);
    }

    /**
     * Base filters never ask for face detection; EffectFilter overrides this.
     */
    @Override
    public boolean needsFaceDetection() {
        return false;
    }

    @Override
    public void onFaceResult(ArTrackingData.ArTrackingBase faceResults) {
        // The face result is cast to MtFaceEngine.MtFaceResult; results without face data are
        // ignored, as is any result that arrives while no renderer exists.
        if (renderer != null && faceResults.getFaceResult() != null) {
            FaceData faceData = ((MtFaceEngine.MtFaceResult) faceResults.getFaceResult()).getFaceData();
            renderer.setFaceData(faceData);
        }
    }
}
