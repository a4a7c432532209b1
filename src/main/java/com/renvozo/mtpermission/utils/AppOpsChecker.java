package com.renvozo.mtpermission.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Reads the app-op mode behind a permission.
 */
public class AppOpsChecker {

    /**
     * Permissions whose op left at MODE_DEFAULT counts as allowed.
     */
    public static String[] sDefaultAllowedAppOps = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * This is null when the system offers no app-ops service. In that case checkOpNoThrow reports
     * every op as allowed.
     */
    private final AppOpsManager appOpsManager;

    public AppOpsChecker(Context context) {
        appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    }

    /**
     * The AppOpsManager mode of the permission's op for this app; MODE_ALLOWED when the
     * permission has no op or the system cannot name it (before 6.0).
     */
    public int checkOpNoThrow(String permission, String packageName) {
        // permissionToOp exists only from API 23, so older systems always report the op as
        // allowed.
        if (appOpsManager == null || Build.VERSION.SDK_INT < 23) {
            return AppOpsManager.MODE_ALLOWED;
        }
        // This is null for permissions that have no app-op behind them.
        String op = AppOpsManager.permissionToOp(permission);
        if (op == null) {
            return AppOpsManager.MODE_ALLOWED;
        }
        // The NoThrow variant reports a uid/package mismatch as MODE_ERRORED rather than throwing.
        return appOpsManager.checkOpNoThrow(op, Process.myUid(), packageName);
    }
}
