/*
 * Path helpers for the downloader: existence and length checks, deletion, and creation of
 * directories and of files with their parents. getOrCreateFile relies on getSaveDirectory, which
 * itself creates a missing parent directory.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 指定路径的文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean isFileExists(String path) {
        // Null or empty paths count as absent.
        boolean exists = false;

        if (!TextUtils.isEmpty(path)) {
            exists = new File(path).exists();
        }
        return exists;
    }

    /**
     * Returns -1 for a missing path or a directory; ResumeRangeInterceptor compares this with the
     * recorded write offset.
     */
    public static long getFileLength(String path) {
        if (isFileExists(path)) {
            File file = new File(path);
            if (file.isFile()) {
                DownloadLogger.logger.debug(TAG, "length : " + path + "/" + file.length());
                return file.length();
            }
        }
        DownloadLogger.logger.debug(TAG, "length : " + path + "/ -1");
        return -1;
    }

    /**
     * 删除文件
     *
     * @param filePath : 文件路径
     */
    public static void deleteFile(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            File file = new File(filePath);
            // Missing files and null or empty paths are ignored.
            if (file.exists()) {
                file.delete();
                DownloadLogger.logger.debug(TAG, "delete : " + filePath);
            }
        }
    }

    /**
     * 如果目录存在,则直接返回文件
     * 如果不存在,则创建并返回文件
     *
     * @param path
     * @return
     */
    public static File ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file;

        file = new File(path);
        if (!file.exists()) {
            // The File is returned whether or not mkdirs succeeded.
            file.mkdirs();
        }

        return file;
    }

    /**
     * 如果文件已存在,直接返回文件
     * 如果文件不存在,创建父目录，然后创建并返回文件
     *
     * @param path
     * @return
     */
    public static File getOrCreateFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (file.exists()) {
            return file;
        }

        if (file.isDirectory()) {
            file.mkdirs();
            return file;
        } else {
            // getSaveDirectory has already tried to create the parent; if the directory it returns
            // is still missing, mkdirs is tried again and the file is created only if that
            // succeeds.
            String saveDirectory = getSaveDirectory(path);
            if (new File(saveDirectory).exists()) {
                try {
                    file.createNewFile();
                    return file;
                } catch (IOException e) {
                    // A failed createNewFile is logged and falls through to return null.
                    DownloadLogger.logger.debug(TAG, e);
                }
            } else {
                if (new File(saveDirectory).mkdirs()) {
                    try {
                        file.createNewFile();
                        return file;
                    } catch (IOException e) {
                        DownloadLogger.logger.debug(TAG, e);
                    }
                }
            }
        }

        return null;
    }

    public static String getSaveDirectory(String filePath) {
        // Fallback used when filePath is empty, has no parent, or its parent still does not exist
        // after ensureDirectory.
        String root = Environment.getExternalStorageDirectory().getPath() + "/";

        if (!TextUtils.isEmpty(filePath)) {
            File childFile = new File(filePath);
            String path = childFile.getParent();
            if (!TextUtils.isEmpty(path)) {
                String parentPath = path + "/";

                if (!isFileExists(parentPath)) {
                    ensureDirectory(parentPath);
                }

                File file = new File(parentPath);
                if (file != null) {
                    try {
                        // The root '/' is never chosen: '/a.bin' yields the external storage root,
                        // while '/data/x/a.bin' yields '/data/x/' once that directory exists.
                        if (file.exists() && !file.getPath().equals("") && !file.getPath().equals("/")) {
                            root = parentPath;
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        return root;
    }
}
