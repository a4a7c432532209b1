/*
 * Defaults are linear filtering both ways, edges clamped on S and T, and RGBA unsigned-byte
 * storage; callers can override each public field.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * GL texture parameters of a GPUImageX framebuffer.
 */
public class TextureOptions {
    public int minFilter = GLES20.GL_LINEAR;
    public int magFilter = GLES20.GL_LINEAR;
    public int wrapS = GLES20.GL_CLAMP_TO_EDGE;
    public int wrapT = GLES20.GL_CLAMP_TO_EDGE;
    public int internalFormat = GLES20.GL_RGBA;
    public int format = GLES20.GL_RGBA;
    public int type = GLES20.GL_UNSIGNED_BYTE;
}
