/*
 * Static native bindings for a native audio tempo processor addressed by a long handle.
 * new_AudioTempoUtils returns the handle, delete_AudioTempoUtils takes only it, and every
 * AudioTempoUtils_ call takes it together with the Java AudioTempoUtils. The setters, init and
 * release return int status codes, while transfer and flush return processed audio as byte arrays.
 */
package com.renvozo.media.utils;

/**
 * Native side of the audio tempo processor (AudioTempoUtils), in the media recorder library.
 */
public class MediaRecorderModuleJNI {
    public static native long new_AudioTempoUtils();

    public static native void delete_AudioTempoUtils(long ptr);

    public static native int AudioTempoUtils_init(long ptr, AudioTempoUtils self);

    /**
     * perSampleBytes is the size of one sample. Stereo 16-bit audio at 44100 Hz with 2 bytes per
     * sample makes 44100 * 2 * 2 = 176,400 input bytes per second.
     */
    public static native int AudioTempoUtils_setInAudioParam(long ptr, AudioTempoUtils self, int sampleRate, int channelNum,
                                                             int perSampleBytes);

    public static native int AudioTempoUtils_setRecordRate(long ptr, AudioTempoUtils self, float recordRate);

    public static native int AudioTempoUtils_setRecordPitch(long ptr, AudioTempoUtils self, float pitch);

    public static native int AudioTempoUtils_setDropFrame(long ptr, AudioTempoUtils self, float[] dropFrame, int dropConstant);

    /**
     * Each call passes one input buffer and returns the processed bytes as a byte array. flush
     * returns a byte array without taking any input.
     */
    public static native byte[] AudioTempoUtils_transfer(long ptr, AudioTempoUtils self, byte[] inBuff, int loop);

    public static native byte[] AudioTempoUtils_flush(long ptr, AudioTempoUtils self);

    public static native int AudioTempoUtils_release(long ptr, AudioTempoUtils self);

    public static native int AudioTempoUtils_setOutDataLimitDuration(long ptr, AudioTempoUtils self, long duration);

    public static native int AudioTempoUtils_setNolinearBezierParam(long ptr, AudioTempoUtils self, float recordRate, float keyRate,
                                                                    float sx0, float sy0, float sx1);
}
