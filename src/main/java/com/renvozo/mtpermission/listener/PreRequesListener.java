package com.renvozo.mtpermission.listener;

/**
 * Asked before the system request is made; returning false drops the request.
 */
public interface PreRequesListener {

    /**
     * requestCode identifies the pending request; returning true lets it go ahead.
     */
    boolean onPreRequest(int requestCode);
}
