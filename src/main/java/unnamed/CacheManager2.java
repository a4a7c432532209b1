/*
 * Measures and clears the app's external cache directory away from the main thread. A lazily
 * created singleton takes the directory from PathUtils when it is built. Size queries walk the
 * tree recursively on a worker, store the total in lastCacheSize and post it to the main thread.
 * Threshold clearing chains a size query with a second background task that deletes the whole
 * directory when the limit is reached. Callbacks of the clear and delete methods run on the worker
 * thread, except when the directory is missing, where they run on the caller's thread with 0.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class CacheManager2 {

    public interface SizeCallback{
        void onSizeResult(long cacheSize);
    }

    private static CacheManager2 instance = null;
    /**
     * Last measured size in bytes. The worker writes it and the posted main-thread runnable reads
     * it, and volatile makes that write visible across the two threads.
     */
    private volatile long lastCacheSize = 0;
    private File cacheDir = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The directory comes from PathUtils.getExternalCacheDir, which creates it when it is absent.
     */
    private CacheManager2(Context context) {
        cacheDir = new File(PathUtils.getExternalCacheDir());
    }

    /**
     * Later calls return the first instance, whatever context they pass.
     */
    public static final CacheManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager2(context);
        }
        return instance;
    }

    /**
     * When the directory is missing, no task is scheduled and the callback is not called.
     */
    public synchronized void queryCacheSize(final SizeCallback callback){
        if (cacheDir != null && cacheDir.exists()) {
            ThreadUtils.execute(new ThreadUtils.NamedRunnable("cacheTask-qCache") {
                @Override
                public void doWork() {
                    lastCacheSize = getDirSize(cacheDir);
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSizeResult(lastCacheSize);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 缓存超过300MB时删除缓存
     */
    public void clearCache(final SizeCallback callback){
        // 314572800 bytes is 300 x 1024 x 1024, that is 300 MB.
        clearCacheIfExceeds(callback, 314572800L);
    }

    /**
     * 做清理检查，超过maxSize时再执行清理。
     */
    public void clearCacheIfExceeds(final SizeCallback callback, final long maxSize){
        if (cacheDir != null && cacheDir.exists()) {
            queryCacheSize(new SizeCallback() {
                @Override
                public void onSizeResult(long cacheSize) {
                    ThreadUtils.execute(new ThreadUtils.NamedRunnable("cacheTask-clearCache") {
                        @Override
                        public void doWork() {
                            long clearedSize = 0;
                            // Reaching the limit exactly also clears. The callback gets the
                            // measured size as the bytes freed, or 0 when nothing was deleted.
                            // Example: a 320 MB cache against the 300 MB limit reports 335544320.
                            if (cacheSize >= maxSize) {
                                deleteCacheDir();
                                clearedSize = cacheSize;
                            }
                            if (callback != null) {
                                callback.onSizeResult(clearedSize);
                            }
                        }
                    });
                }
            });
        } else {
            if (callback != null) {
                callback.onSizeResult(0);
            }
        }
    }

    /**
     * 直接强制删除全部缓存文件。
     */
    public void clearAllCache(final SizeCallback callback){
        if (cacheDir != null && cacheDir.exists()) {
            ThreadUtils.execute(new ThreadUtils.NamedRunnable("cacheTask-clearCache") {
                @Override
                public void doWork() {
                    // Deletes without measuring first, so the callback reports 0 rather than the
                    // freed size.
                    deleteCacheDir();
                    if (callback != null) {
                        callback.onSizeResult(0);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onSizeResult(0);
            }
        }
    }

    /**
     * Null or empty paths are skipped. The callback runs on the worker thread after every deletion
     * has been tried.
     */
    public static void deleteFiles(final ArrayList<String> paths, final SizeCallback callback) {
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("cacheTask-deleteFiles") {
            @Override
            public void doWork() {
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path)) {
                        FileUtils3.deleteFile(new File(path));
                    }
                }
                if (callback != null) {
                    callback.onSizeResult(0);
                }
            }
        });
    }

    /**
     * Holds the instance lock, the same lock queryCacheSize takes while it schedules its task.
     */
    private synchronized void deleteCacheDir() {
        FileUtils3.deleteFileOrDir(cacheDir, true);
    }

    /**
     * Sums file lengths recursively, and directory entries add nothing themselves. listFiles
     * returns null for a non-directory or on an I/O error, and that counts as 0.
     */
    public final static long getDirSize(final File dir) {
        long size = 0;
        final File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += getDirSize(file);
                } else {
                    size += file.length();
                }
            }
        }
        return size;
    }

}
