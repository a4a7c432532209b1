package com.renvozo.webview.listener;

/**
 * Page start and stop events a page reports through the countPage script.
 */
public interface WebPageTimeEventListener {

    /**
     * Both calls carry the page id exactly as the script reported it.
     */
    void onPageStart(String pageId);

    void onPageStop(String pageId);
}
