/*
 * Routes a page's load lifecycle, error callbacks and non-standard-scheme navigations from the
 * WebView to the attached CommonWebView's listener and script executors. When a page finishes, the
 * bridge init script is injected once for each start of that URL, with the URL's fragment ignored.
 * Errors set mReceiveError, which stops onPageSuccess for that load. Custom-scheme URLs, whether
 * they come from navigation or from an unsupported-scheme error, go through progressJS.
 */
package com.renvozo.webview.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.AndroidSchemeExecutor;
import com.renvozo.webview.mtscript.MTCommandScriptExecutor;
import com.renvozo.webview.mtscript.MTJavaScriptFactory;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashSet;

public class CommonWebViewClient extends WebViewClient {

    private static final String TAG = "CommonWebViewClient";
    /**
     * Set through setCommonWebView before loading; the listener lookups below return null while it
     * is unset, and doInitJsWebPage needs it set.
     */
    private CommonWebView mCommonWebView;

    /**
     * Indicate whether receive error during page loading session. If it's true,
     * {@link CommonWebViewListener#onPageSuccess(com.tencent.smtt.sdk.WebView, String)}
     * will not be called.
     */
    private boolean mReceiveError = false;

    /**Record simple url without fragment.*/
    private HashSet<String> mLoadingUrlSet = new HashSet<>();

    public CommonWebViewClient() {
    }

    public void setCommonWebView(CommonWebView webView) {
        this.mCommonWebView = webView;
    }

    public CommonWebView getCommonWebView() {
        return this.mCommonWebView;
    }

