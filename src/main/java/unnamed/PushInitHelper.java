package unnamed;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Prepares the app for push notifications: from Android O on they go to the "push" notification
 * channel, which is created once.
 */
public class PushInitHelper {

    public static final String CHANNEL_ID = "push";

    public static boolean isInitialized(Application application) {
        // Android before O has no notification channels, so it always counts as initialized.
        return Build.VERSION.SDK_INT < 26 || getManager(application).getNotificationChannel(CHANNEL_ID) != null;
    }

    public static void init(Application application) {
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel with an existing id does not add a second one.
            getManager(application).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    application.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private static NotificationManager getManager(Application application) {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
