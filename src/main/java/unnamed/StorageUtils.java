/*
 * Reports external storage state and free space, and picks cache directories. getAvailableStorage
 * gives free kilobytes through StatFs, and hasStorageSpace combines that figure with a check that
 * storage is mounted writable. getCachePath falls back to the internal cache directory when
 * external storage is absent. The two mount tests differ: isExternalStorageMounted accepts
 * read-only media, while hasStorageSpace requires writable media.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;

public class StorageUtils {
    /**
     * 获取sd卡文件系统可用空间(KB)
     *
     * @return 可用空间，未挂载时返回-1
     */
    public static long getAvailableStorage() {

        // Stays -1 while media is being checked, when it is not mounted, or when StatFs throws.
        long dataDirAvailableCount = -1;
        String storageState = Environment.getExternalStorageState();
        Debug.a("StorageUtil", "External storage state=" + storageState);
        if (Environment.MEDIA_CHECKING.equals(storageState)) {
            return dataDirAvailableCount;
        }
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            try {
                File internalFilePath = Environment.getExternalStorageDirectory();
                StatFs data;
                data = new StatFs(internalFilePath.getPath());
                long blockSize = data.getBlockSize();
                long count = data.getBlockCount();
                long availableBlockCount = data.getAvailableBlocks();
                // Free space is available blocks times block size in bytes, divided by 1024: 1000
                // blocks of 4096 bytes give 4000 KB.
                dataDirAvailableCount = availableBlockCount * blockSize / 1024;
                Debug.a("blocks size:" + blockSize + ",blocks count:" + count
                        + ",total size:" + count * blockSize / 1024 + "KB");
                Debug.a("available blocks count:" + availableBlockCount + ",free space:"
                        + availableBlockCount * blockSize / 1024 + "KB");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataDirAvailableCount;
    }

    /**
     * 获取cache目录绝对路径
     *
     * @param context context
     * @return 缓存目录
     */
    public static String getExternalCacheDirPath(Context context) {
        String cacheDir = null;
        if (context != null) {
            File cache = context.getExternalCacheDir();
            if (cache == null) { // 取不到时使用外存储上的默认缓存路径
                // The fallback is Android/data/<package>/cache under the external storage root.
                File f = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getApplicationInfo().packageName + "/cache/");
                cache = f;
            }
            // Missing directories are created, and the path is returned whether or not mkdirs
            // succeeds.
            if (!cache.exists()) {
                cache.mkdirs();
            }
            cacheDir = cache == null ? null : cache.getPath();
        }
        return cacheDir;
    }


    /**
     * 返回SD卡存储状态
     *
     * @return SD卡存储状态
     */
    public static boolean isExternalStorageMounted() {
        final String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED)
                || status.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }


    /**
     * SDcard 是否已挂载且有足够空间 {android.os.Environment#MEDIA_MOUNTED}
     *
     * @return is sdcard mounted and has enough free space (>= 10M)
     */
    @Deprecated
    public static boolean hasEnoughStorage() {
        return hasStorageSpace(10240);
    }

    /**
     * SDcard 是否已挂载且有足够空间 {android.os.Environment#MEDIA_MOUNTED}
     *
     * @param sizeK minimum size needed in kilobyte, 不大于0时只检查挂载状态
     * @return is sdcard mounted and has enough free space (>= sizeK)
     */
    public static boolean hasStorageSpace(int sizeK) {
        // A positive sizeK fails when free space is below it, which includes the -1 returned for
        // unmounted or unreadable storage. Otherwise only writable mounting is checked, so a sizeK
        // of 0 reduces to a mount test.
        if (sizeK > 0 && getAvailableStorage() < sizeK) {
            return false;
        } else {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
    }


    /**
     * 获取cache目录路径 （可能是SDcard也可能是内存）
     *
     * @param context context
     * @return path
     */
    public static String getCachePath(Context context) {
        // Chooses the external cache path when external storage is mounted, even read-only, and
        // the internal cache directory otherwise.
        return isExternalStorageMounted() ? getExternalCacheDirPath(context) : context
                .getCacheDir().getPath();
    }
}
