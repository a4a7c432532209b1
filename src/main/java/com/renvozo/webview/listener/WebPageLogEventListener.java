package com.renvozo.webview.listener;

import android.content.Context;

import java.util.HashMap;

/**
 * Events a page logs through the count script.
 */
public interface WebPageLogEventListener {

    /**
     * Called with the event the page logged, its attributes and its type.
     */
    void onWebViewLogEvent(Context context, String eventId, HashMap<String, String> attributes, String type);
}
