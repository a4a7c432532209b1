package com.renvozo.webview.core;

/**
 * Receives the value of a script run through {@link CommonWebView#executeJavascript(String, JavascriptCallback)},
 * on the main thread.
 */
public interface JavascriptCallback {

    /**
     * Runs on the main thread, so it may touch views but must not block.
     */
    void onReceiveValue(String value);
}
