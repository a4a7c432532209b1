package com.renvozo.webview.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Properties;

import unnamed.MainApplication;
import unnamed.AppUtils;
import unnamed.FileUtils3;

public class Utils {

    public static String getMeituUATag(Context context) {
        String httpLangParam = getHttpLangParam();
        return getMeituUATag(context, httpLangParam);
    }

    /**
     * Three known package names are replaced before the tag is built, giving the form
     * package/versionCode(androidRELEASE)/lang:code, e.g. ".../123(android13)/lang:en".
     */
    public static String getMeituUATag(Context context, String httpLangParam) {
        String packageName = context.getPackageName();
        if ("com.mt.mtxx.mtxx".equals(packageName)) {
            packageName = "com.renvozo.mtxx.mtxx";

        } else if ("com.renvozo.meiyancamera".equals(packageName)) {
            packageName = "com.renvozo.myxj";

        } else if ("com.renvozo.meipaimv".equals(packageName)) {
            packageName = "com.renvozo.mtmv";
        }
        return packageName + "/" + AppUtils.getVersionCode() + "(" + "android" + Build.VERSION.RELEASE + ")" + "/" + "lang:" + httpLangParam;
    }

    public static void showToast(String message) {
        // Uses the application context, and like any Toast must be called on a thread with a
        // Looper.
        Toast.makeText(MainApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each of i, d, e and w forwards to Debug only when CommonWebView.isWriteLog() returns true.
     */
    public static void i(String tag, String msg) {
        if(CommonWebView.isWriteLog()) {
            Debug.c(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if(CommonWebView.isWriteLog()) {
            Debug.a(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if(CommonWebView.isWriteLog()) {
            Debug.b(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if(CommonWebView.isWriteLog()) {
            Debug.e(tag, msg);
        }
    }

    /**
     * 获取HTTP请求用的语言标示，基于ISO639-1，但日语为"jp"，韩语为"kor"，简体中文为"zh"，其它中文为"tw"
     *
     * @return 如简体中文："zh";英文："en"
     *         想要更多了解，请联网http://www.loc.gov/standards/iso639-2/php/English_list.php
     */
    public static String getHttpLangParam() {
        // Japanese and Korean are matched on the two-letter code. Chinese is decided from the
        // Locale itself: zh with country CN gives "zh", and any other zh locale gives "tw".
        String lang = getCurrentIso639LanguageStr();
        if (lang.equals("ja")) {
            lang = "jp";
        } else if (lang.equals("ko")) {
            lang = "kor";
        } else if (isZhCNLocale()) {
            lang = "zh";
        } else if (isZhLocale()) {
            lang = "tw";
        }
        return lang;
    }


    /**
     * 获取ISO639语言标示
     *
     * @return 如简体中文："zh";英文："en"
     *         想要更多了解，请联网http://www.loc.gov/standards/iso639-2/php/English_list.php
     */
    public static String getCurrentIso639LanguageStr() {
        String iso639_2Str = "";
        try {
            // getISO3Language yields a three-letter code such as "eng"; if it throws, the key
            // stays "".
            iso639_2Str = getCurrentLocale().getISO3Language();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = MainApplication.getInstance().getResources().openRawResource(R.raw.lang_639_1);
            properties.load(is);
            // A key missing from the table gives null, which the check below replaces.
            String lan = (String) properties.get(iso639_2Str);
            iso639_2Str = lan;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Null, empty or non-two-letter results all become "zh", so callers never get null.
        if (TextUtils.isEmpty(iso639_2Str) || iso639_2Str.length() != 2) {
            iso639_2Str = "zh";
        }

        return iso639_2Str;
    }

    /**
     * 获取Local
     */
    private static Locale getCurrentLocale() {

        Locale locale = null;
        try {
            locale = MainApplication.getInstance().getResources().getConfiguration().locale;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (locale == null) {
            // Falls back to the JVM default locale if the resources give none.
            locale = Locale.getDefault();
        }

        return locale;
    }

    private static boolean isZhLocale() {
        return "zh".equals(getCurrentLocale().getLanguage());

    }

    private static boolean isZhCNLocale() {
        Locale locale = getCurrentLocale();
        String language = locale.getLanguage();
        // Lower-cased so that "CN" and "cn" both match.
        String country = locale.getCountry().toLowerCase();
        return "zh".equals(language) && "cn".equals(country);
    }


    /**
     * Recursively sums file lengths; directories themselves add nothing. A missing path gives 0,
     * and a directory that cannot be listed adds 0.
     */
    public static long getDirSize(File dir) {
        if (dir.exists()) {
            long result = 0;
            if (dir.isDirectory()) {
                File[] fileList = dir.listFiles();
                if (fileList != null) {
                    for (File f : fileList) {
                        result += getDirSize(f);
                    }
                }
            } else {
                result = dir.length();
            }
            return result;
        }
        return 0;
    }


    public static void scanFile(String path) {
        if (FileUtils3.fileExistsOnStorage(path)) {
            // Asks the media scanner to index the file; a path that does not exist is skipped.
            MediaScannerConnection.scanFile(MainApplication.getInstance(), new String[]{path}, null, null);
        }

    }

    public static boolean isApkFile(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url))  {
            // With no content-disposition or MIME type, the file name is guessed from the URL. The
            // suffix check below ignores letter case, so "App.APK" counts.
            String fileName = URLUtil.guessFileName(url, null, null);

            if (!TextUtils.isEmpty(fileName)) {
                String fileNameLowercase = fileName.toLowerCase();
                if (fileNameLowercase.endsWith(".apk")) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static void startAppMarket(Context context, String packageName) {
        if (context == null) {
            return;
        }
        try {
            //Google Market
            Intent intentToMarket = new Intent(Intent.ACTION_VIEW);
            intentToMarket.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intentToMarket);
        } catch (Exception e) {
            try {
                //Google path
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public static int getAppVersionCode(String packageName) {
        int versionCode = 0;
        try {
            // Returns 0 if the package is not installed or the lookup fails.
            PackageInfo packageInfo = MainApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void invoke(Object obj, String methodName, boolean flag) {
        try {
            // Only a public method taking a primitive boolean matches; a method taking Boolean, or
            // no such method, is silently skipped.
            Method method = obj.getClass().getMethod(methodName, new Class[]{Boolean.TYPE});
            method.invoke(obj, flag);
            d("CommonWebView", "invoke " + methodName + " " + flag);
        } catch (Throwable exp) {
            exp.printStackTrace();
        }
    }


    public static String unicodeDecode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            int i;
            char c;
            int pos = 0;
            int length = unicodeStr.length();
            while (pos < length) {
                c = unicodeStr.charAt(pos);
                if (c == '\\') {
                    // pos < length - 5 guarantees six characters from pos, the backslash, u and
                    // four hex digits.
                    if (pos < length - 5 && ((i = unicodeStr.charAt(pos + 1)) == 'u' || i == 'U')) {
                        try {
                            sb.append((char) Integer.parseInt(unicodeStr.substring(pos + 2, pos + 6), 16));
                            // Together with pos++ below this skips all six characters of the
                            // escape.
                            pos += 5;
                        } catch (NumberFormatException e) {
                            sb.append(unicodeStr.charAt(pos));
                        }
                    } else {
                        sb.append(unicodeStr.charAt(pos));
                    }
                } else {
                    sb.append(unicodeStr.charAt(pos));
                }
                pos++;
            }
            unicodeStr = sb.toString();
        } catch (Exception e) {

        }
        return unicodeStr;
    }

    public static boolean isDebug() {
        int flags = 0;
        try {
            // If the app info cannot be read, flags stay 0 and the result is false.
            flags = MainApplication.getInstance().getApplicationInfo().flags;
        } catch (Exception ignored) {

        }
        // Logs through Utils.d on every call, so it is only written when log writing is enabled.
        Utils.d("CommonWebView", "isDebug:" + ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
        return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
