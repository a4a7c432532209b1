/*
 * Static helpers for copying, deleting and creating files and directories. Stream copies go
 * through IoUtils2 and mount checks through StorageUtils. Deletions rename a file or directory to
 * its path plus the current time in milliseconds before deleting it; deleteRecursive turns that
 * renaming off for everything below the top entry it renamed. writeStringToFile and copyAsset log
 * failures through Debug and return false instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils3 {

    /*
     * 拷贝文件
     *
     * @param srcFilePath
     *            源文件
     * @param destFilePath
     *            目标文件
     */
    public static void copyFile(String srcFilePath, String destFilePath) throws IOException {
        // Empty or null paths are rejected with an IOException before any File is built.
        if (TextUtils.isEmpty(srcFilePath)) {
            throw new IOException("param srcFilePath is empty");
        }
        if (TextUtils.isEmpty(destFilePath)) {
            throw new IOException("param destFilePath is empty");
        }
        File srcFile = new File(srcFilePath);
        File destFile = new File(destFilePath);
        copyFile(srcFile, destFile);
    }

    /*
     * 拷贝文件
     *
     * @param srcFile
     *            源文件
     * @param destFile
     *            目标文件
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        // The source is opened before the destination, so a missing source fails without touching
        // destFile. prepare has an empty body, so destFile's parent directory must already exist
        // for FileOutputStream to open it.
        InputStream src = null;
        OutputStream dst = null;
        src = new FileInputStream(srcFile);
        prepare(destFile);
        dst = new FileOutputStream(destFile);
        copyStream(src, dst);
    }

    private static void prepare(File file) {
    }

    public static void copyStream(InputStream src, OutputStream dst)
            throws IOException {
        // Both streams are closed in the finally block even when the copy throws, so callers hand
        // over ownership of both.
        try {
            IoUtils2.copyStream(src, dst);
        } finally {
            IoUtils2.closeQuietly((Closeable) src);
            IoUtils2.closeQuietly(dst);
        }

    }

    /*
     * 获取dirPath对应的目录，如果目录不存在则创建
     *
     * @param dirPath dir路径
     *
     * @return 文件路径
     */
    public static File getOrCreateDir(String dirPath) {

        File file = null;
        // 判断sd卡是否已挂载
        if (!StorageUtils.hasStorageSpace(0)) {

            return null;

        }

        // An empty path also yields null. The File is returned whatever mkdirs does, so callers
        // that rely on the directory should check exists().
        if (!TextUtils.isEmpty(dirPath)) {
            file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return file;

    }


    /*
     * 删除文件
     *
     * @param filePath
     *            文件路径
     * @return boolean 是否删除成功
     */
    public static boolean deleteFile(String filePath) {
        boolean bRet = false;
        // Null or empty paths return false without touching the file system.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            bRet = deleteFile(file);
        }

        return bRet;
    }

    /*
     * 删除文件
     *
     * @param file
     *            文件
     * @return boolean 是否删除成功
     */
    public static boolean deleteFile(File file) {
        boolean bRet = false;
        if ((null != file) && file.exists()) {
            // For /sd/a.mp4, the file becomes /sd/a.mp4 followed by the millisecond time, and the
            // result is whether deleting that new path succeeded. A directory is removed this way
            // only if it is empty.
            File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(to);
            bRet = to.delete();
        }
        return bRet;
    }

    /**
     * 删除文件或文件夹
     *
     * @param delFile    文件或文件夹
     * @param recursion 是否递归删除
     */
    public static boolean deleteFileOrDir(File delFile, boolean recursion) {
        // Always renames the top entry first; see deleteRecursive.
        return deleteRecursive(delFile, recursion , true);
    }

    /**
     * 删除文件或文件夹
     *
     * @param delFile    文件或文件夹
     * @param recursion 是否递归删除
     * @param rename    是否先重命名
     */
    private static boolean deleteRecursive(File delFile, boolean recursion,
                                           boolean rename) {
        // A null or missing entry returns false, and a plain file with rename off returns its
        // delete result. Every other path returns true, whatever the deletes did.
        if(delFile == null || !delFile.exists()){
            return false;
        }
        if(delFile.isFile()){
            if(!rename){
                return delFile.delete();
            }else{
                // After the rename and delete, the original path no longer exists, so the
                // isDirectory check below fails and control reaches return true.
                deleteFile(delFile);
            }
        }
        // 如果是文件夹，则删除文件夹下所有文件
        if (delFile.isDirectory()) {
            if (recursion) {
                // Only the top directory is renamed. Its children are reached through the renamed
                // path and deleted with renaming off.
                if (rename) {
                    // 先重命名再删除
                    File to = new File(delFile.getAbsolutePath() + System.currentTimeMillis());
                    delFile.renameTo(to);
                    delFile = to;
                }

                File fileArray[] = delFile.listFiles();
                if (fileArray != null) {
                    for (File file : fileArray) {
                        deleteRecursive(file, true, false);
                    }
                }
                // Runs after the children are gone, because File.delete only removes empty
                // directories.
                delFile.delete();

            } else {
                // 只删除目录下的内容，保留目录本身
                File fileArray[] = delFile.listFiles();
                if (fileArray != null) {
                    for (File file : fileArray) {
                        deleteRecursive(file, true, true);
                    }
                }
            }
        }
        return true;
    }

    /*
     * 获取文件扩展名
     *
     * @param fileName
     *            文件名
     * @return 扩展名
     */
    public static String getFileExtension(String fileName) {
        // Returns the text after the last dot. "clip.mp4" gives "mp4" and "name." gives an empty
        // string. ".hidden", or a name without a dot, gives null, because the dot must be past
        // index 0.
        if (null != fileName && !"".equals(fileName)) {
            int index = fileName.lastIndexOf(".");
            if ((index > 0) && (index + 1 <= fileName.length())) {
                return fileName.substring(index + 1, fileName.length());
            }

        }

        return null;
    }

    /**
     * 检查文件是否存在
     *
     * @param file 文件地址
     * @return 文件是否存在
     */
    public static boolean fileExistsOnStorage(String file) {
        boolean bRet = false;
        // Returns false when the path is empty or external storage is neither mounted nor mounted
        // read-only, even if the path lies on internal storage.
        if (TextUtils.isEmpty(file)) {
            return false;
        }
        if (StorageUtils.isExternalStorageMounted()) {
            bRet = new File(file).exists();
        }
        return bRet;
    }

    /*
     * 写入内容到文件
     *
     * @param content
     *            写入内容
     * @param filePath
     *            文件路径
     * @return 是否成功
     */
    public static boolean writeStringToFile(String content, String filePath) {

        boolean isWriteSuc = false;
        FileWriter fw = null;
        try {
            File file = new File(filePath);
            // Parent directories are created only when the file is missing. A bare name has no
            // parent, so the resulting exception lands in the catch and the method returns false.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            // FileWriter replaces any existing content and encodes with the platform default
            // charset.
            fw = new FileWriter(file);
            fw.write(content);
            // Set before closing, so a failure while closing is logged but the method still
            // returns true.
            isWriteSuc = true;
        } catch (Exception e) {
            Debug.c(e);
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e) {
                Debug.c(e);
            }
        }

        return isWriteSuc;
    }

    /**
     * 复制asset中的文件到指定目录
     *
     * @param context
     * @param assets     asset
     * @param targetPath 目标路径
     * @return 是否复制成功
     */
    public static boolean copyAsset(Context context, String assets, String targetPath) {
        boolean bRet = false;
        File targetFile = new File(targetPath);
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = context.getAssets().open(assets);
            // 如果文件已经存在，删除原来的文件
            if (targetFile.exists()) {
                // An existing target is removed through the rename-and-delete path;
                // FileOutputStream then creates it anew.
                FileUtils3.deleteFile(targetFile);
            } else {
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
            }
            os = new FileOutputStream(targetPath);
            byte[] bytes = new byte[1024];
            int readLen;
            while ((readLen = is.read(bytes)) != -1) {
                os.write(bytes, 0, readLen);
            }
            bRet = true;
        } catch (Throwable e) {
            // Any Throwable, errors included, is logged, and the partly written target is deleted
            // so that no truncated copy stays behind. bRet stays false.
            Debug.a(e);
            try {
                FileUtils3.deleteFile(targetFile);
            } catch (Exception e1) {
                Debug.a((Throwable) e1);
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    Debug.a((Throwable) e);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Debug.a((Throwable) e);
                }
            }
        }

        return bRet;
    }
}
