/*
 * Handles DownloadManager completion broadcasts for downloads that DownloadHelper started. A
 * finished download is removed from DownloadHelper's shared maps. If it did not fail, an APK is
 * opened, and any other file is media-scanned and shown in a toast with its path.
 */
package com.renvozo.webview.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.renvozo.webview.R;
import com.renvozo.webview.utils.Utils;

import unnamed.AppUtils;

public class DownloadCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // -1 is used when the broadcast has no download id.
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Ids started elsewhere are not in the map and are ignored; removing the entry lets
            // the same URL be downloaded again.
            if (DownloadHelper.sDownloadMap != null && DownloadHelper.sDownloadMap.containsKey(downloadApkId)) {
                // 表示此文件已经下载完成了
                DownloadHelper.sDownloadMap.remove(downloadApkId);

                if (DownloadHelper.sPathMap != null) {
                    String path = DownloadHelper.sPathMap.get(downloadApkId);
                    // The path entry is removed before the status check, so a failed download
                    // leaves nothing behind in either map.
                    DownloadHelper.sPathMap.remove(downloadApkId);
                    // A failed download gets no open, no scan and no toast.
                    if (path != null && !isDownloadFailed(context, downloadApkId)) {
                        // The file type is decided from the stored local path, not from the
                        // original URL.
                        if (Utils.isApkFile(path)) {
                            AppUtils.openFile(path);
                        } else {
                            Utils.scanFile(path);
                            Utils.showToast(context.getString(R.string.meitu_webview_pic_save_at) + " " + path);
                        }
                    }
                }
            }
        }
    }

    /**
     * The broadcast also comes for a download that failed or was removed; there is no file to open.
     */
    private static boolean isDownloadFailed(Context context, long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without a DownloadManager or a cursor, the download is treated as successful.
        if (dm == null) {
            return false;
        }
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
        if (c == null) {
            return false;
        }
        try {
            // A missing row counts as failed, as does a row whose status is STATUS_FAILED; any
            // other status counts as success.
            return !c.moveToFirst()
                    || c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
        } finally {
            c.close();
        }
    }

}
