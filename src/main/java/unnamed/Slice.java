package unnamed;

import com.danikula.videocache.ProxyCacheException;

/**
 * A run of bytes [start, end) of a video held in its cache file. Reading past end downloads on
 * from end (over its own connection) and writes to the cache, up to limit, where the next slice
 * begins or the video ends.
 */
public class Slice {
    public int start;
    public int end;
    public int limit;
    private HttpUrlSource source;
    private FileCache cache;
    private boolean open;

    public Slice(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int position() {
        return end;
    }

    /**
     * The source is copied only on the first bind, so the slice keeps its own connection. Later
     * binds only swap the cache.
     */
    public void bind(LengthSource source, FileCache cache) {
        if (this.source == null) {
            this.source = new HttpUrlSource((HttpUrlSource) source);
        }
        this.cache = cache;
    }

    /**
     * Reads bytes at offset (start <= offset < limit) into buffer; -1 when offset is past limit.
     */
    public synchronized int read(int offset, byte[] buffer) throws ProxyCacheException {
        // true until the first read after opening. A stream that ends at once means the server has
        // nothing at end, which is an error.
        boolean fresh = false;
        while (offset >= end) {
            if (end >= limit) {
                close();
                // The slice is full, so it is handed back to the cache before reporting the end.
                cache.mergeSlice(this);
                return -1;
            }
            if (!open) {
                // Only one chunk is opened at a time. When the chunk runs out, read returns < 0,
                // and the loop reopens from the new end.
                source.openStream(end, source.getSourceConfig().getChunkSize());
                open = true;
                fresh = true;
            }
            // Never reads past limit, where the next slice's bytes begin.
            int count = source.read(end, buffer, Math.min(buffer.length, limit - end));
            if (count < 0) {
                close();
                if (fresh) {
                    throw new ProxyCacheException("Source " + source.getUrl() + " ended at " + end);
                }
                continue;
            }
            fresh = false;
            cache.append(end, buffer, count);
            end += count;
            if (end >= limit) {
                close();
                cache.mergeSlice(this);
            }
        }
        // Returns at most the bytes up to end, so the caller reads again for more.
        return cache.read(buffer, offset, Math.min(buffer.length, end - offset));
    }

    public synchronized void close() {
        if (open) {
            source.closeConnection();
            open = false;
        }
    }
}
