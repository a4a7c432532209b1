package unnamed;

import java.net.InetAddress;
import java.util.List;

/**
 * Hears what a source of the video cache does with the network: connections, reads, errors, and
 * how much of the video the cache already held (hit 2 complete, 1 partly, 0 nothing; -1 reset).
 */
public interface StreamListener {
    /**
     * hit follows the codes in the class comment; -1 means earlier cache info no longer holds.
     */
    void onCacheInfo(int contentLength, int hit);

    void onConnect(String url, List<InetAddress> addresses, int offset, String cdn, int statusCode, long costMillis);

    /**
     * One read of count bytes that took costMillis.
     */
    void onRead(int count, long costMillis);

    void onError(int offset, String error);
}
