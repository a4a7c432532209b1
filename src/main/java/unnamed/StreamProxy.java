/*
 * Streams one video from a given offset into a PreLoadController. serve picks the total length and
 * writes HTTP headers when the output is not enabled. It then copies 8 KB chunks until it reaches
 * the length, a stop, the source config's end or a negative read. stop can be called from another
 * thread to end that loop and release the cache.
 */
package unnamed;

import android.text.TextUtils;

import com.danikula.videocache.PreLoadEndException;
import com.danikula.videocache.ProxyCacheException;

import java.io.IOException;
import java.util.Locale;

/**
 * Serves one video to its clients: a player's socket gets an HTTP response with the bytes from the
 * requested offset, a preload just pulls bytes; either way they come from the cache file where it
 * holds them and from the server (into the cache) where not.
 */
public class StreamProxy {
    private final HttpUrlSource source;
    private final FileCache cache;
    /**
     * Volatile so that a stop() on another thread is seen by the read loop in serve on its next
     * check.
     */
    private volatile boolean stopped;

    public StreamProxy(HttpUrlSource source, FileCache cache) {
        this.source = source;
        this.cache = cache;
    }

    public void setListener(CacheListener listener) {
        cache.setListener(listener, source.getUrl());
    }

    public void serve(HttpRequest3 request, PreLoadController out) throws ProxyCacheException, IOException {
        // A completed cache knows its own size; otherwise the source gives the full length. Both
        // the headers and the loop bound use this value.
        int length = cache.isCompleted() ? cache.length2() : source.length();
        int offset = (int) request.rangeOffset;
        // Only when out is not enabled are the HTTP headers sent first; otherwise out gets the
        // body bytes alone.
        if (!out.isEnabled()) {
            byte[] headers = responseHeaders(request, length).getBytes("UTF-8");
            out.onData(headers, 0, headers.length);
        }
        byte[] buffer = new byte[8 * 1024];
        try {
            while (offset < length && !stopped && !source.getSourceConfig().isAtEnd(offset)) {
                // A completed cache is read straight from its file; otherwise the slice that
                // covers offset supplies the bytes.
                int count = cache.isCompleted() ? cache.read(buffer, offset, buffer.length)
                        : cache.getSlice(offset).read(offset, buffer);
                // A negative count ends the stream before length is reached.
                if (count < 0) {
                    break;
                }
                out.onData(buffer, 0, count);
                offset += count;
            }
            out.flush2();
        } catch (PreLoadEndException e) {
            PartyLog.debug("StreamProxy", e.getMessage() + " at " + offset + ": " + source.getUrl());
        } finally {
            // Runs on every exit, normal or by exception, so the cache's progress is written each
            // time.
            cache.flushProgress();
        }
    }

    private String responseHeaders(HttpRequest3 request, int length) throws ProxyCacheException {
        String mime = source.getMimeType();
        StringBuilder headers = new StringBuilder(request.partial ? "HTTP/1.1 206 PARTIAL CONTENT\n" : "HTTP/1.1 200 OK\n")
                .append("Accept-Ranges: bytes\n")
                .append("Content-Length: ").append(length - request.rangeOffset).append('\n');
        if (request.partial) {
            // For length 1000 and rangeOffset 200 this gives Content-Length 800 and Content-Range
            // bytes 200-999/1000.
            headers.append(String.format(Locale.US, "Content-Range: bytes %d-%d/%d\n", request.rangeOffset, length - 1, length));
        }
        if (!TextUtils.isEmpty(mime)) {
            headers.append("Content-Type: ").append(mime).append('\n');
        }
        // The empty line ends the header block.
        return headers.append('\n').toString();
    }

    public void stop() {
        stopped = true;
        // A failure to close is only logged, so release still runs.
        try {
            cache.close();
        } catch (ProxyCacheException e) {
            PartyLog.warnWithTrace("StreamProxy", e);
        }
        cache.release();
    }
}
