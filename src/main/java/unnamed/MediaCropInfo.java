package unnamed;

/**
 * Plain holder of one media file's path, dimensions, length, rotation and crop edges.
 */
public class MediaCropInfo {
    public String path;
    public int type;
    public int width;
    public int height;
    public long length;
    public int quality;

    public int rotation;

    public int cropLeft;
    public int cropRight;
    public int cropTop;
    public int cropBottom;
}
