package unnamed;

import java.util.Map;
import java.util.UUID;

/**
 * The format of a track, with its DRM init data (null when it has none).
 */
public final class SampleResult {
    public TrackFormat format;
    /**
     * One init data blob for each DRM scheme, keyed by its UUID.
     */
    public Map<UUID, byte[]> drmInitData;
}
