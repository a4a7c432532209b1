/*
 * Runs a native OpenGL performance check once the static block has called loadMakeup3XLibrary.
 */
package com.renvozo.makeup.tool;

import com.renvozo.makeup.MteMakeup3XNativeBaseClass;

public class PerformanceDetector extends MteMakeup3XNativeBaseClass {
	static {
		loadMakeup3XLibrary();
	}

	/**
	 * A times value of zero or less skips the native call and returns 0.
	 */
	public int DetectOpenGLPerformance(int times) {
		int ret = 0;
		if (times > 0)
			ret = nativeDetectOpenGLPerformance(times);
		return ret;
	}

	private static native int nativeDetectOpenGLPerformance(int kernelSize);
}
