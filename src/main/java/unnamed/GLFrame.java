package unnamed;

/**
 * One rendered camera frame on the GL thread: the texture holding the image, its size, the row
 * stride of its RGBA pixels and the number of the frame. Filters replace the texture.
 */
public class GLFrame {
    private int textureId;
    private final int width;
    private final int height;
    private final int frameNumber;

    public GLFrame(int textureId, int width, int height, int frameNumber) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.frameNumber = frameNumber;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStride() {
        return width * 4;
    }

    public int getProcessStride() {
        return width * 4;
    }

    public int getCameraDataId() {
        return frameNumber;
    }
}
