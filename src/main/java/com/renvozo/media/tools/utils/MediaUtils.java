/*
 * Declares two static native calls that take file paths and metadata names. The static block loads
 * the native libraries at class initialization so these methods can be bound.
 */
package com.renvozo.media.tools.utils;

import unnamed.MmNativeLoader;

public class MediaUtils {

	static {
		MmNativeLoader.loadNativeLibs();
	}

	public native static String getMetaDataUtils(String inputFile,
			String metaName);

	public native static int mediaMetaDataUtils(String video, String outvideo,
			String mataName, String metaData, boolean isAudioVideo);


}
