package unnamed;

/**
 * Keeps the connection a source opened at offset 0 to learn the video's length, so the first read
 * from the start uses it instead of connecting again.
 */
public class LoadState {
    private HttpConnection connection;

    public synchronized void cacheConnection(HttpConnection connection) {
        this.connection = connection;
    }

    public synchronized boolean isAvailable() {
        return connection != null;
    }

    /**
     * The kept connection when it fits the offset; either way it is given up.
     */
    public synchronized HttpConnection getConnection(int offset) {
        // The kept connection is handed out at most once.
        HttpConnection kept = connection;
        connection = null;
        // Only a read from offset 0 may reuse it; any other offset closes it, so it never serves
        // the wrong range.
        if (kept != null && offset != 0) {
            kept.disconnect();
            kept = null;
        }
        return kept;
    }
}
