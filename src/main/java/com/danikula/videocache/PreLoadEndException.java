package com.danikula.videocache;

/**
 * Ends a preload: it was cancelled, got its bytes or ran out of time.
 */
public class PreLoadEndException extends ProxyCacheException {

    /**
     * A ProxyCacheException, so generic cache error handlers also end on it.
     */
    public PreLoadEndException(String message) {
        super(message);
    }
}
