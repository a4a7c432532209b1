/*
 * Checks device memory and free storage, and tells the user when storage is short. Total RAM is
 * read from /proc/meminfo and cached in MB. Storage checks run StatFs on a path and compare the
 * free MB with a threshold, returning 1, -1 or -2. The public checks turn -1 into a non-cancelable
 * dialog and -2 into a toast through ToastUtil2. Folder sizes are summed recursively in bytes.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtpermission.MTPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 本地存储空间工具类
 */
public class StorageUtil {
    private static final String tag = "Debug_" + StorageUtil.class.getSimpleName();

    /**
     * 总内存(MB)是否低于1GB
     */
    public static boolean isMemoryBelow1Gb(int totalRAM) {
        // totalRAM is in MB, the unit getTotalMemory() returns, so 1023 is below and 1024 is not.
        return totalRAM < 1024;
    }

    public static boolean isMemoryMidRange(int totalRAM) {
        // True from 1024 up to 1535 MB.
        return !isMemoryBelow1Gb(totalRAM) && totalRAM < 1536;
    }

    private static int cachedTotalMemory;
    public static int getTotalMemory() {
        // Only a positive value is cached, so after a failed read that left 0, the next call reads
        // the file again.
        if (cachedTotalMemory > 0) return cachedTotalMemory;
        String str1 = "/proc/meminfo";
        String str2 = null;

        BufferedReader localBufferedReader = null;
        try {
            // Only the first line is read, which in the usual /proc/meminfo layout is the MemTotal
            // entry.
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

        int initial_memory = 0;
        if (str2 != null) {
            int begin = str2.indexOf(':');
            int end = str2.indexOf('k');
            // The number lies between ':' and the first 'k' of the unit: "MemTotal:  3801456 kB"
            // gives "3801456", and dividing by 1024 turns that into 3712 MB.
            str2 = str2.substring(begin + 1, end).trim();
            initial_memory = Integer.parseInt(str2);
            Debug.a(tag, ">>>total memory=" + initial_memory + "KB");
        }
        cachedTotalMemory = initial_memory / 1024;
        return cachedTotalMemory;
    }

    public static boolean hasEnoughDataStorage() {
        File dataDir = Environment
                .getDataDirectory();
        int rc = checkStorageAvailable(dataDir.getAbsolutePath(), 5);
        // Only -1 and -2 count as failure, so the check passes when more than 5 MB are free on the
        // data directory.
        return !(rc == -1 || rc == -2);
    }

    public static boolean checkStorageEnough(Activity activity) {
        String[] paths = {PathUtils.getExternalParentDir(),
                Environment.getDataDirectory().getAbsolutePath()};// sdcard和datadir
        final int STORAGE_ENOUGH_LIMIT = 100;
        final int DATA_ENOUGH_LIMIT = 5;
        int rc;

        int[] threshold = {STORAGE_ENOUGH_LIMIT, DATA_ENOUGH_LIMIT};
        // External storage is checked first against 100 MB, then the data directory against 5 MB;
        // the first failure shows its message and stops the loop.
        for (int i = 0; i < paths.length; i++) {
            rc = checkStorageAvailable(paths[i], threshold[i]);
            if (rc == -1) {
                //空间不够
                showStorageInsufficientDialog(activity);
                return false;
            } else if (rc == -2) {
                //存储不可用
                ToastUtil2.showToast(R.string.common_device_busy);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查外部存储剩余空间是否超过 at_least MB，空间不够或存储不可用时提示用户
     */
    public static boolean checkSdCardStorageAtLeast(int at_least, Activity activity) {
        int rc = checkStorageAvailable(PathUtils.getExternalParentDir(), at_least);

        //空间不够
        if (rc == -1) {
            showStorageInsufficientDialog(activity);
        } else if (rc == -2) {
            ToastUtil2.showToast(R.string.common_device_busy);
        } else {
            return true;
        }
        return false;
    }

    public static boolean checkSdCardStorage(Activity activity) {
        final int STORAGE_ENOUGH_LIMIT = 100;
        int rc = checkStorageAvailable(PathUtils.getExternalParentDir(), STORAGE_ENOUGH_LIMIT);

        //空间不够
        if (rc == -1) {
            showStorageInsufficientDialog(activity);
        } else if (rc == -2) {
            ToastUtil2.showToast(R.string.common_device_busy);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Whether both storage permissions are granted.
     */
    public static boolean isStorageGranted(Activity activity) {
        return MTPermission.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void showStorageInsufficientDialog(Activity activity) {
        Don.Builder builder = new Don.Builder(activity)
                .setLayoutType(5)
                .setDimAmount(0.5f)
                .setThemeRes(R.style.DonStyle)
                .setMessageRes(R.string.common_sdcard_unenough)
                .setCancelable(false);

        builder.setNegativeText(null);
        Don don = builder.build();
        don.show();
    }

    public static long getPathSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        File file = new File(path);
        // A path that does not exist is not a directory, and File.length() returns 0 for it.
        if (!file.isDirectory()) {
            return file.length();
        }

        return getDirectorySize(file);
    }

    public static long getDirectorySize(File folder) {
        long foldersize = 0;
        try {
            File[] filelist = folder.listFiles();
            // listFiles() returns null for a folder it cannot list, and the catch then returns the
            // sum so far, which is 0 in that case. An exception part way through the loop also
            // returns a partial sum.
            for (int i = 0; i < filelist.length; i++) {
                if (filelist[i].isDirectory()) {
                    foldersize += getDirectorySize(filelist[i]);
                } else {
                    foldersize += filelist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foldersize;
    }

    /**
     * @param thresholdMB 阈值
     * @return rc: rc == -1表示存储空间不够；rc == -2表示存储不可用，应提示用户；rc == 1表示存储空间够用
     */
    private static int checkStorageAvailable(String storagePath, int thresholdMB) {
        StatFs fs;
        try {
            fs = new StatFs(storagePath);
        } catch (Exception e) {
            e.printStackTrace();
            PartyLog.warn(tag, "isStorageEnough->Exception happen when Construct StatFs! path:" + storagePath);
            //构造StatFs异常
            return -2;
        }
        long blockSizeb = fs.getBlockSizeLong();
        long blockCountb = fs.getBlockCountLong();
        long availableBlockCountb = fs.getAvailableBlocksLong();
        // Block counts are multiplied by the block size before dividing, giving whole MB rounded
        // down: 25600 available blocks of 4096 bytes give 100 MB.
        long tatolStorageMB = blockCountb * blockSizeb / 1024 / 1024;
        long availableStorageMB = availableBlockCountb * blockSizeb / 1024 / 1024;

        PartyLog.debug(tag, "isStorageEnough-> 总容量：" + tatolStorageMB + ",剩余空间:" + availableStorageMB + "MB");

        // The comparison is strict, so exactly 100 MB free against a 100 MB threshold returns -1.
        if (availableStorageMB > thresholdMB) {
            return 1;
        }
        //空间不够
        return -1;
    }
}
