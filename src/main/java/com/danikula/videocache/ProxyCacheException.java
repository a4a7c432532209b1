package com.danikula.videocache;

/**
 * A failure of the video proxy cache: the source, the cache file or the client connection.
 */
public class ProxyCacheException extends Exception {

    /**
     * Checked: callers must catch or declare it. Subclasses name the kind of failure.
     */
    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
