/*
 * Shared helpers for the push kit. Provides a lazily created logger, reading of app meta-data, and
 * package, network and installed-package checks. Provides alarm scheduling and per-channel flags
 * stored in the "InnerConfig" preference file. The send methods build an Intent whose action is
 * the fixed prefix plus the raw PUSH_KIT_APP_ID meta-data value. Each send method restricts
 * delivery to the app's own package and puts an int key_action code in the extras so that the
 * receiver can tell the kinds apart. Every send method returns silently without broadcasting when
 * its required inputs are empty.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLogger {

    /**
     * Volatile so that the double-checked creation in getLogger publishes a fully built Logger to
     * other threads.
     */
    public static volatile Logger logger;

    /**
     * Fast path without locking once created; inside the lock the null check is repeated, so two
     * racing threads still create just one Logger, tagged "MLog".
     */
    public static Logger getLogger() {
        if (null != logger) {
            return logger;
        }

        synchronized (PushLogger.class) {
            if (null == logger) {
                Logger log = new Logger();
                log.setTag("MLog");
                logger = log;
            }
        }

        return logger;
    }

    /**
     * The logger is only handed to LogConfig when key_show_log is true in "InnerConfig"; otherwise
     * a Logger's enabled flag starts false and its output is dropped.
     */
    public static void initLogger(Context context) {
        boolean showLog = PrefsHelper.getBoolean(context, "InnerConfig", "key_show_log", false);
        if (showLog) {
            LogConfig.setLogger(getLogger());
        }
    }

    /**
     * Returns "" when the package lookup fails. When the meta-data key is missing,
     * Bundle.getString yields null rather than "".
     */
    public static String getMetaString(Context ctx, String key) {
        String ret = "";
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Requires that the app declares some meta-data, since metaData is dereferenced
            // directly.
            ret = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            getLogger().exception(e);
        }
        return ret;
    }

    /**
     * Integer meta-data (such as MEIZU_APP_ID); 0 when the key is absent.
     */
    public static int getMetaInt(Context ctx, String key) {
        int ret = 0;
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            ret = appInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            getLogger().exception(e);
        }
        return ret;
    }

    /**
     * 获取在meta-data中设置的 PUSH_KIT_APP_ID
     */
    public static String getPushKitAppId(Context ctx) {
        // Removes the last character of a non-empty value, for example "12345x" becomes "12345". A
        // null or empty value is returned unchanged.
        String appId = getMetaString(ctx, "PUSH_KIT_APP_ID");
        return TextUtils.isEmpty(appId) ? appId : appId.substring(0, appId.length() - 1);
    }

    public static String getMiPushAppId(Context context) {
        String miPushAppId = getMetaString(context, "MIPUSH_APPID");
        return TextUtils.isEmpty(miPushAppId) ? miPushAppId : miPushAppId.substring(0, miPushAppId.length() - 1);
    }

    public static String getMiPushAppKey(Context context) {
        String miPushAppKey = getMetaString(context, "MIPUSH_APPKEY");
        return TextUtils.isEmpty(miPushAppKey) ? miPushAppKey : miPushAppKey.substring(0, miPushAppKey.length() - 1);
    }


    /**
     * Sends key_action 10001 with the channel and token; an empty token sends nothing.
     */
    public static void sendTokenBroadcast(Context ctx, String pushToken, int channel) {
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        Bundle bundle = new Bundle();
        // Uses the unstripped PUSH_KIT_APP_ID value, so a receiver must register for this exact
        // action string.
        String intentAction = "com.renvozo.pushkit.action." + PushLogger.getMetaString(ctx, "PUSH_KIT_APP_ID");
        Intent sIntent = new Intent(intentAction);
        // setPackage limits delivery to receivers inside this app.
        sIntent.setPackage(ctx.getPackageName());
        bundle.putInt("key_action", 10001);
        bundle.putInt("key_channel", channel);
        bundle.putString("key_token", pushToken);
        sIntent.putExtras(bundle);
        ctx.sendBroadcast(sIntent);
    }

    /**
     * Sends key_action 10000 carrying the payload and the two flags; an empty message sends
     * nothing.
     */
    public static void sendMessageBroadcast(Context ctx, String message, int channel, boolean clicked, boolean arrivalStatistic) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Bundle bundle = new Bundle();
        String intentAction = "com.renvozo.pushkit.action." + PushLogger.getMetaString(ctx, "PUSH_KIT_APP_ID");
        Intent sIntent = new Intent(intentAction);
        sIntent.setPackage(ctx.getPackageName());
        bundle.putInt("key_action", 10000);
        bundle.putInt("key_channel", channel);
        bundle.putBoolean("key_clicked", clicked);
        bundle.putBoolean("key_arrivalStatistic", arrivalStatistic);
        bundle.putString("key_payload", message);
        sIntent.putExtras(bundle);
        ctx.sendBroadcast(sIntent);
    }

    /**
     * Sends key_action 10100. It needs a task id and at least one identifier: a nonzero uid, a
     * non-empty imei or a non-empty gid.
     */
    public static void sendAliasResult(Context ctx, boolean success, String taskId, int channel,
                                long uid, String imei, String gid, String message) {
        if (TextUtils.isEmpty(taskId) || ctx == null) {
            return;
        }
        // For example, uid 0 with imei "" and gid null leaves nothing to report, so no broadcast
        // is made.
        if ((uid == 0L) && TextUtils.isEmpty(imei) && TextUtils.isEmpty(gid)) {
            return;
        }
        Bundle bundle = new Bundle();
        String intentAction = "com.renvozo.pushkit.action." + PushLogger.getMetaString(ctx, "PUSH_KIT_APP_ID");
        Intent sIntent = new Intent(intentAction);
        sIntent.setPackage(ctx.getPackageName());
        bundle.putInt("key_action", 10100);
        bundle.putString("key_token", taskId);
        bundle.putInt("key_channel", channel);
        bundle.putBoolean("key_result", success);
        // Optional extras are added only when set, so a receiver must treat a missing key_msg,
        // key_uid, key_imei or key_gid as absent.
        if (!TextUtils.isEmpty(message)) {
            bundle.putString("key_msg", message);
        }
        if (uid != 0L) {
            bundle.putLong("key_uid", uid);
        }
        if (!TextUtils.isEmpty(imei)) {
            bundle.putString("key_imei", imei);
        }
        if (!TextUtils.isEmpty(gid)) {
            bundle.putString("key_gid", gid);
        }
        sIntent.putExtras(bundle);
        ctx.sendBroadcast(sIntent);
    }


    /**
     * Same checks and extras as sendAliasResult, but with key_action 10101.
     */
    public static void sendUnaliasResult(Context ctx, boolean success, String taskId, int channel,
                                  long uid, String imei, String gid, String message) {
        if (TextUtils.isEmpty(taskId) || ctx == null) {
            return;
        }
        if ((uid == 0L) && TextUtils.isEmpty(imei) && TextUtils.isEmpty(gid)) {
            return;
        }

        Bundle bundle = new Bundle();
        String intentAction = "com.renvozo.pushkit.action." + PushLogger.getMetaString(ctx, "PUSH_KIT_APP_ID");
        Intent sIntent = new Intent(intentAction);
        sIntent.setPackage(ctx.getPackageName());
        bundle.putInt("key_action", 10101);
        bundle.putString("key_token", taskId);
        bundle.putInt("key_channel", channel);
        bundle.putBoolean("key_result", success);
        if (!TextUtils.isEmpty(message)) {
            bundle.putString("key_msg", message);
        }
        if (uid != 0L) {
            bundle.putLong("key_uid", uid);
        }
        if (!TextUtils.isEmpty(imei)) {
            bundle.putString("key_imei", imei);
        }
        if (!TextUtils.isEmpty(gid)) {
            bundle.putString("key_gid", gid);
        }
        sIntent.putExtras(bundle);
        ctx.sendBroadcast(sIntent);
    }

    /**
     * Sends key_action 10002. Language and country are added even when null; only key_msg is
     * optional.
     */
    public static void sendRegisterResult(Context ctx, boolean success, String pushToken, int channel, String appLang, String country, String message) {
        if (ctx == null || TextUtils.isEmpty(pushToken)) {
            return;
        }
        String intentAction = "com.renvozo.pushkit.action." + getMetaString(ctx, "PUSH_KIT_APP_ID");
        Intent sIntent = new Intent(intentAction);
        sIntent.setPackage(ctx.getPackageName());
        sIntent.putExtra("key_action", 10002);
        sIntent.putExtra("key_token", pushToken);
        sIntent.putExtra("key_channel", channel);
        sIntent.putExtra("key_app_lang", appLang);
        sIntent.putExtra("key_country", country);
        sIntent.putExtra("key_result", success);
        if (!TextUtils.isEmpty(message)) {
            sIntent.putExtra("key_msg", message);
        }
        ctx.sendBroadcast(sIntent);
    }

    /**
     * Sends key_action 10003 with both the main and the second token and channel; either token
     * being empty cancels the broadcast.
     */
    public static void sendManuRegisterResult(Context ctx, boolean success, String pushToken, int channel, String pushManuToken, int manuCahnnel, String appLang, String country, String message) {
        if (ctx == null || TextUtils.isEmpty(pushToken) || TextUtils.isEmpty(pushManuToken)) {
            return;
        }
        String intentAction = "com.renvozo.pushkit.action." + getMetaString(ctx, "PUSH_KIT_APP_ID");
        Intent sIntent = new Intent(intentAction);
        sIntent.setPackage(ctx.getPackageName());
        sIntent.putExtra("key_action", 10003);
        sIntent.putExtra("key_token", pushToken);
        sIntent.putExtra("key_channel", channel);
        sIntent.putExtra("key_token_manu", pushManuToken);
        sIntent.putExtra("key_channel_manu", manuCahnnel);
        sIntent.putExtra("key_app_lang", appLang);
        sIntent.putExtra("key_country", country);
        sIntent.putExtra("key_result", success);
        if (!TextUtils.isEmpty(message)) {
            sIntent.putExtra("key_msg", message);
        }
        ctx.sendBroadcast(sIntent);
    }


    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * An empty string signals that the package lookup failed.
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    /**
     * -1 signals that the package lookup failed.
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }


    /**
     * Any failure is logged and yields null, which the two callers above map to their sentinels.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            getLogger().exception(e);
        }
        return packageInfo;
    }

    /**
     * 检查是否有 gms
     *
     * @return 1 安装了 gms, 否则 0
     */
    public static int checkGmsInstalled(Context context) {
        boolean gmsInstalled = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = null;
        try {
            packs = pm.getInstalledPackages(0);
        } catch (Exception e) {
            getLogger().error("find gms", e);
        }

        // A failed package query is treated as an empty list, so the result is then 0.
        int size = packs == null ? 0 : packs.size();

        for (int i = 0; i < size; i++) {
            PackageInfo p = packs.get(i);
            ApplicationInfo info = p.applicationInfo;

            // Returns on the first package whose application process name contains the checked
            // string.
            if (info.processName != null && info.processName.contains("com.google.android.gms")) {
                gmsInstalled = true;
                break;
            }
        }
        return gmsInstalled ? 1 : 0;
    }

    /**
     * Returns false if there is no active network, if it is not connected, or if the query throws
     * anything.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if ((info != null) && info.isConnected()) {
                return true;
            }

        } catch (Throwable e) {
            getLogger().info("checkNetConnection crash", e);
        }
        return false;
    }


    /**
     * The uid is written as a string and only when nonzero. For example, uid 42, imei "" and gid
     * "g" give {"uid":"42","gid":"g"}. All empty inputs give "{}". Null is returned only if JSON
     * building throws.
     */
    public static String buildAliasJson(long uid, String imei, String gid) {
        String aliasJson = null;
        try {
            JSONObject jsonObject = new JSONObject();
            if (uid != 0) {
                jsonObject.put("uid", Long.toString(uid));
            }
            if (!TextUtils.isEmpty(imei)) {
                jsonObject.put("imei", imei);
            }
            if (!TextUtils.isEmpty(gid)) {
                jsonObject.put("gid", gid);
            }
            aliasJson = jsonObject.toString();
        } catch (JSONException e) {
            getLogger().info("aliasJson", e);
        }
        return aliasJson;
    }


    /**
     * delay is in milliseconds and is added to wall-clock time, so the alarm uses RTC_WAKEUP,
     * which wakes the device.
     */
    public static void scheduleAlarm(Context context, PendingIntent operation, long delay) {
        long trigger = System.currentTimeMillis() + delay;
        // Delays up to 60000 ms log in seconds, for example 30000 as "30.0s"; longer delays log in
        // minutes, for example 90000 as "1.5min".
        String msg = delay <= 1000 * 60 ? ("Schedule alarm after " + (delay * 1.0 / 1000) + "s") : ("Schedule alarm after " + (delay * 1.0 / 60 / 1000) + "min");
        getLogger().info(msg);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // API 23+ fires exactly even in doze, API 19-22 fires exactly, and older versions use
            // plain set; any failure is only logged.
            if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, operation);
            } else if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, trigger, operation);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, trigger, operation);
            }
        } catch (Throwable e) {
            getLogger().info("setAlarmSchedule", e);
        }
    }


    /**
     * Cancels only alarms whose PendingIntent matches the one passed.
     */
    public static void cancelAlarm(Context context, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(operation);
    }


    /**
     * The key is "turn" plus the channel number, for example channel 3 gives "turn3".
     */
    public static void setTurnEnabled(Context context, int channel, boolean turn) {
        String key = "turn" + channel;
        if (turn) {
            PrefsHelper.putBoolean(context, "InnerConfig", key, turn);
        } else {
            // Turning off removes the key rather than storing false, which reads back the same
            // because isTurnEnabled defaults to false.
            PrefsHelper.removeKey(context, "InnerConfig", key);
        }
    }

    public static boolean isTurnEnabled(Context context, int channel) {
        String key = "turn" + channel;
        return PrefsHelper.getBoolean(context, "InnerConfig", key, false);
    }

    /**
     * The push kit's logger: writes to logcat under its tag while LogConfig has it enabled.
     */
    public static class Logger {
        private String tag;
        /**
         * Starts false, so nothing is printed until setEnabled(true) is called; volatile makes a
         * change visible to every logging thread.
         */
        private volatile boolean enabled;

        public void setTag(String tag) {
            this.tag = tag;
        }

        void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void debug(String msg) {
            print(Log.DEBUG, msg, null);
        }

        public void debug(String msg, Throwable tr) {
            print(Log.DEBUG, msg, tr);
        }

        public void info(String msg) {
            print(Log.INFO, msg, null);
        }

        public void info(String msg, Throwable tr) {
            print(Log.INFO, msg, tr);
        }

        public void warn(String msg) {
            print(Log.WARN, msg, null);
        }

        public void error(String msg) {
            print(Log.ERROR, msg, null);
        }

        public void error(String msg, Throwable tr) {
            print(Log.ERROR, msg, tr);
        }

        public void error(Throwable tr) {
            print(Log.ERROR, "", tr);
        }

        public void exception(Throwable tr) {
            print(Log.ERROR, "exception", tr);
        }

        private void print(int level, String msg, Throwable tr) {
            if (enabled) {
                // A throwable's stack trace is appended to the message after a newline.
                Log.println(level, tag, tr == null ? msg : msg + "\n" + Log.getStackTraceString(tr));
            }
        }
    }
}
