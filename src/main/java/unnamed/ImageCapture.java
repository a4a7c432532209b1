/*
 * Renders a source texture into a temporary texture-backed framebuffer, with an optional flip and
 * a rotation in quarter turns. It then blends an optional overlay texture into one corner and
 * reads the result back as an ARGB_8888 Bitmap. captureBitmap stores the params in a field and
 * swaps width and height for 90 and 270 degrees. drawWithOverlay reads those params and
 * captureFramebufferId, so it only works after captureBitmap has set them. A GL context must be
 * current on the calling thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.renvozo.flycamera.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ImageCapture {
    private static String TAG = "FLY_ImageCapture";

    public static class CaptureParams {
        public int framebufferId;
        public int sourceTextureId;
        public boolean flipped;
        public int rotation;
        public Size2 bounds;
        public int overlayTextureId;
        public int position;
        public int width;
        public int height;

    }

    private GLRenderer renderer;
    private ByteBuffer pixelBuffer;
    private int captureFramebufferId;
    CaptureParams params;

    public ImageCapture(GLRenderer renderer) {
        this.renderer = renderer;
    }


    private void drawWithOverlay() {
        if (params.overlayTextureId != 0) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Adds the source colour unscaled and scales the destination by one minus the source
            // alpha, which suits premultiplied-alpha overlays.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // The overlay area takes its size from bounds and is placed within the capture size,
            // which has already been swapped for rotation.
            GLFilter layout = computeViewport(params.bounds.width, params.bounds.height, params.position, params.width, params.height);
            layout.apply();
            renderer.draw(GLConstants.VERTEX_COORDS, GLConstants.TEXTURE_COORDS, new int[] { params.overlayTextureId }, GLES20.GL_TEXTURE_2D, captureFramebufferId, GLConstants.OVERLAY_TRANSFORM, GLConstants.OVERLAY_ROTATION);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }


    public Bitmap captureBitmap(CaptureParams params) {
        this.params = params;

        // Folds negative angles into range: -90 becomes 270, and 270/90 = 3 then picks
        // ROTATIONS[3].
        params.rotation = (params.rotation + 360) % 360;
        int width, height;
        // Quarter turns swap the output size: for rotation 90, a 1920x1080 input gives a 1080x1920
        // capture. The swap is written back into the caller's params object.
        if (this.params.rotation == 180 || this.params.rotation == 0) {
            width = this.params.width;
            height = this.params.height;
        } else {
            width = this.params.height;
            height = this.params.width;
        }

        this.params.width = width;
        this.params.height = height;

        Bitmap bm = null;
        int[] fb = new int[1];
        int[] to = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        GLUtils.allocateTextures(to, width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, to[0], 0);

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer makes the method return null.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "frame buffer status:" + status);
        } else {
            float[] vertices = GLConstants.VERTEX_COORDS;
            float[] coords = params.flipped ? GLConstants.FLIP_TRANSFORM : GLConstants.NORMAL_TRANSFORM;
            float[] mvp = GLConstants.ROTATIONS[params.rotation / 90];


            GLES20.glViewport(0, 0, width, height);
            GLES20.glDisable(GLES20.GL_BLEND);

            renderer.draw(vertices, GLConstants.TEXTURE_COORDS, new int[] { params.sourceTextureId }, GLES20.GL_TEXTURE_2D, fb[0], coords, mvp);
            // Stored so the overlay is drawn into the same framebuffer.
            captureFramebufferId = fb[0];
            drawWithOverlay();

            bm = readPixels(fb[0], width , height);

            GLES20.glDeleteFramebuffers(1, fb, 0);
            GLES20.glDeleteTextures(1, to, 0);
        }

        return bm;
    }

    /**
     * Binds the given framebuffer and copies its RGBA bytes into a new Bitmap. glReadPixels
     * returns rows bottom-first, so the Bitmap's top row holds the framebuffer's bottom row.
     */
    public Bitmap readPixels(int buffer, int width, int height) {
        int s = width * height * 4;
        // The direct buffer is reused while the size matches, at 4 bytes per pixel: 1080x1920
        // needs 8,294,400 bytes.
        if (pixelBuffer == null || pixelBuffer.capacity() != s) {
            pixelBuffer = ByteBuffer.allocateDirect(s);
            pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) pixelBuffer).rewind();
        }

        ((Buffer) pixelBuffer).position(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffer);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.copyPixelsFromBuffer(pixelBuffer);

        return bm;
    }

    // Places a w x h area in one corner of the view; y counts from the bottom as in GL.
    private static GLFilter computeViewport(int w, int h, int position, int viewWidth, int viewHeight) {
        GLFilter layout = new GLFilter();
        layout.width = w;
        layout.height = h;
        // Example: with a 200x100 area in a 1080x1920 view, position 1 gives x = 880 and y = 1820.
        switch (position) {
            case 0: // top left
                layout.x = 0;
                layout.y = viewHeight - h;
                break;

            case 1: // top right
                layout.x = viewWidth - w;
                layout.y = viewHeight - h;
                break;
            case 2: // bottom left
                layout.x = 0;
                layout.y = 0;
                break;
            case 3: // bottom right
                layout.x = viewWidth - w;
                layout.y = 0;
                break;
        }
        return layout;
    }
}
