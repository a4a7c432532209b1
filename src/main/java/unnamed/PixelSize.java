/*
 * Mutable width-and-height pair compared by value and printed as widthxheight, e.g. 1920x1080.
 */
package unnamed;

public final class PixelSize {
    private int width;
    private int height;

    public PixelSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * A null other always counts as smaller; otherwise compares width times height, so 4x3 (12)
     * beats 2x5 (10).
     */
    public boolean isAreaGreaterThan(PixelSize other) {
        return other == null || (width * height) > (other.width * other.height);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PixelSize)) {
            return false;
        }
        PixelSize pixelSize = (PixelSize) obj;
        if (!(width == pixelSize.width && height == pixelSize.height)) {
            result = false;
        }
        return result;
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits and XORs in height, so swapped dimensions hash differently: 1x2
        // gives 65538 and 2x1 gives 131073.
        return this.height ^ ((this.width << 16) | (this.width >>> 16));
    }
}
