package com.renvozo.webview.listener;

import android.content.Context;

import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * What the app does for the mtcommand scripts that need it: sharing, HTTP for the page, opening
 * pages, downloads, the loading dialog, camera and album, event logs.
 */
public interface MTCommandScriptListener {

    void onWebViewShare(Context context, String shareImageUrl, String shareTitle, String shareContent, String shareLink, ShareCallback callback);

    void onWebViewSharePhoto(Context context, String shareTitle, String imageUrl, int imageType, ShareCallback callback);

    void onWebViewLogEvent(Context context, String eventId, HashMap<String, String> attributes);

    void onOpenWebViewActivity(Context context, boolean isLocalUrl, String webUrl, String data, OpenWebViewConfig config);

    /**
     * Runs on a worker thread; returns the response body, or null when there is none.
     */
    String onDoHttpGetSyncRequest(Context context, String url, HashMap<String, String> headers, NetworkConfig config);

    /**
     * form holds the POST fields, kept apart from headers.
     */
    String onDoHttpPostSyncRequest(Context context, String url, HashMap<String, String> form, HashMap<String, String> headers, NetworkConfig config);

    void onRequestProxyShowError(Context context, WebView webView, String url);

    void onDownloadFile(Context context, String url, String savePath, DownloadCallback callback);

    /**
     * True when the loading dialog should show, false when it should hide.
     */
    void onWebViewLoadingStateChanged(Context context, boolean isLoading);

    /**
     * True when the app opens the camera itself.
     */
    boolean onOpenCamera(Context context, String data);

    /**
     * True when the app opens the album itself.
     */
    boolean onOpenAlbum(Context context, String data);

    void onWebViewBouncesEnableChanged(Context context, boolean enabled);

    /**
     * There are two success methods: one names the platform shared to and the other does not.
     */
    interface ShareCallback {
        void onShareSuccess();

        void onShareSuccess(String platformName);

        void onShareFailure();
    }

    interface DownloadCallback {
        void onSuccess();

        void onError();
    }
}
