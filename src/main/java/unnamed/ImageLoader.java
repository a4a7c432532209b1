/*
 * Lazily created singleton that decodes a thumbnail bitmap for a MediaCropInfo through
 * VideoThumbnailLoader, remembering the last requested path.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;

public class ImageLoader {

    private static ImageLoader instance;
    private boolean enabled;
    private String sourcePath;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
            instance.setEnabled(true);
        }
        return instance;
    }

    public Bitmap load(MediaCropInfo mediaInfo, ThumbnailSize size) throws IOException {
        this.sourcePath = mediaInfo.path;
        return decode(mediaInfo, size);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A null mediaInfo yields null; a null size falls back to 200 by 200, not simple and not
     * cropped.
     */
    private Bitmap decode(MediaCropInfo mediaInfo, ThumbnailSize size) throws IOException {
        Bitmap bitmap = null;
        if (mediaInfo != null) {

            int reqHeight = 200;
            int reqWidth = 200;
            boolean isSimple = false;
            boolean isCropped = false;
            if (size != null) {
                reqHeight = size.getHeight();
                reqWidth = size.getWidth();
                isSimple = size.isSimple();
                isCropped = size.isCropped();

            }

            String fileName = mediaInfo.path;
            // Non-simple requests for media whose length is zero or less take the video thumbnail
            // path; for example, a null size with length 0 calls getVideoThumbnail(path, 200,
            // 200), with height passed before width.
            if (!isSimple && mediaInfo.length <= 0) {
                bitmap = VideoThumbnailLoader.getVideoThumbnail(fileName, reqHeight, reqWidth);
            } else {
                bitmap = VideoThumbnailLoader.loadBitmap(fileName, mediaInfo, reqHeight, reqWidth, isCropped);
            }

        }
        return bitmap;
    }
}
