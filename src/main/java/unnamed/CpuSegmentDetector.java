/*
 * Runs CPU optical-flow segmentation on camera frames, either directly on the caller's texture or,
 * when the renderer has cropping enabled, through a private framebuffer helper. In the crop path
 * the helper first makes sure it owns an output texture of the frame size and a framebuffer whose
 * color attachment is the caller's texture. The native detector is then given the helper's
 * texture, and drawRotated draws that texture back into the caller's texture using coordinates
 * taken from the crop rectangle. The helper's GL objects are created on the first cropped frame
 * and freed by release, so release must run with the same GL context current.
 */
package unnamed;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.renvozo.core.segment.MteOpticalFlowSegmentRealtimeCPUDetector;
import com.renvozo.flycamera.GLUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.FloatBuffer;

final class CpuSegmentDetector implements SegmentDetector {
    /**
     * Native detector owned by this wrapper; it is built once in the constructor and freed in
     * release().
     */
    private final MteOpticalFlowSegmentRealtimeCPUDetector cpuDetector;
    /**
     * Created only on the first frame with cropping enabled, so the non-crop path never allocates
     * GL objects; it becomes null again after release.
     */
    private FboHelper fboHelper;

    /**
     * Throws IOException when the native init reports false, so a constructed instance always
     * holds an initialized detector.
     */
    CpuSegmentDetector(String modelFile, boolean isSaveFile) throws IOException {
        this.cpuDetector = new MteOpticalFlowSegmentRealtimeCPUDetector();
        boolean success = this.cpuDetector.init(modelFile, isSaveFile);
        if (!success) {
            throw new IOException("Meitu GPU Segment init failed.");
        }
    }

    @Override
    public void detect(FrameRenderer renderer, int sourceType, int textureId, int width, int height, byte[] nv21, int planeWidth, int planeHeight, int orientation, boolean isFrontCamera, boolean hasReset, int dilate, float score) {
        // The crop path needs this order: prepare sizes the helper texture and attaches the
        // caller's texture, detect is then given the helper texture, and drawRotated copies the
        // helper texture into the caller's texture through the crop rect.
        if (renderer.isCropEnabled()) {
            if (this.fboHelper == null) {
                this.fboHelper = new FboHelper();
            }

            this.fboHelper.prepare(textureId, width, height);
            int outTextureId = this.fboHelper.outputTextureId;
            this.cpuDetector.detect(outTextureId, width, height, nv21, planeWidth, planeHeight, orientation, isFrontCamera, hasReset, dilate, score);
            this.fboHelper.drawRotated(orientation, renderer.getCropRect());
        } else {
            // Without cropping, the caller's texture goes to the native detector unchanged and no
            // draw follows.
            this.cpuDetector.detect(textureId, width, height, nv21, planeWidth, planeHeight, orientation, isFrontCamera, hasReset, dilate, score);
        }

    }

    @Override
    public void release() {
        // Helper GL objects are freed before the native detector, and the helper reference is
        // cleared so a later cropped frame would build a fresh one.
        if (this.fboHelper != null) {
            this.fboHelper.release();
            this.fboHelper = null;
        }

        this.cpuDetector.release();
    }

    /**
     * Owns one RGBA output texture, one framebuffer and a drawer; an id of 0 means not yet created
     * or already deleted.
     */
    class FboHelper {
        private int fboId = 0;
        /**
         * Texture currently attached to the framebuffer; 0 forces a reattach on the next prepare.
         */
        private int inputTextureId = 0;
        private int outputTextureId = 0;
        /**
         * Reusable one-element array passed to the drawer and to glDeleteTextures, so no array is
         * allocated per frame.
         */
        private final int[] textureIdArray = new int[1];
        private GLRenderer drawer;
        /**
         * Four x,y pairs rebuilt from the crop rect on every draw.
         */
        private final float[] vertexCoords = new float[8];
        private FloatBuffer vertexBuffer;
        private int width = 0;
        private int height = 0;

        private FboHelper() {
        }

