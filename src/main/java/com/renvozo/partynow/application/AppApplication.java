/*
 * Sets up the application process at startup: crash reporting in every process, then, in the main
 * process only, push registration, ANR and crash logging while debug logging is on, the video-tool
 * and community modules, and a lifecycle listener. Outside the main process, work is limited to
 * the crash reporting call and a debug log line. The lifecycle listener stores the class name of
 * the activity that last paused in a static field, which buildVideoCache returns to any caller. It
 * also shows or dismisses a toast around the camera screen.
 */
package com.renvozo.partynow.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.github.anrwatchdog.ANRWatchDog;
import com.renvozo.partynow.app.MTPushReceiver;
import com.renvozo.partynow.framework.modularprotocol.face.CommunityModuleInterface;
import com.renvozo.partynow.framework.modularprotocol.face.VideoToolModuleInterface;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;

import java.util.Arrays;
import java.util.HashMap;

import unnamed.CrashReporter2;
import unnamed.ExceptionLogger;
import unnamed.ModuleManager;
import unnamed.NameParamsPair;
import unnamed.PushInitHelper;
import unnamed.ToastUtils;
import unnamed.PartyLog;
import unnamed.BaseApplication;
import unnamed.AppConfigure;
import unnamed.SystemUtils2;

public class AppApplication extends BaseApplication {

    /**
     * Written on each activity pause by the listener below and read by buildVideoCache; it stays
     * null until an activity first pauses.
     */
    private static String currentActivityName;

    @Override
    public void onCreate() {
        // Crash reporting is set up after the base class and before the main-process check, so it
        // runs in every process and ahead of the push and module setup.
        super.onCreate();
        CrashReporter2.initCrashlytics(this);
        initInMainProcess(this);
        trimCaches();
    }

    private static void initInMainProcess(Application application) {
        // Secondary processes skip this whole block and only log that fact, so the push client and
        // modules are set up in the main process alone.
        if (isMainProcess()) {
            // 推送初始化
            if (!PushInitHelper.isInitialized(application)) {
                PushInitHelper.init(application);
            }

            boolean debugLogEnabled = AppConfigure.isDebugLogEnabled();
            // 推送初始化，第二个参数为通知小图标资源
            MeituPush.initContextAndSmallIcon(application, 2131165387);
            InitOptions options = new InitOptions()
                    .setFlavor(AppConfigure.getInstance().getChannel())
                    .setImei(SystemUtils2.getDeviceId())
                    .setShowLog(debugLogEnabled);
            // An API host that fails the validity check sends the push client to its debug server.
            boolean isDebugServer = !AppConfigure.isApiHostValid();
                PushChannel[] pushChannels = MTPushReceiver.getPushChannels();
            PartyLog.debug(logTag, "MLog channels=" + Arrays.toString(pushChannels)
                    + " isDebugServer=" + isDebugServer);

            MeituPush.initAsync(options, isDebugServer, pushChannels);

            // Both watchers are installed only while debug logging is on.
            if (debugLogEnabled) {
                new ANRWatchDog()
                        .setANRListener(e -> ExceptionLogger.logError(logTag, "--ANR--", e, false))
                        .start();

                // The previous default handler is captured before it is replaced, so after the
                // crash is logged the handling it provided still runs.
                final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                    ExceptionLogger.logError(logTag, "--CRASH--", e, true);
                    defaultUncaughtExceptionHandler.uncaughtException(t, e);
                });
            }

            initialized = false;
            ModuleManager.getInstance().getModule(VideoToolModuleInterface.class).initApplication(application);
            ModuleManager.getInstance().getModule(CommunityModuleInterface.class).initApplication(application);

            // Devices below KitKat log a custom crash-reporter event named Invalid_OS with the
            // device info and channel; startup continues either way.
            if (!SystemUtils2.isKitKatOrLater()) {
                HashMap<String, String> map = new HashMap<>();
                String channel = AppConfigure.getInstance().getChannel();
                map.put("os", AppConfigure.getInstance().getDeviceInfo());
                map.put("channel", channel);
                CrashReporter2.logCustomEvent(new NameParamsPair("Invalid_OS", map));
            }
        } else {
            PartyLog.debug(BaseApplication.logTag, "is not run in MainProcess");
        }
    }

    private void trimCaches() {
        if (isMainProcess()) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    PartyLog.debug(logTag, "onActivityCreated() called with: activity = [" + activity + "]");
                    // The toast appears only for the camera screen and only with debug logging on,
                    // while onActivityDestroyed dismisses it for any camera screen whatever the
                    // flag.
                    if (activity instanceof CameraActivity && AppConfigure.isDebugLogEnabled()) {
                        ToastUtils.show(AppApplication.this);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    PartyLog.debug(logTag, "onActivityResumed() called with: activity = [" + activity + "]");
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // A null activity is ignored, leaving the previously stored name in place.
                    if (activity != null) {
                        PartyLog.debug(logTag, "onActivityPaused() called with: activity = [" + activity + "]");
                        currentActivityName = activity.getClass().getName();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity instanceof CameraActivity) {
                        ToastUtils.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Returns the class name of the activity that last paused, or null if none has paused since
     * the listener was registered.
     */
    public static String buildVideoCache() {
        return currentActivityName;
    }

}
