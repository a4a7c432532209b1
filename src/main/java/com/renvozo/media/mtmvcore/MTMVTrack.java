/*
 * Track for video or music sources. Static factories check the source string, ask native code for
 * a pointer and wrap it, returning null when native creation fails. The class adds Bezier
 * parameter setting on top of the MTITrack handle.
 */
package com.renvozo.media.mtmvcore;

public class MTMVTrack extends MTITrack {
    protected MTMVTrack(long cPtr) {
        super(cPtr);
    }

    /**
     * A null or empty URL throws IllegalArgumentException. A 0 pointer from native gives null
     * instead of a track.
     */
    public static MTMVTrack newVideoTrack(String videoUrl, long startPos, long duration, long fileStartTime) {
        if (videoUrl == null || videoUrl.isEmpty() || videoUrl.equals("")) {
            throw new IllegalArgumentException("source can not be null");
        }
        long ptr = createVideoTrack(videoUrl, startPos, duration, fileStartTime);
        if (ptr == 0) {
            return null;
        }
        return new MTMVTrack(ptr);
    }

    private static native long createVideoTrack(String source, long startPos, long duration, long fileStartTime);

    /**
     * Applies the same checks as newVideoTrack but uses the music track creator.
     */
    public static MTMVTrack newMusicTrack(String audioUrl, long startPos, long duration, long fileStartTime) {
        if (audioUrl == null || audioUrl.isEmpty() || audioUrl.equals("")) {
            throw new IllegalArgumentException("source can not be null");
        }
        long ptr = createMusicTrack(audioUrl, startPos, duration, fileStartTime);
        if (ptr == 0) {
            return null;
        }
        return new MTMVTrack(ptr);
    }

    private static native long createMusicTrack(String source, long startPos, long duration, long fileStartTime);

    private native void setBezierParam(long trackPtr, double x1, double y1, double x2, double y2, double elapsed);

    /**
     * Passes this track's own native pointer, found through the static getNativeContext, together
     * with the five values.
     */
    public void setBezier(double x1, double y1, double x2, double y2, double elapsed) {
        setBezierParam(getNativeContext(this), x1, y1, x2, y2, elapsed);
    }
}
