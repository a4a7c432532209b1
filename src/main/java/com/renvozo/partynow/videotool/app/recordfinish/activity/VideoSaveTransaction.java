/*
 * Holds a nested enum naming two outcomes: saving to the album or sharing the video.
 */
package com.renvozo.partynow.videotool.app.recordfinish.activity;

public class VideoSaveTransaction {

    public enum Type {
        SAVE_TO_ALBUM,
        SHARE_VIDEO
    }
}
