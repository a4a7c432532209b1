/*
 * Sends debug and error messages to Android Log under a default or given tag, gated by a static
 * level. The shorter overloads fill in the default tag and a null throwable.
 */
package com.renvozo.media.tools.utils.debug;

import android.util.Log;

public class Logger {

	public enum LoggerLevel
	{
		NONE,
		ERROR,
		WARNING,
		INFO,
		Logger,
		VERBOSE;

		public static LoggerLevel ALL = VERBOSE;

		/**
		 * True when this constant's ordinal is at or past the given one. With VERBOSE (ordinal 5),
		 * both debug (threshold Logger, 4) and error (1) pass, while NONE (0) passes neither.
		 */
		public boolean isSameOrLessThan(LoggerLevel level)
		{
			if(compareTo(level) >= 0)
			{
				return true;
			}
			return false;
		}
	}

	private static String TAG = "MultimediaTools";

	private static String TAG_PREFIX = "";
	
	/**
	 * Private and never reassigned in this class, so every debug and error call reaches Log.
	 */
	private static LoggerLevel level = LoggerLevel.VERBOSE;
	
	public static void debug(String message)
	{
		debug(TAG, message, null);
	}
	
	public static void debug(String tag, String message)
	{
		debug(tag, message, null);
	}
	
	public static void debug(String tag, String message, Throwable t)
	{
		if(level.isSameOrLessThan(LoggerLevel.Logger))
		{
			if(t == null)
			{
				Log.d(tag, message);
			}
			else
			{
				Log.d(tag, message, t);
			}
		}
	}
	
	public static void error(String message)
	{
		error(TAG, message, null);
	}
	
	public static void error(String tag, String message)
	{
		error(tag, message, null);
	}
	
	public static void error(String tag, String message, Throwable t)
	{
		if(level.isSameOrLessThan(LoggerLevel.ERROR))
		{
			if(t == null)
			{
				Log.e(tag, message);
			}
			else
			{
				Log.e(tag, message, t);
			}
		}
	}
}
