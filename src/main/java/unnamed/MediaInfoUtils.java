/*
 * Probes a local media file with MediaMetadataRetriever and returns its video width, height and
 * duration. A missing key, an unparsable number or a retriever failure all give null instead of a
 * partial result. The retriever is released on every path, including the early returns.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * Probes a media file for its video size and duration.
 */
public class MediaInfoUtils {

    /**
     * @return the file's size and duration, or null when the file cannot be read
     */
    public static MediaSourceInfo getMediaSourceInfo(Context context, String path) {
        // A null or empty path returns before any retriever is created.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // All three keys are needed; a file lacking any of them, such as one with no video
            // size, gives null.
            if (width == null || height == null || duration == null) {
                return null;
            }
            // The duration key is in milliseconds, and the float division turns it into seconds;
            // for example, "12345" becomes 12.345.
            return new MediaSourceInfo(Integer.parseInt(width), Integer.parseInt(height),
                    Long.parseLong(duration) / 1000f);
        } catch (RuntimeException e) {
            // This also catches NumberFormatException from the parse calls, since it is a
            // RuntimeException.
            EditorLog.logError("MediaInfoUtils", e);
            return null;
        } finally {
            // A failure in release is swallowed so it cannot replace the value already being
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static class MediaSourceInfo {
        private final int width;
        private final int height;
        private final float duration;

        MediaSourceInfo(int width, int height, float duration) {
            this.width = width;
            this.height = height;
            this.duration = duration;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * In seconds.
         */
        public float getDuration() {
            return duration;
        }
    }
}
