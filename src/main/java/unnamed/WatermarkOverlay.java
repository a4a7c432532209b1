package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * A bitmap drawn over the cut's frames at a place (pixels of the output) during a time span
 * (seconds from the start of the clip). Its texture is made on the GL thread at the first draw.
 */
class WatermarkOverlay {
    /**
     * The clip being cut, in seconds of the source; set before a cut starts.
     */
    static double clipStartTime;
    static double clipEndTime;

    private static final FloatBuffer VERTICES = GlBuffers.toFloatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    private static final FloatBuffer TEX_COORDS = GlBuffers.toFloatBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

    private final Bitmap bitmap;
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final double startTime;
    private final double endTime;
    private int texture;

    private WatermarkOverlay(Bitmap bitmap, float x, float y, float width, float height, double startTime, double endTime) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    static WatermarkOverlay create(Bitmap bitmap, float x, float y, float width, float height, double startTime, double endTime) {
        return new WatermarkOverlay(bitmap, x, y, width, height, startTime, endTime);
    }

    /**
     * Draws when the frame's time falls in the span and inside the clip.
     */
    void draw(GlTextureRenderer renderer, long presentationTimeUs, int outputWidth, int outputHeight) {
        double time = presentationTimeUs / 1e6;
        if (bitmap == null || time < clipStartTime + startTime || time > clipStartTime + endTime
                || (clipEndTime > clipStartTime && time > clipEndTime)) {
            return;
        }
        if (texture == 0) {
            texture = GlTextureRenderer.createTexture(GLES20.GL_TEXTURE_2D);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        Matrix.translateM(mvp, 0, (x + width / 2) / outputWidth * 2 - 1, 1 - (y + height / 2) / outputHeight * 2, 0);
        Matrix.scaleM(mvp, 0, width / outputWidth, height / outputHeight, 1);
        // Bitmap rows go top down, texture rows bottom up.
        float[] flip = new float[16];
        Matrix.setIdentityM(flip, 0);
        Matrix.translateM(flip, 0, 0, 1, 0);
        Matrix.scaleM(flip, 0, 1, -1, 1);
        renderer.draw(VERTICES, TEX_COORDS, texture, GLES20.GL_TEXTURE_2D, mvp, flip);
    }

    void release() {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
    }
}
