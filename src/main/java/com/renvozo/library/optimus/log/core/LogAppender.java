/*
 * Wraps a native log appender. The constructor gets a native handle, every instance native call
 * takes that handle, and finalization destroys it. open prunes the log directory, by age alone or
 * by age and size, before opening the native appender and recording the minimum level. The level
 * methods filter against that level in Java, with 0 to 5 for verbose, debug, info, warn, error and
 * fatal, while log(ConfigEntry) passes its level straight through.
 */
package com.renvozo.library.optimus.log.core;

import android.text.TextUtils;

import java.io.File;

import unnamed.ConfigEntry;
import unnamed.FileUtils2;

/**
 * log appender for logging, backed by a native library
 */
public class LogAppender {

    static {
        // Both libraries load once at class initialization, before any native method can run; if
        // either cannot be found, class initialization fails.
        System.loadLibrary("opticomn");
        System.loadLibrary("mlog");
    }

    /**
     * 10 * 24 * 60 * 60 = 864000 seconds, and multiplying by 1000L gives 864,000,000 ms.
     */
    private static final long MAX_KEEP_TIME_MS = 10 * 24 * 60 * 60 * 1000L; // 10 days

    /**
     * Handle from nativeSetup, passed as the first argument of every instance native call.
     */
    private long mNativeLogAppender;
    private int mLogLevel;
    private long mMaxKeepTime = MAX_KEEP_TIME_MS;
    /**
     * A negative value means no size limit, so open prunes by age only.
     */
    private long mMaxDiskSize = -1;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeDestroy(mNativeLogAppender);
    }

    public LogAppender() {
        mNativeLogAppender = nativeSetup();
    }

    /**
     * Returns silently when path or prefix is null or empty, leaving the level and the native
     * appender untouched. setMaxKeepTime and setMaxDiskSize only affect pruning if they are called
     * before this method.
     */
    public void open(LogMode mode, int level, String path, String name_prefix) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(name_prefix)) {
            return;
        }
        File dir = new File(path);
        dir.mkdirs();

        // The pruning runs before appenderOpen, so the native appender starts on an already
        // trimmed directory.
        if (mMaxDiskSize < 0) {
            FileUtils2.deleteExpiredFiles(dir, mMaxKeepTime);
        } else {
			FileUtils2.trimDirectory(dir, mMaxKeepTime, mMaxDiskSize);
		}
        mLogLevel = level;
        // Native code receives the enum constant's position, so reordering the LogMode constants
        // changes the mode it gets.
        appenderOpen(mNativeLogAppender, mode.ordinal(), path, name_prefix);
    }

    public void setLogLevel(int level) {
        this.mLogLevel = level;
    }

    public void setMaxKeepTime(long time) {
        // Takes seconds and stores milliseconds: 86400 becomes 86,400,000 ms, which is one day.
        this.mMaxKeepTime = time * 1000L;
    }

    public void setMaxDiskSize(long size) {
        this.mMaxDiskSize = size;
    }

    public void logV(String key, String log) {
        // Each level method writes only when mLogLevel is at or below its own level. For example,
        // with mLogLevel 2, logV and logD are dropped while logI through logF are written.
        if (mLogLevel <= 0) {
            logwrite(0, key, log);
        }
    }

    public void logI(String key, String log) {
        if (mLogLevel <= 2) {
            logwrite(2, key, log);
        }
    }

    public void logD(String key, String log) {
        if (mLogLevel <= 1) {
            logwrite(1, key, log);
        }
    }

    public void logW(String key, String log) {
        if (mLogLevel <= 3) {
            logwrite(3, key, log);
        }
    }

    public void logE(String key, String log) {
        if (mLogLevel <= 4) {
            logwrite(4, key, log);
        }
    }

    public void logF(String key, String log) {
        if (mLogLevel <= 5) {
            logwrite(5, key, log);
        }
    }

    public void log(ConfigEntry info) {
        // Skips the mLogLevel check, so the entry's own level goes to native code unfiltered.
        logwrite(info.level, info.key, info.value);
    }

    private void logwrite(int level, String key, String value) {
        // A null message is dropped. A null key is sent as an empty string, so native code gets
        // null for neither.
        if (value == null)
            return;

        if (null == key) {
            key = "";
        }

        logwrite(mNativeLogAppender, level, key, value);
    }

    public void appenderClose() {
        appenderClose(mNativeLogAppender);
    }

    public void flush(boolean isSync) {
        appenderFlush(mNativeLogAppender, isSync);
    }

    public void setConsoleLogOpen(boolean isOpen) {
        setConsoleLogOpen(mNativeLogAppender, isOpen);
    }

    public void setAppenderMode(int mode) {
        setAppenderMode(mNativeLogAppender, mode);
    }

    public void setSecurityLevel(int level) {
        setSecurityLevel(mNativeLogAppender, level);
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    private native long nativeSetup();

    private native void nativeDestroy(long obj);

    private native void appenderOpen(long obj, int appender_mode, String path, String name_prefix);

    private native void appenderClose(long obj);

    private native void logwrite(long obj, int level, String key, String value);

    /**
     * isSync selects a synchronous or an asynchronous flush
     */
    private native void appenderFlush(long obj, boolean isSync);

    private native void setConsoleLogOpen(long obj, boolean isOpen);

    private native void setAppenderMode(long obj, int mode);

    private native void setSecurityLevel(long obj, int level);

    /**
     * Static and takes no handle, so it is not tied to any instance.
     */
    public native static void setDebugLogLevel(int level);

}
