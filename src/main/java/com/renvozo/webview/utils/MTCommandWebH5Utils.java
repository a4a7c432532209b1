/*
 * Manages the HTML5 module folders a web view loads. It unpacks zip archives, either bundled in
 * the app's assets or downloaded from a URL, into one directory per module under a shared root,
 * and decides when a module must be unpacked again. PrefsUtils entries in the WEB_H5 table are
 * keyed by a prefix plus the upper-cased module or asset path. They remember each directory's
 * modification time and size, the asset zip's size and app version at the last unpack, and the
 * name of a pending downloaded zip. checkModularUpdateIfNeed unpacks the shared common module
 * before the requested one on a background thread and reports progress to
 * IOnWebViewModularUncompressListener. downloadModule fetches a zip through a script listener and
 * then starts that check. Smaller helpers cover a key-to-JSON file cache, total memory, JSON
 * validation and host allow-listing.
 */
package com.renvozo.webview.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.WebH5Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MainApplication;
import unnamed.AppUtils;
import unnamed.ResourceUtils;
import unnamed.DisplayUtils;
import unnamed.FileUtils3;
import unnamed.PrefsUtils;
import unnamed.IoUtils2;

public class MTCommandWebH5Utils {
    public static final String TAG = "MTCommandWebH5Utils";
    public static final String H5_FOLDER = "webH5";
    /**
     * Name of the shared module directory; it is also the base name of the bundled common zip
     * built in ASSETS_H5_COMMON_FILE_PATH.
     */
    private static final String EXTERNAL_H5_COMMON_FOLDER = "common";
    private static final String EXTERNAL_H5_CACHE_FOLDER = "Cache";
    private static final String EXTERNAL_H5_MODULAR_DOWNLOAD_FOLDER = "Download";
    public static final String KEY_TOPIC_NEW_ZIP_FILE_NAME = "KEY_TOPIC_NEW_ZIP_FILE_NAME";
    /**
     * Asset path of the bundled common module, webH5/common.zip; it also serves as the key suffix
     * for that zip's stored size and version.
     */
    private static final String ASSETS_H5_COMMON_FILE_PATH = H5_FOLDER + File.separator + EXTERNAL_H5_COMMON_FOLDER + ".zip";
    private static final String KEY_MODULAR_MODIFY_TIME = "KEY_MODULAR_MODIFY_TIME";
    private static final String KEY_MODULAR_MODIFY_SIZE = "KEY_MODULAR_MODIFY_SIZE";
    private static final String KEY_MODULAR_ZIP_VERSION = "KEY_MODULAR_ZIP_VERSION";
    private static final String KEY_MODULAR_ZIP_SIZE = "KEY_MODULAR_ZIP_SIZE";
    /**
     * Status codes passed as the result argument of IOnWebViewModularUncompressListener; NONE
     * doubles as the idle value of sUncompressModuleState.
     */
    public static final int MODULAR_UNCOMPRESS_NONE = 1001;
    public static final int MODULAR_UNCOMPRESS_START = 1002;
    public static final int MODULAR_UNCOMPRESS_ZIPPING = 1003;
    public static final int MODULAR_UNCOMPRESS_SUCCESS = 1004;
    public static final int MODULAR_UNCOMPRESS_FAILED = 1005;
    /**
     * Idle or busy marker for uncompressModularIfNeed; it is read and written only inside that
     * method, which holds the class lock, and is put back to NONE before the method returns.
     */
    private static int sUncompressModuleState = MODULAR_UNCOMPRESS_NONE;
    /**
     * A single flag for every module, so only one download is in flight at a time; it is set in
     * downloadModule and cleared on the early exits and in the download callbacks.
     */
    private static boolean sDownloadModuleStaring = false;
    public static final String SP_TABLE_NAME = "WEB_H5";
    /**
     * Cached total memory in megabytes; 0 means it has not been read yet, and getTotalMemory fills
     * it once.
     */
    private static int sTotalMemory = 0;

    public interface IOnWebViewModularUncompressListener {
        /**
         * result is one of the MODULAR_UNCOMPRESS codes; needRefresh is true only when a SUCCESS
         * or FAILED report follows an actual unpack attempt.
         */
        void onWebViewModularUncompressStatusChange(int result, boolean needRefresh);
    }

