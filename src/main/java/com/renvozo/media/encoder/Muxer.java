package com.renvozo.media.encoder;

/**
 * Base of the muxers: the output file, its container format and how many tracks go into it.
 */
public abstract class Muxer {
    public enum FORMAT {
        MPEG4
    }

    protected final String outputPath;
    protected final FORMAT format;
    protected final int numTracks;

    protected Muxer(String outputPath, FORMAT format, int numTracks) {
        this.outputPath = outputPath;
        this.format = format;
        this.numTracks = numTracks;
    }
}
