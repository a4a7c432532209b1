/*
 * Wraps a SampleSource2 with per-track state and reference counting. After prepare, enableTrack
 * moves a track from 0 (disabled) to 1 (enabled), and readData moves it to 2 once its format has
 * been delivered. A seek marks the enabled tracks so their next read reports a discontinuity.
 * release closes the source only when the last reference is released.
 */
package unnamed;

import java.io.IOException;

public final class SampleSource {
    private boolean prepared;
    private TrackInfo[] tracks;
    private final SampleSource2 source;
    private int[] trackStates;
    private boolean[] pendingReset;
    /**
     * Starts at 0 and is set to -1 on every sample read, so a later seek to the same position
     * still runs.
     */
    private long lastSeekUs;
    private int referenceCount;

    public SampleSource(SampleSource2 source, int referenceCount) {
        this.source = (SampleSource2) Preconditions.checkNotNull(source);
        this.referenceCount = referenceCount;
    }

    public boolean prepare() throws IOException {
        if(!this.prepared) {
            if(this.source.prepare()) {
                this.prepared = true;
                this.tracks = this.source.getTracks();
                this.trackStates = new int[this.tracks.length];
                this.pendingReset = new boolean[this.tracks.length];
            }
        }

        return this.prepared;
    }

    public int getTrackCount() {
        Preconditions.check(this.prepared);
        return this.tracks.length;
    }

    public TrackInfo getTrack(int track) {
        Preconditions.check(this.prepared);
        return this.tracks[track];
    }

    public void enableTrack(int track, long positionUs) {
        Preconditions.check(this.prepared);
        // Enabling a track a second time fails this check.
        Preconditions.check(this.trackStates[track] == 0);
        this.trackStates[track] = 1;
        this.source.selectTrack(track);
        // Example: a new source enabled at 0 skips the seek because lastSeekUs is already 0, while
        // enabling at 5,000 µs always seeks.
        this.seekInternal(positionUs, positionUs != 0L);
    }

    public int readData(int track, long positionUs, SampleResult formatHolder, SampleBuffer sampleHolder, boolean onlyReadDiscontinuity) {
        // A negative track returns -2, meaning nothing was read, before any check.
        if(track < 0) {
            return -2;
        } else {
            Preconditions.check(this.prepared);
            Preconditions.check(this.trackStates[track] != 0);
            // After a seek each enabled track returns -5 once. A track whose format has not been
            // read then returns -4 with the format, and after that the source's sample results.
            if(this.pendingReset[track]) {
                this.pendingReset[track] = false;
                return -5;
            } else if(onlyReadDiscontinuity) {
                return -2;
            } else if(this.trackStates[track] != 2) {
                this.source.readFormat(track, formatHolder);
                this.trackStates[track] = 2;
                return -4;
            } else {
                this.lastSeekUs = -1L;
                int result = this.source.readSample(track, sampleHolder);
                return result;
            }
        }
    }

    public void release() {
        Preconditions.check(this.referenceCount > 0);
        --this.referenceCount;
        if(this.referenceCount == 0) {
            this.source.release();
        }

    }

    private void seekInternal(long positionUs, boolean allowNoop) {
        // allowNoop true forces the seek; false seeks only when the position differs from the last
        // seek.
        if(allowNoop || this.lastSeekUs != positionUs) {
            this.lastSeekUs = positionUs;
            this.source.seekTo(positionUs);

            for(int i = 0; i < this.trackStates.length; ++i) {
                if(this.trackStates[i] != 0) {
                    this.pendingReset[i] = true;
                }
            }
        }

    }
}
