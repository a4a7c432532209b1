/*
 * Switches push channel 1 on and off through the push SDK's PushManager and records the state in
 * PushLogger under id 1, the same id GTMessageService reports with. turnOnPush registers the
 * service classes before turning push on. turnOffPush acts only when the recorded state shows the
 * channel as on.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.renvozo.library.pushkit.gt.GTMessageService;
import com.renvozo.library.pushkit.gt.GTPushService;

import unnamed.PushLogger;

public class PushChannel1 {
    public static void init(Bundle config) {
        // The debug flag is only read and logged; nothing else is configured from the bundle.
        boolean isDebuggable = config.getBoolean("debug");
        PushLogger.getLogger().debug("GeTui Push isDebuggable " + isDebuggable);
    }

    public static void turnOnPush(Context context) {
        if (context == null) {
            PushLogger.getLogger().error("turnOn1 Context is null");
            return;
        }
        PushLogger.getLogger().debug("GeTui Push On");
        PushManager.getInstance().initialize(context, GTPushService.class);
        PushManager.getInstance().registerPushIntentService(context, GTMessageService.class);
        PushManager.getInstance().turnOnPush(context);
        // Records the channel as on, which is the condition turnOffPush checks before acting.
        PushLogger.setTurnEnabled(context, 1, true);
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushLogger.getLogger().error("turnOff1 Context is null");
        } else if (PushLogger.isTurnEnabled(context, 1)) {
            PushLogger.getLogger().debug("GeTui Push Off");
            PushManager.getInstance().turnOffPush(context);
            PushManager.getInstance().stopService(context);
            PushLogger.setTurnEnabled(context, 1, false);
        }
    }
}
