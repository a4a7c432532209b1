package unnamed;

import android.opengl.GLES20;

/**
 * A viewport: the area of the framebuffer the next draw fills.
 */
public class GLFilter {
    public int x;
    public int y;
    public int width;
    public int height;

    public void apply() {
        GLES20.glViewport(x, y, width, height);
    }
}
