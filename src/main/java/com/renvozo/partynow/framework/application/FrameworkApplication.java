/*
 * Sets up the app process and owns a media cache that is built on first use. attachBaseContext
 * hands the base context to AppContextSetup, and onCreate stores the singleton before calling
 * initModules, which reads it through isMainProcess. In the main process only, initModules runs
 * the global, permission and configured setup, then the app, video tool and community modules, and
 * finally reports the app state. getCache builds one MediaCacheServer on first use; enqueueRequest
 * and getCachedValue go through it, and releaseCache shuts it down so the next getCache builds a
 * new one.
 */
package com.renvozo.partynow.framework.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.renvozo.mtpermission.MTPermission;
import com.renvozo.partynow.framework.modularprotocol.face.AppModuleInterface;
import com.renvozo.partynow.framework.modularprotocol.face.CommunityModuleInterface;
import com.renvozo.partynow.framework.modularprotocol.face.VideoToolModuleInterface;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppContextSetup;
import unnamed.AppStateReporter;
import unnamed.AppStateStore;
import unnamed.ApplicationSetup;
import unnamed.BaseApplication;
import unnamed.CacheDebug;
import unnamed.CacheNameGenerator;
import unnamed.ConfiguredSetup;
import unnamed.GlobalInit;
import unnamed.Logger;
import unnamed.MediaCacheServer;
import unnamed.ModuleManager;
import unnamed.PreloadRequest;
import unnamed.StoragePaths;

public class FrameworkApplication extends BaseApplication {
    public static final String TAG = FrameworkApplication.class.getSimpleName();
    public static boolean isDebug = false;
    /**
     * Set in onCreate. Static helpers such as getCache, releaseCache and isMainProcess dereference
     * it, so they rely on onCreate having run.
     */
    private static FrameworkApplication instance = null;

    private MediaCacheServer cache;

    public static FrameworkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d(TAG, "onCreate");
        // Must come before initModules, because isMainProcess looks up the process name through
        // getInstance.
        instance = this;
        initModules(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContextSetup.attach(base);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.d(TAG, "onTrimMemory->level:" + level);
    }

    private static void initModules(Application application) {
        boolean isMainProcess = isMainProcess();
        // Secondary processes skip all setup, including module initialization and the state
        // report.
        if (!isMainProcess) {
            Logger.d(TAG, "is not run in MainProcess");
            return;
        }
        Logger.setLevel(AppConfig.isDebug() ? 1 : 5);
        GlobalInit.run();
        MTPermission.init(application);
        ApplicationSetup.init(application);
        ConfiguredSetup.init(application, AppConfig.getInstance().getSetupConfig());
        //模块初始化
        ModuleManager.getInstance().getModule(AppModuleInterface.class).initApplication(application);
        ModuleManager.getInstance().getModule(VideoToolModuleInterface.class).initApplication(application);
        ModuleManager.getInstance().getModule(CommunityModuleInterface.class).initApplication(application);


        AppStateReporter.report(application, getAppState());
    }


    public static MediaCacheServer getCache() {
        FrameworkApplication application = FrameworkApplication.getInstance();
        MediaCacheServer c = application.cache;
        // Double-checked creation. The unlocked read is the fast path, and the second read inside
        // the lock on MediaCacheServer.class stops two threads that both saw null from each
        // building a cache.
        if (c == null) {
            synchronized (MediaCacheServer.class) {
                c = application.cache;
                if (c == null) {
                    c = application.createCache();
                    application.cache = c;
                }
            }
        }
        return c;
    }

    public static String getCachedValue(String key) {
        MediaCacheServer cache = getCache();
        // Goes through getCache, so the first lookup also creates the cache.
        return cache.getCachedUrl(key);
    }

    public static void releaseCache() {
        FrameworkApplication application = FrameworkApplication.getInstance();
        if (application.cache != null) {
            // The field is cleared after shutdown, so a later getCache, getCachedValue or
            // enqueueRequest builds a fresh server.
            application.cache.shutdown();
            application.cache = null;
        }
    }

    public static void enqueueRequest(String url) {
        PreloadRequest req = new PreloadRequest(url);
        // Sends no headers, uses the largest int priority and allows 2 retries; the preload size
        // of -1 is passed on as given.
        req.setHeaders((HashMap) null);
        req.setPriority(Integer.MAX_VALUE);
        req.setPreloadSize(-1);
        req.setMaxRetries(2);
        getCache().enqueue(req);
    }

    private MediaCacheServer createCache() {
        CacheDebug.setEnabled(AppConfig.isDebug());
        // The size limit is 200 * 1024 * 1024 = 209715200. Files go under
        // StoragePaths.getCacheDir, named by CacheNameGenerator.
        return new MediaCacheServer.Builder(this)
                .cacheDirectory(new File(StoragePaths.getCacheDir()))
                .nameGenerator(new CacheNameGenerator(this))
                .maxCacheSize(200 * 1024 * 1024).build();
    }

    /**
     * 是否为主进程，默认返回true
     */
    public static boolean isMainProcess() {
        // An empty process name or any exception while looking it up leaves the result true.
        boolean result = true;
        try {
            int pid = android.os.Process.myPid();
            String process = getProcessName(FrameworkApplication.getInstance(), pid);
            if (!TextUtils.isEmpty(process)) {
                // Compares the process name with the package name, ignoring case. A process named
                // app.pkg:remote differs from app.pkg, so it is not the main process.
                if (!getInstance().getPackageName().equalsIgnoreCase(process)) {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getAppState() {
        return AppStateStore.get(6);
    }

    public static void setAppState(int state) {
        AppStateStore.set(state);
    }

    public static String getProcessName(Context context, int pid) {
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // Returns at the first entry whose pid matches. If nothing matches, the result stays the
        // empty string, which isMainProcess treats as the main process.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                processName = process.processName;
                return processName;
            }
        }
        return processName;
    }
}
