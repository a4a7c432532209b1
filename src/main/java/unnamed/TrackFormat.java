/*
 * Pairs a MediaFormat with its MIME type, which is read once when create builds the object; later
 * changes to the format's MIME key do not update mimeType.
 */
package unnamed;

import android.media.MediaFormat;

/**
 * The MediaFormat of a track with its MIME type.
 */
public final class TrackFormat {
    public final String mimeType;
    private final MediaFormat mediaFormat;

    private TrackFormat(MediaFormat mediaFormat) {
        this.mediaFormat = mediaFormat;
        this.mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
    }

    public static TrackFormat create(MediaFormat mediaFormat) {
        return new TrackFormat(mediaFormat);
    }

    public MediaFormat getMediaFormat() {
        return mediaFormat;
    }
}
