/*
 * Wraps one native video-info object describing a clip: its file path, start time and duration,
 * speed, rotation, track indices, and zooming or shifting effect. The constructor creates the
 * native object, and each setter forwards to it through the stored handle. MTMtxxTransition
 * collects the getInstanceVideosInfo values from a list of these objects to build a timeline or
 * apply zooming to it.
 */
package com.renvozo.core.mvTransition;

/**
 * 视频效果信息
 */
public class TransitionVideoInfo  extends NativeBaseClass{

    private long instanceVideoInfo;

    /**
     * These are the type codes for setVideoZoomingType: 0 means no effect, and 5001 to 5006 select
     * the directions named below.
     */
    public static final int MIXV_Mv_Filter_None = 0;
    public static final int MIXV_Mv_Filter_Larger = 5001;       //放大
    public static final int MIXV_Mv_Filter_Narrow = 5002;       //缩小
    public static final int MIXV_Mv_Filter_LeftShift = 5003;    //向左推移
    public static final int MIXV_Mv_Filter_RightShift = 5004;    //向右推移
    public static final int MIXV_Mv_Filter_UpShift = 5005;       //向上推移
    public static final int MIXV_Mv_Filter_DownShift = 5006;     //向下推移

    public TransitionVideoInfo() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                // If the library isn't linked yet, trySyncRunNativeMethod loads it and runs this
                // again, so the handle is set on the retry.
                instanceVideoInfo = nCreateVideos();
            }
        });
    }

    public long getInstanceVideosInfo() {
        return instanceVideoInfo;
    }

    public void setVideoRotateType(int rotateType) {
        nSetVideoRotateType(instanceVideoInfo, rotateType);
    }

    public void setVideoInfoIndex(int videoID, int trackID, int groudID) {
        // The int returned by the native setter is dropped.
        nSetVideoInfoIndex(instanceVideoInfo, videoID, trackID, groudID);
    }

    public void setVideoFilePath(String path) {
        nSetVideoFilePath(instanceVideoInfo, path);
    }

    public void setVideoTime(int beginTime, int duration) {
        nSetVideoTime(instanceVideoInfo, beginTime, duration);
    }

    /**
     * @param speed 视频的播放速度
     */
    public void setVideoSpeed(float speed) {
        nSetVideoSpeed(instanceVideoInfo, speed);
    }

    /**
     * @param effect 0: 无效果, 5001:放大特效, 5002:缩小特效, 5003:左移特效, 5004:右移特效, 5005:上移特效, 5006:下移特效
     */
    public void setVideoZoomingType(int effect) {
        nSetVideoZoomingType(instanceVideoInfo, effect);
    }

    /**
     * @param percentTime 放大、缩小、推移特效开始时间，占组总时间的百分比
     */
    public void setVideoZoomingPercentTime(float percentTime) {
        nSetVideoZoomingPercentTime(instanceVideoInfo, percentTime);
    }

    public void releaseVideosInfo() {
        // The handle field keeps its value after this call, so any later setter still passes the
        // same handle to native code.
        nfinalizer(instanceVideoInfo);
    }

    private native void nfinalizer(long nVideos);

    private native long nCreateVideos();

    private native void nSetVideoRotateType(long naVideos, int rotateType);
    private native int nSetVideoInfoIndex(long naVideos, int videoID, int trackID, int groudID);

    private native int nGetTrackID(long naVideos);

    private native int nGetGroupID(long naVideos);

    private native void nSetVideoFilePath(long naVideos, String path);

    private native void nSetVideoTime(long naVideos, int beginTime, int duration);

    private native void nSetVideoSpeed(long naVideos, float speed);

    private native void nSetVideoZoomingType(long naVideos, int effect);

    private native void nSetVideoZoomingPercentTime(long naVideos, float percentTime);

}
