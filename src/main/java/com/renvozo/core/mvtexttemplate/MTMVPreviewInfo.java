/*
 * Wraps one native preview-parameter object holding preview state, current time and background
 * bitmap. Setters forward through the stored handle, and getInstancePreviewInfo supplies the
 * handle that the three-argument constructor of MTTextEffectJNI takes as previewObj.
 */
package com.renvozo.core.mvtexttemplate;

import android.graphics.Bitmap;

/**
 * 应用界面预览参数
 */
public class MTMVPreviewInfo extends NativeBaseClass {
    /**
     * These public fields are separate from the native copy; setPreviewState, setCurrentTime and
     * setPreviewBackgroundBitmap don't update them.
     */
    public int mCurrentTime;    //预览当前时间
    public boolean mIsPreviewState; //预览状态
    public Bitmap mImage;   //预览背景

    private long instancePreviewInfo;

    public MTMVPreviewInfo() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                instancePreviewInfo = nCreatePreviewInfo();
            }
        });
    }

    public long getInstancePreviewInfo() {
        return instancePreviewInfo;
    }

    public void setPreviewState(boolean isPreview) {
        nPreviewState(instancePreviewInfo, isPreview);
    }

    public void setCurrentTime(int currentTime) {
        nPreviewCurrentTime(instancePreviewInfo, currentTime);
    }

    public void setPreviewBackgroundBitmap(Bitmap bitmap) {
        nPreviewImage(instancePreviewInfo, bitmap);
    }

    private native long nCreatePreviewInfo();

    private native void nPreviewState(long naPreviewInfo, boolean isPreview);

    private native void nPreviewCurrentTime(long naPreviewInfo, int currentTime);

    private native void nPreviewImage(long naPreviewInfo, Bitmap bitmap);

}
