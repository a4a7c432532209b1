/*
 * A Java view of a native framebuffer held as a handle. Each property getter asks native code once
 * and stores the answer in a field. A field value of 0 (or -1 for the missing flag) means the
 * value has not been fetched yet. lock, unlock and activate are passed to native code on every
 * call.
 */
package com.renvozo.gpuimagex;

import unnamed.TextureOptions;

public class Framebuffer {
    private long nativeHandle = 0;

    private int width = 0;
    private int height = 0;
    /**
     * Three states: -1 not yet asked, 1 missing, 0 present.
     */
    private int missingFlag = -1;
    private int texture = 0;
    private int framebufferId = 0;
    private TextureOptions options = null;

    public Framebuffer(long handle) {
        nativeHandle = handle;
    }

    public long getHandle() {
       return nativeHandle;
    }

    /**
     * A native width of 0 is never cached, so it is asked for again on each call; the same holds
     * for height, texture and framebufferId.
     */
    public int getWidth() {
        if (width == 0) {
            width = width(nativeHandle);
        }
        return width;
    }

    public int getHeight() {
        if (height == 0) {
            height = height(nativeHandle);
        }
        return height;
    }

    public int getTexture() {
        if (texture == 0) {
            texture = texture(nativeHandle);
        }
        return texture;
    }

    public int getFramebufferId() {
        if (framebufferId == 0) {
            framebufferId = framebuffer(nativeHandle);
        }
        return framebufferId;
    }

    public boolean isMissingFramebuffer() {
        if (missingFlag == -1) {
            missingFlag = missingFramebuffer(nativeHandle) ? 1 : 0;
        }
        return missingFlag == 1;
    }

    /**
     * Maps the native array by position: index 0 minFilter, 1 magFilter, 2 wrapS, 3 wrapT, 4
     * internalFormat, 5 format, 6 type. The array needs at least seven elements.
     */
    public TextureOptions getTextureOptions() {
        if (null == options) {
            int[] result = textureOptions(nativeHandle);
            options = new TextureOptions();
            options.minFilter = result[0];
            options.magFilter = result[1];
            options.wrapS = result[2];
            options.wrapT = result[3];
            options.internalFormat = result[4];
            options.format = result[5];
            options.type = result[6];

        }
        return options;
    }

    /**
     * Not cached; every call goes to native code with this handle.
     */
    public void lock() {
        lock(nativeHandle);
    }

    public void unlock() {
        unlock(nativeHandle);
    }

    public void activate() {
        activateFramebuffer(nativeHandle);
    }

    private native long initWithTexture(int imageTexture, int width, int height, int textureOrientation, int min, int mag, int maxS, int maxT, int minColorAttachment, int magColorAttachment);

    private native void activateFramebuffer(long handle);

    private native int[] textureOptions(long handle);

    private native int texture(long handle);

    private native int framebuffer(long handle);

    private native int width(long handle);

    private native int height(long handle);

    private native boolean missingFramebuffer(long handle);

    private native void lock(long handle);

    private native void unlock(long handle);

    private native void enableReferenceCounting(long handle);

    private native void disableReferenceCounting(long handle);
}
