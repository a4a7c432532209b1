package com.danikula.videocache;

/**
 * The source cannot be read and no other address is left to try.
 */
public class DispatchFailedException extends ProxyCacheException {

    /**
     * Ends dispatching for good; unlike DispatchRetryException it never carries a cause.
     */
    public DispatchFailedException(String message) {
        super(message);
    }
}
