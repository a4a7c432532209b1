/*
 * Holds a native video descriptor created on construction; each setter forwards its value together
 * with that handle, and getInstanceVideosInfo hands the handle to other native code. The setters
 * do not write the public fields, so those fields do not reflect what was sent to native code.
 */
package com.renvozo.core;

import android.util.Log;

import unnamed.LibraryLoader;

public class VideoInfo {
    public String mVideoPath;
    public int mVideoStartTime = 0;
    public int mVideoDuration  = 0;
    public int mRotateType     = 0;
    private long instanceVideoInfo;

    public VideoInfo(){
        instanceVideoInfo = nCreateVideos();
        Log.v("xiaoxw","VideoInfo:instanceVideoInfo="+instanceVideoInfo);
    }

    public long getInstanceVideosInfo(){
        return instanceVideoInfo;
    }

    public void setVideoRotateType(int rotateType){
        nVideoRotateType(instanceVideoInfo, rotateType);
    }

    public void setVideoFilePath(String videoPath){
        nVideoFilePath(instanceVideoInfo, videoPath);
    }

    public void setVideoTime(int startTime, int duration){
        nVideoTime(instanceVideoInfo, startTime, duration);
    }

    public void setVideoSpeed(float speed){
        nVideoSpeed(instanceVideoInfo, speed);
    }

    private native long nCreateVideos();
    private native void nVideoRotateType(long instanceVideos, int rotatetype);
    private native void nVideoFilePath(long instanceVideos, String videoFilePath);
    private native void nVideoTime(long instanceVideos, int starttime, int duration);
    private native void nVideoSpeed(long instanceVideos, float speed);
    static {
        // Load failures are logged and swallowed, so the class still initializes and a missing
        // library only shows up at the first native call.
        try {
            LibraryLoader.load();
            System.loadLibrary("meipaiLyricsMvEffect");
        } catch (Throwable e) {
            Log.e("xxw", "##### Load Library error: " + e.toString(), e);
        }
    }
}
