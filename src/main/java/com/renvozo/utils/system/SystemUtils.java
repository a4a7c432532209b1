/*
 * Caches Android SDK level checks as constants computed once at class load, and declares a checked
 * exception type.
 */
package com.renvozo.utils.system;

import android.os.Build;

public class SystemUtils {

	/**
	 * Each flag is true when SDK_INT is at least its number. For example, on level 19,
	 * sdkAtLeast19 and every lower flag are true, while sdkAtLeast21 is false.
	 */
	public static final boolean sdkAtLeast5 = Build.VERSION.SDK_INT >= 5;
	public static final boolean sdkAtLeast8 = Build.VERSION.SDK_INT >= 8;
	public static final boolean sdkAtLeast9 = Build.VERSION.SDK_INT >= 9;
	public static final boolean sdkAtLeast11 = Build.VERSION.SDK_INT >= 11;
	public static final boolean sdkAtLeast14 = Build.VERSION.SDK_INT >= 14;
	public static final boolean sdkAtLeast18 = Build.VERSION.SDK_INT >= 18;
	public static final boolean sdkAtLeast19 = Build.VERSION.SDK_INT >= 19;
	public static final boolean sdkAtLeast21 = Build.VERSION.SDK_INT >= 21;
	
	public static class SystemUtilsException extends Exception {
		private static final long serialVersionUID = -7256483361095147596L;

		public SystemUtilsException() {
			super();
		}

		public SystemUtilsException(Throwable pThrowable) {
			super(pThrowable);
		}
	}
}