    /**
     * Returns <root>/<modular>, or null when the root folder cannot be prepared; the module
     * directory itself is not created here.
     */
    public static File getH5ModularPath(String modular) {
        File file = null;
        File h5RootPath = getWebH5Path();
        if (h5RootPath != null) {
            file = new File(h5RootPath, modular);
        }
        return file;
    }

    public static int getDevicePhysicsWidth() {
        // Divides the value from getScreenWidth by getDensity and truncates the result, e.g. 1080
        // and 3.0 give 360.
        return (int) (DisplayUtils.getScreenWidth() / DisplayUtils.getDensity());
    }

    /**
     * Downloaded zips for a module go to <root>/Download/<modular>, apart from the unpacked module
     * directory, so deleting one does not touch the other.
     */
    private static File getH5DownloadPath(String modular) {
        File file = null;
        File h5RootPath = getWebH5Path();
        if (h5RootPath != null) {
            file = new File(h5RootPath, EXTERNAL_H5_MODULAR_DOWNLOAD_FOLDER + File.separator + modular);
        }
        return file;
    }

    private static File getH5CachePath() {
        File file = null;
        File h5RootPath = getWebH5Path();
        if (h5RootPath != null) {
            file = new File(h5RootPath, EXTERNAL_H5_CACHE_FOLDER);
        }
        return file;
    }

    /**
     * Keys join the prefix and the upper-cased path with no separator, e.g. "common" reads
     * KEY_MODULAR_MODIFY_TIMECOMMON, so module names that differ only in case share one entry; an
     * empty path reads as 0.
     */
    private static long getModularPathLastModifyTime(String filePath) {
        long time = 0L;
        if (!TextUtils.isEmpty(filePath)) {
            time = PrefsUtils.getLong2(SP_TABLE_NAME, KEY_MODULAR_MODIFY_TIME + filePath.toUpperCase(), 0L);
        }
        return time;
    }

    /**
     * Directory size recorded after the last successful unpack; 0 means none was stored, which
     * judgeIsNeedUnZipModular treats as a change.
     */
    private static long getModularPathLastDirSize(String filePath) {
        long size = 0L;
        if (!TextUtils.isEmpty(filePath)) {
            size = PrefsUtils.getLong2(SP_TABLE_NAME, KEY_MODULAR_MODIFY_SIZE + filePath.toUpperCase(), 0L);
        }
        return size;
    }

    /**
     * The asset zip's size as stored at the last unpack from assets, keyed by the asset path
     * rather than by the module name.
     */
    private static long getAssetsModularLastSize(String filePath) {
        long size = 0L;
        if (!TextUtils.isEmpty(filePath)) {
            size = PrefsUtils.getLong2(SP_TABLE_NAME, KEY_MODULAR_ZIP_SIZE + filePath.toUpperCase(), 0L);
        }
        return size;
    }

    /**
     * The app version code stored at the last unpack from assets; 0 when none was stored, so the
     * first check after install sees a version mismatch.
     */
    private static int getAssetsModularLastVersion(String filePath) {
        long version = 0;
        if (!TextUtils.isEmpty(filePath)) {
            version = PrefsUtils.getInt2(SP_TABLE_NAME, KEY_MODULAR_ZIP_VERSION + filePath.toUpperCase(), 0);
        }
        return (int) version;
    }

    private static void setModularLastModifyTime(String filePath, long time) {
        if (!TextUtils.isEmpty(filePath) || time > 0) {
            PrefsUtils.putLong2(SP_TABLE_NAME, KEY_MODULAR_MODIFY_TIME + filePath.toUpperCase(), time);
        }
    }

    private static void setModularLastDirSize(String filePath, long size) {
        if (!TextUtils.isEmpty(filePath)) {
            PrefsUtils.putLong2(SP_TABLE_NAME, KEY_MODULAR_MODIFY_SIZE + filePath.toUpperCase(), size);
        }
    }

    private static void setAssetsModularLastSize(String filePath, long size) {
        if (!TextUtils.isEmpty(filePath)) {
            PrefsUtils.putLong2(SP_TABLE_NAME, KEY_MODULAR_ZIP_SIZE + filePath.toUpperCase(), size);
        }
    }

    private static void setAssetsModularLastVersion(String filePath, int version) {
        if (!TextUtils.isEmpty(filePath)) {
            PrefsUtils.putInt2(SP_TABLE_NAME, KEY_MODULAR_ZIP_VERSION + filePath.toUpperCase(), version);
        }
    }

