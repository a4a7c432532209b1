package com.renvozo.media.mtmvcore;

/**
 * Receiver the MV engine reports touches on a track to (MTITrack.setTouchCallback).
 */
public interface TrackTouchListener {
}