    @SuppressWarnings("unused")
    public boolean isReceiveError() {
        return mReceiveError;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Utils.d(TAG, "onPageStarted:" + url);
        // The key is the URL before any '#', so a later finish for the same page with another
        // fragment still matches this start in onPageFinished.
        mLoadingUrlSet.add(getSimpleUrl(url));
        // Only http(s), file and content loads reset the error flag and notify the listener; other
        // schemes are recorded in the set but not reported.
        if (URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url) || URLUtil.isContentUrl(url)) {

            // Set mReceiveError to false when page starting loading.
            mReceiveError = false;
            if (getWebViewListener() != null) {
                this.getWebViewListener().onPageStarted(view, url, favicon);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Utils.d(TAG, "onPageFinished:" + url);

        String simpleUrl = getSimpleUrl(url);

        // Removing the key makes injection happen once per start; a second finish with no new
        // start only logs a warning.
        if (mLoadingUrlSet.contains(simpleUrl)) {
            mLoadingUrlSet.remove(simpleUrl);
            // A listener returning true from onInterruptInitJavaScript takes over the page, and
            // the default init scripts are not loaded.
            if (getWebViewListener() != null && this.getWebViewListener().onInterruptInitJavaScript(mCommonWebView)) {

            } else {
                doInitJsWebPage();
            }
        } else {
            Utils.w(TAG, "This page already init js:" + url);
        }

        // An error during this load set mReceiveError, so onPageError is reported instead of
        // success; the flag is cleared again only by the next network, file or content start.
        if (!mReceiveError && getWebViewListener() != null) {
            this.getWebViewListener().onPageSuccess(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Utils.i(TAG, "shouldOverrideUrlLoading:" + url);
        // URLs that URLUtil rejects as invalid (custom schemes) are offered to progressJS; a true
        // result stops the WebView from navigating.
        if (!URLUtil.isValidUrl(url) && progressJS(view, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Utils.d(TAG, "onReceivedError 6.0-");
        // On API 23 and up the request-based overload below does the handling, so this one goes
        // straight to the base class.
        if (Build.VERSION.SDK_INT >= 23 || !handleReceivedError(view, errorCode, description, failingUrl)) {
            //noinspection deprecation
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Utils.d(TAG, "onReceivedError 6.0+");
        // Only main-frame failures are reported; subresource errors go straight to the base class.
        if (null != webResourceRequest && webResourceRequest.isForMainFrame()) {
            // With no error object the code stays -1 and the description stays empty.
            int errorCode = -1;
            String description = "";
            if (null != webResourceError) {
                errorCode = webResourceError.getErrorCode();
                description = String.valueOf(webResourceError.getDescription());
            }
            // With no request URI, the view's current URL stands in for the failing URL.
            Uri failingUri = webResourceRequest.getUrl();
            String failingUrl;
            if (null != failingUri) {
                failingUrl = failingUri.toString();
            } else {
                failingUrl = mCommonWebView.getUrl();
            }
            // A true result means a custom scheme was handled, so the base class is skipped.
            if (handleReceivedError(webView, errorCode, description, failingUrl)) {
                return;
            }
        }
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Goes to the base handler and never calls handler.proceed(), so the certificate error is
        // not bypassed here.
        super.onReceivedSslError(webView, handler, error);
        Log.e(TAG, "call WebViewClient#onReceivedSslError; Current WebPage SSL has error. Don't ignore the problem by handler.proceed()");
    }

    private String getSimpleUrl(String url) {
        try {
            // Keeps the text before the first '#', e.g. "page.html#top" becomes "page.html"; a
            // null URL throws inside the try and comes back unchanged.
            url = url.split("#")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private void doInitJsWebPage() {
        Utils.i(TAG, "doInitJsWebPage");
        mCommonWebView.loadUrl(MTJavaScriptFactory.createInitJS());

        // The dispatch script is added only when MTCommandWebH5Utils accepts the current page
        // URL's host.
        if (MTCommandWebH5Utils.isWhiteListHost(mCommonWebView.getUrl())) {
            mCommonWebView.loadUrl(MTJavaScriptFactory.createInitDispatchJS(mCommonWebView));
        }
    }

    /**
     * @param errorCode one of the ERROR_* constants
     * @return true就是拦截处理了；false就是没有处理
     */
    protected boolean handleReceivedError(WebView view, int errorCode, String description,
                                          String failingUrl) {
        // Returns true only for code -10 when progressJS handles the URL; every other outcome
        // marks the load as failed and calls onPageError.
        boolean handle = true;
        Utils.e(TAG, "onReceivedError[code:" + errorCode + "]:" + failingUrl);
        // -10: unsupported scheme
        if (errorCode == -10) {
            // Example: an unsupported-scheme error (-10) for a URL that progressJS accepts returns
            // true without setting mReceiveError, so onPageSuccess still fires.
            if (progressJS(view, failingUrl)) {
                Utils.d(TAG, "progressJS success");
            } else {
                handle = false;
                mReceiveError = true;
                if (getWebViewListener() != null) {
                    this.getWebViewListener().onPageError(view, errorCode, description, failingUrl);
                }
            }

        } else {
            handle = false;
            mReceiveError = true;
            if (getWebViewListener() != null) {
                this.getWebViewListener().onPageError(view, errorCode, description, failingUrl);
            }
        }
        return handle;
    }

    /**
     * Returns false only when the view is not a CommonWebView or its context is not an Activity;
     * otherwise it always returns true, even if no handler took the URL.
     */
    private boolean progressJS(WebView webView, String url) {
        if (webView instanceof CommonWebView && webView.getContext() instanceof Activity) {
            // Handlers are tried in a fixed order: AndroidSchemeExecutor, then the listener's
            // intercept, then the MT command script executor, then the unknown-scheme listener.
            if (AndroidSchemeExecutor.execute(webView.getContext(), url)) {
                return true;
            } else {
                Uri uri = Uri.parse(url);
                //让客户端先处理
                if (onWebViewInterceptScheme((CommonWebView) webView, uri)) {
                    return true;
                } else if (MTCommandScriptExecutor.isMTCommandScript(url)
                        && MTCommandScriptExecutor.execute((Activity) webView.getContext(), (CommonWebView) webView, uri, getMtCommandScriptListener())) {
                    return true;
                } else if (!onWebViewUnKnownScheme((CommonWebView) webView, uri) && !MTCommandScriptExecutor.isMTCommandScript(url)) {
                    // When no handler claims a URL that is not an MT command script, it is handed
                    // to the system as a view action.
                    AndroidSchemeExecutor.executeActionView(webView.getContext(), url);
                }
                return true;
            }
        }
        return false;
    }

    private boolean onWebViewInterceptScheme(CommonWebView view, Uri uri) {
        return getWebViewListener() != null && getWebViewListener().onInterruptExecuteScript(view, uri);
    }

    private boolean onWebViewUnKnownScheme(CommonWebView view, Uri uri) {
        return getWebViewListener() != null && getWebViewListener().onExecuteUnKnownScheme(view, uri);
    }

    /**
     * Every listener call in this class null-checks this result, because the view or its listener
     * may be unset.
     */
    private CommonWebViewListener getWebViewListener() {
        return mCommonWebView != null ? mCommonWebView.getCommonWebViewListener() : null;
    }

    private MTCommandScriptListener getMtCommandScriptListener() {
        return mCommonWebView != null ? mCommonWebView.getMTCommandScriptListener() : null;
    }
}
