package unnamed;

/**
 * A track of a media source: its MIME type and duration (-1 when unknown).
 */
public final class TrackInfo {
    public final String mimeType;
    /**
     * In microseconds; check for -1 before using it in arithmetic.
     */
    public final long durationUs;

    public TrackInfo(String mimeType, long durationUs) {
        this.mimeType = mimeType;
        this.durationUs = durationUs;
    }
}
