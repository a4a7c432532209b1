package unnamed;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.view.Surface;

import java.nio.FloatBuffer;

/**
 * Takes the decoder's frames through a SurfaceTexture and draws them, with the cut's transform
 * and watermarks, into the encoder's input surface of the cutter's muxer. Made and used on the
 * cutting thread, which owns its EGL context.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class FrameRenderer2 implements SurfaceTexture.OnFrameAvailableListener {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final long FRAME_TIMEOUT_MS = 2500;
    private static final FloatBuffer VERTICES = GlBuffers.toFloatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    private static final FloatBuffer TEX_COORDS = GlBuffers.toFloatBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

    private final int width;
    private final int height;
    private final Object frameLock = new Object();
    private final float[] texMatrix = new float[16];
    private final float[] identity = new float[16];
    private final GlTextureRenderer renderer = new GlTextureRenderer(1);
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface eglSurface;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int texture;
    private boolean frameAvailable;

    FrameRenderer2(int width, int height, HardwareVideoCutter owner) {
        this.width = width;
        this.height = height;
        Matrix.setIdentityM(identity, 0);
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], owner.muxer.getInputSurface(),
                new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
        texture = GlTextureRenderer.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    /**
     * The surface the decoder renders into.
     */
    Surface getSurface() {
        return surface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Waits for the decoder's next frame and latches it into the texture.
     */
    void awaitNewImage() {
        synchronized (frameLock) {
            long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IllegalStateException("frame wait timed out");
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
    }

    /**
     * Draws the latched frame (as it is when fitCopy, else through the transform), then the
     * watermarks, and hands it to the encoder stamped with its time.
     */
    void drawFrame(boolean fitCopy, long presentationTimeUs, float[] transformMatrix, WatermarkOverlay[] watermarks) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        surfaceTexture.getTransformMatrix(texMatrix);
        renderer.draw(VERTICES, TEX_COORDS, texture, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                fitCopy ? identity : transformMatrix, texMatrix);
        for (WatermarkOverlay watermark : watermarks) {
            if (watermark != null) {
                watermark.draw(renderer, presentationTimeUs, width, height);
            }
        }
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, presentationTimeUs * 1000);
        EGL14.eglSwapBuffers(display, eglSurface);
    }

    void release() {
        renderer.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (display != null) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
            display = null;
        }
    }
}
