/*
 * MTITrack subclass that holds private native creators and texture updaters for picture and text
 * template tracks. Its protected constructor passes the pointer straight to MTITrack, and
 * MTWatermark builds on it.
 */
package com.renvozo.media.mtmvcore;

public class MTSpriteTrack extends MTITrack {
    protected MTSpriteTrack(long nativeContext) {
        super(nativeContext);
    }

    private static native long createPictureTrack(String path, long startPos, long duration);

    private static native long createTextTemplateTrack(String path);

    private static native void updateTexture(long trackPtr, String path);

    private static native void updateTexture(long trackPtr, String path, int width, int height);
}
