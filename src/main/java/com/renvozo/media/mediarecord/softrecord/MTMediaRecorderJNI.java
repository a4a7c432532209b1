/*
 * Static native bindings for one native recorder addressed by a long handle. new_MediaRecorder
 * creates the object and returns the handle, and delete_MediaRecorder takes only that handle.
 * Every MediaRecorder_ call takes the handle together with the owning Java MediaRecorder and
 * returns a native int status. Input and output video and audio parameters are set separately, so
 * the native side receives both the incoming format and the format to encode.
 */
package com.renvozo.media.mediarecord.softrecord;

/**
 * Native side of the software recorder (MediaRecorder): encodes the written camera and audio
 * data into the record file and reports through MediaRecorder.postInfo.
 */
public class MTMediaRecorderJNI {
    /**
     * The returned handle is what the delete call and every MediaRecorder_ call take as ptr.
     */
    public static native long new_MediaRecorder();

    public static native void delete_MediaRecorder(long ptr);

    public static native int MediaRecorder_init(long ptr, MediaRecorder self);

    public static native int MediaRecorder_prepare(long ptr, MediaRecorder self);

    public static native int MediaRecorder_setInVideoParam(long ptr, MediaRecorder self, int width, int height, int fps);

    public static native int MediaRecorder_setOutVideoParam(long ptr, MediaRecorder self, int width, int height);

    public static native int MediaRecorder_setInAudioParam(long ptr, MediaRecorder self, int channel, int sampleRate, int sampleFormat);

    public static native int MediaRecorder_setOutAudioParam(long ptr, MediaRecorder self, int channel, int sampleRate, int sampleFormat);

    public static native int MediaRecorder_setRecordFile(long ptr, MediaRecorder self, String file);

    public static native int MediaRecorder_setVideoRotate(long ptr, MediaRecorder self, int rotate);

    public static native int MediaRecorder_setKeyFrameInterval(long ptr, MediaRecorder self, int interval);

    public static native int MediaRecorder_setVideoBitRate(long ptr, MediaRecorder self, int bitRate);

    public static native int MediaRecorder_setRecordRate(long ptr, MediaRecorder self, float rate);

    public static native int MediaRecorder_setRecordPitch(long ptr, MediaRecorder self, float pitch);

    public static native int MediaRecorder_setCropRegion(long ptr, MediaRecorder self, int x, int y, int w, int h);

    public static native int MediaRecorder_start(long ptr, MediaRecorder self);

    /**
     * The byte count travels as a separate long rather than being taken from data.length, and type
     * and timestamp go with each write.
     */
    public static native int MediaRecorder_writeData(long ptr, MediaRecorder self, byte[] data, long size, int type, long timestamp);

    public static native int MediaRecorder_stop(long ptr, MediaRecorder self);

    public static native int MediaRecorder_release(long ptr, MediaRecorder self);
}