    /**
     * Resolves the H5 root: the directory from WebH5Config when one is set, otherwise webH5 under
     * the app's external files directory. A plain file at that path is deleted so a directory can
     * take its place. If that delete or mkdirs fails, null is returned, and every path helper
     * passes that null on.
     */
    private static File getWebH5Path() {
        WebH5Config webH5Config = CommonWebView.getWebH5Config();
        File rootFile;
        if (webH5Config != null && !TextUtils.isEmpty(webH5Config.getWebH5DirPath())) {
            rootFile = new File(webH5Config.getWebH5DirPath());
        } else {
            File externalFilesDir = MainApplication.getInstance().getExternalFilesDir(null);
            rootFile = new File(externalFilesDir, H5_FOLDER);
        }
        if (rootFile != null && rootFile.exists() && rootFile.isFile() && !rootFile.delete()) {
            rootFile = null;
        }
        if (rootFile != null && !rootFile.exists() && !rootFile.mkdirs()) {
            rootFile = null;
        }
        return rootFile;
    }

    /**
     * Joins the module directory and the index path, e.g. "topic" and "index.html" give
     * <root>/topic/index.html; returns null if either argument is empty or the root is
     * unavailable.
     */
    public static String getAbsoluteIndexPath(final String modular, String h5IndexLocalPath) {
        if (!TextUtils.isEmpty(modular) && !TextUtils.isEmpty(h5IndexLocalPath)) {
            File file = MTCommandWebH5Utils.getH5ModularPath(modular);
            if (file != null) {
                return new File(file, h5IndexLocalPath).getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Does nothing, and never calls the listener, unless external storage is mounted; otherwise
     * the work runs on a new thread, so listener callbacks arrive off the calling thread.
     */
    public static void checkModularUpdateIfNeed(final String modular,
                                                final String assetsModularFilePath, final IOnWebViewModularUncompressListener onWebViewModularUncompressListener) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MTCommandWebH5Utils.uncompressModularIfNeed(modular, assetsModularFilePath, onWebViewModularUncompressListener);
                }
            }, "CommonWebView-uncompressModularIfNeed").start();
        }
    }

    /**
     * Runs under the class lock. It goes ahead only from the idle state; otherwise it reports
     * ZIPPING if that is the current state and returns without work. The common module is always
     * checked first, and the requested module is handled only when that succeeds. With an empty
     * modular, only the common module is processed, and a successful check makes no listener call.
     */
    private synchronized static void uncompressModularIfNeed(final String modular, String assetsModularFilePath, IOnWebViewModularUncompressListener onWebViewModularUncompressListener) {
        if (sUncompressModuleState == MODULAR_UNCOMPRESS_NONE) {
            sUncompressModuleState = MODULAR_UNCOMPRESS_START;
        } else {
            if (sUncompressModuleState == MODULAR_UNCOMPRESS_ZIPPING && onWebViewModularUncompressListener != null) {
                onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_ZIPPING, false);
            }
            return;
        }

        //common
        if (!uncompressCommonModularIfNeed()) {
            if (onWebViewModularUncompressListener != null) {
                onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_FAILED, false);
            }
        } else {
            // A pending downloaded zip wins over the asset zip, and the asset checks below are
            // skipped while one exists.
            if (!TextUtils.isEmpty(modular)) {
                File modularFile = getH5ModularPath(modular);
                if (modularFile != null) {
                    File downloadFile = null;
                    boolean isNeedUncompress = false;
                    File downloadDir = getH5DownloadPath(modular);
                    if (downloadDir != null) {
                        String assetsDownloadZipZfileName = getModularNewZipFileName(modular);
                        if (!TextUtils.isEmpty(assetsDownloadZipZfileName)) {
                            downloadFile = new File(downloadDir, assetsDownloadZipZfileName);
                            if (downloadFile.exists()) {
                                Utils.d(TAG, modular + "模块存在在线新版本");
                                isNeedUncompress = true;
                            } else {
                                // The stored zip name points to a missing file, so the entry is
                                // cleared; later checks then fall back to the asset zip.
                                Utils.d(TAG, modular + "模块新版本下载文件已丢失");
                                setModularNewZipFileName(modular, null);
                                downloadFile = null;
                            }
                        }
                    }
                    // An empty asset path means there is no bundled fallback, as when the download
                    // callback re-runs the check, so only a pending downloaded zip can cause an
                    // unpack.
                    if (!isNeedUncompress && !TextUtils.isEmpty(assetsModularFilePath)) {
                        if (!modularFile.exists()) {
                            isNeedUncompress = true;
                            Utils.d(TAG, modular + "模块不存在");
                        } else {
                            // Checks run from cheapest to costliest: the directory's time and
                            // size, then the app version, then the asset zip's size. The first
                            // mismatch decides; only a time or size mismatch deletes the old
                            // directory before unpacking.
                            long lastModify = getModularPathLastModifyTime(modular);
                            long lastSize = getModularPathLastDirSize(modular);
                            boolean isModify = judgeIsNeedUnZipModular(modularFile, lastModify, lastSize);
                            if (isModify) {
                                Utils.d(TAG, modular + "模块最后修改时间不一致，重新解压");
                                FileUtils3.deleteFileOrDir(modularFile, true);
                                isNeedUncompress = true;
                            } else {
                                // A new app version can ship a different asset zip, so an app
                                // update forces an unpack even when the directory looks untouched.
                                int lastAppVersion = getAssetsModularLastVersion(assetsModularFilePath);
                                int curAppVersion = AppUtils.getVersionCode();
                                if (curAppVersion != lastAppVersion) {
                                    isNeedUncompress = true;
                                    Utils.d(TAG, assetsModularFilePath + "模块最后版本号不一致，重新解压");
                                } else {
                                    long lastAssetsZipSize = getAssetsModularLastSize(assetsModularFilePath);
                                    long curAssetsZipSize = getAssetsFileSize(assetsModularFilePath);
                                    if (curAssetsZipSize != lastAssetsZipSize) {
                                        isNeedUncompress = true;
                                        Utils.d(TAG, assetsModularFilePath + "模块最后zip大小不一致，重新解压");
                                    }
                                }
                            }

                        }
                    }

                    if (isNeedUncompress) {
                        // ZIPPING is set before the listener call and the blocking unzip; it lasts
                        // until the resets at the end of the method.
                        sUncompressModuleState = MODULAR_UNCOMPRESS_ZIPPING;
                        if (onWebViewModularUncompressListener != null) {
                            onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_ZIPPING, false);
                        }
                        InputStream uncompressInputStream = null;
                        boolean unzipResult = false;
                        int assetsSize = 0;
                        try {
                            if (downloadFile != null) {
                                uncompressInputStream = new FileInputStream(downloadFile);
                            } else {
                                uncompressInputStream = MainApplication.getInstance().getAssets().open(assetsModularFilePath);
                                // available() on the freshly opened asset stream is the same
                                // measure getAssetsFileSize uses, so the stored and current sizes
                                // compare like for like.
                                assetsSize = uncompressInputStream.available();
                            }

                            unzipResult = uncompressZipFileInputStream(uncompressInputStream, modularFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (uncompressInputStream != null) {
                                try {
                                    uncompressInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // This runs in finally, so a downloaded zip is deleted and its pending
                            // name cleared whether the unpack succeeded or failed; a later check
                            // then falls back to the assets.
                            if (downloadFile != null) {
                                FileUtils3.deleteFile(downloadFile);
                                setModularNewZipFileName(modular, null);
                                Utils.d(TAG, modular + "模块删除在线压缩包文件");
                            }
                            Utils.d(TAG, modular + "模块解压" + (unzipResult ? "成功" : "失败"));
                            if (unzipResult) {
                                // Time and size are read back after unpacking, so the next
                                // judgeIsNeedUnZipModular call compares against the state this
                                // unpack left behind.
                                long lastModify = modularFile.lastModified();
                                if (lastModify > 0) {
                                    Utils.d(TAG, modular + "模块设置最后修改时时间");
                                    setModularLastModifyTime(modular, lastModify);
                                }

                                setModularLastDirSize(modular, Utils.getDirSize(modularFile));

                                // Asset size and app version are recorded only when the content
                                // came from the assets; a download-based unpack leaves them as
                                // they were.
                                if (downloadFile == null && !TextUtils.isEmpty(assetsModularFilePath)) {
                                    setAssetsModularLastSize(assetsModularFilePath, assetsSize);
                                    setAssetsModularLastVersion(assetsModularFilePath, AppUtils.getVersionCode());
                                }
                            }
                        }

                        if (onWebViewModularUncompressListener != null) {
                            onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(
                                    unzipResult ? MODULAR_UNCOMPRESS_SUCCESS : MODULAR_UNCOMPRESS_FAILED, isNeedUncompress);
                        }
                    } else {
                        if (onWebViewModularUncompressListener != null) {
                            onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_SUCCESS, false);
                        }
                    }
                }
                sUncompressModuleState = MODULAR_UNCOMPRESS_NONE;
            }
        }
        sUncompressModuleState = MODULAR_UNCOMPRESS_NONE;
    }

    /**
     * Opens the asset and returns available() from the new stream; it returns 0 if the asset
     * cannot be opened.
     */
    private static long getAssetsFileSize(String assetsModularFilePath) {
        long size = 0;
        InputStream inputStream = null;
        try {
            inputStream = ResourceUtils.getResources2().getAssets().open(assetsModularFilePath);
            size = inputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Returns true when the common module is already current or was unpacked successfully, and
     * false when its root is unavailable or the unpack failed. It uses the same time, size,
     * version and zip-size checks as the requested module, but the source is always the bundled
     * webH5/common.zip.
     */
    private static boolean uncompressCommonModularIfNeed() {
        boolean result = false;
        File commonModularFile = getH5ModularPath(EXTERNAL_H5_COMMON_FOLDER);
        if (commonModularFile != null) {
            boolean isNeedUnCompress = false;
            int curAppVersion = AppUtils.getVersionCode();
            if (!commonModularFile.exists()) {
                isNeedUnCompress = true;
                Utils.d(TAG, "通用模块不存在");
            } else {
                long lastModify = getModularPathLastModifyTime(EXTERNAL_H5_COMMON_FOLDER);
                long lastSize = getModularPathLastDirSize(EXTERNAL_H5_COMMON_FOLDER);
                boolean isModify = judgeIsNeedUnZipModular(commonModularFile, lastModify, lastSize);
                if (isModify) {
                    isNeedUnCompress = true;
                    Utils.d(TAG, "通用模块最后修改时间不一致，重新解压");
                    FileUtils3.deleteFileOrDir(commonModularFile, true);
                } else {
                    int lastAppVersion = getAssetsModularLastVersion(ASSETS_H5_COMMON_FILE_PATH);
                    if (curAppVersion != lastAppVersion) {
                        isNeedUnCompress = true;
                        Utils.d(TAG, ASSETS_H5_COMMON_FILE_PATH + "模块最后版本号不一致，重新解压");
                    } else {
                        long lastAssetsZipSize = getAssetsModularLastSize(ASSETS_H5_COMMON_FILE_PATH);
                        long curAssetsZipSize = getAssetsFileSize(ASSETS_H5_COMMON_FILE_PATH);
                        if (curAssetsZipSize != lastAssetsZipSize) {
                            isNeedUnCompress = true;
                            Utils.d(TAG, ASSETS_H5_COMMON_FILE_PATH + "模块最后zip大小不一致，重新解压");
                        }
                    }
                }
            }

            if (isNeedUnCompress) {
                InputStream inputStream = null;
                int assetsSize = 0;
                try {
                    inputStream = MainApplication.getInstance().getAssets().open(ASSETS_H5_COMMON_FILE_PATH);
                    assetsSize = inputStream.available();
                    result = uncompressZipFileInputStream(inputStream, commonModularFile);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Utils.d(TAG, "通用模块解压" + (result ? "成功" : "失败"));
                    if (result) {
                        long lastModify = commonModularFile.lastModified();
                        if (lastModify > 0) {
                            Utils.d(TAG, "通用模块设置最后修改时时间:" + lastModify);
                            setModularLastModifyTime(EXTERNAL_H5_COMMON_FOLDER, lastModify);
                        }

                        setModularLastDirSize(EXTERNAL_H5_COMMON_FOLDER, Utils.getDirSize(commonModularFile));
                        // Stores curAppVersion, read before the unpack, which matches what the
                        // next check compares against.
                        setAssetsModularLastVersion(ASSETS_H5_COMMON_FILE_PATH, curAppVersion);
                        setAssetsModularLastSize(ASSETS_H5_COMMON_FILE_PATH, assetsSize);
                        Utils.d(TAG, "通用模块设置最后zip信息 size:" + assetsSize + " version:" + curAppVersion);
                    }
                }
            } else {
                // Nothing changed, so the existing common directory counts as success.
                result = true;
            }
        }

        return result;
    }

    /**
     * Unpacks every entry into unzipDirectory, creating it and any parent directories as needed,
     * and overwrites files of the same name. Files not in the archive are left in place. Returns
     * true only when the whole stream was read. A failed mkdirs or any exception, including one
     * from the canonical path check, gives false. The caller still owns the input stream, though
     * closing the ZipInputStream closes it too.
     */
    public static boolean uncompressZipFileInputStream(InputStream zipInputStream, File unzipDirectory) {
        boolean result = false;
        ZipInputStream zipInputStreamIn = null;
        OutputStream out = null;
        try {
            Utils.d(TAG, "unzipFile unzipDirectory = " + unzipDirectory.getAbsolutePath());
            zipInputStreamIn = new ZipInputStream(zipInputStream);
            if (!unzipDirectory.exists() && !unzipDirectory.mkdirs()) {
                Utils.d(TAG, "unzipFile.mkdirs() fail");
            } else {
                ZipEntry entry;
                File tempFile;
                while ((entry = zipInputStreamIn.getNextEntry()) != null) {
                    String fileName = entry.getName();
                    String decodedStr = new String(fileName.getBytes());
                    if (!entry.isDirectory()) {
                        tempFile = new File(unzipDirectory, decodedStr);
                        // 跳过指向解压目录之外的条目
                        if (!isInsideDirectory(tempFile, unzipDirectory)) {
                            continue;
                        }
                        File parentDir = tempFile.getParentFile();
                        if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                            return result;
                        }
                        out = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[4096];
                        int len = 0;
                        while ((len = zipInputStreamIn.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        // Each entry's output is closed before the next entry is read, so at most
                        // one file is open; the finally block closes whichever stream was open
                        // when an exception struck.
                        out.close();
                    } else {
                        tempFile = new File(unzipDirectory, decodedStr);
                        if (!isInsideDirectory(tempFile, unzipDirectory)) {
                            continue;
                        }
                        if (!tempFile.exists()) {
                            if (!tempFile.mkdirs()) {
                                return result;
                            }
                        }
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (zipInputStreamIn != null) {
                    zipInputStreamIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Adding the separator stops
     * a sibling such as /x/common2/a from passing for /x/common. The directory itself does not
     * pass, because its canonical path has no trailing separator.
     */
    private static boolean isInsideDirectory(File file, File directory) throws IOException {
        String directoryPath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    /**
     * Starts a download only when modular and url are set and no other download is running. The
     * local zip name comes from FileNameGenerator.generate(url), so the same URL always maps to
     * the same file name. If that name is already recorded as pending for this module, nothing is
     * downloaded again.
     */
    public synchronized static void downloadModule(Context context, final String modular, String url,
                                                   final IOnWebViewModularUncompressListener onWebViewModularUncompressListener, MTCommandScriptListener mtCommandScriptListener,
                                                   final boolean disableRefresh) {
        if (!TextUtils.isEmpty(modular) && !TextUtils.isEmpty(url) && !sDownloadModuleStaring) {
            sDownloadModuleStaring = true;
            final String localZipFileName = FileNameGenerator.generate(url) + ".zip";
            if (localZipFileName.equals(getModularNewZipFileName(modular))) {
                //已经下载过这个版本了
                sDownloadModuleStaring = false;
            } else {
                // Clears the pending name before the new download, so an unfinished download is
                // never taken for a ready zip by uncompressModularIfNeed.
                setModularNewZipFileName(modular, null);
                File folder = getH5DownloadPath(modular);
                if (folder == null) {
                    sDownloadModuleStaring = false;
                    return;
                }
                File saveFile = new File(folder, localZipFileName);
                Utils.d(TAG, "downloadModule: savePath " + saveFile.getAbsolutePath());
                if (!disableRefresh && onWebViewModularUncompressListener != null) {
                    onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_START, false);
                }
                if (mtCommandScriptListener != null) {
                    mtCommandScriptListener.onDownloadFile(context, url, saveFile.getAbsolutePath(),
                            new MTCommandScriptListener.DownloadCallback() {
                                @Override
                                public void onSuccess() {
                                    Utils.d(TAG, "downloadModule: success " + localZipFileName);
                                    setModularNewZipFileName(modular, localZipFileName);
                                    sDownloadModuleStaring = false;
                                    if (!disableRefresh) {
                                        checkModularUpdateIfNeed(modular, null, onWebViewModularUncompressListener);
                                    }
                                }

                                @Override
                                public void onError() {
                                    sDownloadModuleStaring = false;
                                    if (!disableRefresh && onWebViewModularUncompressListener != null) {
                                        onWebViewModularUncompressListener.onWebViewModularUncompressStatusChange(MODULAR_UNCOMPRESS_FAILED, false);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Same as the six-argument form with disableRefresh false, so the listener gets START and the
     * module is unpacked once the download succeeds.
     */
    public synchronized static void downloadModule(Context context, final String modular, String url,
                                                   final IOnWebViewModularUncompressListener onWebViewModularUncompressListener, MTCommandScriptListener mtCommandScriptListener) {
        downloadModule(context, modular, url, onWebViewModularUncompressListener, mtCommandScriptListener, false);
    }

    /**
     * In developer mode only the directory's modification time counts, so edited files are not
     * replaced while their size changes. Otherwise any time change, a stored size of 0 or less
     * (never recorded), or a different directory size returns true. For example, a stored size of
     * 0 always forces an unpack.
     */
    private static boolean judgeIsNeedUnZipModular(File file, long oldLastModifyTime, long oldFileSize) {
        boolean isModify = false;
        if (CommonWebView.getIsForDeveloper()) {
            if (file.lastModified() != oldLastModifyTime) {
                isModify = true;
            }
        } else if (file.lastModified() != oldLastModifyTime || oldFileSize <= 0 || Utils.getDirSize(file) != oldFileSize) {
            isModify = true;
        }
        return isModify;
    }

    /**
     * Returns the file name of the downloaded zip waiting to be unpacked for this module, or null
     * when none is pending or the module name is empty.
     */
    private static String getModularNewZipFileName(String modularPath) {
        return !TextUtils.isEmpty(modularPath) ? PrefsUtils.getString3(SP_TABLE_NAME, KEY_TOPIC_NEW_ZIP_FILE_NAME + modularPath.toUpperCase(), null) : null;
    }

    /**
     * Passing null as fileName clears the pending entry; this is done on a missing file, after an
     * unpack attempt and before a new download.
     */
    private static void setModularNewZipFileName(String modularPath, String fileName) {
        if (!TextUtils.isEmpty(modularPath)) {
            PrefsUtils.putString2(SP_TABLE_NAME, KEY_TOPIC_NEW_ZIP_FILE_NAME + modularPath.toUpperCase(), fileName);
        }
    }

    public static void saveKeyValue2File(String key, HashMap<String, String> params) {
        // A null map is stored as "{}", not removed, so a later read returns an empty JSON object.
        String paramsJson = params == null ? "{}" : GsonHelper.getInstance().toJson(params);
        saveKeyValue2File(key, paramsJson);
    }

    /**
     * Each key maps to one file in <root>/Cache named by FileNameGenerator.generate(key). The old
     * file is deleted first, so an empty paramsJson removes the stored value.
     */
    public static void saveKeyValue2File(String key, String paramsJson) {
        if (!TextUtils.isEmpty(key)) {
            File folder = getH5CachePath();
            if (folder != null) {
                String fileName = FileNameGenerator.generate(key);
                File saveFile = new File(folder, fileName);
                FileUtils3.deleteFile(saveFile);
                if (!TextUtils.isEmpty(paramsJson)) {
                    FileUtils3.writeStringToFile(paramsJson, saveFile.getAbsolutePath());
                    Utils.d(TAG, "saveKeyValue2File key:" + key + " value:" + paramsJson);
                }
            }
        }
    }

    /**
     * Returns the whole file content for the key, or null when the key is empty, no file exists,
     * or reading fails.
     */
    public static String getKeyValueFromFile(String key) {
        String jsonString = null;
        if (!TextUtils.isEmpty(key)) {
            String fileName = FileNameGenerator.generate(key);
            File folder = getH5CachePath();
            File saveFile = new File(folder, fileName);
            if (saveFile.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(saveFile);
                    jsonString = IoUtils2.readToString(in);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return jsonString;
    }

    public static boolean isLowerMachine(int totalMemory) {
        // totalMemory is in megabytes, as returned by getTotalMemory; for example, 768 counts as
        // low, and so does any device below KITKAT, whatever its memory.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || totalMemory < 1024);
    }

    /**
     * Reads the first line of /proc/meminfo, normally "MemTotal: <n> kB", and converts kilobytes
     * to megabytes. For example, "MemTotal: 3891328 kB" gives 3891328 / 1024 = 3800. The result is
     * cached after the first call. If the file can't be read or parsed, 1024 is used and cached.
     */
    public static int getTotalMemory() {
        if (sTotalMemory > 0) {
            return sTotalMemory;
        }
        String str1 = "/proc/meminfo";
        String str2 = null;
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader(str1), 8);
            str2 = localBufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (str2 != null) {
            try {
                // The number is taken between the first ':' and the first 'k' and then trimmed; a
                // line without that shape throws, and the catch below maps it to 0.
                long totalMemory = Long.parseLong(str2.substring(str2.indexOf(':') + 1, str2.indexOf('k')).trim());
                // Clamps values above Integer.MAX_VALUE megabytes so the int cast cannot wrap to a
                // negative number.
                if (totalMemory / 1024 > Integer.MAX_VALUE) {
                    sTotalMemory = Integer.MAX_VALUE;
                } else {
                    sTotalMemory = (int) (totalMemory / 1024);
                }
            } catch (Exception e) {
                sTotalMemory = 0;
            }
        }

        //in exception
        if (sTotalMemory <= 0) {
            Debug.b(TAG, "get memory fail, use default value 1024MB");
            sTotalMemory = 1024;
        }
        return sTotalMemory;
    }

    /**
     * Null or empty input returns true. Otherwise it tries an object and then an array: "[1,2]"
     * fails as an object but passes as an array, while "abc" fails both and returns false.
     */
    public static boolean isJSONValid(String test) {
        if (!TextUtils.isEmpty(test)) {
            try {
                new JSONObject(test);
            } catch (JSONException ex) {
                try {
                    new JSONArray(test);
                } catch (JSONException ex1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Test and developer builds accept every URL. Otherwise an empty URL, or a network URL with no
     * host, is rejected. The host is checked first against the extra allow-list from CommonWebView
     * and then against the built-in domains.
     */
    public static boolean isWhiteListHost(String url) {
        boolean isWhiteList = true;
        if (CommonWebView.getIsForTest() || CommonWebView.getIsForDeveloper()) {
            //开发版和QA版，不进行安全校验
            isWhiteList = true;
        } else {
            if (TextUtils.isEmpty(url)) {
                isWhiteList = false;
            } else {
                if (URLUtil.isNetworkUrl(url)) {
                    String host = Uri.parse(url).getHost();
                    if (TextUtils.isEmpty(host)) {
                        isWhiteList = false;
                    } else {
                        //额外配置的白名单域名
                        ArrayList<String> extraHostWhiteList = CommonWebView.getExtraHostWhiteList();
                        if (extraHostWhiteList != null) {
                            for (String extraHost : extraHostWhiteList) {
                                // An extra entry with a leading dot is a pure suffix match, so
                                // ".example.org" accepts "a.example.org" but not "example.org";
                                // any other entry must match exactly or as a parent domain.
                                if (extraHost != null && (extraHost.startsWith(".") ? host.endsWith(extraHost) : isHostOfDomain(host, extraHost))) {
                                    return true;
                                }
                            }
                        }

                        if (isHostOfDomain(host, "photoapp.example") || isHostOfDomain(host, "videoapp.example") ||
                                isHostOfDomain(host, "appdata.example") || isHostOfDomain(host, "appcloud.example") || isHostOfDomain(host, "beautyapp.example")) {
                            isWhiteList = true;
                        } else {
                            isWhiteList = false;
                        }
                    }
                }
            }
        }
        return isWhiteList;
    }

    // 域名本身或其子域名
    private static boolean isHostOfDomain(String host, String domain) {
        // The dot before the domain prevents partial label matches, so "notphotoapp.example" does
        // not match "photoapp.example", but "cdn.photoapp.example" does.
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
