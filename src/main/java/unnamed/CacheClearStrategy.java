/*
 * Deletes files from the app's external cache and files directories once either has grown to at
 * least 30 MB, while keeping recorded video segments and the cache log directory.
 * isMeetTimeCondition limits runs to one per five minutes, using a timestamp in shared preferences
 * that doClearSync writes at its start. doClearSync moves a volatile state through idle, scanning,
 * working and deleting and back to idle. requestTerminate, called from another thread, sets a flag
 * that the run checks once, after scanning and before deleting.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.partynow.videotool.model.RecordEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CacheClearStrategy implements ClearStrategy {

    /**
     * Values 0 to 3 are named by the inline comments in doClearSync; only 0 is tested, by isIdle
     * and requestTerminate.
     */
    private volatile int state = 0 /* IDLE_STATE*/;
    private volatile boolean terminated;

    private static final String[] excludedCacheSubdirs = new String[0];


    private static final String[] excludedLogDirs = new String[]{
            "/log",
    };

    @Override
    public boolean isMeetTimeCondition() {
        SharedPreferences sharedPreferences = PrefsUtils.getPreferences("sp_clear_ashman");
        // A missing timestamp reads as 0, so the first check after install passes.
        long lastCleanTime = sharedPreferences.getLong("key_last_clear_time", 0);

        long now = System.currentTimeMillis();
        long intervalTime = now - lastCleanTime;

        PartyLog.debug("CacheClearStrategy", "isMeetTimeCondition->intervalTime:" + intervalTime);
        // Five minutes is 5 × 60 × 1000 = 300000 ms; exactly 300000 ms since the last run does not
        // yet qualify.
        long clearIntervalTime = 5 * 60 * 1000L;
        return intervalTime > clearIntervalTime;
    }

    public List<String> getExcludeCaches() {

        List<String> excludes = null;
        // The saved segment stack is a JSON list of RecordEntity, and each segment's video path
        // becomes an exact-path exclusion.
        String savedInstanceJson = RestoreUtils.getRestorePrefs().getString("SAVE_INSTANCE_FILE_STACK", null);
        if (!TextUtils.isEmpty(savedInstanceJson)) {
            try {

                List<RecordEntity> segments = GsonProvider.getGson().fromJson(savedInstanceJson, new TypeToken<List<RecordEntity>>() {
                }.getType());

                // The recorded segments' files are kept, matched by their paths.
                excludes = new LinkedList<>();
                for (RecordEntity segment : segments) {
                    excludes.add(segment.getVideoPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                PartyLog.debug("CacheClearStrategy", "getExcludeCaches->parse RecordEntity from sp failed!");
                return excludes;
            }
        }

        // Each log subdirectory is appended to the cache directory path, giving the cache path
        // plus /log. The files-directory list is empty, so the block after this one adds nothing.
        if (excludedLogDirs != null && excludedLogDirs.length > 0) {
            String CACHE_DIR = PathUtils.getExternalCacheDir();
            for (String excludedDirs : excludedLogDirs) {
                if (excludes == null) {
                    excludes = new LinkedList<>();
                }
                excludes.add(CACHE_DIR + excludedDirs);
            }
        }

        if (excludedCacheSubdirs != null && excludedCacheSubdirs.length > 0) {
            String CACHE_DIR = PathUtils.getExternalFilesDir();
            for (String excludedDirs: excludedCacheSubdirs) {
                if (excludes == null) {
                    excludes = new LinkedList<>();
                }
                excludes.add(CACHE_DIR + excludedDirs);
            }
        }



        return excludes;
    }

    @Override
    public boolean isIdle() {
        return state == 0 /*IDLE_STATE*/;
    }

    @Override
    public void doClearSync() {
        PartyLog.debug("CacheClearStrategy", "doClearSync->start!");
        SharedPreferences sharedPreferences = PrefsUtils.getPreferences("sp_clear_ashman");
        // The timestamp is written before the size checks, so a run that finds nothing to clear
        // still postpones the next run by five minutes.
        sharedPreferences.edit().putLong("key_last_clear_time", System.currentTimeMillis()).apply();
        state = 1 /* SCANNING_STATE*/;

        boolean meetCache = isMeetCacheSizeCondition();
        boolean meetFile = isMeetFileSizeCondition();
        if (!meetCache && !meetFile) {
            PartyLog.warn("CacheClearStrategy", "is not MeetSizeCondition!");
            state = 0; //IDLE_STATE;
            return;
        }
        state = 2 /*TASK_WORK_STATE*/;

        ArrayList<String> outFilePaths = new ArrayList<>();
        List<String> excludeCaches = getExcludeCaches();
        AnalyticsConfig.info("CacheClearStrategy", "doClearSync->excludeCaches:" + excludeCaches);

        if (meetCache) {
            String CACHE_DIR = PathUtils.getExternalCacheDir();
            File cacheDir = new File(CACHE_DIR);
            collectFiles(cacheDir, excludeCaches, outFilePaths);

            PartyLog.debug("CacheClearStrategy", "doClearSync->scan cache dir::" + outFilePaths);
        }
        if (meetFile) {
            String FILES_DIR = PathUtils.getExternalFilesDir();
            File fileDir = new File(FILES_DIR);
            collectFiles(fileDir, excludeCaches, outFilePaths);
            PartyLog.debug("CacheClearStrategy", "doClearSync->scan files dir::" + outFilePaths);
        }

        // Termination is checked only here. A request made during scanning skips all deletion. A
        // request made while deleting does not stop this run; the flag stays set until
        // resetTerminate is called or a later run reaches this check.
        if (terminated) {
            terminated = false; //reset
            PartyLog.debug("CacheClearStrategy", "doClearSync->terminated after scan files dir");
        } else {
            state = 3 /*DELETING_STATE*/;
            for (String deletePath : outFilePaths) {
                File file = new File(deletePath);
                // Each path is checked again before deletion; directories are never deleted, so
                // emptied folders remain.
                if (file.exists() && !file.isDirectory()) {
                    boolean delete = FileUtils3.deleteFile(file);
                    PartyLog.debug("CacheClearStrategy", "delete cache path is" + deletePath + " result:" + delete);
                }
            }
            PartyLog.debug("CacheClearStrategy", "doClearSync->deleted done!");
        }

        state = 0 /*IDLE_STATE*/;
        PartyLog.debug("CacheClearStrategy", "doClearSync->finish!");
    }

    @Override
    public void requestTerminate() {
        // A request made while idle is dropped, so it cannot cancel a run that starts later.
        if (state == 0 /*IDLE_STATE*/) {
            PartyLog.debug("CacheClearStrategy", "don't need terminate, mState is IDLE_STATE");
        } else {
            terminated = true;
        }
    }

    @Override
    public void resetTerminate() {
        if (terminated) {
            terminated = false;
        }
    }

    private boolean isMeetCacheSizeCondition() {
        // Bytes are reduced to whole megabytes by integer division: 31457280 bytes is 30 MB and
        // qualifies, while 31457279 bytes is 29 MB and does not.
        long cacheSize = StorageUtil.getPathSize(PathUtils.getExternalCacheDir())/1024/1024;
        PartyLog.debug("CacheClearStrategy", "isMeetCacheSizeCondition->:cacheSize:" + cacheSize);
        long baseSize = 30L;
        return cacheSize >= baseSize;
    }

    private boolean isMeetFileSizeCondition() {
        long fileSize = StorageUtil.getPathSize(PathUtils.getExternalFilesDir())/1024/1024;
        PartyLog.debug("CacheClearStrategy", "isMeetFileSizeCondition->:fileSize:" + fileSize);
        long clearDuration = 30L;
        return fileSize >= clearDuration;
    }

    /**
     * Walks the tree depth first and adds only regular files. Exclusions match by exact absolute
     * path, and an excluded directory is skipped together with everything under it. A root that is
     * not a directory, or a directory that is empty or cannot be listed, adds nothing; a null
     * exclusion list means nothing is excluded.
     */
    public static void collectFiles(File file, List<String> excludeCaches, List<String> outFilePaths) {

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }

            for (File childFile : files) {
                String filePath = childFile.getAbsolutePath();
                if (excludeCaches != null && excludeCaches.contains(filePath)) {
                    continue;
                }

                if (childFile.isDirectory()) {
                    collectFiles(childFile, excludeCaches, outFilePaths);
                } else {
                    outFilePaths.add(filePath);
                }
            }
        }
    }
}
