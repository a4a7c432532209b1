/*
 * Writes messages to the Android log under the "LibSNS" tag, letting a call through only when the
 * current level is at or above that message's level.
 */
package com.renvozo.libmtsns.framwork.util;

import android.util.Log;

public class SNSLog {

	public enum DebugLevel implements Comparable<DebugLevel> {

		/**
		 * 关闭所有日志
		 */
		NONE,

		/**
		 * 只输出错误日志
		 */
		ERROR,

		/**
		 * 错误警告日志
		 */
		WARNING,

		/**
		 * 错误警告提示日志
		 */
		INFO,

		/**
		 * 错误警告提示调试日志
		 */

		DEBUG,
		/**
		 * 所有日志
		 */
		VERBOSE;

		public static DebugLevel ALL = DebugLevel.VERBOSE;

		public boolean isSameOrLessThan(DebugLevel other) {
			// Compares declaration order: true when this level is declared at or after other, so
			// DEBUG.isSameOrLessThan(INFO) is true.
			return this.compareTo(other)>=0;
		}
	}

	private static String TAG = "LibSNS";
	/**
	 * At ERROR only error() writes; debug, info and warning are filtered out.
	 */
	private static DebugLevel level = DebugLevel.ERROR;

	public static void debug(String msg) {
		if (level.isSameOrLessThan(DebugLevel.DEBUG)) {
			Log.d(TAG, msg);
		}
	}

	public static void info(String msg) {
		if (level.isSameOrLessThan(DebugLevel.INFO)) {
			Log.i(TAG, msg);
		}
	}

	public static void warning(String msg) {
		if (level.isSameOrLessThan(DebugLevel.WARNING)) {
			Log.w(TAG, msg);
		}
	}

	public static void error(String msg) {
		if (level.isSameOrLessThan(DebugLevel.ERROR)) {
			Log.e(TAG, msg);
		}
	}
}
