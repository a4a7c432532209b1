/*
 * Delivers light pushes, each a PushInfo paired with its PushChannel, either by launching a
 * light-push activity in the target package or by posting a notification whose tap broadcasts back
 * to InnerReceiver. The notify* methods and setAppForeground do no delivery themselves; they only
 * post Handler messages carrying their arguments. pendingPushes is the shared in-memory queue,
 * capped at five, and PushConfig keeps a persisted copy that is written when a send does not
 * happen and reloaded by restoreCachedPushes. PushManager.initialized serves as the foreground
 * flag that blocks sending.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.pushkit.InnerReceiver;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import java.util.LinkedList;
import java.util.List;

public class LightPusher {

    /**
     * Receives every message this class posts (what 11, 12, 16) and is checked for pending what
     * 17.
     */
    private Handler handler;
    private ChannelStateListener listener;
    /**
     * Capped at five by cachePush; restoreCachedPushes can replace the whole list with the
     * persisted one.
     */
    private List<Pair<PushInfo, PushChannel>> pendingPushes = new LinkedList<>();

    public LightPusher(Handler handler, ChannelStateListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Returns true whenever the queue was non-empty and the app was not in the foreground, even if
     * every entry was skipped; false means nothing was attempted.
     */
    public boolean sendLightPushes() {
        // The check reads PushManager.initialized, which setAppForeground writes as the
        // foreground flag, so nothing is sent while the app is in the foreground.
        if (PushManager.initialized) {
            PushLogger.getLogger().debug("sendLightPush return. isAppForeground=true");
            return false;
        }
        if (pendingPushes.size() != 0) {
            // The loop runs over a copy, and the original list is cleared once after the loop.
            List<Pair<PushInfo, PushChannel>> lightPushes = new LinkedList<>(pendingPushes);
            for (Pair<PushInfo, PushChannel> pair : lightPushes) {
                PushInfo pushInfo = pair.first;
                PushChannel pushChannel = pair.second;
                // An entry needs both a light-push activity and a view handler for its scheme in
                // its package; otherwise it is skipped, and because the queue is cleared below it
                // is not retried.
                Pair<String, String> activityPair = PushHelper.resolveLightPushComponent(MeituPush.getContext(), pushInfo.pkg);
                if (activityPair == null) {
                    PushLogger.getLogger().info("can't find light push activity for " + pushInfo.pkg);
                    continue;
                }

                if (PushHelper.resolveViewComponent(MeituPush.getContext(), pushInfo.pkg, pushInfo.scheme) == null) {
                    PushLogger.getLogger().info("can't find scheme[" + pushInfo.scheme + "] for " + pushInfo.pkg);
                    continue;
                }

                Intent intent = new Intent("action.send.light.push");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(pushInfo.pkg);
                intent.setClassName(activityPair.first, activityPair.second);
                // A new-task flag is required when startActivity is called from a context that is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("channelId", pushChannel.getPushChannelId());//push channel id
                intent.putExtra("payload", pushInfo.payload);

                try {
                    MeituPush.getContext().startActivity(intent);
                    PushLogger.getLogger().info("sendLightPush=" + pushInfo.id);
                } catch (Throwable e) {
                    PushLogger.getLogger().info("sendLightPush exception, break all lightPush task", e);
                    listener.onResult(2);
                    break;
                }
            }

            // Entries not reached after a break, and skipped ones, are dropped here together with
            // the sent ones, both in memory and in PushConfig.
            PushLogger.getLogger().info("clear light push size=" + lightPushes.size());
            PushConfig.getInstance().clearLightPush();
            pendingPushes.clear();
        } else {
            PushLogger.getLogger().debug("sendLightPush return. cache is empty");
            return false;
        }

        return true;
    }

    /**
     * Shows the push as a notification. It returns silently on an invalid channel id, an empty or
     * unparseable payload, an already-seen push id, or a scheme no activity in the target package
     * can view.
     */
    public void showLightPush(String payload, final int channelId) {
        if (!PushChannel.isValid(channelId) || TextUtils.isEmpty(payload)) {
            PushLogger.getLogger().debug("showLightPush return. channelId=" + channelId + " payload=" + payload);
            return;
        }

        PushInfo pushInfo = PushInfoParser.parse(payload);
        if (pushInfo == null) {
            PushLogger.getLogger().debug("showLightPush return. channelId=" + channelId + " payload=" + payload);
            return;
        }
        //防止同一条消息重复展示
        if (!PushManager.getInstance().isAliasAllowed(pushInfo.id)) {
            PushLogger.getLogger().info("showLightPush return. duplicate:" + pushInfo.id);
            return;
        }

        Uri uri = Uri.parse(pushInfo.scheme);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(pushInfo.pkg);
        intent.setData(uri);

        Pair<String, String> activityNamePair = PushHelper.resolveActivityComponent(MeituPush.getContext(), intent);
        if (activityNamePair == null) {
            PushLogger.getLogger().debug("ligth push return. can't find " + pushInfo.scheme + " from " + pushInfo.pkg);
            return;
        }

        NotificationManager notificationManager = (NotificationManager) MeituPush.getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap largeIconBitmap = PushHelper.getAppIcon(MeituPush.getContext(), MeituPush.getContext().getPackageName());
        String action = "action.receive.light.push";
        Intent receiver = new Intent(MeituPush.getContext(), InnerReceiver.class);
        receiver.setPackage(MeituPush.getContext().getPackageName());
        receiver.setAction(action);
        // The scheme is set as data. A per-notification request code keeps
        // PendingIntent.getBroadcast from returning one shared PendingIntent, carrying the first
        // push's extras, for pushes with the same scheme.
        receiver.setData(uri);
        receiver.putExtra("pkg", activityNamePair.first);
        receiver.putExtra("activity", activityNamePair.second);
        receiver.putExtra("channelId", channelId);
        receiver.putExtra("pushInfo", pushInfo);
        receiver.putExtra("payload", payload);
        // The low 32 bits of the clock give the id, which serves as both the PendingIntent request
        // code and the notification id, so a later push does not replace an earlier notification.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MeituPush.getContext(), id, receiver, 0);
        Notification.Builder builder = new Notification.Builder(MeituPush.getContext())
                .setLargeIcon(largeIconBitmap)
                .setContentTitle(pushInfo.title)
                .setContentText(pushInfo.desc)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The resource lookup runs once and its result is stored in MeituPush.smallIcon; a result
        // of 0 leaves it 0, so the lookup repeats on the next push.
        if (MeituPush.smallIcon == 0) {
            int icon = PushHelper.getResourceId(
                    MeituPush.getContext(),
                    "stat_sys_third_app_notify",
                    "drawable");
            MeituPush.smallIcon = icon;
        }

        if (MeituPush.smallIcon != 0) {
            builder.setSmallIcon(MeituPush.smallIcon);
        } else {
            // The notification is still posted without a small icon.
            PushLogger.getLogger().debug("smallIcon=0, show notification failed.");
        }

        Notification notification;
        // Notification.Builder.build exists from API 16; older releases only have getNotification.
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }

        if (PushHelper.isFlyme()) {
            PushHelper.setFlymeBitmapIcon(notification, null);
        }
        notificationManager.notify(id, notification);
        PushLogger.getLogger().info("showLightPush.notify=" + pushInfo.id);
    }

    /**
     * Keeps at most five entries by dropping the oldest: with A–E queued, adding F leaves B–F. A
     * null pair is ignored.
     */
    private void cachePush(Pair<PushInfo, PushChannel> lightPush) {
        if (lightPush != null) {
            if (pendingPushes.size() == 5) {
                pendingPushes.remove(0);
            }

            pendingPushes.add(lightPush);
        }
    }

    public void clearLightPushes() {
        if (pendingPushes != null) {
            pendingPushes.clear();
        }
        PushConfig.getInstance().clearLightPush();
        PushLogger.getLogger().info("lightPusher clear all.");
    }

    public void notifySendLightPush(PushInfo pushInfo, PushChannel channel) {
        // Nothing is queued when PushConfig forbids waking for mode 2 or no device token exists;
        // otherwise the pair goes to the handler as msg.obj under what 11.
        if (PushConfig.getInstance().isNoWake(2)) {
            PushLogger.getLogger().debug("notifySendLightPush return, forbid wake app");
            return;
        }
        if (MeituPush.getTokenInfo() == null) {
            PushLogger.getLogger().debug("notifySendLightPush return, deviceToken is null");
            return;
        }
        Pair<PushInfo, PushChannel> lightPush = new Pair<>(pushInfo, channel);
        Message msg = Message.obtain();
        msg.what = 11;
        msg.obj = lightPush;
        handler.sendMessage(msg);
    }

    /**
     * A null result from PushConfig keeps the current queue; then a send is attempted, which
     * clears the queue if the app is in the background.
     */
    public void restoreCachedPushes() {
        List<Pair<PushInfo, PushChannel>> tempList = PushConfig.getInstance().getLightPush();
        if (tempList != null) {
            pendingPushes = tempList;
        }
        PushLogger.getLogger().info("MSG_BRING_BACK_2_LIFE getLightPushCacheList.size=" + pendingPushes.size());
        sendLightPushes();
    }

    /**
     * The flag is written before the message is posted, so repeating the same value posts nothing
     * and each real change posts what 16 with the new value as a Boolean.
     */
    public void setAppForeground(boolean isForeground) {
        if (PushManager.initialized != isForeground) {
            Message msg = Message.obtain();
            msg.what = 16;
            PushManager.initialized = isForeground;
            msg.obj = isForeground;
            PushLogger.getLogger().info("notify app is foreground=" + PushManager.initialized);
            handler.sendMessage(msg);
        }
    }

    public void onForegroundChanged(boolean isForeground) {
        // Going to the foreground cancels a queued what 17 and clears only the persisted copy; the
        // in-memory queue stays for the next background transition.
        if (isForeground) {
            if (handler.hasMessages(17)) {
                handler.removeMessages(17);
                PushConfig.getInstance().clearLightPush();
                PushLogger.getLogger().info("remove MSG_BRING_BACK_2_LIFE and clearLightPush...");
            }
        } else {
            sendLightPushes();
        }
    }

    /**
     * The payload travels in msg.obj and the channel id in arg1, under what 12.
     */
    public void notifyShowLightPush(String payload, int channelId) {
        if (MeituPush.getTokenInfo() == null) {
            PushLogger.getLogger().debug("notifyShowLightPush deviceToken is null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = 12;
        msg.obj = payload;
        msg.arg1 = channelId;
        handler.sendMessage(msg);
    }

    public void addLightPush(Pair<PushInfo, PushChannel> pushPair) {
        cachePush(pushPair);
        // When sending is blocked or fails to start, the queue, including the new entry, is
        // persisted so it can be restored later.
        if (!sendLightPushes()) {
            PushConfig.getInstance().setLightPush(pendingPushes);
        }
    }
}
