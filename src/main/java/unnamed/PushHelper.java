/*
 * Static helpers the push SDK uses to inspect the device and other installed apps. They read
 * system properties and ROM identifiers through the hidden SystemProperties class and read version
 * codes of installed push service packages. They also check whether notifications are allowed,
 * resolve which activity or service answers an intent, and guess whether a package is running.
 * Most methods catch their own failures and fall back to a fixed default (0, null, false, or true
 * for the notification check) instead of throwing. The only shared state is three reflected Field
 * objects, filled on first use by setFlymeBitmapIcon and reused afterwards.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 多推推送SDK用帮助类
 */

public class PushHelper {

    public static final String MANUFACTURER_HUAWEI = "Huawei".toLowerCase();
    public static final String MANUFACTURER_HONOR = "Honor".toLowerCase();

    /**
     * Reflected fields cached across calls by setFlymeBitmapIcon. The last two are filled together
     * whenever sInternalAppField is still null.
     */
    private static Field sFlymeNotificationField;
    private static Field sInternalAppField;
    private static Field sNotificationBitmapIconField;

    /**
     * 是否为Flyme系统
     *
     * @return displayId中是否包含flyme
     */
    public static boolean isFlyme() {
        // A failed property read returns null, which isEmpty treats like an empty id, so the
        // result is false.
        String rom = getSystemProperty("ro.build.display.id", "");
        return !TextUtils.isEmpty(rom) && rom.toLowerCase().contains("flyme");
    }