        /**
         * Rebuilds the output texture and framebuffer when none exists yet or the frame size
         * changed, deleting the old ones first; otherwise it reuses them. Example: a 720x1280
         * frame followed by a 1080x1920 frame deletes both objects and allocates a 1080x1920
         * texture.
         */
        public void prepare(int inputTexture, int width, int height) {
            int[] tmp;
            int outTextureId;
            if (drawer == null) {
                drawer = new GLRenderer(1);
            }
            if (this.outputTextureId == 0 || this.width != width || this.height != height) {
                this.width = width;
                this.height = height;
                if (this.outputTextureId != 0) {
                    tmp = new int[]{this.outputTextureId};
                    GLES20.glDeleteTextures(1, tmp, 0);
                    this.outputTextureId = 0;
                }
                if (this.fboId != 0) {
                    tmp = new int[]{this.fboId};
                    GLES20.glDeleteFramebuffers(1, tmp, 0);
                    this.fboId = 0;
                }

                this.width = width;
                this.height = height;
                int[] textureIds = new int[1];
                GLES20.glGenTextures(textureIds.length, textureIds, 0);
                outTextureId = textureIds[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,outTextureId);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                //指定如何将纹理映射到纹理坐标为[0,1]t的区域。
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                //纹理放大倍数
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                // Allocates width x height RGBA storage with no initial pixel data.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

                this.outputTextureId = outTextureId;

                tmp = new int[1];
                GLES20.glGenFramebuffers(tmp.length, tmp, 0);
                this.fboId = tmp[0];
                // 新建的FBO尚未挂载输入纹理，需重新挂载
                this.inputTextureId = 0;
            }

            // Reattaches only when a different texture id arrives or the framebuffer was just
            // recreated. An incomplete framebuffer is only logged, and the id is still recorded,
            // so the attach is not retried for that texture.
            if (this.inputTextureId != inputTexture) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, inputTexture, 0);
                int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    CameraLog.logError("CpuSegmentDetector","initFBO failed, status: " + status);
                }

                this.inputTextureId = inputTexture;
            }

        }

        /**
         * Orders the crop rect into four corner pairs: for 90 or 270 degrees as (left,top),
         * (right,top), (left,bottom), (right,bottom); for any other orientation the two values in
         * each pair are swapped. Example: left 0.1, top 0.2, right 0.9, bottom 0.8 at 0 degrees
         * gives 0.2,0.1, 0.8,0.1, 0.2,0.9, 0.8,0.9.
         */
        private void drawRotated(int orientation, RectF samplerRect) {
            if (orientation != 90 && 270 != orientation) {
                this.vertexCoords[0] = samplerRect.top;
                this.vertexCoords[1] = samplerRect.left;
                this.vertexCoords[2] = samplerRect.bottom;
                this.vertexCoords[3] = samplerRect.left;
                this.vertexCoords[4] = samplerRect.top;
                this.vertexCoords[5] = samplerRect.right;
                this.vertexCoords[6] = samplerRect.bottom;
                this.vertexCoords[7] = samplerRect.right;
            } else {
                this.vertexCoords[0] = samplerRect.left;
                this.vertexCoords[1] = samplerRect.top;
                this.vertexCoords[2] = samplerRect.right;
                this.vertexCoords[3] = samplerRect.top;
                this.vertexCoords[4] = samplerRect.left;
                this.vertexCoords[5] = samplerRect.bottom;
                this.vertexCoords[6] = samplerRect.right;
                this.vertexCoords[7] = samplerRect.bottom;
            }

            // The buffer is created once and then overwritten in place; position is reset to 0
            // after the put so the drawer reads from the first coordinate.
            if (this.vertexBuffer == null) {
                this.vertexBuffer = GLUtils.createFloatBuffer(this.vertexCoords);
            } else {
                ((Buffer) this.vertexBuffer).clear();
                ((Buffer) this.vertexBuffer).position(0);
                this.vertexBuffer.put(this.vertexCoords);
                ((Buffer) this.vertexBuffer).position(0);
            }

            this.textureIdArray[0] = this.outputTextureId;
            // The viewport matches the size last given to prepare, and the framebuffer id handed
            // to the drawer is the one holding the caller's texture.
            GLES20.glViewport(0, 0, this.width, this.height);
            drawer.draw(GLConstants.VERTEX_BUFFER, this.vertexBuffer, this.textureIdArray, GLES20.GL_TEXTURE_2D, this.fboId, GLConstants.MVP_MATRIX, GLConstants.TEXTURE_MATRIX);
        }

        /**
         * Deletes the framebuffer, the texture and the drawer, zeroing each id so that a repeated
         * call deletes nothing twice.
         */
        private void release() {
            final int[] tmp = new int[1];
            if (this.fboId != 0) {
                tmp[0] = this.fboId;
                GLES20.glDeleteFramebuffers(1, tmp, 0);
                this.fboId = 0;
            }

            if (this.outputTextureId != 0) {
                this.textureIdArray[0] = this.outputTextureId;
                GLES20.glDeleteTextures(1, this.textureIdArray, 0);
                this.outputTextureId = 0;
            }

            if (this.drawer != null) {
                this.drawer.release();
                this.drawer = null;
            }

        }
    }
}
