/*
 * Translates download states into the small status index used across the package, names those
 * indices, and keeps a capped maximum task count. getTaskStatus queries FileDownloader and passes
 * the byte through toStatusIndex. The result can be given to getStatusName, which uses the same
 * index numbering as the statuses DownloadListener2 emits. getMaxTaskCount and setMaxTaskCount
 * share two preference keys and both keep the count within 1 to 12.
 */
package unnamed;

import com.liulishuo.filedownloader.FileDownloader;

public class DownloadHelper2 {

    /**
     * Any byte without a case becomes 0. For example, -3 yields 6, which getStatusName names
     * completed, and 6 yields 2, named started.
     */
    public static int toStatusIndex(byte downloadStatus) {
        int index;
        switch (downloadStatus) {
            case -4:
                index = 9;
                break;
            case -3:
                index = 6;
                break;
            case -2:
                index = 7;
                break;
            case -1:
                index = 8;
                break;
            case 1:
                index = 1;
                break;
            case 2:
                index = 3;
                break;
            case 3:
                index = 4;
                break;
            case 6:
                index = 2;
                break;

            default:
                index = 0;
                break;
        }
        return index;
    }

    /**
     * Index 0 and any unlisted index, including 9, fall to the default and are named "null".
     */
    public static String getStatusName(int index) {
        String name;
        switch (index) {
            case 1:
                name = "pending";
                break;
            case 2:
                name = "started";
                break;
            case 3:
                name = "connected";
                break;
            case 4:
                name = "progress";
                break;
            case 5:
                name = "block_completed";
                break;
            case 6:
                name = "completed";
                break;
            case 7:
                name = "paused";
                break;
            case 8:
                name = "error";
                break;
            case 0:
            default:
                name = "null";
                break;
        }
        return name;
    }

    public static int getTaskStatus(String url, String path) {
        byte status = 0;
        // If the download service is not connected, the status stays 0 and the method returns
        // index 0.
        if (FileDownloader.getImpl().isServiceConnected()) {
            status = FileDownloader.getImpl().getStatus(url, path);
        }
        return toStatusIndex(status);
    }

    private static final String KEY_DOWNLOADER_HELPER = "MTDownloaderHelper";
    private static final String KEY_MAX_TASK_COUNT = "key_for_max_download_task_count";

    /**
     * A stored value outside 1 to 12 is clamped on read, so 20 yields 12 and 0 yields 1. defCount
     * is clamped the same way when nothing is stored.
     */
    public static int getMaxTaskCount(int defCount) {
        int count = PrefsUtils.getInt2(KEY_DOWNLOADER_HELPER, KEY_MAX_TASK_COUNT, defCount);
        count = count > 12 ? 12 : count;
        count = count < 1 ? 1 : count;
        return count;
    }

    public static void setMaxTaskCount(int count) {
        // A count outside 1 to 12 is ignored, and the previously stored value stays in place.
        if (count >= 1 && count <= 12) {
            PrefsUtils.putInt2(KEY_DOWNLOADER_HELPER, KEY_MAX_TASK_COUNT, count);
        }
    }

}
