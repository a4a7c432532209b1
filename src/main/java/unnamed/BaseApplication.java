/*
 * Application subclass that installs MultiDex and publishes itself as a static instance. In the
 * main process only, it initializes analytics, host selection, permissions, toasts, event
 * reporting and the download manager. It owns a lazily built, process-wide video cache, which is
 * shut down under memory pressure and rebuilt on the next use. Main-process detection compares the
 * current process name with the package name, and also skips trim handling in other processes.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.renvozo.mtpermission.MTPermission;
import com.renvozo.partynow.framework.modularprotocol.face.AppModuleInterface;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class BaseApplication extends MainApplication {

    public static final String logTag = BaseApplication.class.getSimpleName();
    public static boolean initialized = false;
    /**
     * Set in onCreate; getInstance2 returns null before that.
     */
    private static BaseApplication INSTANCE = null;
    /**
     * Volatile so the double-checked read in getVideoCache sees a fully built cache from any
     * thread.
     */
    private volatile VideoCache cacheInstance;

    public static BaseApplication getInstance2() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PartyLog.debug(logTag, "onCreate");
        // Must be set before initInMainProcess, because AppConfigure's first use reads assets
        // through getInstance2 and isMainProcess calls it too.
        INSTANCE = this;

        initInMainProcess(INSTANCE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called here so secondary dex files are loaded before onCreate runs code from them.
        MultiDex.install(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        PartyLog.debug(logTag, "onTrimMemory->level:" + level);
        if (!isMainProcess() || getInstance2() == null) {
            return;
        }
        // Both pressure groups do the same work: shut down the video cache and clear the image
        // loader's memory cache.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_CRITICAL:
                releaseVideoCache();
                trimCaches();
                break;
            case TRIM_MEMORY_BACKGROUND:
            case TRIM_MEMORY_MODERATE:
            case TRIM_MEMORY_COMPLETE:
                releaseVideoCache();
                trimCaches();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        PartyLog.debug(logTag, "onConfigurationChanged->");
        BaseRequest2.updateLanguage();
    }

    private static void initInMainProcess(Application app) {
        if (!isMainProcess()) {
            PartyLog.debug(logTag, "is not run in MainProcess");
            return;
        }
        // This first AppConfigure call creates the singleton and loads the channel. The log flag
        // maps to level 1 when enabled and 5 otherwise, and is also passed on to event reporting.
        boolean logEnabled = AppConfigure.isDebugLogEnabled();
        AnalyticsConfig.setLogLevel(logEnabled ? 1 : 5);
        ApiHost.initHostApi();
        MTPermission.init(app);
        ToastUtil2.prepareToast(app);
        EventReporter2.init(app, AppConfigure.getInstance().getChannel(), logEnabled);
        DownloadManager2.init(app, getCacheLimit());
    }

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second read inside
     * the lock stops two threads from both building. A failed build stores null, so the next call
     * tries again.
     */
    public static VideoCache getVideoCache() {
        BaseApplication app = BaseApplication.getInstance2();
        VideoCache localInstance = app.cacheInstance;
        if (localInstance == null) {
            synchronized (VideoCache.class) {
                localInstance = app.cacheInstance;
                if (localInstance == null) {
                    localInstance = app.buildVideoCache();
                    app.cacheInstance = localInstance;
                }
            }
        }
        return localInstance;
    }

    public static String getProxyUrl(String url) {
        VideoCache cache = getVideoCache();
        // With no cache, callers get the URL back unchanged.
        return cache != null ? cache.getProxyUrl(url) : url;
    }

    public static void releaseVideoCache() {
        BaseApplication app = BaseApplication.getInstance2();
        // Shuts the cache down and clears the field, so the next getVideoCache builds a fresh one.
        if (app.cacheInstance != null) {
            app.cacheInstance.shutdown();
            app.cacheInstance = null;
        }
    }

    public static void evictUrl(String url) {
        // Builds a preload request with no headers, a byte limit of Integer.MAX_VALUE, timeout -1
        // and priority 2, and hands it to the cache only when one exists.
        PreLoadRequest preLoadRequest = new PreLoadRequest(url);
        preLoadRequest.setHeaders((HashMap<String, String>) null);
        preLoadRequest.setMaxBytes(Integer.MAX_VALUE);
        preLoadRequest.setTimeoutMillis(-1);
        preLoadRequest.setPriority(2);
        VideoCache cache = getVideoCache();
        if (cache != null) {
            cache.preload(preLoadRequest);
        }
    }

    /**
     * Caps the cache at 200 * 1024 * 1024 = 209,715,200 bytes in the video cache directory, using
     * an OkHttpConnectionFactory. On failure, the exception message is reported as a "VideoCache"
     * event through the app module and null is returned.
     */
    private VideoCache buildVideoCache() {
        CacheLogger.setDebug(AppConfigure.isDebugLogEnabled());

        VideoCache localProxyServer = null;
        try {
            localProxyServer = new VideoCache.Builder(this)
                    .cacheDirectory(new File(PathUtils.getVideoCacheDir()))
                    .connectionFactory(new OkHttpConnectionFactory(this))
                    .maxCacheSize(200 * 1024 * 1024L)
                    .build();
        } catch (Exception e) {
            HashMap<String, String> params = new HashMap<>();
            params.put("message", e.getMessage());
            ModuleManager.getInstance().getModule(AppModuleInterface.class).fabricEvent(new NameParamsPair("VideoCache", params));
        }
        return localProxyServer;
    }

    public static boolean isMainProcess() {
        boolean isMainProcess = true;
        try {
            int pid = android.os.Process.myPid();
            String processName = getProcessNameByPid(getInstance2(), pid);
            // An unknown (empty) process name counts as main, and so does any exception, since the
            // flag starts true.
            isMainProcess = TextUtils.isEmpty(processName) || getInstance2().getPackageName().equalsIgnoreCase(processName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMainProcess;
    }

    public static int getCacheLimit() {
        return DownloadHelper2.getMaxTaskCount(6);
    }

    public static void setCacheLimit(int count) {
        DownloadHelper2.setMaxTaskCount(count);
    }

    /**
     * Scans running processes in order and returns an empty string when the pid isn't listed.
     */
    public static String getProcessNameByPid(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        String processName = "";

        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName;
                break;
            }
        }
        return processName;
    }

    private void trimCaches() {
        try {
            // Throwable is caught so trimming never takes the app down; the error is logged with
            // its trace.
            ImageLoaderHolder.getImageLoader().clearMemoryCache();
        } catch (Throwable e) {
            PartyLog.infoWithTrace(logTag, e);
        }
    }
}
