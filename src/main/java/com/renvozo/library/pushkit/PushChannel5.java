/*
 * Controls the MTPush channel (id 5). init stores the debug flag, which turnOnPush later passes to
 * the SDK's init before starting push. Turning off stops push only when channel 5 is recorded as
 * enabled.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;

import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

import unnamed.PushLogger;

public class PushChannel5 {

    /**
     * Stays false if init is never called, and turnOnPush then initializes the SDK in non-debug
     * mode.
     */
    private static boolean isDebug;

    public static void init(Bundle bParams) {
        isDebug = bParams.getBoolean("debug");
        PushLogger.getLogger().info("MTPush isDebuggable " + isDebug);
    }

    public static void turnOnPush(Context context) {
        if (null == context) {
            PushLogger.getLogger().warn("turnOn5 Context is null");
            return;
        }
        PushLogger.getLogger().info("MTPush On");

        // SDK init gets the application context, so it holds no reference to an Activity context.
        // startPush is still given the caller's context.
        MTPushManager.getInstance().init(context.getApplicationContext(), isDebug);
        MTPushManager.getInstance().startPush(context);
        PushLogger.setTurnEnabled(context, 5, true);
    }


    public static void turnOffPush(Context context) {
        if (null == context) {
            PushLogger.getLogger().warn("turnOff5 Context is null");
            return;
        }

        // The stored flag guards stopPush, so calling this method twice stops push only once.
        if (PushLogger.isTurnEnabled(context, 5)) {
            PushLogger.getLogger().info("MTPush Off");
            MTPushManager.getInstance().stopPush(context);
            PushLogger.setTurnEnabled(context, 5, false);
        }
    }
}
