/*
 * Java handle for a native subtitle, built directly from a text file, a plist file, a start
 * position and a duration. MTMVTimeLine attaches it through getNativeContext. The caller must call
 * release, which runs native_finalize and marks the object released, or finalize throws. The
 * static block loads the library and runs native_init first.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import unnamed.LibraryLoader;

public class MTSubtitle {
    @Keep
    private long mNativeContext = 0;
    protected boolean released = false;

    private static native void native_init();

    private native void native_finalize();

    private native void native_setup(String textFile, String plistFile, long startPos, long duration);

    private native void native_cleanup();

    static {
        LibraryLoader.load();
        native_init();
    }

    /**
     * Only textFile is checked, and a null or empty value throws IllegalArgumentException.
     * plistFile is passed on as given.
     */
    public MTSubtitle(String textFile, String plistFile, long startPos, long duration) {
        if (textFile == null || textFile.isEmpty() || "".equals(textFile)) {
            throw new IllegalArgumentException("textFile、plistFile cannot be all empty");
        }
        native_setup(textFile, plistFile, startPos, duration);
    }

    public void release() {
        native_finalize();
        released = true;
    }

    /**
     * Throws a RuntimeException at collection when release was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            throw new RuntimeException("MTSubtitle native res leak, please call func `release`");
        }
        super.finalize();
    }

    /**
     * Final, so no subclass can change the pointer that MTMVTimeLine.addSubtitleObject reads.
     */
    public final long getNativeContext() {
        return this.mNativeContext;
    }

    public native void updateText(String text);

    public native void updateText(String text, int width, int height);

    public native float getWidth();

    public native float getHeight();

    public native void recycle();

    public native void setVisible(boolean visible);

    public native void setScale(float scale);

    public native void setCenter(float x, float y);

    public native void setRotateAngle(float angle);

    public native void setDuration(long duration);

    public native void setStartPos(long startPos);

    public native void setFlip(int flip);

    public native void setScale(float scaleX, float scaleY);

    public native void setAlpha(float alpha);

    public native void setTextColor(int r, int g, int b);

    public native void setTextUseColor(boolean useColor);

    public native void setTextWidthAndHeight(int width, int height);

    public native void setTextAlphaPremultiplied(boolean premultiplied);
}
