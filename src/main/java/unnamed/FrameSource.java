package unnamed;

/**
 * What the processing of one camera frame found, carried to the render of that frame.
 */
public class FrameSource {
    public String cameraId;
    public int faceCount;
    public int orientation;
    public int stride;
    public Object payload;
}
