/*
 * Reads the current GL framebuffer into a direct buffer of 4 bytes per pixel and converts it into
 * a YUV buffer, whose layout is chosen by the color format. That YUV buffer is what getFrame
 * returns. Example: 1280×720 allocates 3,686,400 bytes for the pixel read and 1,382,400 for YUV.
 */
package unnamed;

import android.opengl.GLES20;

import com.renvozo.media.tools.utils.colors.YUVUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class ArgbToYuvTarget extends AbstractFrameTarget {
    private int width = -1;
    private int height = -1;
    private ByteBuffer argbBuffer;
    private ByteBuffer yuvBuffer;
    private final int colorFormat;

    public ArgbToYuvTarget(int width, int height, int format) {
        // Zero or negative sizes are rejected before any buffer is allocated.
        if(width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        } else {
            this.width = width;
            this.height = height;
            this.argbBuffer = ByteBuffer.allocateDirect(this.width * this.height * 4);
            this.argbBuffer.order(ByteOrder.LITTLE_ENDIAN);
            this.yuvBuffer = ByteBuffer.allocateDirect(this.width * this.height * 3 / 2);
            this.yuvBuffer.order(ByteOrder.LITTLE_ENDIAN);
            this.colorFormat = format;
        }
    }

    @Override
    public Object getFrame() {
        return this.yuvBuffer;
    }

    /**
     * Must run on a thread with a current GL context. Both buffers are rewound so the read and the
     * conversion start at offset zero. Format 19 converts to I420, 21 and 2130706688 to NV12, 39
     * to NV21, and 20 throws IllegalStateException.
     */
    boolean readAndConvert() {
        boolean convertSuc = false;
        this.argbBuffer.rewind();
        GLES20.glReadPixels(0, 0, this.width, this.height, 6408, 5121, this.argbBuffer);
        this.yuvBuffer.rewind();
        this.argbBuffer.rewind();
        switch(this.colorFormat) {
            case 19:
                convertSuc = YUVUtils.ARGB2I420(this.argbBuffer, this.yuvBuffer, this.width, this.height);
                break;
            case 20:
                throw new IllegalStateException("Has not support color format" + this.colorFormat);
            case 21:
                convertSuc = YUVUtils.ARGB2NV12(this.argbBuffer, this.yuvBuffer, this.width, this.height);
                break;
            case 39:
                convertSuc = YUVUtils.ARGB2NV21(this.argbBuffer, this.yuvBuffer, this.width, this.height);
                break;
            case 2130706688:
                convertSuc = YUVUtils.ARGB2NV12(this.argbBuffer, this.yuvBuffer, this.width, this.height);
        }

        // A format outside the switch leaves convertSuc false and also ends here, so the method
        // either returns true or throws.
        if(!convertSuc) {
            throw new RuntimeException("Convert ARGB to YUV format fail! + mColorFormat" + this.colorFormat);
        } else {
            return convertSuc;
        }
    }
}
