/*
 * Media track source: prepare, list tracks, select and seek, read each track's format and samples,
 * then release.
 */
package unnamed;

import java.io.IOException;

public interface SampleSource2 {
    boolean prepare() throws IOException;

    TrackInfo[] getTracks();

    void selectTrack(int index);

    void seekTo(long timeUs);

    void readFormat(int track, SampleResult formatHolder);

    int readSample(int track, SampleBuffer sample);

    void release();
}
