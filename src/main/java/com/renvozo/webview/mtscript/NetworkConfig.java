package com.renvozo.webview.mtscript;

import java.util.HashMap;

/**
 * What the proxy script hands the app with a request the page wants made natively.
 */
public class NetworkConfig {

    /**
     * True for the mt* proxies, which only run for white-listed pages.
     */
    public boolean isMeituProxy;

    /**
     * The URL to request; for a GET it already holds the page's parameters.
     */
    public String requestURL;

    /**
     * The page's parameters: the form of a POST; a GET already carries them in its URL.
     */
    public HashMap<String, String> requestParams;

    /**
     * The page's timeoutInterval in seconds; 0 keeps the client's own timeouts.
     */
    public int timeout;
}
