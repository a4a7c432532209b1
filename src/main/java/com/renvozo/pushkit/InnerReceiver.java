/*
 * Routes broadcasts for the push SDK inside the host app. It first passes several gates: a
 * non-null intent, a nonzero notification icon set through MeituPush, a PushManager context, and a
 * non-empty configured channel list. It then dispatches on the action: a locale change asks for a
 * token re-upload, and a connectivity change calls onAppLaunch when the network comes back. A
 * light-push action opens the target activity and reports the click, and package install or
 * removal goes to the message reporter. Other actions are checked against action names built at
 * runtime. Connection state lives in a static field, so the first connectivity broadcast only
 * records a baseline.
 */
package com.renvozo.pushkit;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import unnamed.PushConfig;
import unnamed.PushInfoParser;
import unnamed.PushLogger;
import unnamed.PushManager;
import unnamed.WakeTaskScheduler;

public class InnerReceiver extends BroadcastReceiver {

    /**
     * Last seen connectivity, kept static so it survives across receiver instances; null means no
     * connectivity broadcast has been handled yet in this process.
     */
    private static Boolean lastConnected = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used for everything below, including startActivity, which is
        // why the light-push intent needs FLAG_ACTIVITY_NEW_TASK.
        final Context applicationContext = context.getApplicationContext();
        if (intent == null) {
            PushLogger.getLogger().warn("InnerReceiver intent is null");
            return;
        }
        // smallIcon only becomes nonzero through MeituPush.initContextAndSmallIcon, so until that
        // has run every action is dropped here.
        if (MeituPush.smallIcon == 0) {
            PushLogger.getLogger().warn("InnerReceiver return, smallIcon=0");
            return;
        }

        // If PushManager has no context yet, it is seeded from this broadcast, but only when the
        // application context is an actual Application instance; the next check returns if seeding
        // did not happen.
        if (PushManager.getContext() == null && applicationContext instanceof Application) {
            PushManager.initContext(applicationContext);
        }
        if (PushManager.getContext() == null) {
            PushLogger.getLogger().warn("InnerReceiver return, initContext failed.");
            return;
        }
        // An empty channel array means init has not stored the client channels yet, so no handler
        // below may run.
        if (TextUtils.isEmpty(PushConfig.getInstance().getChannelArray())) {
            PushLogger.getLogger().warn("client_channels is null.Did't init yet. return.");
            return;
        }
        String action = intent.getAction();
        PushLogger.getLogger().info("InnerReceiver action : " + action + " " + Long.toHexString(hashCode()));
        if (action == null) {
            return;
        }
        switch (action) {
            //语言改变后的广播时机
            case Intent.ACTION_LOCALE_CHANGED:
            case "test.android.intent.action.LOCALE_CHANGED":
                // Only acts once a valid token exists; the reupload flag is set before
                // notifyTokenInfo(null) so the notification already sees it.
                if (PushConfig.getInstance().hasValidToken()) {
                    PushConfig.getInstance().setReuploadFlag(true);
                    PushManager.getInstance().notifyTokenInfo(null);
                } else {
                    PushLogger.getLogger().warn("locale changed. return. isTokenReady false.");
                }
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                boolean connect = PushLogger.isNetworkConnected(applicationContext);
                // The first connectivity broadcast is not a transition, so it only records the
                // baseline. For example, starting with the network up stores true and does not
                // call onAppLaunch.
                if (lastConnected == null) {
                    lastConnected = connect;
                    return;
                }
                PushLogger.getLogger().info("CONNECTIVITY_ACTION now=" + connect + " last=" + lastConnected + " context=" + Long.toHexString(applicationContext.hashCode()));
                // Fires only on a false-to-true change: last=false, now=true calls onAppLaunch,
                // while true-to-true or any change to false just updates the stored state.
                if (connect && !lastConnected && applicationContext != null) {
                    PushManager.getInstance().onAppLaunch();
                }
                lastConnected = connect;
                break;
            case "action.receive.light.push":
                // The target package and activity class come from the sender's extras, and the
                // original data URI is copied onto the view intent.
                String pkg = intent.getStringExtra("pkg");
                String activity = intent.getStringExtra("activity");
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setClassName(pkg, activity);
                newIntent.setData(intent.getData());
                try {
                    applicationContext.startActivity(newIntent);
                } catch (Throwable t) {
                    // A failed activity start is only logged; the click below is still reported.
                    PushLogger.getLogger().error("start lightPush activity crash", t);
                }

                // PushInfo may arrive serialized, otherwise it is parsed from the raw "payload"
                // extra. A missing channelId defaults to 0, and requestMsgClick logs and returns
                // if either resolved value is null.
                PushInfo pushInfo = (PushInfo) intent.getSerializableExtra("pushInfo");
                if (pushInfo == null) {
                    pushInfo = PushInfoParser.parse(intent.getStringExtra("payload"));
                }
                PushChannel pushChannel = PushChannel.getPushChannel(intent.getIntExtra("channelId", 0));
                MeituPush.requestMsgClick(pushInfo, pushChannel);
                break;
            case Intent.ACTION_PACKAGE_ADDED://install
            case Intent.ACTION_PACKAGE_INSTALL:
                // The data string has the form "package:com.example.app"; stripping the prefix and
                // trimming leaves "com.example.app".
                String installPkg = intent.getDataString().replace("package:", "").trim();
                PushManager.getInstance().getMessageReporter().onPackageChanged(true, installPkg);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                String removePkg = intent.getDataString().replace("package:", "").trim();
                PushManager.getInstance().getMessageReporter().onPackageChanged(false, removePkg);
                break;
            default:
                // These action names are built at runtime, from the PUSH_KIT_APP_ID meta-data
                // value and from WakeTaskScheduler, so they cannot be switch cases. An action
                // matching none of them is ignored.
                String checkTimeout = "action.token.timeout." + PushLogger.getMetaString(applicationContext, "PUSH_KIT_APP_ID");
                String checkPushWake = WakeTaskScheduler.getCheckWakeAction();
                String checkPushIsWake = WakeTaskScheduler.getCheckIsWakeAction();
                if (checkTimeout.equals(action)) {
                    PushManager.getInstance().checkTokenTimeout();
                } else if (checkPushWake.equals(action)) {
                    PushManager.getInstance().getChannelStateMachine().checkWake();
                } else if (checkPushIsWake.equals(action)) {
                    PushManager.getInstance().getChannelStateMachine().checkIsWake();
                }
                break;
        }

    }
}
