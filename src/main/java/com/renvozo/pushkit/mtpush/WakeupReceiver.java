/*
 * Reacts to broadcasts for the mtpush channel. It does nothing unless the channel switch stored in
 * PushPreferences is on, and it acts only when the network is connected. A connectivity broadcast
 * proceeds only when the network was previously down; it may request a token registration and then
 * starts WakeupService. Any other action simply starts the service whenever the device is
 * connected. Connectivity is remembered in a static field, and every exception is caught so
 * onReceive never throws.
 */
package com.renvozo.pushkit.mtpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PushLogger;
import unnamed.PushPreferences;
import unnamed.PushTokenRegistrar;
import unnamed.PushTokenState;

public class WakeupReceiver extends BroadcastReceiver {

    /**
     * Previous connectivity across receiver instances; null until the first broadcast is handled.
     */
    private static Boolean lastConnected = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context applicationContext = context.getApplicationContext();
        try {
            // Wrapping the whole handler means failures from preferences, network checks or the
            // service start are logged instead of escaping onReceive.
            handleWakeup(applicationContext, intent);
        } catch (Throwable e) {
            PushLogger.getLogger().error("wakeupReceiver errors", e);
        }
    }

    private void handleWakeup(Context context, Intent intent) {
        boolean isPushOn = PushPreferences.getInstance().isChannelSwitchOn(context);

        if (!isPushOn) {
            PushLogger.getLogger().warn("return, isPushOn=" + isPushOn);
            return;
        }

            // With a null intent the action stays "", so it never matches the connectivity branch
            // and only the service start can happen.
            String action = "";
            if (intent != null) {
                action = intent.getAction();
            }

            boolean connect = PushLogger.isNetworkConnected(context);
            // On the first call the baseline equals the current state, so a first connectivity
            // broadcast with the network up counts as already connected and returns below.
            if (lastConnected == null) {
                lastConnected = connect;
            }
            boolean oldLastConnected = lastConnected;
            // Updated before the connect check, so a disconnect is still recorded even though
            // nothing else happens.
            lastConnected = connect;
            if (connect) {
                // For connectivity broadcasts only a down-to-up change continues; a token is
                // requested only if PushTokenState says one is needed, and then the service is
                // started.
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                    if (oldLastConnected) {
                        return;
                    }
                    if (PushTokenState.getInstance().shouldRequestToken(context)) {
                        PushTokenRegistrar.requestRegisterToken(context);
                    }
                }
                String wakeupTag = context.getPackageName() + " wakeUp action " + action + " " + Long.toHexString(hashCode());
                PushLogger.getLogger().info(wakeupTag);
                WakeupService.startWakeupService(context);
            }
    }
}
