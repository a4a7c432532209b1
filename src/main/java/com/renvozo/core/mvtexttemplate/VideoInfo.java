/*
 * Wraps one native video-info object whose handle is created in the constructor and held in
 * instanceVideoInfo. The setters configure file path, trimmed time range, speed, rotation and zoom
 * on that native object by handle. MTTextTemplateEffect.createMTMVTimeline gathers these handles
 * through getInstanceVideosInfo to build a timeline. releaseVideosInfo hands the handle to the
 * native finalizer, so it belongs at the end of the object's use.
 */
package com.renvozo.core.mvtexttemplate;

public class VideoInfo extends NativeBaseClass {

    private long instanceVideoInfo = 0;

    public static final int VUE_Mv_Filter_None = 0;//原生
    public static final int VUE_Mv_Filter_Larger = 5001;//放大
    public static final int VUE_Mv_Filter_Narrow = 5002;//缩小
    public static final int VUE_Mv_Filter_LeftShift = 5003;//左移

    /**
     * Passes index, track ID and group ID straight to native. The int that nSetVideoInfoIndex
     * returns is not handed back to the caller.
     */
    public void setVideoInfoIndex(int videoInfoIndex, int trackID, int groupID){
        nSetVideoInfoIndex(instanceVideoInfo,videoInfoIndex,trackID,groupID);
    }

    public VideoInfo() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                // Assigned inside the Runnable so that a failed link triggers one library reload
                // and a second creation attempt.
                instanceVideoInfo = nCreateVideos();
            }
        });
    }


    public long getInstanceVideosInfo() {
        return instanceVideoInfo;
    }

    /**设置视频的旋转类型
     *
     * @param rotateType          旋转类型
     */
    public void setVideoRotateType(int rotateType) {
        nSetVideoRotateType(instanceVideoInfo, rotateType);
    }

    /**设置视频的缩放类型
     *
     * @param zoomingType          缩放类型
     */
    public void setVideoZoomingType(int zoomingType) {
        nSetVideoZoomingType(instanceVideoInfo, zoomingType);
    }


    /**设置视频文件路径
     * @param videoFilePath 文件路径
     */
    public void setVideoFilePath(String videoFilePath) {
        nSetVideoFilePath(instanceVideoInfo, videoFilePath);
    }

    /**设置要显示的视频的时间。诸如：裁剪8-10秒的三秒时间
     *
     * @param videoStartTime      视频开始的时间
     * @param videoDuration       视频显示的时长
     */
    public void setVideoTime(int videoStartTime,int videoDuration){
        // Start and duration go to native as a pair. For example, the documented crop of seconds 8
        // to 10 passes start 8 with a duration spanning that range.
        nSetVideoTime(instanceVideoInfo,videoStartTime, videoDuration);
    }

    /**设置视频的显示速度.如果设置视频为1倍速，该值为1.0f
     * @param videoSpeed                视频的显示速度
     */
    public void setVideoSpeed(float videoSpeed){
        nSetVideoSpeed(instanceVideoInfo,videoSpeed);
    }

    public void releaseVideosInfo(){
        // instanceVideoInfo is not cleared here. Make this the last call on the object, after it
        // has been handed to createMTMVTimeline.
        nfinalizer(instanceVideoInfo);
    }

    private native long nCreateVideos();

    private native void nSetVideoRotateType(long pointer, int rotateType);

    private native void nSetVideoTime(long pointer, int videoStartTime, int videoDuration);

    private native void nSetVideoFilePath(long pointer, String videoFilePath);

    private native void nSetVideoSpeed(long pointer, float videoSpeed);

    private native void nSetVideoZoomingType(long instanceVideoInfo, int zoomType);


    private native int nGetGroupID(long instance);
    private native int nGetTrackID(long instance);
    private native int nSetVideoInfoIndex(long instance, int index, int trackID, int groupID);
    private native void nfinalizer(long instance);
}
