/*
 * Builds the app's storage paths on external storage: a cache root, a files root and their shared
 * parent, with named subfolders for logs, video, crops, covers and material. The cache and files
 * roots come from the Context the first time they are asked for. When the Context gives none, they
 * fall back to fixed paths under the package's Android/data folder. They are then kept in static
 * fields with the folder created. Many getters create the folders they return, or their parents,
 * before handing back a path string; callers create the files themselves.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class PathUtils {

    /**
     * Lazily filled caches of resolved roots; each stays empty until its first getter call and is
     * not reset afterward.
     */
    private static String externalCacheDirPath;
    private static String externalFilesDirPath;
    private static String externalParentDirPath;
    /**
     * Fallback root, used only when the Context reports no external directory for cache or files.
     */
    private static final String externalRootDir = Environment.getExternalStorageDirectory() + "/Android/data/com.example.partynow";
    private static final String cacheDir = externalRootDir + File.separator + "cache";
    private static final String filesDir = externalRootDir + File.separator + "files";
    private static final String crashLogName = "log" + File.separator + "crash.log";
    private static final String anrLogName = "log" + File.separator + "anr.log";
    private static final String arMaterialName = "material" + File.separator + "ar";
    private static final String beautyMaterialName = "material" + File.separator + "beauty";
    private static final String musicMaterialName = "material" + File.separator + "music";
    private static final String transitionMaterialName = "material" + File.separator + "transition";
    private static final String stickerMaterialName = "material" + File.separator + "sticker";

    public static String getExternalCacheDir() {
        // An empty value means not yet resolved, so the Context lookup and folder creation run
        // only until a path is stored.
        if (TextUtils.isEmpty(externalCacheDirPath)) {
            Context context = MainApplication.getInstance().getApplicationContext();
            if (context != null) {
                File dir = context.getExternalCacheDir();
                if (dir != null) {
                    externalCacheDirPath = dir.getPath();
                }
            }
            if (TextUtils.isEmpty(externalCacheDirPath)) {
                externalCacheDirPath = cacheDir;
            }
            // The folder is created here so later callers can write into it directly.
            File dir = new File(externalCacheDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return externalCacheDirPath;
    }

    public static String getExternalFilesDir() {
        if (TextUtils.isEmpty(externalFilesDirPath)) {
            Context context = MainApplication.getInstance().getApplicationContext();
            if (context != null) {
                final File dir = context.getExternalFilesDir(null);
                if (dir != null) {
                    externalFilesDirPath = dir.getPath();
                }
            }
            if (TextUtils.isEmpty(externalFilesDirPath)) {
                externalFilesDirPath = filesDir;
            }
            final File dir = new File(externalFilesDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return externalFilesDirPath;
    }

    /**
     * 获取external存储与文件对应的父目录
     */
    public static String getExternalParentDir() {
        // Strips the last path segment from the cache root. With the fallback layout, the root
        // followed by /cache becomes the package folder, which also holds files. A path with no
        // slash after index 0 is kept whole.
        if (TextUtils.isEmpty(externalParentDirPath)) {
            String cacheDirPath = getExternalCacheDir();
            String parentDirPath = cacheDirPath;
            if (!TextUtils.isEmpty(cacheDirPath)) {
                int splitPos = cacheDirPath.lastIndexOf("/");
                if (splitPos > 0) {
                    parentDirPath = cacheDirPath.substring(0, splitPos);
                }
            }
            externalParentDirPath = parentDirPath;
        }
        return externalParentDirPath;
    }

    /**
     * 返回特定按文件名对应的缓存路径。
     */
    public static String getCachePath(String name) {
        String dir = getExternalCacheDir();
        // Creates nothing; the caller must make sure any parent folders exist.
        String path = dir + "/" + name;
        return path;
    }

    /**
     * 返回特定文件夹名对应的File Path
     */
    public static String getFilesSubDir(String name) {
        // Creates the subfolder before returning, so callers can write files into it at once.
        String dir = getExternalFilesDir() + "/" + name;
        FileUtils3.getOrCreateDir(dir);
        return dir;
    }

    /**
     * 返回特定按文件名对应的files Path
     */
    public static String getFilesPath(String name) {
        // Resolves against the shared parent, not the files root. For example,
        // getFilesPath("material") is a sibling of the cache and files folders.
        String dir = getExternalParentDir();
        String path = dir + "/" + name;
        return path;
    }

    /**
     * 视频缓存目录。
     */
    public static String getVideoCacheDir() {
        return getFilesSubDir("video_cache");
    }

    /**
     * 崩溃日志存储位置。
     */
    public static String getCrashLogPath() {
        // Creates cache/log first, because crashLogName names a file inside it.
        ensureDir(getCachePath("log"));
        return getCachePath(crashLogName);
    }

    /**
     * Anr崩溃日志。
     */
    public static String getAnrLogPath() {
        ensureDir(getCachePath("log"));
        return getCachePath(anrLogName);
    }

    public static File getImageLoaderFile() {
        return new File(getCachePath("uil"));
    }

    public static String getVideoSaveDir() {
        return getFilesSubDir("video_save");
    }

    public static String getCropDir() {
        return getFilesSubDir("crop");
    }

    public static String getArMaterialDir() {
        // Only the material parent is made here. The ar folder itself is made by
        // getArMaterialPath.
        ensureDir(getFilesPath("material"));
        return getFilesPath(arMaterialName);
    }

    public static String getBeautyMaterialDir() {
        // Unlike the other material getters, this one also creates the beauty folder itself.
        String beautyMaterialPath = getFilesPath(beautyMaterialName);
        ensureDir(beautyMaterialPath);
        return beautyMaterialPath;
    }

    public static String getArMaterialPath(String name) {
        String dir = getArMaterialDir();
        ensureDir(dir);
        String path = dir + File.separator + name;
        return path;
    }

    public static String getArMaterialFile(String name) {
        String arMaterialFilePath = getArMaterialPath(name);
        return arMaterialFilePath;
    }


    public static String getMusicMaterialDir() {
        ensureDir(getFilesPath("material"));
        return getFilesPath(musicMaterialName);
    }

    /**
     * Afterwards both the material parent and the music folder exist, but the named entry itself
     * is not created.
     */
    public static String getMusicMaterialPath(String name) {
        String dir = getMusicMaterialDir();
        ensureDir(dir);
        String path = dir + File.separator + name;
        return path;
    }

    /**
     * Picks the online or offline path by the flag; neither one is created as a folder here.
     */
    public static String getMusicMaterialPathByNet(boolean isOnlineMaterial) {
        if (isOnlineMaterial) {
            return getMusicMaterialPath("online");
        } else {
            return getMusicMaterialPath("offline");
        }
    }

    public static String getTransitionMaterialDir() {
        ensureDir(getFilesPath("material"));
        return getFilesPath(transitionMaterialName);
    }

    public static String getStickerMaterialDir() {
        ensureDir(getFilesPath("material"));
        return getFilesPath(stickerMaterialName);
    }


    public static String getStickerMaterialPath(String name) {
        String dir = getStickerMaterialDir();
        ensureDir(dir);
        String path = dir + File.separator + name;
        return path;
    }

    public static String getStickerMaterialPathByNet(boolean isOnlineMaterial) {
        if (isOnlineMaterial) {
            return getStickerMaterialPath("online");
        } else {
            return getStickerMaterialPath("offline");
        }
    }

    /**
     * Same shape as getFilesSubDir, but it logs whether mkdirs succeeded.
     */
    public static String getVideoRecordDir() {
        final String path = getExternalFilesDir() + "/" + "video_record";

        File outputDir = new File(path);
        if (!outputDir.exists()) {
            boolean mkdirs = outputDir.mkdirs();
            PartyLog.debug("PathUtils", "getVideoRecordPath mkdirs()=" + mkdirs);
        }
        return path;
    }

    public static String getCoverSaveDir() {
        return getFilesSubDir("cover_save");
    }

    /**
     * Places an empty .nomedia marker in the package parent folder, so Android's media scanner
     * skips the media files under it.
     */
    public static void createNoMediaInFilesDir() {
        final String dir = getExternalParentDir();
        ensureNoMediaFile(dir);
    }

    /**
     * Returns true when the folder already exists or was made, and false only when mkdirs fails.
     */
    private static boolean ensureDir(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            return dirFile.mkdirs();
        }
        return true;
    }

    /**
     * A failure to create the marker is printed and not thrown.
     */
    private static void ensureNoMediaFile(String dir) {
        File file = new File(dir + "/.nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
