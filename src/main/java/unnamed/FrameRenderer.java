package unnamed;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.renvozo.flycamera.GLUtils;

/**
 * Renders the camera texture into a frame texture of the preview size and draws a texture to the
 * screen. Only used on the render thread of the preview view.
 */
public class FrameRenderer {
    private GLRenderer inputRenderer;
    private GLRenderer outputRenderer;
    private final int[] frameTexture = new int[1];
    private final int[] framebuffer = new int[1];
    private int frameWidth;
    private int frameHeight;
    private final RectF cropRect = new RectF(0f, 0f, 1f, 1f);

    /**
     * Draws the camera texture with its transform into the frame texture, which is (re)made at
     * width x height; returns the frame texture.
     */
    public int renderInput(int cameraTexture, float[] transform, int width, int height) {
        if (inputRenderer == null) {
            inputRenderer = new GLRenderer(GLRenderer.TYPE_EXTERNAL);
            outputRenderer = new GLRenderer(GLRenderer.TYPE_2D);
        }
        if (frameTexture[0] == 0 || frameWidth != width || frameHeight != height) {
            releaseFrame();
            frameWidth = width;
            frameHeight = height;
            GLUtils.allocateTextures(frameTexture, width, height);
            GLES20.glGenFramebuffers(1, framebuffer, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    frameTexture[0], 0);
        }
        GLES20.glViewport(0, 0, width, height);
        inputRenderer.draw(GLConstants.VERTEX_BUFFER, GLConstants.TEXTURE_BUFFER, new int[]{cameraTexture},
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, framebuffer[0], transform, GLConstants.MVP_MATRIX);
        return frameTexture[0];
    }

    /**
     * Draws a 2D texture over the whole screen of viewWidth x viewHeight.
     */
    public void drawOutput(int texture, int viewWidth, int viewHeight) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        outputRenderer.draw(GLConstants.VERTEX_BUFFER, GLConstants.TEXTURE_BUFFER, new int[]{texture},
                GLES20.GL_TEXTURE_2D, 0, GLConstants.TEXTURE_MATRIX, GLConstants.MVP_MATRIX);
    }

    /**
     * The part of the frame the screen shows, in fractions of the frame.
     */
    public void setCropRect(RectF rect) {
        cropRect.set(rect);
    }

    public boolean isCropEnabled() {
        return cropRect.left > 0f || cropRect.top > 0f || cropRect.right < 1f || cropRect.bottom < 1f;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * The 2D texture renderer, for reading textures back (ImageCapture).
     */
    public GLRenderer getOutputInfo() {
        return outputRenderer;
    }

    private void releaseFrame() {
        if (frameTexture[0] != 0) {
            GLES20.glDeleteTextures(1, frameTexture, 0);
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            frameTexture[0] = 0;
            framebuffer[0] = 0;
        }
    }

    public void release() {
        releaseFrame();
        if (inputRenderer != null) {
            inputRenderer.release();
            outputRenderer.release();
            inputRenderer = null;
            outputRenderer = null;
        }
    }
}
