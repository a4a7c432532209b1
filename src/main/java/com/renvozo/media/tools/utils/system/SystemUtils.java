/*
 * Captures Android SDK level thresholds as boolean constants, evaluated once when the class
 * initializes, and defines a checked exception that can wrap a cause.
 */
package com.renvozo.media.tools.utils.system;

import android.os.Build;

public class SystemUtils {

	public static final boolean SDK_AT_LEAST_5 = Build.VERSION.SDK_INT >= 5;
	public static final boolean SDK_AT_LEAST_8 = Build.VERSION.SDK_INT >= 8;
	public static final boolean SDK_AT_LEAST_9 = Build.VERSION.SDK_INT >= 9;
	public static final boolean SDK_AT_LEAST_11 = Build.VERSION.SDK_INT >= 11;
	public static final boolean SDK_AT_LEAST_14 = Build.VERSION.SDK_INT >= 14;
	public static final boolean SDK_AT_LEAST_18 = Build.VERSION.SDK_INT >= 18;
	public static final boolean SDK_AT_LEAST_19 = Build.VERSION.SDK_INT >= 19;
	public static final boolean SDK_AT_LEAST_21 = Build.VERSION.SDK_INT >= 21;

    /**
     * Checked exception, so callers must catch or declare it; the cause-taking constructor keeps
     * the original throwable for stack traces.
     */
    public static class SystemUtilsException extends Exception
	{
            public SystemUtilsException()
            {
                super();
            }

            public SystemUtilsException(Throwable pThrowable)
            {
                super(pThrowable);
            }

            private static final long serialVersionUID = -7256483361095147596L;
    }
}
