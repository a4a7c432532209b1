package com.danikula.videocache;

/**
 * Opening or reading the source failed in a way that a new attempt may get past.
 */
public class DispatchRetryException extends ProxyCacheException {

    /**
     * Signals that the caller may try opening or reading the source again.
     */
    public DispatchRetryException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that prompted the retry as the cause.
     */
    public DispatchRetryException(String message, Throwable cause) {
        super(message, cause);
    }
}
