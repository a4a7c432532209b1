/*
 * Draws textures as quads with GL ES 2.0 and keeps one shader program per texture kind. programFor
 * builds the 2D or external-OES program lazily over a shared vertex shader. draw binds that
 * program, sets the uniforms and attributes, draws a four-vertex strip and unbinds everything
 * again. The multi-texture draw clears once and then stacks textureCount textures with alpha
 * blending. release deletes both programs and zeroes their ids, so a later draw rebuilds them.
 */
package unnamed;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * Draws textures (2D or external OES) as quads with GL ES 2.0. Must be used and released on the
 * thread whose GL context it draws into; the programs are built on first use.
 */
public class GlTextureRenderer {
    private static final String VERTEX_SHADER = "uniform mat4 uMvpMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMvpMatrix * aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_2D = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Sampling an external OES texture needs this extension and a samplerExternalOES uniform, so
     * that target gets its own fragment shader and program.
     */
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    private final int textureCount;
    /**
     * Identity texture matrix, set once in the constructor and used by the multi-texture draw.
     */
    private final float[] identity = new float[16];
    /**
     * Each program id is 0 until programFor builds it, and again after release.
     */
    private int program2d;
    private int programOes;

    /**
     * @param textureCount how many textures one draw call lays over each other
     */
    public GlTextureRenderer(int textureCount) {
        this.textureCount = textureCount;
        Matrix.setIdentityM(identity, 0);
    }

    /**
     * Clears to the fill colour, then draws textureCount textures from textures[first] on.
     */
    public void draw(FloatBuffer vertices, FloatBuffer texCoords, int[] textures, int target, int first,
                     float[] fillColor, float[] mvpMatrix) {
        // The clear happens once, before the loop. The single-texture draw never clears, which is
        // what lets the textures stack.
        GLES20.glClearColor(fillColor[0], fillColor[1], fillColor[2], fillColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The loop stops at the end of the array: with first 2, textureCount 3 and four textures,
        // only textures[2] and textures[3] are drawn.
        for (int i = first; i < first + textureCount && i < textures.length; i++) {
            draw(vertices, texCoords, textures[i], target, mvpMatrix, identity);
        }
    }

    /**
     * Draws one texture, blended over what is there.
     */
    public void draw(FloatBuffer vertices, FloatBuffer texCoords, int texture, int target, float[] mvpMatrix,
                     float[] texMatrix) {
        int program = programFor(target);
        GLES20.glUseProgram(program);
        // Each texture is mixed over what is already drawn by its own alpha. Blending is switched
        // off again at the end of the call.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        // The sampler reads texture unit 0, the unit made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvpMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // A client-side attribute pointer reads from the buffer's current position, so both
        // buffers are rewound in case a caller has moved them.
        vertices.position(0);
        texCoords.position(0);
        GLES20.glEnableVertexAttribArray(position);
        // Each vertex is two floats with an 8-byte stride, so each buffer holds four x,y pairs for
        // the triangle strip.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(target, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program2d != 0) {
            GLES20.glDeleteProgram(program2d);
            program2d = 0;
        }
        if (programOes != 0) {
            GLES20.glDeleteProgram(programOes);
            programOes = 0;
        }
    }

    /**
     * A new 2D or OES texture with linear filtering, clamped at the edges.
     */
    public static int createTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        // No mipmaps are used, and CLAMP_TO_EDGE is the wrap mode external OES textures require,
        // so one setup serves both targets.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return ids[0];
    }

    private int programFor(int target) {
        if (target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
            if (programOes == 0) {
                programOes = buildProgram(FRAGMENT_OES);
            }
            return programOes;
        }
        if (program2d == 0) {
            program2d = buildProgram(FRAGMENT_2D);
        }
        return program2d;
    }

    private static int buildProgram(String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link deletes the program and throws a RuntimeException with GL's info log,
        // instead of returning an unusable id.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("GL program link failed: " + log);
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile failure deletes the shader and throws with its log. The exception passes out
        // through buildProgram and programFor, so the first draw that uses the bad shader fails.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("GL shader compile failed: " + log);
        }
        return shader;
    }
}
