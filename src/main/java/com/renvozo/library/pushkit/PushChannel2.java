/*
 * Controls the MiPush channel, identified as channel 2 by literal values. Turning on either
 * registers the device when no regId exists yet, or reports the existing regId through a token
 * broadcast. In both cases it then enables push and records channel 2 as enabled. Turning off acts
 * only when that enabled flag is set, so repeated calls disable push just once.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import unnamed.PushLogger;

public class PushChannel2 {

    public static void init(Bundle bParams) {
        // A missing "debug" key reads as false. The flag is only logged.
        boolean isDebuggable = bParams.getBoolean("debug");
        PushLogger.getLogger().info("XiaoMi Push isDebuggable " + isDebuggable);
    }

    public static void turnOnPush(Context context) {
        if (null == context) {
            PushLogger.getLogger().warn("turnOn2 Context is null");
            return;
        }

        String regId = MiPushClient.getRegId(context);
        PushLogger.getLogger().info("XiaoMiPush On regId = " + regId);
        // When registration is needed, the regId arrives later through the receiver's command
        // callback rather than here.
        if (TextUtils.isEmpty(regId)) {
            // XiaoMi 注册本设备并获得 regId
            MiPushClient.registerPush(context, PushLogger.getMiPushAppId(context), PushLogger.getMiPushAppKey(context));
        } else {
            // 上报 regId，需指明推送渠道Id
            PushLogger.sendTokenBroadcast(context, regId, 2);
        }
        MiPushClient.enablePush(context);
        // Recorded after enablePush, so turnOffPush sees the channel as enabled even when
        // registration is still pending.
        PushLogger.setTurnEnabled(context, 2, true);
    }

    public static void turnOffPush(Context context) {
        if (null == context) {
            PushLogger.getLogger().warn("turnOn2 Context is null");
            return;
        }
        // Without the stored flag, for example if turnOnPush never ran, nothing is disabled.
        if (PushLogger.isTurnEnabled(context, 2)) {
            PushLogger.getLogger().info("XiaoMiPush Off");
            MiPushClient.disablePush(context);
            PushLogger.setTurnEnabled(context, 2, false);
        }
    }

    public static void clearNotification(Context context) {
        PushLogger.getLogger().info("XiaoMiPush clearNotification");
        // Unlike the turn methods, this method has no null check on context.
        MiPushClient.clearNotification(context);
    }
}
