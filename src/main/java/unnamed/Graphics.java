package unnamed;

/**
 * The drawing surface of a GL view: its size in pixels, and a request for one more frame.
 */
public interface Graphics {
    /**
     * Width and height are in pixels of the view's drawing surface.
     */
    int getWidth();

    int getHeight();

    void requestRendering();
}
