package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Settings of one video cache: where videos are kept, how their servers are reached and how many
 * bytes the folder may hold. When a video's cache file is closed it becomes the newest, and the
 * oldest files go until the folder fits.
 */
final class ProxyConfig implements CompleteListener {
    final File cacheRoot;
    final SourceStore sourceStore;
    final ConnectionFactory connectionFactory;
    final long maxCacheSize;

    ProxyConfig(File cacheRoot, SourceStore sourceStore, ConnectionFactory connectionFactory, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.sourceStore = sourceStore;
        this.connectionFactory = connectionFactory;
        this.maxCacheSize = maxCacheSize;
    }

    File getCacheFile(String url) {
        return new File(cacheRoot, SourceInfo.buildCacheKey(url));
    }

    @Override
    public synchronized void onComplete(File file) {
        // Marking the closed file newest puts it last in the sort. The loop stops at it, so it is
        // never deleted, even when it alone exceeds the limit.
        file.setLastModified(System.currentTimeMillis());
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            // With a missing or unreadable folder, nothing is trimmed.
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            // For example, with a limit of 100 and files of 60, 50 and 30 (the new one), the total
            // is 140. The 60 goes, leaving 80, and the loop stops.
            if (total <= maxCacheSize || f.equals(file)) {
                break;
            }
            long size = f.length();
            // A failed delete leaves the total unchanged, and the next older file is tried.
            if (f.delete()) {
                total -= size;
            }
        }
    }
}
