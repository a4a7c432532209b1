/*
 * Starts APK and image downloads through the system DownloadManager. Each started download is
 * recorded in two static maps keyed by its DownloadManager id, one holding the source URL and one
 * holding the expected local path. DownloadCompletedReceiver reads and removes these entries when
 * the download completes. The URL map also serves duplicate checks for APKs and isDownloading.
 */
package com.renvozo.webview.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.renvozo.webview.R;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.Utils;

import java.io.File;
import java.util.HashMap;

import unnamed.MainApplication;
import unnamed.StorageUtils;

public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    /**
     * Download id to source URL; an entry stays here from enqueue until the completion broadcast.
     */
    @SuppressLint("UseSparseArrays")
    protected static HashMap<Long, String> sDownloadMap = new HashMap<Long, String>();
    /**
     * Download id to local file path, computed the same way as the request's destination.
     */
    @SuppressLint("UseSparseArrays")
    protected static HashMap<Long, String> sPathMap = new HashMap<Long, String>();

    /**
     * @param url Apk Download Url
     * @return true means start download successful
     */
    public static boolean downloadApk(String url) {
        return downloadApk(url, null);
    }

    /**
     * Returns false for an empty URL, a URL already downloading, no usable Downloads folder, or an
     * exception while enqueueing; the maps change only after enqueue succeeds.
     */
    public static boolean downloadApk(String url, DownloadApkListener listener) {
        if (TextUtils.isEmpty(url)) {
            Utils.w(TAG, "download url is null or length = 0");
            return false;

        } else if (sDownloadMap.containsValue(url)) {
            // Duplicates are found by scanning the map's values, so two requests with the same URL
            // never run at once.
            Utils.w(TAG, "file is downloading! so return. " + url);
            return false;
        } else {
            if (!isFolderExist(Environment.DIRECTORY_DOWNLOADS)) {
                return false;
            }

            Context context = MainApplication.getInstance();
            // This call also deletes any existing file with the chosen name, so the new file can
            // be written under that exact name.
            String name = getApkNameByUrl(context, url);
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setTitle(name);
                request.setMimeType("application/vnd.android.package-archive");
                // Saved in the public Downloads directory under the guessed name, with an APK MIME
                // type set explicitly.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                long downloadApkId = downloadManager.enqueue(request);
                sDownloadMap.put(downloadApkId, url);
                // The same directory and name as the destination above, so the receiver can open
                // the file once it completes.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + name;
                sPathMap.put(downloadApkId, path);
                Utils.d(TAG, "start download app: " + url);
                Utils.showToast(context.getString(R.string.meitu_webview_start_download) + name);
                // The listener gets the URL and the expected path right after enqueueing, long
                // before the file exists.
                if (listener != null) {
                    listener.onDownloadStart(url, path);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(context.getString(R.string.meitu_webview_download_failed));
                return false;
            }
        }
    }

    /**
     * @deprecated please use {@link #downloadApk(String)}
     */
    @Deprecated
    public static boolean downloadApp(String url) {
        return downloadApk(url);
    }

    /**
     * @return true means start download successful process
     */
    public static boolean downloadImage(String imgURL) {
        if (TextUtils.isEmpty(imgURL)) {
            Utils.w(TAG, "download url is null or length = 0");
            return false;
        } else if (!StorageUtils.hasEnoughStorage()) {
            // Unlike APKs, images have no duplicate check; every call enqueues a new download.
            Utils.w(TAG, "SD Card can not Write");
            return false;
        }

        Context context = MainApplication.getInstance();
        try {

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imgURL));

            // 设置存储路径
            File file = new File(FileNameGenerator.generateImageSavePath(imgURL));
            // The destination path comes from FileNameGenerator, not from the public Downloads
            // directory.
            request.setDestinationUri(Uri.fromFile(file));
            // Kept out of the system Downloads list; the completion toast tells the user the path
            // instead.
            request.setVisibleInDownloadsUi(false);
            // MIME type comes from the URL's extension; MimeTypeMap gives null when the extension
            // is unknown.
            request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(imgURL)));
            request.allowScanningByMediaScanner();

            long downloadImgId = downloadManager.enqueue(request);
            sDownloadMap.put(downloadImgId, imgURL);
            sPathMap.put(downloadImgId, file.getPath());
            Utils.d(TAG, "start save image: " + imgURL);
            Utils.showToast(context.getString(R.string.meitu_webview_saving));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(context.getString(R.string.meitu_webview_download_failed));
            return false;
        }
    }

    /**
     * Whether url's package is downloading.
     *
     * @param url Apk url
     * @return true If it's already downloading
     */
    public static boolean isDownloading(String url) {
        // Matches URLs of both APK and image downloads still in progress.
        return sDownloadMap != null && sDownloadMap.containsValue(url);
    }

    private static boolean isFolderExist(String dirpath) {
        boolean result = false;
        // If the storage check fails this returns false without touching the directory; otherwise
        // it is true when the directory exists or mkdirs creates it.
        if (StorageUtils.hasEnoughStorage()) {
            File dir = Environment.getExternalStoragePublicDirectory(dirpath);
            if (dir.exists() && dir.isDirectory()) {
                result = true;
            } else {
                result = dir.mkdirs();
            }
        }
        return result;
    }

    private static String getApkNameByUrl(Context context, String url) {
        // Example: ".../files/app.apk" gives "app.apk"; if no name can be guessed,
        // "application.apk" is used.
        String apkFileName = URLUtil.guessFileName(url, null, null);
        if (apkFileName == null) {
            apkFileName = "application.apk";
        }
        String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + apkFileName;
        File apkFile = new File(apkPath);
        // An existing file with this name is deleted, and the result is only logged; the download
        // goes ahead whether or not the delete succeeded.
        if (apkFile.exists()) {
            Utils.w(TAG, apkFileName + " apk file exist, delete it, result: " + apkFile.delete());
        }

        return apkFileName;
    }

}
