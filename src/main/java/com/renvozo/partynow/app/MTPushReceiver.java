/*
 * Turns each incoming push into a system notification whose tap comes back to this same receiver
 * as a private broadcast, which then reports the click and opens the push's link. onPush packs the
 * PushInfo and the channel id into a PendingIntent aimed at this class. onReceive catches that
 * action before the superclass sees it and routes it to onClickedPush, while every other broadcast
 * goes to the superclass. The notification id and the PendingIntent request code both come from
 * the push id's hash, so pushes with one id share one notification slot.
 */
package com.renvozo.partynow.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import unnamed.PushInitHelper;

/**
 * The app's push receiver: shows each push as a notification; a click on it reports the click and
 * opens the push's link (or the app).
 */
public class MTPushReceiver extends MeituPushReceiver {

    private static final String TAG = "MTPushReceiver";
    /**
     * onPush targets this class directly, so the action only serves to tell the click intent apart
     * from other broadcasts in onReceive.
     */
    private static final String ACTION_CLICKED = "com.renvozo.partynow.action.PUSH_CLICKED";

    /**
     * The channels the app ships; the push server picks the ones to use.
     */
    public static PushChannel[] getPushChannels() {
        return new PushChannel[]{PushChannel.MT_PUSH, PushChannel.GE_TUI, PushChannel.XIAO_MI,
                PushChannel.FCM, PushChannel.MEI_ZU};
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The click intent carries the PushInfo as a Serializable extra and the channel as its int
        // id; a missing channelId reads as 0 before PushChannel.getPushChannel maps it.
        if (ACTION_CLICKED.equals(intent.getAction())) {
            onClickedPush(context.getApplicationContext(), (PushInfo) intent.getSerializableExtra("pushInfo"),
                    PushChannel.getPushChannel(intent.getIntExtra("channelId", 0)));
        } else {
            // Any other action is left to the superclass.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onReceiveToken(Context context, String newToken, PushChannel pushChannel) {
        // The token is only logged; nothing in this class stores it.
        Log.i(TAG, "onReceiveToken channel=" + pushChannel + " token=" + newToken);
    }

    @Override
    public void onPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
        Intent clicked = new Intent(ACTION_CLICKED);
        clicked.setClass(context, MTPushReceiver.class);
        clicked.putExtra("pushInfo", pushInfo);
        clicked.putExtra("channelId", pushChannel.getPushChannelId());
        // One hash serves as both request code and notification id, so a later push with the same
        // id replaces the shown notification, and FLAG_UPDATE_CURRENT swaps in its extras. A null
        // pushInfo.id would throw here.
        int id = pushInfo.id.hashCode();
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, clicked,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // From API 26 a notification must name a channel, so the builder takes
        // PushInitHelper.CHANNEL_ID; the notification only shows if that channel has been created.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, PushInitHelper.CHANNEL_ID)
                : new Notification.Builder(context);
        // Auto-cancel removes the notification once tapped, since the tap goes to the broadcast
        // rather than to an activity.
        builder.setSmallIcon(MeituPush.smallIcon)
                .setContentTitle(pushInfo.title)
                .setContentText(pushInfo.desc)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }

    @Override
    public void onClickedPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
        // The click is reported before anything opens, so it is counted even when no activity can
        // take the link.
        MeituPush.requestMsgClick(pushInfo, pushChannel);

        // uri wins over url: with uri empty and url set, url opens; with both empty, the app's
        // launch intent is used.
        String link = !TextUtils.isEmpty(pushInfo.uri) ? pushInfo.uri : pushInfo.url;
        Intent open = TextUtils.isEmpty(link)
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // getLaunchIntentForPackage can return null, for instance when the app has no launcher
        // activity; the click then ends after being reported.
        if (open == null) {
            return;
        }
        // The context here is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(open);
        } catch (ActivityNotFoundException e) {
            // A link that no installed app can open is logged and dropped instead of crashing the
            // receiver.
            Log.w(TAG, "no activity for " + link, e);
        }
    }
}
