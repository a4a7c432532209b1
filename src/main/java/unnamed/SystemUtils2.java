/*
 * Small helpers that append query parameters to a URL, ask the media scanner to pick up a file,
 * and read the device id when phone-state permission is granted. They also test whether a file
 * exists, check Android versions and end the current process.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

public class SystemUtils2 {
    public static String appendQueryParams(ConcurrentHashMap<String, String> params, String url) {
        // A null or empty map, or a URL that HttpUrl cannot parse (anything other than a
        // well-formed http or https URL), comes back unchanged.
        if (params == null || params.isEmpty()) return url;

        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) return url;

        HttpUrl.Builder builder = parsed.newBuilder();
        for (ConcurrentHashMap.Entry<String, String> entry : params.entrySet()) {
            // addQueryParameter encodes and appends, so a name already in the URL ends up there
            // twice. The new parameters follow the map's iteration order, which ConcurrentHashMap
            // leaves unspecified.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }

        return builder.build().toString();
    }

    /**
     * 扫描文件使其显示在相册
     */
    public static void scanFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File myFile = new File(path);
        scanMediaFile(BaseApplication.getInstance2(), myFile);
    }

    public static void scanMediaFile(Context context, File myFile) {
        File targetFile = myFile;
        // A null file falls back to the root of external storage.
        if (targetFile == null) {
            File external = Environment.getExternalStorageDirectory();
            targetFile = external.getAbsoluteFile();
        }

        Uri data = Uri.fromFile(targetFile);
        // From KitKat on, the scan request names the single file; older versions get a
        // media-mounted broadcast for that URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(data);
            context.sendBroadcast(scanIntent);
        } else {
            Intent rescanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, data);
            context.sendBroadcast(rescanIntent);
        }
    }

    public static String getDeviceId() {
        if (ActivityCompat.checkSelfPermission(BaseApplication.getInstance2(),
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return DisplayUtils.getDeviceId();
        } else {
            // Without READ_PHONE_STATE, the literal "NA" is returned in place of the id.
            return "NA";
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String strFile) {
        if (TextUtils.isEmpty(strFile)) {
            return false;
        }

        File file = new File(strFile);

        return file.exists();
    }

    /**
     * Is the current system kitkat or its further version?
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isOreoMr1OrLater() {
        // Greater than 26 means API 27 and later.
        return Build.VERSION.SDK_INT > 26;
    }

    //kill进程自身
    public static void killCurrentProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
