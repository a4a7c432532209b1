/*
 * Wraps a native filter object through JNI and keeps its handle in the inherited nativeOutput
 * field. The shader constructor builds that object, and nearly every method passes the handle to a
 * native method. Several getters ask native code once and then reuse the answer from a field.
 * Native code calls back into the @Keep methods when it renders or needs Java behaviour. Because
 * Filter implements NativeTarget, it can be passed to another Output's addTarget, which reads its
 * handle through getNativeHandle.
 */
package com.renvozo.gpuimagex;

import android.support.annotation.Keep;

import com.renvozo.cplusplusbase.GLProgram;
import com.renvozo.cplusplusbase.Image;
import com.renvozo.cplusplusbase.Semaphore;

import unnamed.NativeTarget;

public class Filter extends Output implements NativeTarget {
    /**
     * Assigned only in setOutputFramebuffer, which stores the framebuffer it is given here.
     */
    protected Framebuffer inputFramebuffer = null;
    protected float regionX = 0.0f;
    protected float regionY = 0.0f;
    protected float regionWidth = 0.0f;
    protected float regionHeight = 0.0f;

    /**
     * Cached native locations where 0 means not fetched yet, so a real location of 0 is asked for
     * again on every getter call.
     */
    private int inputTextureUniformLocation = 0;
    private int positionAttributeLocation = 0;
    private int textureCoordinateAttributeLocation = 0;
    /**
     * Created lazily by the getters below and reused after the first call.
     */
    private GLProgram program = null;
    private Semaphore imageCaptureSemaphore = null;

    /**
     * ***********************************************************************
     * 此处为native Filter 仅封装了API 效果在native调用java 对应的方法时生效
     */
    @Keep
    protected void nativeFilterSetInputFramebuffer(long frameBufferHandle, int textureIndex) {
    }

    @Keep
    public void nativeFilterRenderToTexture(float[] vertices, float[] textureCoordinates) {
        nativeRenderToTexture(nativeOutput, vertices, textureCoordinates);
    }

    protected native void nativeRenderToTexture(long handle, float[] vertices, float[] textureCoordinates);

    /**
     * Leaves nativeOutput at 0, so the target methods in Output throw until something assigns a
     * handle.
     */
    public Filter() {
        super();
    }

