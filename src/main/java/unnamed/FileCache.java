/*
 * Caches one remote resource in a local file and tracks which byte ranges are present as a list of
 * slices sorted by start. While the cache is unfinished, data lives in a sibling file ending in
 * ".download", and the slice list is saved beside it in a ".slice" file so progress survives
 * restarts. Once a single slice spans the whole content, the file is renamed to its final name and
 * reopened read-only. Callers get a Slice for an offset with getSlice, write bytes with append,
 * and save or finish with flushProgress, tryComplete or close. The slice list is guarded by lock,
 * while the file I/O methods synchronize on the instance.
 */
package unnamed;

import com.danikula.videocache.DispatchRetryException;
import com.danikula.videocache.ProxyCacheException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FileCache {
    public File file;
    private RandomAccessFile randomAccessFile;
    /**
     * Receives the file at the end of close; the constructor rejects null.
     */
    private final CompleteListener completeListener;

    private final Object lock = new Object();
    /**
     * Total content size taken from source; it must be positive after construction and becomes the
     * limit of the last slice.
     */
    private int contentLength;
    private LengthSource source;
    /**
     * Gap threshold for getSlice: an offset more than this many bytes (512 KiB) past a slice's end
     * starts a new slice.
     */
    private static int sliceSize = 1024 * 512;

    /**
     * Each slice's limit is where the next slice starts, or contentLength for the last slice.
     */
    private ArrayList<Slice> slices;
    private StreamInfo videoInfo = new StreamInfo();
    /**
     * Path of the ".slice" metadata file; it is set only for an unfinished cache.
     */
    private String sliceFilePath;

    private CacheListener listener;
    /**
     * Reused across setListener calls and updated by append and completeDownload.
     */
    private CacheStatus status;

    /**
     * Lets release reach the listener only once.
     */
    private volatile boolean released = false;

    /**
     * Order matters: listeners are reset first, initSlices supplies the slice list and
     * contentLength, and the listener learns the hit level before the file is opened. An existing
     * final file means the cache is complete; a complete cache always gets exactly one slice, so
     * hasProgress equals completed.
     */
    public FileCache(File file, CompleteListener completeListener, LengthSource source) throws ProxyCacheException {
        try {
            if (completeListener == null)
                throw new NullPointerException();
            resetStatus(source);
            this.completeListener = completeListener;
            FileUtils.ensureDirectory(file.getParent());
            boolean completed = file.exists();
            this.source = source;
            videoInfo.codec = "H264";
            videoInfo.bitrate = -1;
            initSlices(file, completed);
            if (contentLength <= 0) {
                throw new ProxyCacheException("Error using file " + file + " invalid fileSize");
            }
            boolean hasProgress = completed && slices.size() > 0;
            notifyStatus(hasProgress);
            // An unfinished cache reads and writes the ".download" sibling, and "rw" creates that
            // file if it is absent.
            this.file = hasProgress ? file : new File(file.getParentFile(), file.getName() + ".download");
            randomAccessFile = new RandomAccessFile(this.file, hasProgress ? "r" : "rw");
        } catch (IOException e) {
            throw new ProxyCacheException("Error using file " + file + " as disc cache", e);
        }
    }

    /**
     * Requires source to be an HttpUrlSource. For an unfinished cache, it restores slices from the
     * ".slice" file when the ".download" file has bytes; otherwise it asks the source for content
     * info. It then drops restored slices whose saved fileSize disagrees. Example: a contentLength
     * of 1000000 and a 300000-byte download file match only a saved fileSize of 1300000, which is
     * the same sum flushProgress writes.
     */
    private void initSlices(File file, boolean completed) throws ProxyCacheException {
        CacheMetadata info = null;
        HttpUrlSource httpUrlSource = (HttpUrlSource) source;
        httpUrlSource.setResponseInfo(videoInfo);
        if (!completed) {
            File sliceFile = new File(file.getParentFile(), file.getName() + ".slice");
            // File.length returns 0 for a missing file, which counts as no saved progress.
            int sliceContentLength = (int) new File(file.getParentFile(), file.getName() + ".download").length();
            sliceFilePath = sliceFile.getAbsolutePath();
            if (sliceContentLength > 0) {
                info = new CacheMetadata();
                // info carries this cache's own videoInfo object, and slices is taken from info
                // after the read.
                info.videoInfo = videoInfo;
                info.slices = new ArrayList<Slice>();
                SliceStorage.read(sliceFile, info);
                slices = info.slices;
            } else {
                slices = new ArrayList<Slice>();
            }
            boolean needPlayM3uOnly = slices.size() > 0 && videoInfo.bitrate == -1;
            if (needPlayM3uOnly)
                videoInfo.bitrate = 0;
            if (slices.size() == 0) {
                // 第一次请求
                httpUrlSource.invalidateLength();
                SourceSettings sourceSettings = httpUrlSource.getSourceConfig();
                // Retries without limit while fetchContentInfo throws DispatchRetryException; any
                // other exception propagates.
                while (true) {
                    try {
                        httpUrlSource.fetchContentInfo(sourceSettings.getChunkSize(), true);
                        break;
                    } catch (DispatchRetryException ex) {
                    }
                }
            }
            contentLength = source.length();
            if (info != null && contentLength + sliceContentLength != info.fileSize) {
                PartyLog.info("init slice list : fileSize error " + contentLength + " " + sliceContentLength + " " + info.fileSize);
                slices.clear();
            }
            // A slice file that yields no slices is deleted so a later start does not read it
            // again.
            if (slices.size() == 0 && sliceFile.exists()) {
                FileUtils3.deleteFile(sliceFile);
            }
            PartyLog.info("init slice list " + videoInfo.codec + " " + videoInfo.bitrate);
        } else {
            contentLength = source.length();
            slices = new ArrayList<Slice>();
            slices.add(new Slice(0, (int) file.length()));
        }
        // Example: slices starting at 0 and 500 with a contentLength of 1000 get limits of 500 and
        // 1000.
        for (int i = 0; i < slices.size(); i += 1) {
            Slice slice = slices.get(i);
            if (i == slices.size() - 1) {
                slice.limit = contentLength;
            } else {
                Slice next = slices.get(i + 1);
                slice.limit = next.start;
            }
        }
    }

    /**
     * Reports contentLength with a hit level of 2 for a finished file, 1 when saved slices exist,
     * and 0 otherwise; only an HttpUrlSource listener is told.
     */
    private void notifyStatus(boolean completed) {
        if (source instanceof HttpUrlSource) {
            HttpUrlSource httpUrlSource = (HttpUrlSource) source;
            if (httpUrlSource.getListener() != null) {
                int hit = 0;
                if (completed) {
                    hit = 2;
                } else if (slices.size() > 0) {
                    hit = 1;
                }
                httpUrlSource.getListener().onCacheInfo(contentLength, hit);
            }
        }
    }

    /**
     * Sends -1, -1 before any cache info is known.
     */
    private void resetStatus(LengthSource source) {
        if (source instanceof HttpUrlSource) {
            HttpUrlSource httpUrlSource = (HttpUrlSource) source;
            if (httpUrlSource.getListener() != null) {
                httpUrlSource.getListener().onCacheInfo(-1, -1);
            }
        }
    }

    /**
     * Rebuilds status from scratch for the current file; fillStatus then pushes it to the new
     * listener at once if any slice exists.
     */
    public void setListener(CacheListener listener, String tracePrefix) {
        this.listener = listener;
        if (status == null)
            status = new CacheStatus();
        status.reset();
        status.setFile(file);
        status.setTracePrefix(tracePrefix);
        status.setCompleted(isCompleted());
        fillStatus(status);
    }

    /**
     * Size of whichever file is currently open, either the ".download" file or the final one.
     */
    public synchronized int length2() throws ProxyCacheException {
        try {
            return (int) randomAccessFile.length();
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading length of file " + file, e);
        }
    }

    /**
     * Copies up to length bytes from offset into the start of buffer and returns
     * RandomAccessFile's count, which is -1 at end of file.
     */
    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        try {
            randomAccessFile.seek(offset);
            return randomAccessFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException(String.format("Error reading %d bytes with offset %d from file[%d bytes] to buffer[%d bytes]", length, offset, length2(), buffer.length), e);
        }
    }

    /**
     * Writing past the current end grows the file. Progress is tracked in whole percents, and the
     * listener hears about a write only when status.addRange returns true; for example, 100 bytes
     * at offset 2000 of 100000 map to the range 2 to 2.
     */
    public synchronized void append(int offset, byte[] data, int length) throws ProxyCacheException {
        try {
            if (isCompleted()) {
                throw new ProxyCacheException("Error append cache: cache file " + file + " is completed!");
            }
            randomAccessFile.seek(offset);
            randomAccessFile.write(data, 0, length);
            if (listener != null &&
                    status.addRange(toPercent(offset), toPercent(offset + length))) {
                listener.onCacheStatus(status);
            }
        } catch (IOException e) {
            String format = "Error writing %d bytes to %s from buffer with size %d";
            throw new ProxyCacheException(String.format(format, length, randomAccessFile, data.length), e);
        }
    }

    /**
     * Slices are closed first, then progress is flushed, which may rename and reopen the file, and
     * then the file is closed. As a result, completeListener receives the final file if completion
     * succeeded and the ".download" file otherwise.
     */
    public synchronized void close() throws ProxyCacheException {
        try {
            closeSlices();
            flushProgress();
            randomAccessFile.close();
            completeListener.onComplete(file);
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing file " + file, e);
        }
    }

    /**
     * Does nothing once the cache is completed or when it has no slices. A single slice covering
     * everything triggers completion. Otherwise the slice list is saved only if the download file
     * has bytes, with fileSize stored as contentLength plus that file's length, the sum initSlices
     * checks.
     */
    public synchronized void flushProgress() throws ProxyCacheException {
        if (isCompleted()) {
            return;
        }

        if (slices == null || slices.isEmpty()) {
            return;
        }

        if (isFullyDownloaded()) {
            completeDownload();
        } else {
            if (file.length() > 0)
                SliceStorage.write(slices, sliceFilePath, contentLength + (int) file.length(), videoInfo);
        }
    }

    /**
     * Deletes the slice file, strips the nine-character ".download" suffix, and renames the file.
     * On success it swaps in a read-only handle on the renamed file, which makes isCompleted true.
     * A failed rename keeps the old handle and throws.
     */
    private void completeDownload() throws ProxyCacheException {
        File sliceFile = new File(sliceFilePath);
        FileUtils3.deleteFile(sliceFile);

        String oldName = file.getName();
        oldName = oldName.substring(0, oldName.length() - ".download".length());

        File completedFile = new File(file.getParentFile(), oldName);
        boolean renamed = file.renameTo(completedFile);
        PartyLog.info("performComplete " + completedFile.getName() + " " + completedFile.exists());
        if (renamed) {
            file = completedFile;
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
            } catch (IOException e) {
                throw new ProxyCacheException("Error opening " + file + " as disc cache", e);
            }
            if (listener != null) {
                status.setCompleted(true);
                listener.onCacheStatus(status);
            }
        } else {
            PartyLog.error("performComplete renamed failed : " + completedFile.getName() + " " + completedFile.exists());
            throw new ProxyCacheException("Error renaming file " + file + " to " + completedFile + " for completion!");
        }
    }

    /**
     * Works like the completion branch of flushProgress, but it never writes the slice file and it
     * ignores any failure, which leaves the cache unfinished.
     */
    public synchronized void tryComplete() {
        if (isCompleted() || this.slices == null || this.slices.isEmpty()) {
            return;
        }

        if(isFullyDownloaded()) {
            PartyLog.info("tryComplete isCompleted");
            try {
                completeDownload();
            } catch (Exception e){

            }
        }
    }

    /**
     * Completion is judged only by the file name, so it changes when completeDownload renames the
     * file.
     */
    public synchronized boolean isCompleted() {
        return !isDownloadFile(file);
    }

    private boolean isDownloadFile(File file) {
        return file.getName().endsWith(".download");
    }

    /**
     * Returns the slice covering offset. It creates an empty slice when offset lies before every
     * slice or more than sliceSize past the end of the slice before it. Example: with one slice
     * ending at 100000, offset 700000 exceeds 100000+524288, so it gets a new slice whose limit is
     * the next start or contentLength, and the old slice's limit shrinks to 700000. Offset 600000
     * reuses the old slice. Returns null when slices is null.
     */
    public Slice getSlice(int offset) {
        int index = -1;
        Slice cfv = null;
        Slice cfvNext = null;
        if (this.slices != null) {
            synchronized (lock) {
                index = findSliceIndex(offset);
                if (index != -1) {
                    cfv = this.slices.get(index);
                }
                if (index + 1 < this.slices.size())
                    cfvNext = this.slices.get(index + 1);
                if (cfv == null
                        || cfv.end + sliceSize < offset) {
                    Slice newFv = new Slice(offset, offset);
                    newFv.limit = cfvNext == null ? contentLength : cfvNext.start;
                    if (cfv != null)
                        cfv.limit = offset;
                    // Inserting at index+1 keeps the list sorted; when index is -1, the new slice
                    // goes first.
                    this.slices.add(index + 1, newFv);
                    cfv = newFv;
                }
                // A reused slice is also bound again on each call.
                cfv.bind(source, this);
            }
        }
        return cfv;
    }

    /**
     * Binary search for the last slice whose start is at or below offset; it returns -1 when the
     * list is empty or offset precedes the first start. Taking lock again from inside getSlice
     * works because Java monitors are reentrant. Example: starts of 0, 500 and 900 with offset 700
     * give index 1.
     */
    private int findSliceIndex(int offset) {
        int index = -1;
        synchronized (lock) {
            if (this.slices == null || this.slices.isEmpty()) return index;
            int i = 0, j = this.slices.size() - 1;
            while (i <= j) {
                int m = (i + j) / 2;
                Slice memFv = this.slices.get(m);
                Slice memFvNext = null;
                if (m + 1 < this.slices.size())
                    memFvNext = this.slices.get(m + 1);
                if (memFv.start <= offset &&
                        (memFvNext == null || memFvNext.start > offset)) {
                    index = m;
                    break;
                } else if (offset < memFv.start) {
                    j = m - 1;
                } else {
                    i = m + 1;
                }
            }
            return index;
        }
    }

    /**
     * Requires a non-empty list. Only a lone slice can count as complete, and only if it starts at
     * 0 and its position has reached contentLength; a non-positive contentLength counts as
     * unfinished.
     */
    private boolean isFullyDownloaded() {
        boolean res = true;
        if (contentLength <= 0) {
            res = false;
        } else {
            synchronized (lock) {
                Slice prev = this.slices.get(0);
                if (this.slices.size() > 1) {
                    for (int i = 1; i < this.slices.size(); i++) {
                        Slice cur = this.slices.get(i);
                        if (prev.end != cur.start) {
                            res = false;
                            break;
                        }
                        if (i == this.slices.size() - 1 &&
                                cur.end != contentLength) {
                            res = false;
                            break;
                        }
                        prev = cur;
                    }
                    // several slices are never reported as complete
                    res = false;
                } else {
                    if (prev.start > 0 || prev.position() < contentLength)
                        res = false;
                }
            }
        }

        return res;
    }

    /**
     * Absorbs each following slice that starts exactly where the current one ends. Example:
     * [0,100), [100,200) and [200,300), merged from the first, become one slice that starts at 0
     * and keeps the last slice's end of 300.
     */
    public void mergeSlice(Slice slice) {
        synchronized (lock) {

            int index = this.slices.indexOf(slice);

            // removing the previous entry shifts the next candidate down to index i
            for (int i = index + 1; i < this.slices.size(); ) {
                Slice target = this.slices.get(i);
                if (target.start != slice.end) break;
                target.start = slice.start;
                this.slices.remove(i - 1);
                slice = target;
            }
        }
    }

    private void closeSlices() {
        synchronized (lock) {
            for (int i = 0; i < this.slices.size(); i += 1) {
                Slice slice = this.slices.get(i);
                slice.close();
            }
        }
    }

    /**
     * Adds the percent range of each non-empty slice, then notifies the listener if the list has
     * any entry, even if all entries are empty; it is skipped while contentLength is non-positive.
     */
    public void fillStatus(CacheStatus cacheStatus) {
        if (contentLength <= 0) return;
        synchronized (lock) {
            boolean modified = false;
            for (int i = 0; i < this.slices.size(); i += 1) {
                Slice slice = this.slices.get(i);
                if (slice.start < slice.end) {
                    cacheStatus.addRange(toPercent(slice.start), toPercent(slice.end));
                }
                modified = true;
            }
            if (modified) {
                if (listener != null) {
                    listener.onCacheStatus(cacheStatus);
                }
            }
        }
    }

    /**
     * Truncates toward zero: pos 2499 of 10000 gives 24.
     */
    private int toPercent(int pos) {
        return contentLength <= 0 ? 0 : (int) ((float) pos / (float) contentLength * 100.0f);
    }

    /**
     * Only the first call reaches listener.onRelease; later calls return at once.
     */
    public void release() {
        if (released) return;
        released = true;
        if (listener != null)
            listener.onRelease();
    }
}
