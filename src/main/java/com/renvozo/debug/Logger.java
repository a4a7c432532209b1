/*
 * Filters Android error logging by a static level: error() reaches Log.e only when the configured
 * level is ERROR or a later constant, and picks the overload with or without a throwable.
 */
package com.renvozo.debug;

import android.util.Log;

import unnamed.MVCoreInfo;

/**
 * Log输出类。
 */
public class Logger {
    /**
     * Log输出层级。
     */
    public enum LoggerLevel {
        /**
         * 无输出。
         */
        NONE,
        /**
         * 错误。
         */
        ERROR,
        /**
         * 警告。
         */
        WARNING,
        /**
         * 消息。
         */
        INFO,
        /**
         * 调试消息。
         */
        Logger,
        /**
         * 所有。
         */
        VERBOSE;

        /**
         * 查看所有消息。
         */
        public static LoggerLevel ALL = VERBOSE;

        /**
         * 是否为该级别，或低于该级别输出。
         */
        public boolean isSameOrLessThan(LoggerLevel pLoggerLevel) {
            // Compares declaration order, so with level VERBOSE and argument ERROR the result is
            // positive and true, while level NONE comes before ERROR and gives false, so NONE
            // suppresses error output.
            return compareTo(pLoggerLevel) >= 0;
        }
    }

    private static String TAG = MVCoreInfo.moduleName;
    private static String prefix = "";
    /**
     * Defaults to the last constant, so error() logs by default.
     */
    private static LoggerLevel level = LoggerLevel.VERBOSE;

    /**
     * 输出错误日志。
     *
     * @param tag 日志标签
     * @param msg 错误日志信息
     */
    public static void error(String tag, String msg) {
        // Passes null so the two-argument Log.e overload is chosen below.
        error(tag, msg, null);
    }

    /**
     * 打印错误信息。
     *
     * @param tag       日志标签
     * @param msg       消息。
     * @param throwable Exception或Throwable
     */
    public static void error(String tag, String msg, Throwable throwable) {
        if (level.isSameOrLessThan(LoggerLevel.ERROR)) {
            if (throwable == null) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, msg, throwable);
            }
        }
    }
}
