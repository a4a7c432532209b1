package com.renvozo.media.tools.utils.colors;

import java.nio.ByteBuffer;

/**
 * Java side of the native colour converter: RGBA pixels into a YUV 4:2:0 layout; true on success.
 */
public class YUVUtils {
    /**
     * An I420 frame needs width * height * 3 / 2 bytes: 1280 x 720 needs 1382400.
     */
    public static native boolean ARGB2I420(ByteBuffer argb, ByteBuffer yuv, int width, int height);

    public static native boolean ARGB2NV12(ByteBuffer argb, ByteBuffer yuv, int width, int height);

    public static native boolean ARGB2NV21(ByteBuffer argb, ByteBuffer yuv, int width, int height);
}
