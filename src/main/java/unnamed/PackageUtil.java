package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * Package, resource and image checks of the share platforms.
 */
public class PackageUtil {

    /**
     * The package under which the platform config classes live: rootPackage.Tag.Name.
     */
    public static String getLibraryRootPackage() {
        return "com.renvozo.libmtsns";
    }

    public static String getPackageOfClass(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        String name = clazz.getName();
        int index = name.lastIndexOf('.');
        // For example, "a.b.C" gives "a.b". A class in the default package has no dot and gives
        // "", while a null class gives null.
        return index < 0 ? "" : name.substring(0, index);
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's string of that name, or "" when there is none.
     */
    public static String getStringResourceByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no string of that name exists.
        return id == 0 ? "" : context.getString(id);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // An installed but disabled app (-1) counts as not installed.
        return isPackageInstalledCode(context, packageName) == 1;
    }

    /**
     * 1 installed and enabled, 0 not installed, -1 installed but disabled.
     */
    public static int isPackageInstalledCode(Context context, String packageName) {
        try {
            // An app targeting Android 11 or later sees other packages only when its manifest
            // declares them. A package it cannot see reports 0.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled ? 1 : -1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Hands the file over through the app's FileProvider (as AppUtils.openFile does): a file URI
     * leaving the app is refused from Android 7 on.
     */
    public static void attachFileToIntent(Context context, Intent intent, File file) {
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file));
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static boolean hasImage(ShareImage image) {
        // A URI alone counts as an image; a bitmap counts only while it is not recycled.
        return image != null && (image.uri != null || isBitmapValid(image.bitmap));
    }

    public static boolean hasAnyImage(List<ShareImage> images) {
        if (images != null) {
            for (ShareImage image : images) {
                if (hasImage(image)) {
                    return true;
                }
            }
        }
        return false;
    }
}
