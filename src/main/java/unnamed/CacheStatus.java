package unnamed;

import java.io.File;

/**
 * Which percents of a video are in its cache file, and whether the file is complete.
 */
public class CacheStatus {
    /**
     * One slot per percent from 0 through 100 inclusive, hence 101.
     */
    private final boolean[] cached = new boolean[101];
    private File file;
    private String tracePrefix;
    private boolean completed;

    /**
     * The file and trace prefix survive a reset.
     */
    public void reset() {
        java.util.Arrays.fill(cached, false);
        completed = false;
    }

    /**
     * Marks from..to (percents) as cached; true when that changed anything.
     */
    public boolean addRange(int from, int to) {
        boolean changed = false;
        // Bounds are clamped and from > to marks nothing. For example, addRange(-5, 3) marks 0
        // through 3.
        for (int i = Math.max(0, from); i <= Math.min(100, to); i++) {
            changed |= !cached[i];
            cached[i] = true;
        }
        return changed;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setTracePrefix(String tracePrefix) {
        this.tracePrefix = tracePrefix;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
