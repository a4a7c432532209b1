/*
 * Java handle for a native timeline, the top container. Groups, the BGM track, subtitles and
 * watermarks are attached by passing their native pointers. The timeline also carries audio,
 * shader, beauty and transition settings. The no-argument constructor calls native_setup(0) and
 * then marks the result owned, while the pointer constructor wraps an existing timeline without
 * owning it. release finalizes only an owned native object, but in every case it clears the
 * pointer and marks the object released; finalize throws if release was skipped.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import unnamed.LibraryLoader;

public class MTMVTimeLine {
    @Keep
    private long mNativeContext;
    /**
     * Decides whether release calls native_finalize. Only the no-argument constructor sets it
     * true.
     */
    protected boolean ownsNative;
    protected boolean released;

    private static native void native_init();

    private native void native_finalize();

    private native void native_setup(long cPtr);

    private native void native_cleanup();

    static {
        LibraryLoader.load();
        native_init();
    }

    /**
     * ownsNative becomes true only after native_setup(0) has returned.
     */
    public MTMVTimeLine() {
        this.mNativeContext = 0;
        this.ownsNative = false;
        this.released = false;
        native_setup(0);
        this.ownsNative = true;
    }

    /**
     * Wraps an existing native timeline without taking ownership, so release will not call
     * native_finalize on it.
     */
    public MTMVTimeLine(long nativeTimeLine) {
        this.mNativeContext = 0;
        this.ownsNative = false;
        this.released = false;
        native_setup(nativeTimeLine);
    }

    /**
     * ownsNative is cleared before finalizing, so a second release does not finalize again. The
     * pointer is zeroed and released is set whether or not the timeline was owned.
     */
    public void release() {
        if (ownsNative) {
            ownsNative = false;
            native_finalize();
        }
        mNativeContext = 0;
        released = true;
    }

    public long getNativeContext() {
        return this.mNativeContext;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            throw new RuntimeException("MTMVTimeLine native res leak, please call func `release`");
        }
        super.finalize();
    }

    public native long getDuration();

    public native int getGroupNum();

    private native long getGroup_native(int index);

    private native void pushFrontGroup(long groupPtr);

    private native void pushBackGroup(long groupPtr);

    private native boolean insertGroupBefore(long groupPtr, long beforeGroupPtr);

    private native boolean removeGroup(long groupPtr);

    public native void removeAllGroups();

    private native int addWatermark(long watermarkPtr);

    private native void removeWatermark(long watermarkPtr);

    private native int setWatermark(long watermarkPtr);

    private native long getTextTemplateManager_native();

    private native void addSubtitle(long subtitlePtr);

    private native void removeSubtitle(long subtitlePtr);

    private native void addVFXTrack(long trackPtr);

    private native void removeVFXTrack(long trackPtr);

    public native void setVolume(float volume, int index);

    public native float getVolume(int index);

    public native void setAudioFadeIn(int duration);

    public native void setAudioFadeOut(int duration);

    @Deprecated
    public native void setLiveFilter(String filter);

    private native void setBgm(long trackPtr);

    public native void setBackgroundType(int type);

    public native void setBackgroundColor(int r, int g, int b);

    public native long pushShaderApplyList(int shaderID, int type, long startPos, long duration, float param);

    public native int removeShaderFromApplyList(long handle);

    public native void setEnableGlobalShader(boolean enable);

    public native void setGlobalShaderParam(int index, float value);

    public native void setGlobalShaderParam(float snowness, float grain, float tone, float brightness, float saturation, float sharpEn);

    public native void setEnableBeauty(boolean enable, int alpha);

    public native void setBeautyArea(boolean enable);

    public native void setEnableDarkCorner(boolean enable, float strength);

    public native void setDarkCornerFile(String mask, boolean invert);

    public native void setEnableSoftFocus(boolean enable);

    public native void setSoftFocusMaskFile(String file, boolean invert);

    public native void setSoftFocusBlur(float blur);

    private native void setTailFactory(long factoryPtr);

    public native void setShaderFactory(long factoryPtr);

    private native void setShaderDrawFunc(long funcPtr);

    public native void setShaderID(int shaderID, int type, float sizeRatio);

    public native void setTransitionFactory(long factoryPtr, int type);

    public native boolean hasTransition();

    public native long[] getTransitionPositions();

    public static native void setSeed(long seed);

    /**
     * Appends the group at the back. A null group is passed as pointer 0.
     */
    public void addGroup(MTMVGroup group) {
        pushBackGroup(MTMVGroup.getNativeContext(group));
    }

    /**
     * A null track passes pointer 0 to native setBgm.
     */
    public void setBgmTrack(MTMVTrack track) {
        setBgm(MTMVTrack.getNativeContext(track));
    }

    /**
     * This calls subtitle.getNativeContext directly instead of a null-safe static lookup, so a
     * null subtitle throws NullPointerException.
     */
    public void addSubtitleObject(MTSubtitle subtitle) {
        addSubtitle(subtitle.getNativeContext());
    }

    /**
     * Uses the null-safe static getNativeContext that MTWatermark inherits from MTITrack, and
     * returns the native int result unchanged.
     */
    public int addWatermarkObject(MTWatermark watermark) {
        return addWatermark(MTWatermark.getNativeContext(watermark));
    }

    /**
     * Looks up the pointer the same way as addWatermarkObject, so a null watermark passes 0.
     */
    public void removeWatermarkObject(MTWatermark watermark) {
        removeWatermark(MTWatermark.getNativeContext(watermark));
    }
}