    /**
     * Calls SystemProperties.get(key, default) reflectively. It returns the property, or the given
     * default when the property is unset, or null after logging when the reflective call itself
     * fails.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (ClassNotFoundException e) {
            PushLogger.getLogger().error("getSysProperty", e);
        } catch (NoSuchMethodException e) {
            PushLogger.getLogger().error("getSysProperty", e);
        } catch (IllegalAccessException e) {
            PushLogger.getLogger().error("getSysProperty", e);
        } catch (IllegalArgumentException e) {
            PushLogger.getLogger().error("getSysProperty", e);
        } catch (InvocationTargetException e) {
            PushLogger.getLogger().error("getSysProperty", e);
        }
        return value;
    }

    /**
     * 获取emui版本号
     * 检测emui可能会用
     *
     * @param context Context
     * @return emui版本号
     */
    public static int getEmuiApiLevel(Context context) {
        int emuiLevel = 0;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getDeclaredMethod("get", String.class);
            // Uses the one-argument get and parses its result as an int. An unset or non-numeric
            // value makes parseInt throw, and the empty catch leaves 0.
            String version = (String) get.invoke(clazz, "ro.build.hw_emui_api_level");
            emuiLevel = Integer.parseInt(version);
        } catch (Exception e) {
        }
        return emuiLevel;
    }

    /**
     * 获取HMS的Version Code
     */
    public static int getHwIdVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            // Returns 0 when the package is not installed, since NameNotFoundException is
            // swallowed.
            PackageInfo pi = pm.getPackageInfo("com.huawei.hwid", 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 获取小米推送服务(xmsf)的version code
     *
     * @param context Context
     */
    public static int getXiaomiPushVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            // Same lookup as getHwIdVersionCode for a different package, so 0 means not installed.
            PackageInfo pi = pm.getPackageInfo("com.xiaomi.xmsf", 0);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {
        // Starts as true, so every failure path, and any release below KITKAT, reports
        // notifications as enabled.
        boolean isOpened = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // On N and later the public NotificationManager API answers directly.
                isOpened = manager.areNotificationsEnabled();
            } catch (Throwable e) {
                isOpened = true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                // Below N, checkOpNoThrow and the OP_POST_NOTIFICATION constant are reached by
                // reflection on AppOpsManager. The app counts as enabled only when the returned
                // mode equals MODE_ALLOWED for this app's uid and package.
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                        Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                isOpened = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                isOpened = true;
            } catch (NoSuchMethodException e) {
                isOpened = true;
            } catch (NoSuchFieldException e) {
                isOpened = true;
            } catch (InvocationTargetException e) {
                isOpened = true;
            } catch (IllegalAccessException e) {
                isOpened = true;
            } catch (Exception e) {
                isOpened = true;
            }
        }
        return isOpened;
    }

    public static String getDisplayVersion(Context context) {
        String displayId = "";
        try {
            displayId = Build.DISPLAY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayId;
    }

    /**
     * 检查OPPO推送支持
     *
     * @param context Context
     * @return OPPO推送SDK是否支持
     */
    public static boolean isOppoPushSupported(Context context) {
        boolean isOppoPushSupported = false;
        try {
            // loadChannelClass returns null when the class is absent, which leaves the result
            // false without calling anything.
            Class<?> cls = PushChannelManager.loadChannelClass("com.coloros.mcssdk.PushManager");
            if (cls != null) {
                Method method = cls.getMethod("isSupportPush", Context.class);
                // Any exception, including unboxing a null Boolean on the next line, is swallowed
                // and the result stays false.
                Boolean isSupport = (Boolean) method.invoke(null, context);
                isOppoPushSupported = isSupport;
            }
        } catch (Exception e) {
        }
        return isOppoPushSupported;
    }

    /**
     * 获取接受消息的组件
     */
    public static Pair<String, String> resolveActivityComponent(Context context, Intent intent) {
        Pair<String, String> pair = null;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list;
        ResolveInfo resolveInfo;
        // MATCH_ALL widens the query beyond default matches. Only the first returned entry is
        // used, and null is returned when nothing matches. The pair holds the package name and the
        // component class name.
        list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (list != null && list.size() != 0) {
            resolveInfo = list.get(0);
            pair = new Pair<String, String>(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }
        return pair;
    }

    /**
     * 获取接受消息的组件
     */
    public static Pair<String, String> resolveServiceComponent(Context context, Intent intent) {
        Pair<String, String> pair = null;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list;
        ResolveInfo resolveInfo;
        // Same as resolveActivityComponent, but it queries services and reads serviceInfo.
        list = packageManager.queryIntentServices(intent, PackageManager.MATCH_ALL);
        if (list != null && list.size() != 0) {
            resolveInfo = list.get(0);
            pair = new Pair<String, String>(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
        }
        return pair;

    }

    public static Bitmap getAppIcon(Context context, String packageName) {
        Drawable drawable;
        Bitmap bitmap = null;
        try {
            drawable = context.getPackageManager().getApplicationIcon(packageName);
            // Only a BitmapDrawable yields a bitmap; other drawable types leave the result null.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                bitmap = bd.getBitmap();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed prints the stack trace and returns null.
            e.printStackTrace();
        }
        return bitmap;
    }

    public static int getResourceId(Context context, String resourceName, String resourceType) {
        // getIdentifier returns 0 when no resource of that name and type exists in this app's
        // package.
        return context.getResources().getIdentifier(resourceName,
                resourceType, context.getPackageName());
    }

    /**
     * 设置Flyme大图标
     */
    public static void setFlymeBitmapIcon(Notification notification, Bitmap bitmap) {
        // Reads a hidden extension object from the Notification and sets its internal-app field to
        // 1. When a bitmap is given, it also writes the bitmap into that object. All names are
        // looked up by reflection, and any failure, such as the fields not existing on this ROM,
        // is logged and ignored.
        try {
            // Field lookups happen once per process and are then reused from the static cache.
            if (sFlymeNotificationField == null) {
                sFlymeNotificationField = Notification.class.getDeclaredField("mFlymeNotification");
            }
            if (sInternalAppField == null) {
                Class<?> notificationExtClass = Class.forName("android.app.NotificationExt");
                sInternalAppField = notificationExtClass.getDeclaredField("internalApp");
                sInternalAppField.setAccessible(true);
                sNotificationBitmapIconField = notificationExtClass.getDeclaredField("notificationBitmapIcon");
                sNotificationBitmapIconField.setAccessible(true);
            }
            Object flymeNotification = sFlymeNotificationField.get(notification);
            sInternalAppField.set(flymeNotification, 1);
            if (bitmap != null) {
                sNotificationBitmapIconField.set(flymeNotification, bitmap);
            }
        } catch (Exception e) {
            PushLogger.getLogger().error("flymeNotification", e);
        }
    }

    public static boolean isAppRunning(Context context, String packageName) {
        // Tries four detectors in order (running services, app processes, tasks, then a shell
        // command) and stops at the first that reports true.
        boolean isRunning = isServiceRunning(context, packageName);
        if (!isRunning) {
            isRunning = isAppProcessRunning(context, packageName);
        }
        if (!isRunning) {
            isRunning = isTaskRunning(context, packageName);
        }
        if (!isRunning) {
            isRunning = isProcessRunning(packageName);
        }
        return isRunning;
    }

    public static boolean isProcessRunning(String packageName) {
        boolean isRunning = false;
        if (!TextUtils.isEmpty(packageName)) {
            String cmd;
            boolean needWholeName = false;
            // On N and later pidof gets the full package name, so any non-empty output line
            // counts. Earlier releases pass ps at most the last 15 characters of the name. For
            // example com.example.myapp.service (25 characters) becomes substring(10, 25), that is
            // e.myapp.service, while names of 15 characters or fewer are passed whole.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cmd = "pidof " + packageName;
                needWholeName = true;
            } else {
                cmd = "ps "
                        + packageName.substring(
                        Math.max(0, packageName.length() - 15),
                        packageName.length());
            }
            BufferedReader tin = null;

            try {
                // A failure to run the command or read its output is logged and leaves false. The
                // reader is closed in finally either way.
                Process p = Runtime.getRuntime().exec(cmd);
                tin = new BufferedReader(new InputStreamReader(p.getInputStream()));
                // Output lines are inspected until one matches.
                String name;
                while ((name = tin.readLine()) != null) {
                    if (!TextUtils.isEmpty(name)) {
                        // pidof 只输出进程号，ps 的输出需包含包名
                        if (needWholeName || name.contains(packageName)) {
                            isRunning = true;
                            break;
                        }
                    }
                }

            } catch (Exception ex) {
                PushLogger.getLogger().error("process running", ex);

            } finally {
                if (tin != null) {
                    try {
                        tin.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isRunning;
    }

    public static boolean isServiceRunning(Context mContext, String packageName) {

        boolean isRunning = false;

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 200 running services and returns false at once on an empty list. A
        // service matches when its process name contains packageName, so names such as
        // packageName:remote also count, and entries without a process name are skipped.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(200);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).process == null) {
                continue;
            }
            if (serviceList.get(i).process.contains(packageName)) {
                isRunning = true;
                break;
            }

        }
        return isRunning;
    }

    public static boolean isTaskRunning(Context mContext, String packageName) {

        boolean isAppRunning = false;

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks and requires the base activity's package to equal packageName
        // exactly, unlike the containment tests used for services and processes.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

        if (!(list.size() > 0)) {
            return false;
        }

        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;
                break;
            }

        }
        return isAppRunning;
    }

    public static boolean isAppProcessRunning(Context mContext, String packageName) {

        boolean isRunning = false;

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Uses the same containment test on process names as isServiceRunning, skipping entries
        // with no process name.
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : processList) {
            if (process.processName == null) {
                continue;
            }
            if (process.processName.contains(packageName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    public static Pair<String, String> resolveLightPushComponent(Context context, String packageName) {
        // Builds an intent for the light-push action with the default category, limited to the
        // given package, and returns the first activity that handles it.
        Intent intent = new Intent("action.send.light.push");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(packageName);
        return resolveActivityComponent(context, intent);
    }

    public static Pair<String, String> resolveViewComponent(Context context, String packageName, String dataUri) {

        // Resolves which activity of the package would open a VIEW intent for the given URI.
        Uri uri = Uri.parse(dataUri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(packageName);
        intent.setData(uri);
        return resolveActivityComponent(context, intent);
    }

    public static boolean isVivoPushEnabled(Context context) {
        Uri VIVO_CONTENT_URI = Uri.parse("content://com.vivo.push.sdk.service.SystemPushConfig/config");
        final String name = "name";
        final String value = "value";
        final String pushPackageNameKey = "pushPkgName";
        final String pushEnableKey = "pushEnable";
        boolean isVivoPushEnabled = false;
        String pushPackageName = null;

        // The provider returns name/value rows. The loop keeps the push package name and the
        // enable flag, and a later row with the same name overwrites an earlier one. A null cursor
        // leaves the result false.
        Cursor cursor = context.getContentResolver().query(VIVO_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            boolean vivoPushEnable = false;
            while (cursor.moveToNext()) {
                if (pushPackageNameKey.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(name)))) {
                    pushPackageName = cursor.getString(cursor.getColumnIndex(value));
                } else if (pushEnableKey.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(name)))) {
                    vivoPushEnable = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(value)));
                }
            }
            cursor.close();
            // The version check runs only when the flag is true and a package name was found.
            if (vivoPushEnable && !TextUtils.isEmpty(pushPackageName)) {
                long sdkVersion = 0;
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pushPackageName, PackageManager.GET_META_DATA);
                    String versionStr = "";
                    if (applicationInfo.metaData != null) {
                        // The SDK version is read from the push package's metadata under the first
                        // key, falling back to the second key when the first is absent or empty.
                        versionStr = applicationInfo.metaData.get("com.vivo.push.sdk_version") == null ? "" : applicationInfo.metaData.get("com.vivo.push.sdk_version").toString();
                        if (TextUtils.isEmpty(versionStr)) {
                            versionStr = applicationInfo.metaData.get("sdk_version") == null ? "" : applicationInfo.metaData.get("sdk_version").toString();
                        }
                    }
                    // A missing, empty or non-numeric version makes parseLong throw and leaves
                    // sdkVersion at 0.
                    sdkVersion = Long.parseLong(versionStr);
                } catch (Exception e) {
                }

                // Enabled only from version 1200 up. A metadata value of 1300 gives true, while
                // 1100 or a missing value gives false.
                isVivoPushEnabled = sdkVersion >= 1200;
            }

        }

        return isVivoPushEnabled;

    }
}
