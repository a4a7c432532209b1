package unnamed;

/**
 * Plain width and height pair; the default constructor gives 0 by 0.
 */
public class Size2 {
    public int width, height;

    public Size2(int w, int h) {
        width = w;
        height = h;
    }

    public Size2() {
        width = 0;
        height = 0;
    }

    /**
     * Two sizes are equal only when both width and height match; hashCode agrees with equals.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Size2) {
            Size2 size = (Size2) other;
            return width == size.width && height == size.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }
}
