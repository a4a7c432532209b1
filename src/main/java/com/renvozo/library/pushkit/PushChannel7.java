/*
 * Turns Meizu push on and off for channel 7, using the app id and key read through PushLogger
 * under the MEIZU_APP_ID and MEIZU_APP_KEY keys. Each call records an on/off flag for that
 * channel, and turnOffPush checks that flag before unregistering. If the SDK already holds a push
 * id, turnOnPush broadcasts it at once; otherwise it registers, and the new id arrives later in
 * MeizuPushReceiver.onRegisterStatus.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;

import unnamed.PushLogger;

public class PushChannel7 {

    public static void init(Bundle bParams) {
        // Only reads and logs the debug flag. bParams must not be null, because getBoolean is
        // called on it directly.
        boolean debug = bParams.getBoolean("debug");
        PushLogger.getLogger().info("MeiZu Push isDebuggable " + debug);
    }

    public static void turnOnPush(Context context) {

        if (context == null) {
            PushLogger.getLogger().warn("turnOn7 Context is null");
            return;
        }

        int appId = PushLogger.getMetaInt(context, "MEIZU_APP_ID");
        String appKey = PushLogger.getMetaString(context, "MEIZU_APP_KEY");
        String pushId = PushManager.getPushId(context);

        PushLogger.getLogger().info("MeiZuPush On appId=" + appId + " appKey=" + appKey + (TextUtils.isEmpty(pushId) ? " no pushId" :
                " pushId=" + pushId));

        // An empty push id means there is no registration yet, so register and leave the token
        // broadcast to the receiver callback. Otherwise reuse the existing id.
        if (TextUtils.isEmpty(pushId)) {
            PushManager.register(context, Integer.toString(appId), appKey);
        } else {
            PushLogger.sendTokenBroadcast(context, pushId, 7);
        }

        PushLogger.setTurnEnabled(context, 7, true);


    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushLogger.getLogger().warn("turnOn7 Context is null");
            return;
        }

        // Skips the SDK call when the stored flag is not set. Turning off twice, or before any
        // turn-on, therefore does not unregister.
        if (!PushLogger.isTurnEnabled(context, 7)) {
            return;
        }

        PushLogger.getLogger().info("MeiZuPush Off");

        int appId = PushLogger.getMetaInt(context, "MEIZU_APP_ID");
        String appKey = PushLogger.getMetaString(context, "MEIZU_APP_KEY");
        PushManager.unRegister(context, Integer.toString(appId), appKey);
        PushLogger.setTurnEnabled(context, 7, false);
    }

    public static void clearNotification(Context context) {
        PushLogger.getLogger().info("MeiZuPush clearNotification");
        PushManager.clearNotification(context);
    }
}
