package com.renvozo.core.imageloader;

/**
 * Size, format and EXIF orientation of an image, as read by an IImageLoader.
 */
public class ImageInfo {
    /** Image file formats; nativeInt is the format's number in the image engine. */
    public enum ImageFormat {
        /**
         * The numbers are the engine's format codes; keep them when adding formats.
         */
        JPEG(0), PNG(1), WEBP(2);

        public final int nativeInt;

        ImageFormat(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /** EXIF orientations, in the order of their EXIF values 0..8. */
    public enum ImageExif {
        ORIENTATION_UNDEFINED, ORIENTATION_NORMAL, ORIENTATION_FLIP_HORIZONTAL, ORIENTATION_ROTATE_180,
        ORIENTATION_FLIP_VERTICAL, ORIENTATION_TRANSPOSE, ORIENTATION_ROTATE_90, ORIENTATION_TRANSVERSE,
        ORIENTATION_ROTATE_270
    }

    /**
     * Width and height stay 0 until a loader sets them.
     */
    private int width;
    private int height;
    private ImageFormat imageFormat = ImageFormat.JPEG;
    /**
     * UNDEFINED until a loader sets it, for example when EXIF was not read.
     */
    private ImageExif exif = ImageExif.ORIENTATION_UNDEFINED;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }

    public ImageExif getExif() {
        return exif;
    }

    public void setExif(ImageExif exif) {
        this.exif = exif;
    }
}