    /**
     * A null shader string is replaced with a passthrough: the vertex stage copies position and
     * forwards the xy texture coordinate, and the fragment stage samples inputImageTexture at that
     * coordinate.
     */
    public Filter(String vertexShaderString, String fragmentShaderString) {
        super();
        if (null == vertexShaderString) {
            vertexShaderString = "attribute vec4 position;\n" +
                    "        attribute vec4 inputTextureCoordinate;\n" +
                    "        varying vec2 textureCoordinate;\n" +
                    "\n" +
                    "        void main()\n" +
                    "        {\n" +
                    "            gl_Position = position;\n" +
                    "            textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "        }";
        }
        if (null == fragmentShaderString) {
            fragmentShaderString = "varying highp vec2 textureCoordinate;\n" +
                    "\n" +
                    "        uniform sampler2D inputImageTexture;\n" +
                    "\n" +
                    "        void main()\n" +
                    "        {\n" +
                    "            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "        }";
        }
        // initWithShader is virtual, so a subclass that overrides it, such as TwoInputFilter, has
        // its own version run here during construction.
        nativeOutput = initWithShader(vertexShaderString, fragmentShaderString);
    }

    protected native long initWithShader(String vertexShaderString, String fragmentShaderString);

    protected void setUniformsForProgramAtIndex(int programIndex) {
        nativeSetUniformsForProgramAtIndex(nativeOutput, programIndex);
    }

    protected native void nativeSetUniformsForProgramAtIndex(long handle, int programIndex);

    protected native void setBackgroundColor(float redComponent, float greenComponent, float blueComponent, float alphaComponent, long handle);

    protected native void newFrameReadyAtTime(long handle, long frameTime, int textureIndex);

    protected native void setInputFramebuffer(long handle, long newInputFramebuffer, int textureIndex);

    protected native void setInputSize(long handle, int overriddenWidth, int overriddenHeight, int textureIndex);

    /**
     * getHandle is read after the field is assigned, so a null argument is stored in the field
     * before the NullPointerException.
     */
    protected void setOutputFramebuffer(Framebuffer outputFramebuffer) {
        inputFramebuffer = outputFramebuffer;
        nativeSetOutputFramebuffer(nativeOutput, outputFramebuffer.getHandle());
    }

    protected native long nativeSetOutputFramebuffer(long handle, long outputFramebuffer);

    /**
     * Builds a new Framebuffer wrapper on every call. Any handle of 0 or below returns null; for
     * example, a native result of 0 gives null.
     */
    protected Framebuffer getFirstInputFramebuffer() {
        long handle = nativeFirstInputFramebuffer(nativeOutput);
        if (handle > 0) {
            return new Framebuffer(handle);
        }
        return null;
    }

    protected native long nativeFirstInputFramebuffer(long handle);


    protected void enableAttribute(int attr) {
        nativeEnableAttributeForProgramAtIndex(nativeOutput, attr);
    }

    protected void disableAttribute(int attr) {
        nativeDisableAttributeForProgramAtIndex(nativeOutput, attr);
    }

    protected native void nativeEnableAttributeForProgramAtIndex(long handle, int programIndex);

    protected native void nativeDisableAttributeForProgramAtIndex(long handle, int programIndex);

    protected native void setFloat(float floatValue, String uniformName, long handle);

    protected native void setPoint(float x, float y, String uniformName, long handle);

    protected native void setSize(float width, float height, String uniformName, long handle);

    protected native void setVec3(float x, float y, float z, String uniformName, long handle);

    protected native void setVec4(float x, float y, float z, float w, String uniformName, long handle);

    protected native void setFloatArray(float[] array, int count, String uniformName, long handle);

    protected native void setInteger(int value, String uniformName, long handle);

    protected native void setMatrix3f(float[] matrix, String uniformName, long handle);

    protected native void setMatrix4f(float[] matrix, String uniformName, long handle);

    /**
     * Filled in by the first call whose native result is nonzero; later calls return the cached
     * value without calling native code.
     */
    protected int getInputTextureUniform() {
        if (inputTextureUniformLocation == 0) {
            inputTextureUniformLocation = nativeFilterInputTextureUniform(nativeOutput);
        }
        return inputTextureUniformLocation;
    }

    protected native int nativeFilterInputTextureUniform(long handle);

    /**
     * These overrides redeclare the native methods inherited from Output, so JNI binds them to
     * native symbols under Filter's class name.
     */
    @Override
    protected native void nativeAddTarget(long handle, long target);

    @Override
    protected native void nativeRemoveTarget(long handle, long target);

    @Override
    protected native void nativeAddTarget1(long handle, long target, int atTextureLocation);

    @Override
    protected native void nativeRemoveAllTargets(long handle);

    @Override
    protected native void dispose(long handle);

    @Override
    protected native void useNextFrameForImageCapture(long handle);

    protected int getTextureCoordinateAttribute() {
        if (textureCoordinateAttributeLocation == 0) {
            textureCoordinateAttributeLocation = nativeFilterTextureCoordinateAttribute(nativeOutput);
        }
        return textureCoordinateAttributeLocation;
    }

    protected native int nativeFilterTextureCoordinateAttribute(long handle);

    protected int getPositionAttribute() {
        if (positionAttributeLocation == 0) {
            positionAttributeLocation = nativeFilterPositionAttribute(nativeOutput);
        }
        return positionAttributeLocation;
    }

    protected native int nativeFilterPositionAttribute(long handle);

    /**
     * Not cached, because the flag can change between frames; native code is asked on each call.
     */
    protected boolean isUsingNextFrameForImageCapture() {
        return nativeIsUsingNextFrameForImageCapture(nativeOutput);
    }

    protected native boolean nativeIsUsingNextFrameForImageCapture(long handle);

    /**
     * The GLProgram wrapper is made from the native program handle on first use and returned after
     * that.
     */
    protected GLProgram getProgram() {
        if (null == program) {
            program = new GLProgram(nativeFilterProgram(nativeOutput));
        }
        return program;
    }

    protected native long nativeFilterProgram(long handler);

    protected Semaphore getImageCaptureSemaphore() {
        if (null == imageCaptureSemaphore) {
            imageCaptureSemaphore = new Semaphore(nativeImageCaptureSemaphore(nativeOutput));
        }
        return imageCaptureSemaphore;
    }

    protected native long nativeImageCaptureSemaphore(long handle);

    protected native void setNativeFilterSetInputFramebufferCallbackEnable(long handle, boolean enable);

    protected native void setNativeFilterRenderToTextureCallbackEnable(long handle, boolean enable);

    /**
     * Asks native code for a new image on every call and calls takeOwnership on the wrapper before
     * returning it.
     */
    public Image getProcessedImage() {
        long handle = nativeNewImageFromCurrentlyProcessedOutput(nativeOutput);
        Image image = new Image(handle);
        image.takeOwnership();
        return image;
    }

    protected native long nativeNewImageFromCurrentlyProcessedOutput(long handle);

    /**
     * 初始化后的回调
     */
    @Keep
    public void onNativeFilterInit() {

    }

    /**
     * Empty callbacks that native code calls at init and destroy; subclasses override them to hook
     * those moments.
     */
    @Keep
    public void onNativeFilterDestroy() {

    }


    @Override
    protected native long framebufferForOutput(long handle);

    /**
     * Returns the same handle that Output's add and remove methods send to native code for this
     * object.
     */
    @Override
    public long getNativeHandle() {
        return nativeOutput;
    }
}
