/*
 * Process-wide singleton that turns the mtpush channel on and off. startPush stores the switch as
 * on, registers for a token, broadcasts the current token and starts WakeupService. On Android N
 * and later it also registers a runtime WakeupReceiver for connectivity changes. stopPush clears
 * the switch, closes MqttPushClient and unregisters that receiver. The receiver field is the state
 * shared between the two calls.
 */
package com.renvozo.pushkit.mtpush.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.pushkit.mtpush.WakeupReceiver;
import com.renvozo.pushkit.mtpush.WakeupService;

import unnamed.MqttPushClient;
import unnamed.PushLogger;
import unnamed.PushPreferences;
import unnamed.PushTokenRegistrar;

public class MTPushManager {

    private static final MTPushManager INSTANCE = new MTPushManager();

    public static MTPushManager getInstance() {
        return INSTANCE;
    }

    private MTPushManager() {
    }

    /**
     * Holds the runtime receiver so stopPush can unregister the same instance; null when none is
     * registered.
     */
    private WakeupReceiver wakeupReceiver;

    public void init(Context context, boolean isDebug) {
        PushLogger.getLogger().info(" MTPush init isDebug = " + isDebug);
        // Only records the debug mode; nothing is started until startPush.
        PushPreferences.getInstance().setDebugMode(context, isDebug);
    }

    public void startPush(final Context context) {
        PushPreferences.getInstance().setChannelSwitch(context, true);
        PushTokenRegistrar.registerPushWithDefaults(context);
        PushLogger.sendTokenBroadcast(context, PushTokenRegistrar.getToken(context), 5);
        WakeupService.startWakeupService(context);

        // From Android N, apps targeting it no longer get CONNECTIVITY_ACTION through manifest
        // receivers, so one is registered at runtime. The null check keeps repeated startPush
        // calls from registering twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && wakeupReceiver == null) {
            wakeupReceiver = new WakeupReceiver();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Registration is posted so it runs on the main thread whichever thread called
                    // startPush.
                    context.registerReceiver(wakeupReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    PushLogger.getLogger().info("mt register CONNECTIVITY_ACTION on " + Build.VERSION.SDK_INT);
                }
            });
        }
    }

    public void stopPush(Context context) {
        PushPreferences.getInstance().setChannelSwitch(context, false);
        MqttPushClient.getInstance().close();
        // Clearing the field after unregistering lets a later startPush register a fresh receiver.
        if (wakeupReceiver != null) {
            context.unregisterReceiver(wakeupReceiver);
            PushLogger.getLogger().info("mt unregister CONNECTIVITY_ACTION");
            wakeupReceiver = null;
        }
    }
}
