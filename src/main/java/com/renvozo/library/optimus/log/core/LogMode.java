package com.renvozo.library.optimus.log.core;

/**
 * The native appender's write modes, passed by ordinal: buffered (asynchronous) or synchronous.
 */
public enum LogMode {
    /**
     * The native appender gets the ordinal, so keep this order.
     */
    ASYNC,
    SYNC
}
