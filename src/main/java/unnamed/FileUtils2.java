/*
 * Deletes files by renaming them to a timestamped name before deleting, and prunes a directory's
 * direct children by age and total size. trimDirectory first removes entries older than the
 * expiry, then sorts the rest oldest-first with LastModifiedComparator and deletes until the
 * remaining bytes fit the limit.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FileUtils2 {
    /**
     * 删除文件，先对文件重命名后再删除
     *
     * @param file 要删除的文件
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        // The new name is the absolute path with the current millisecond count appended. If
        // renameTo fails, the temporary file does not exist and delete returns false, so the
        // original file is kept.
        File tmp = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(tmp);
        return tmp.delete();
    }

    /**
     * 删除指定目录dir下的过期文件
     *
     * @param dirPath 指定的目录
     * @param expiredTime 文件的过期时间（从当前时间开始计算) 单位：ms
     */
    public static void deleteExpiredFiles(File dirPath, long expiredTime) {
        if (dirPath.exists() && dirPath.isDirectory()) {
            deleteExpiredFiles(dirPath.listFiles(), expiredTime);
        }
    }

    /**
     * 删除指定文件列表中的过期文件
     *
     * @param files 指定文件列表
     * @param expiredTime 文件的过期时间（从当前时间开始计算) 单位：ms
     */
    public static void deleteExpiredFiles(File[] files, long expiredTime) {
        if (files != null && files.length > 0) {
            long now = System.currentTimeMillis();
            for (File file : files) {
                long last = file.lastModified();
                // The now > last check keeps files stamped in the future; otherwise a file is
                // deleted when its age in milliseconds exceeds expiredTime.
                if (now > last && (now - last) > expiredTime) {
                    deleteFile(file);
                }
            }
        }
    }

    /**
     * 删除指定目录dir下的过期文件，如果目录dir的总大小大于指定的sizeLimit，清除最早的文件直到满足大小要求
     *
     * @param dirPath 指定的目录
     * @param expiredTime 文件的过期时间（从当前时间开始计算) 单位：ms
     * @param sizeLimit 目录中的文件的总大小 单位：bytes
     */
    public static void trimDirectory(File dirPath, long expiredTime, long sizeLimit) {
        if (dirPath.exists() && dirPath.isDirectory()) {
            File[] files = dirPath.listFiles();
            if (files != null && files.length > 0) {
                List<File> fileList = new LinkedList<File>();
                long totalSize = 0;
                long now = System.currentTimeMillis();
                for (File file : files) {
                    long last = file.lastModified();
                    // Expired files are deleted in the first pass and never counted, so totalSize
                    // covers only the survivors.
                    if ((now > last && (now - last) > expiredTime)) {
                        //删除过期的文件，不增加大小totalSize
                        deleteFile(file);
                    } else {
                        totalSize += file.length();
                        fileList.add(file);
                    }
                }

                // For example, with a limit of 100 and surviving files of 60 (oldest), 50 and 40
                // bytes (150 in total), deleting the 60-byte file leaves 90 and the loop stops.
                if (totalSize > sizeLimit && fileList.size() > 0) {
                    Collections.sort(fileList, new LastModifiedComparator());
                    for (File file : fileList) {
                        totalSize -= file.length();
                        //删除后缩小目录中的大小totalSize
                        deleteFile(file);
                        if(totalSize <= sizeLimit) {
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Orders files by lastModified ascending, oldest first. Its constructor is private, so only
     * FileUtils2 creates it.
     */
    static final class LastModifiedComparator implements Comparator {
        private LastModifiedComparator() {
        }

        public int compare(Object first, Object second) {
            return this.compareFiles((File)first, (File)second);
        }

        public int compareFiles(File first, File second) {
            return this.compareTimes(first.lastModified(), second.lastModified());
        }

        private int compareTimes(long first, long second) {
            // Comparing explicitly, rather than subtracting and casting, avoids overflowing int
            // when the two long timestamps are far apart.
            return first < second?-1:(first == second?0:1);
        }
    }
}
