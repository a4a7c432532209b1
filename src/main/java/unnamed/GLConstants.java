package unnamed;

import android.opengl.Matrix;

import com.renvozo.flycamera.GLUtils;

import java.nio.FloatBuffer;

/**
 * Quad coordinates and matrices for drawing a texture over a whole framebuffer.
 */
public class GLConstants {
    /**
     * Full-viewport quad as a triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] VERTEX_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    public static final FloatBuffer VERTEX_BUFFER = GLUtils.createFloatBuffer(VERTEX_COORDS);
    public static final FloatBuffer TEXTURE_BUFFER = GLUtils.createFloatBuffer(TEXTURE_COORDS);

    public static final float[] MVP_MATRIX = identity();
    public static final float[] TEXTURE_MATRIX = identity();

    /**
     * glReadPixels returns the bottom row first, so a capture samples the source upside down to
     * read back an upright image; FLIP_TRANSFORM also mirrors it.
     */
    public static final float[] NORMAL_TRANSFORM = scaled(1f, -1f);
    public static final float[] FLIP_TRANSFORM = scaled(-1f, -1f);

    /**
     * A bitmap uploaded with texImage2D already has its top row first.
     */
    public static final float[] OVERLAY_TRANSFORM = identity();
    public static final float[] OVERLAY_ROTATION = identity();

    /**
     * Rotations of the quad by 0, 90, 180 and 270 degrees.
     */
    public static final float[][] ROTATIONS = {rotation(0), rotation(90), rotation(180), rotation(270)};

    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    /**
     * Scales texture coordinates about the centre of the texture.
     */
    private static float[] scaled(float x, float y) {
        float[] m = identity();
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
        Matrix.scaleM(m, 0, x, y, 1f);
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
        return m;
    }

    private static float[] rotation(int degrees) {
        float[] m = new float[16];
        Matrix.setRotateM(m, 0, degrees, 0f, 0f, 1f);
        return m;
    }
}
