/*
 * Keeps the mtpush channel alive. WakeupReceiver starts this service; while isTurnEnabled reports
 * true, each start re-arms an alarm two minutes ahead whose broadcast goes back to WakeupReceiver.
 * It also registers push with defaults, but only while the screen is interactive. When the check
 * is false the service stops itself and no new alarm is set, which ends the loop. The alarm's
 * PendingIntent is cached in a static field and reused for every scheduling call.
 */
package com.renvozo.pushkit.mtpush;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import unnamed.PushLogger;
import unnamed.PushTokenRegistrar;

public class WakeupService extends Service {
    /**
     * Built once per process on the first scheduleWakeup and reused afterwards.
     */
    private static PendingIntent wakeupIntent;

    public WakeupService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushLogger.initLogger(getApplicationContext());
    }

    public static void scheduleWakeup(Context context, long delayTime) {
        if (wakeupIntent == null) {
            // The action is prefixed with the app's package name, and the explicit class name and
            // package keep the broadcast inside this app, aimed at WakeupReceiver.
            Intent intent = new Intent(context.getPackageName() + ".mkeepalive.action.WAKE_UP");
            intent.setClassName(context, WakeupReceiver.class.getName());
            intent.setPackage(context.getPackageName());
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
            // extras instead of creating a second one.
            wakeupIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        PushLogger.scheduleAlarm(context, wakeupIntent, delayTime);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isTurnOn = PushLogger.isTurnEnabled(this, 5);

        PushLogger.getLogger().info("mtpush.service startId=" + startId + " isTurnOn=" + isTurnOn);

        if (isTurnOn) {
            // 120000 ms is two minutes until the next wake broadcast.
            long retryTime = 120000L;
            scheduleWakeup(getApplicationContext(), retryTime);
            PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
            // isInteractive exists from API 20; older devices fall back to isScreenOn. With the
            // screen off the alarm is still re-armed, but no connection is attempted.
            boolean isInteractive = Build.VERSION.SDK_INT >= 20 ? powerMgr.isInteractive() : powerMgr.isScreenOn();
            if (isInteractive) {
                PushTokenRegistrar.registerPushWithDefaults(getApplicationContext());
            } else {
                PushLogger.getLogger().warn("powerMgr.isInteractive=false, stop try connect");
            }
        } else {
            stopSelf();
        }
        // START_STICKY lets the system recreate the service after it is killed while enabled; when
        // disabled, stopSelf has already been called and the service is not restarted.
        return isTurnOn ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        PushLogger.getLogger().info("onDestroy");
        super.onDestroy();
    }

    public static void startWakeupService(Context context) {
        Intent intent = new Intent(context, WakeupService.class);
        try {
            // startService can throw, for example IllegalStateException when a background app
            // starts a service on newer Android, so the failure is logged instead.
            context.startService(intent);
        } catch (Throwable th) {
            PushLogger.getLogger().error("start WakeupService crash.", th);
        }
    }
}
