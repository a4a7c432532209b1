/*
 * Sets up OpenGL ES 2.0 resources: textures with shared wrap and filter settings, empty RGBA
 * storage, linked shader programs and native-ordered float buffers. The static block loads the
 * native library behind readPixels on class initialization. All GL calls act on the context
 * current on the calling thread.
 */
package com.renvozo.flycamera;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLUtils {
    static {
        System.loadLibrary("YUVWrapper");
    }

    public static void genExternalTextures(int[] textures) {
        genTextures(textures, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
    }

    public static void genTextures2D(int[] textures) {
        genTextures(textures, GLES20.GL_TEXTURE_2D, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
    }

    /**
     * Replaces every value in textures with new names, then gives each width by height RGBA
     * storage with null data, so the contents are undefined until drawn.
     */
    public static void allocateTextures(int[] textures, int width, int height) {
        genTextures2D(textures);
        for (int i = 0; i < textures.length; i ++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height,
                    0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
    }

    public static void genTextures(int[] textures, int type, int wrap, int filter) {
        // The array length sets how many names are generated; an empty array generates none.
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < textures.length; i ++) {
            // Parameters apply to the bound texture, so each one is bound first; the last stays
            // bound afterwards.
            GLES20.glBindTexture(type, textures[i]);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_S, wrap);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_T, wrap);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MIN_FILTER, filter);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        }
    }

    public static int compileShader(int type, String shaderCode){
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On failure logs the info log, deletes the shader and returns 0, which linkProgram checks
        // for.
        if (compiled[0] == 0) {
            Log.e("FLY_GLUtils", "Could not compile shader " + type + ":");
            Log.e("FLY_GLUtils", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    public static int linkProgram(String vertexShaderCode, String fragmentShaderCode) {
        int program = 0;
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        if (vertexShader == 0) {
            return 0;
        }

        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e("FLY_GLUtils", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);

        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e("FLY_GLUtils", "Could not link program: ");
            Log.e("FLY_GLUtils", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }

        // glDeleteShader on an attached shader only flags it, so it is freed once the program
        // goes; if linking failed the program is already deleted and the shaders are freed at
        // once.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, e.g. 8 floats take 32 bytes, in a direct buffer using native byte
        // order as GL expects.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // put left the position at the end; rewinding lets the next reader start at the first
        // float.
        fb.position(0);
        return fb;
    }

    public static native void readPixels(int width, int height, int cropTop, int cropBottom, int planeSize, int ysize, int offset);
}
