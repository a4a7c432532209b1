/*
 * Runs a Twitter OAuth sign-in page inside a WebView and hands the final redirect back to the
 * Twitter platform handler. onCreate reads the start URL from the "oauth_url" intent extra and the
 * redirect prefix from the registered PlatformTwitterConfig, then loads the page. The
 * WebViewClient routes every navigation: URLs beginning with the redirect prefix go to
 * finishWithUrl, which passes them to PlatformTwitter.handleOAuthCallback and closes the activity,
 * and other URLs load in the same view. Page progress shows in the title bar and in a progress
 * dialog shared by the client's callbacks.
 */
package com.renvozo.libmtsns.Twitter.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvozo.libmtsns.Twitter.PlatformTwitter;
import com.renvozo.libmtsns.Twitter.PlatformTwitterConfig;
import com.renvozo.libmtsns.framwork.util.SNSLog;

import unnamed.AsyncTaskWithDialog;
import unnamed.PlatformHandlerRegistry;
import unnamed.SnsResources2;
import unnamed.ToastUtil2;
import unnamed.WeixinBaseActivity;

public class TwitterLoginActivity extends WeixinBaseActivity {
    private WebView webView;
    private String redirectUrl;

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setTitle("Loading...");
            // Window progress runs from 0 to 10000, so the 0 to 100 WebView value is scaled by
            // 100: 42 percent becomes 4200.
            setProgress(newProgress * 100);
            if (newProgress == 100) {
                setTitle("LibSns");
            }
        }
    };

    private WebViewClient webClient = new WebViewClient() {

        // One dialog is shared by the callbacks. onPageStarted creates it, and
        // dismissProgressDialog, called from onPageFinished, closes it.
        private ProgressDialog progressDialog;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A dialog is created only while the activity is not finishing and none is already
            // showing, so several pages starting in a row do not stack dialogs.
            if (isActive() && (progressDialog == null || !progressDialog.isShowing())) {
                progressDialog = new ProgressDialog(TwitterLoginActivity.this);
                progressDialog.setTitle(getString(SnsResources2.StringIds.sns_loadWebPage));
                progressDialog.setMessage(getString(SnsResources2.StringIds.sns_waitamoment));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        }

        // Returning true for every URL stops the WebView from navigating on its own. The redirect
        // URL is never loaded as a page and is only handed to finishWithUrl, while any other URL
        // is loaded explicitly in this view.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isRedirectUrl(url)) {
                finishWithUrl(url);
            }
            else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            SNSLog.debug("twitter:" + url);
            dismissProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            SNSLog.debug(
                    "WebView onReceivedError errorCode is " + errorCode + " failingUrl=" +
                            failingUrl + " description=" + description);
            webView.clearView();
            // -10: unsupported scheme, no toast; -6: connection failed
            if (errorCode != -10) {
                if (errorCode == -6) {
                    ToastUtil2.showToastText(
                            getString(SnsResources2.StringIds.sns_loginFailed_checkNetwork));
                }
                else {
                    ToastUtil2.showToastText(getString(SnsResources2.StringIds.sns_loginFailed_tryAgain));
                }
            }
        }

        private void dismissProgressDialog() {
            // The isActive check means no dismiss is attempted once finish() has begun.
            if (isActive() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(SnsResources2.LayoutIds.webview_content);

        webView = (WebView) findViewById(SnsResources2.ViewIds.sns_webview);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);

        // redirectUrl must be set before the first load, because shouldOverrideUrlLoading compares
        // every navigation against it. A missing or empty extra leaves the view blank.
        String url = getIntent().getStringExtra("oauth_url");
        redirectUrl = getRedirectUrl();
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isActive() {
        return !isFinishing();
    }

    private String getRedirectUrl() {
        // The cast assumes the config registered for PlatformTwitter is a PlatformTwitterConfig.
        PlatformTwitterConfig config = (PlatformTwitterConfig) PlatformHandlerRegistry.getPlatformConfig(this, PlatformTwitter.class);
        return config.getRediretUrl();
    }

    private void finishWithUrl(final String url) {
        // Once finish() has been called, later redirects are ignored here.
        if (!isFinishing()) {
            try {
                new AsyncTaskWithDialog(this, false) {

                    @Override
                    public void doInBackground() {
                        // The handler is fetched or created through the registry with flag false
                        // and receives the full redirect URL, including its query parameters. The
                        // activity is finished only after handleOAuthCallback returns.
                        PlatformTwitter handler = (PlatformTwitter) PlatformHandlerRegistry.getOrCreateHandler(TwitterLoginActivity.this, PlatformTwitter.class, false);
                        handler.handleOAuthCallback(Uri.parse(url));
                        TwitterLoginActivity.this.finish();
                    }
                }.execute();
            } catch (Exception e) {
                // Any exception while creating or starting the task is printed, and the activity
                // stays open.
                e.printStackTrace();
            }
        }
    }

    private boolean isRedirectUrl(String url){
        if (url != null && redirectUrl != null) {
            return url.startsWith(redirectUrl);
        }
        return false;
    }
}
