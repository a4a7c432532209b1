/*
 * Asks a native framebuffer cache for framebuffers of a given size and texture options, and wraps
 * each handle it returns.
 */
package com.renvozo.gpuimagex;

import unnamed.TextureOptions;

public class FramebufferCache {
    private long nativeCache = 0;

    /**
     * The assert rejects a 0 cache handle only when assertions are enabled.
     */
    FramebufferCache(long cache) {
        assert !(cache == 0);
        nativeCache = cache;
    }

    /**
     * options must be non-null, because its seven fields are unpacked into separate native
     * arguments. A new wrapper is returned each time, and the handle is not checked for 0.
     */
    public Framebuffer getFramebuffer(int width, int height, boolean onlyT, TextureOptions options) {
        long handle = fetchFramebuffer(nativeCache, width, height, onlyT, options.minFilter, options.magFilter, options.wrapS, options.wrapT, options.internalFormat, options.format, options.type);
        return new Framebuffer(handle);
    }

    private native long fetchFramebuffer(long handle, int width, int height, boolean onlyTexture, int minFilter, int magFilter, int wrapS, int wrapT, int internalFormat, int format, int type);

}
