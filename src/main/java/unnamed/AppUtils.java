/*
 * Reads this app's package details, opens files in an external viewer and checks or launches other
 * packages. The package-name and version getters all go through getPackageInfo3, turning its null
 * result into "" or 0. openFile picks a content URI or a file URI depending on the SDK level, then
 * starts the viewer. Most methods use MainApplication.getInstance() as their Context;
 * isAppInForeground and launchApp take a Context from the caller.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.util.List;

/**
 * 主要功能：APP工具类
 */
public class AppUtils {

    /**
     * Looks up this app's own package with flags 0, so no optional sections are filled in; a
     * NameNotFoundException is swallowed and null is returned, which every getter below checks.
     */
    public static PackageInfo getPackageInfo3() {
        PackageInfo info = null;
        try {
            info = MainApplication.getInstance().getPackageManager().getPackageInfo(
                    MainApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }

    /**
     * 获取包名
     *
     * @return 应用包名，获取失败时，返回空字符串
     */
    public static String getPackageName2() {
        String packageName = "";
        PackageInfo packageInfo = getPackageInfo3();
        if (packageInfo == null) {
            return packageName;
        }

        return packageInfo.packageName;
    }

    /**
     * 获取版本码 [APP版本获取-VersionCode，使用整型数据]
     *
     * @return 当前应用的版本码，获取失败时返回0
     */
    public static int getVersionCode() {
        int versionCode = 0;
        PackageInfo packageInfo = getPackageInfo3();
        if (packageInfo == null) {
            return versionCode;
        }

        return packageInfo.versionCode;
    }

    /**
     * 获取版本号 [APP版本获取-VersionName，例如：1.0.0]
     *
     * @return 当前应用的版本名称，获取失败时返回空字符串
     */
    public static String getVersionName() {
        String versionName = "";
        PackageInfo packageInfo = getPackageInfo3();
        if (packageInfo == null) {
            return versionName;
        }

        return packageInfo.versionName;
    }

    public static void openFile(String filePath) {
        openFile(filePath,null);
    }

    /**
     * The MIME type comes from the file extension, stays "" when there is no extension, and can be
     * null for an extension MimeTypeMap does not know. Any failure, including FileProvider
     * rejecting the path or no activity handling the intent, is caught and handed to Debug.a, so
     * callers get no result or signal.
     */
    public static void openFile(String filePath,String authority) {
        try {
            Intent intent = null;
            String ext = FileUtils3.getFileExtension(filePath);
            String mimeType = "";
            if (!TextUtils.isEmpty(ext)) {
                MimeTypeMap map = MimeTypeMap.getSingleton();
                mimeType = map.getMimeTypeFromExtension(ext);
            }

            intent = new Intent(Intent.ACTION_VIEW);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                    && MainApplication.getInstance().getApplicationInfo().targetSdkVersion
                    >= android.os.Build.VERSION_CODES.N
                    ) { //SDK 24
                // The application context starts the viewer, so it needs a new task here too.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                // With an empty authority the default is the package name plus ".fileProvider",
                // for example "com.example.app.fileProvider"; it must match a FileProvider
                // declared in the manifest whose paths cover this file.
                Uri uri = FileProvider.getUriForFile(
                        MainApplication.getInstance()
                        , TextUtils.isEmpty(authority) ? MainApplication.getInstance().getPackageName() + ".fileProvider" : authority
                        , new File(filePath));
                intent.setDataAndType(uri, mimeType);
            } else {
                // Below API 24, or when targeting an older SDK, a raw file URI is enough; no read
                // grant is needed.
                intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            MainApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            Debug.a(e);
        }
    }

    /**
     * Returns true exactly when the PackageManager lookup succeeds, and false on
     * NameNotFoundException.
     */
    public static boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = MainApplication.getInstance().getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断app是否在前台
     */
    public static boolean isAppInForeground(Context context) {
        String packageName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 only the first entry of getRunningAppProcesses is examined, and only if its
        // importance is FOREGROUND; its process name is compared to the package name, so a process
        // named "pkg:remote" would not match "pkg".
        if (Build.VERSION.SDK_INT >= 21) {
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo processInfo = null;
            if (procList != null && procList.size() > 0) {
                processInfo = procList.get(0);
            }
            if (processInfo != null && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                packageName = processInfo.processName;
            }
        } else {
            // Before API 21, the package of the top activity in the single most recent task
            // decides.
            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
            if (tasksInfo != null && tasksInfo.size() > 0) {
                ActivityManager.RunningTaskInfo task = tasksInfo.get(0);
                if (task != null && task.topActivity != null) {
                    packageName = task.topActivity.getPackageName();
                }
            }
        }
        // packageName stays null when neither branch found a foreground candidate, which yields
        // false.
        return packageName != null && packageName.equals(context.getPackageName());
    }

    /**
     * 启动某个APP
     * @param context 上下文
     * @param packageName 包名
     * @return 是否成功启动
     */
    public static boolean launchApp(Context context, String packageName){
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity; that case and a null context both end in false after a Debug.b call.
        if(context != null) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                    packageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                return true;
            } else {
                Debug.b("launch App, the get Intent is null. Make sure the app has installed.");
            }
        } else {
            Debug.b("launch App context is null");
        }

        return false;
    }
}
