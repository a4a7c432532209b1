/*
 * No-op base implementation of CommonWebViewListener: each of the four boolean hooks returns false
 * and each of the three page callbacks has an empty body. A subclass can override only the
 * callbacks it needs and inherit these defaults for the rest.
 */
package com.renvozo.webview.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

public class SimpleCommonWebViewListener implements CommonWebViewListener {

    @Override
    public boolean onInterruptInitJavaScript(CommonWebView view) {
        return false;
    }

    @Override
    public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return false;
    }

    @Override
    public boolean onInterruptExecuteScript(CommonWebView webView, Uri protocolUri) {
        return false;
    }

    @Override
    public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri protocolUri) {
        return false;
    }

    /**
     * The page lifecycle callbacks receive the Tencent SDK WebView, not the CommonWebView that the
     * hooks above receive.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageSuccess(WebView view, String url) {
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description,
                            String failingUrl) {
    }
}
