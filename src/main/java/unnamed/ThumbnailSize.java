package unnamed;

/**
 * Size and quality a thumbnail is decoded at; handed to the image loader with each request
 * (DisplayImageOptions.extraForDownloader) and read by ImageLoader.decode.
 */
public class ThumbnailSize {

    private final int width;
    private final int height;
    private final int quality;
    private boolean keepAspect;
    private boolean filterBitmap;
    private boolean cropped;
    private boolean simple;

    /**
     * Width, height and quality are fixed once built; the flags start false, and only keepAspect
     * and filterBitmap have setters.
     */
    public ThumbnailSize(int width, int height, int quality) {
        this.width = width;
        this.height = height;
        this.quality = quality;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isCropped() {
        return cropped;
    }

    public boolean isSimple() {
        return simple;
    }

    public void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    public void setFilterBitmap(boolean filterBitmap) {
        this.filterBitmap = filterBitmap;
    }
}
