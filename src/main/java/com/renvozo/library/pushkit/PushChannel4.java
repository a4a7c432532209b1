/*
 * Controls the FCM channel (id 4) mostly through shared state rather than SDK calls. turnOnPush
 * sets a volatile in-memory flag and re-broadcasts any token that the Firebase instance-ID service
 * stored earlier. That service also reads the flag to decide whether to broadcast fresh tokens.
 * turnOffPush clears the flag and the stored enabled state.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import unnamed.PrefsHelper;
import unnamed.PushLogger;

public class PushChannel4 {

    public static final int CHANNEL_ID = 4;

    public static final String SP_NAME = "SP_PushKit";
    public static final String KEY_TOKEN = "com_renvozo_pushkit_fcm_key_token";
    /**
     * Volatile because service callbacks may read it on a thread other than the one that sets it.
     * It resets to false whenever the process restarts.
     */
    private static volatile boolean isTurnOn = false;

    public static void init(Bundle bParams) {
        boolean isDebuggable = bParams.getBoolean("debug");
        PushLogger.getLogger().info("FCMPush isDebuggable " + isDebuggable);
    }

    public static void turnOnPush(Context context) {
        if (null == context) {
            PushLogger.getLogger().warn("turnOn4 Context is null");
            return;
        }
        PushLogger.getLogger().info("FCMPush On");
        isTurnOn = true;
        // Reads the token that AppFirebaseInstanceIDService.onTokenRefresh saved. It defaults to
        // an empty string when no token has been saved yet.
        String token = PrefsHelper.getString(context,
                SP_NAME,
                KEY_TOKEN,
                "");

        PushLogger.getLogger().info("FCM turnOnPush token=" + token);

        // An empty token is not broadcast. A later token refresh delivers it instead, because
        // isTurnOn is now true.
        if (!TextUtils.isEmpty(token))
            PushLogger.sendTokenBroadcast(context, token, CHANNEL_ID);
        PushLogger.setTurnEnabled(context, CHANNEL_ID, true);
    }

    public static void turnOffPush(Context context) {
        // Cleared before the null check, so even a call with a null context stops further token
        // broadcasts.
        isTurnOn = false;
        if (null == context) {
            PushLogger.getLogger().warn("turnOff4 Context is null");
            return;
        }
        if (PushLogger.isTurnEnabled(context, CHANNEL_ID)) {
            PushLogger.setTurnEnabled(context, CHANNEL_ID, false);
            PushLogger.getLogger().info("FCMPush Off");
        }
    }

    public static boolean isTurnOn() {
        return isTurnOn;
    }
}
