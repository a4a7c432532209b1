/*
 * Builds and posts notifications on one channel. The constructor gets the NotificationManager and
 * one NotificationCompat.Builder for the channel id. showNotification then fills that builder and
 * posts it. Because the same builder is reused, each call sets its fields anew. On Android O and
 * later the channel is created on every call, before the notification is built.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
    private String channelId;
    private String channelName;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Context context;
    private Notification notification;

    public NotificationHelper(Context context, String channelId, String channelName) {
        this.context = context;
        this.channelId = channelId;
        this.channelName = channelName;

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this.context, this.channelId);
    }

    public void showNotification(int notifyId,
                                 PendingIntent contentIntent, int largeIcon, int smallIcon,
                                 String tickerText, String contentTitle, String contentText, boolean sound, boolean vibrate, boolean ledOn) {
        configureBuilder(contentIntent, largeIcon, smallIcon, tickerText, contentTitle, contentText, sound, vibrate, ledOn);
        postNotification(notifyId);
    }

    private void configureBuilder(PendingIntent contentIntent, int largeIcon, int smallIcon,
                                  String tickerText, String contentTitle, String contentText,
                                  boolean sound, boolean vibrate, boolean ledOn) {
        builder.setContentIntent(contentIntent);

        // 0 means no icon was given, and the drawable from getDefaultSmallIcon() is used instead.
        if (smallIcon == 0) {
            smallIcon = getDefaultSmallIcon();
        }

        builder.setSmallIcon(smallIcon);
        builder.setColor(Color.argb(255, 44, 146, 236));

        // The large icon is decoded from its resource id on the calling thread on every call.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon);
        builder.setLargeIcon(bitmap);
        builder.setTicker(tickerText);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis());

        builder.setAutoCancel(true);
        // Priority is used on versions before O; from O on, the channel importance set below
        // decides instead.
        builder.setPriority(Notification.PRIORITY_HIGH);

        // defaults is a bitmask: sound and vibrate together give DEFAULT_SOUND | DEFAULT_VIBRATE,
        // and all three false give 0, meaning no default sound, vibration or lights.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (ledOn) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        builder.setDefaults(defaults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates its name, so the lights,
            // colour and vibration set here take effect only the first time the id is registered.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(ledOn);
            channel.setLightColor(Color.RED);
            channel.enableVibration(vibrate);
            // The pattern alternates off and on times in milliseconds: no delay, 1000 ms on, no
            // pause, 1000 ms on.
            channel.setVibrationPattern(new long[]{0L, 1000L, 0L, 1000L});

            notificationManager.createNotificationChannel(channel);
        }
    }

    private int getDefaultSmallIcon() {
        return R.drawable.framework_notification_small_48;
    }

    /**
     * build runs on the caller thread; notify runs on ThreadUtils' pool rather than the caller
     * thread, so the notification shows after this method returns.
     */
    private void postNotification(int notifyId) {
        final Notification built = builder.build();
        notification = built;
        ThreadUtils.execute(() -> {
            notificationManager.notify(notifyId, built);
            logMessage("MLog sent notifyId=" + notifyId + " has notify");
        });
    }

    public void logMessage(String message) {
        PartyLog.debug("NotifyUtil_Py", message);
    }
}
