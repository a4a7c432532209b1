/*
 * Builds absolute .jpg paths for saving or caching images from the web view, creating the target
 * folder first if it does not exist. Save paths use the configured image folder or fall back to
 * the public DCIM/Camera folder. Cache paths go under a "WebView" folder in the app cache.
 */
package com.renvozo.webview.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.WebH5Config;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.MainApplication;
import unnamed.FileUtils3;
import unnamed.StorageUtils;

public class FileNameGenerator {

    public static String generateImageSavePath() {
        String folderPath = null;
        WebH5Config webH5Config = CommonWebView.getWebH5Config();
        if(webH5Config != null && !TextUtils.isEmpty(webH5Config.getImageSavePath())) {
            folderPath = webH5Config.getImageSavePath();
        } else {
            folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera";
        }
        if(!FileUtils3.fileExistsOnStorage(folderPath)) {
            FileUtils3.getOrCreateDir(folderPath);
        }
        // The name has one-second resolution, so two calls within the same second return the same
        // path.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return folderPath + File.separator + "MT_" + fileName + ".jpg";
    }

    public static String generateImageSavePath(String url) {
        String folderPath = null;
        WebH5Config webH5Config = CommonWebView.getWebH5Config();
        if(webH5Config != null && !TextUtils.isEmpty(webH5Config.getImageSavePath())) {
            folderPath = webH5Config.getImageSavePath();
        } else {
            folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera";
        }
        if(!FileUtils3.fileExistsOnStorage(folderPath)) {
            FileUtils3.getOrCreateDir(folderPath);
        }

        // The same URL always maps to the same file name, so saving it again targets the same
        // file.
        String fileName = FileNameGenerator.generate(url);

        return folderPath + File.separator + "MT_" + fileName + ".jpg";
    }

    public static String generateImageCachePath() {
        String folderPath = StorageUtils.getCachePath(MainApplication.getInstance()) + File.separator + "WebView";
        if(!FileUtils3.fileExistsOnStorage(folderPath)) {
            FileUtils3.getOrCreateDir(folderPath);
        }
        // Millisecond timestamp gives, e.g., ".../WebView/IMG_1700000000000.jpg".
        return folderPath + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
    }



    static String generate(String url) {
        // getBytes uses the platform default charset, so the name depends on that encoding.
        byte[] md5 = getMD5(url.getBytes());
        // BigInteger reads the 16 digest bytes as a signed number; abs drops a minus sign when the
        // top bit is set, leaving only base-36 digits.
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(36);
    }


    private static byte[] getMD5(byte[] data) {
        byte hash[] = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            hash = digest.digest();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }
}
