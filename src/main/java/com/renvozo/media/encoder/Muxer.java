package com.renvozo.media.encoder;

/**
 * Base of the muxers: each is built on the output file, its container format and how many tracks
 * go into it.
 */
public abstract class Muxer {
    /**
     * MPEG4 is the only container format a muxer can be given.
     */
    public enum FORMAT {
        MPEG4
    }

    protected Muxer(String outputPath, FORMAT format, int numTracks) {
    }
}
