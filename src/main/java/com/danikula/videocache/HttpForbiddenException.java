package com.danikula.videocache;

import java.io.IOException;

/**
 * The source answered 403: the address has expired or is refused.
 */
public class HttpForbiddenException extends IOException {

    /**
     * Extends IOException, not ProxyCacheException, so plain IOException handlers catch it.
     */
    public HttpForbiddenException() {
        super("HTTP 403 Forbidden");
    }
}
