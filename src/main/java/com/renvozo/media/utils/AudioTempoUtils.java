/*
 * Wraps a native audio tempo and pitch object through a long handle. The public constructor asks
 * the JNI layer to create one and marks it owned. Each operation forwards that handle plus this
 * object to a matching static JNI function and returns its status code or byte array. Freeing
 * happens in delete, called explicitly or from finalize; the Java side enforces no call order.
 */
package com.renvozo.media.utils;

import android.util.Log;

import unnamed.NativeLoader;

public class AudioTempoUtils{

	protected transient boolean memoryOwn; 
	private  transient long nativePtr;
	private static String TAG = "MediaRecordCore";
	static {
		NativeLoader.loadNativeLibs();
	}

	/**
	 * With ownMemory false, delete only clears the handle and never frees the native object.
	 */
	protected AudioTempoUtils(long cObject, boolean ownMemory) {
		this.memoryOwn = ownMemory;
		this.nativePtr = cObject;
	}


	@Override
	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized and repeatable: the first call frees an owned object and zeroes the handle, so
	 * a later call or finalize does nothing.
	 */
	public synchronized void delete() {
		if(nativePtr != 0L) {
			if(this.memoryOwn) {
				this.memoryOwn = false;
				MediaRecorderModuleJNI.delete_AudioTempoUtils(this.nativePtr);
			}

			this.nativePtr = 0L;
		}
	}

	public AudioTempoUtils()
	{
		this(MediaRecorderModuleJNI.new_AudioTempoUtils(), true);
	}



	public int init()
	{
		return MediaRecorderModuleJNI.AudioTempoUtils_init(nativePtr, this);
	}


	public int setInAudioParam(int sampleRate, int channelNum, int perSampleBytes)
	{
		return MediaRecorderModuleJNI.AudioTempoUtils_setInAudioParam(nativePtr, this, sampleRate, channelNum, perSampleBytes);
	}

	public int setRecordRate(float recordRate)
	{
		Log.d(TAG, "set rate " + recordRate);
		return MediaRecorderModuleJNI.AudioTempoUtils_setRecordRate(nativePtr, this, recordRate);
	}

	public int setRecordPitch(float recordRate)
	{
		Log.d(TAG, "setRecordPitch " + recordRate);
		return MediaRecorderModuleJNI.AudioTempoUtils_setRecordPitch(nativePtr, this, recordRate);
	}

	public int setDropFrame(float[] dropFrame, int dropConstant)
	{
		return MediaRecorderModuleJNI.AudioTempoUtils_setDropFrame(nativePtr, this, dropFrame, dropConstant);
	}

	public byte[] transfer(byte[] inBuff, int loop)
	{
		return MediaRecorderModuleJNI.AudioTempoUtils_transfer(nativePtr, this, inBuff, loop);
	}

	public byte[] flush()
	{
		return MediaRecorderModuleJNI.AudioTempoUtils_flush(nativePtr, this);
	}
	
	public int release()
	{
		return MediaRecorderModuleJNI.AudioTempoUtils_release(nativePtr, this);
	}

	public int setOutDataLimitDuration(long duration) {
		return MediaRecorderModuleJNI.AudioTempoUtils_setOutDataLimitDuration(nativePtr, this, duration);
	}

	public int setNolinearBezierParam(float recordRate, float keyRate, float sx0, float sy0, float sx1) {
		return MediaRecorderModuleJNI.AudioTempoUtils_setNolinearBezierParam(nativePtr, this, recordRate, keyRate, sx0, sy0, sx1);
	}
}
