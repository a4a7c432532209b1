package com.renvozo.webview.download;

/**
 * Told when an APK download the page started has been queued.
 */
public interface DownloadApkListener {

    /**
     * The download is queued, not finished, so the file at savePath may not exist yet.
     */
    void onDownloadStart(String url, String savePath);
}
