package com.renvozo.webview.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

/**
 * Hooks of a {@link CommonWebView} for its host: each onInterrupt method returns true when the
 * host has handled the event itself.
 */
public interface CommonWebViewListener {

    /**
     * True keeps the view from injecting the MTJs bridge into the finished page.
     */
    boolean onInterruptInitJavaScript(CommonWebView view);

    /**
     * True keeps the view from downloading the file itself.
     */
    boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    /**
     * Called first for a scheme URL the page opens; true means the host ran it.
     */
    boolean onInterruptExecuteScript(CommonWebView webView, Uri protocolUri);

    /**
     * Called for a scheme no script knows; false lets the view open it with ACTION_VIEW.
     */
    boolean onExecuteUnKnownScheme(CommonWebView webView, Uri protocolUri);

    /**
     * view has the TBS WebView type from com.tencent.smtt.sdk, not android.webkit.WebView.
     */
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageSuccess(WebView view, String url);

    void onPageError(WebView view, int errorCode, String description, String failingUrl);
}
