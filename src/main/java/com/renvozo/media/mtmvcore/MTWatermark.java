/*
 * Sprite track used as a timeline watermark. Two static factories reject a null or empty source
 * and return null when native creation gives pointer 0.
 */
package com.renvozo.media.mtmvcore;

public class MTWatermark extends MTSpriteTrack {
    protected MTWatermark(long nativeContext) {
        super(nativeContext);
    }

    public static MTWatermark newWatermark(String source) {
        if (source == null || source.isEmpty() || source.equals("")) {
            throw new IllegalArgumentException("source can not be null");
        }
        long ptr = createWatermarkTrack(source);
        if (ptr == 0) {
            return null;
        }
        return new MTWatermark(ptr);
    }

    /**
     * Only source is validated; frames, delay and plist go to native unchecked.
     */
    public static MTWatermark newWatermarkWithPlist(String source, int frames, int delay, String plist) {
        if (source == null || source.isEmpty() || source.equals("")) {
            throw new IllegalArgumentException("source can not be null");
        }
        long ptr = createWatermarkTrackWithPlist(source, frames, delay, plist);
        if (ptr == 0) {
            return null;
        }
        return new MTWatermark(ptr);
    }

    private static native long createWatermarkTrack(String source);

    private static native long createWatermarkTrackWithPlist(String source, int frames, int delay, String plist);
}
