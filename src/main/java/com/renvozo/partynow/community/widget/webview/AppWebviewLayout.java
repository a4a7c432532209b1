/*
 * Layout that inflates an AppWebview with a progress bar above it and routes the web view's
 * events. A listener intercepts script URIs. Those the router recognises as its scheme are handled
 * against the hosting activity, which is held weakly. setActivity must be called before such URIs
 * arrive, or they are not handled. Pause, resume and destroy calls pass through to the web view,
 * and setBarProgress drives the bar from the page's load progress.
 */
package com.renvozo.partynow.community.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.CommonWebViewClient;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import unnamed.BaseActivity;
import unnamed.CommandScriptListener;
import unnamed.R;
import unnamed.PartyLog;
import unnamed.UriScriptRouter;

public class AppWebviewLayout extends LinearLayout {

    /**
     * Weak, so the view does not keep the activity alive. It stays null until setActivity gets a
     * non-null activity, and a null argument keeps any earlier reference.
     */
    private WeakReference<BaseActivity> activityRef;

    private AppWebview webView;
    private ProgressBar progressBar;

    public AppWebviewLayout(Context context) {
        super(context);
        initView(context);
    }

    public AppWebviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppWebviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setActivity(BaseActivity activity){
        if(activity != null) {
            this.activityRef = new WeakReference<BaseActivity>(activity);
        }
    }
    private void initView(Context context) {
        // Attaches the inflated layout to this view, so the two lookups below find children inside
        // it. The layout must hold an AppWebview with the id framework_webview.
        LayoutInflater.from(context).inflate(R.layout.framework_app_webview_layout, this, true);
        webView = (AppWebview) findViewById(R.id.framework_webview);
        progressBar = (ProgressBar) findViewById(R.id.framework_webview_pb);


        webView.setCommonWebViewListener(webViewListener);
        webView.setMTCommandScriptListener(new CommandScriptListener());
        // Each override here only calls the base client, and shouldOverrideUrlLoading adds a debug
        // log, so URL handling stays that of CommonWebViewClient.
        webView.setWebViewClient(new CommonWebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                PartyLog.debug(TAG, "shouldOverrideUrlLoading() called with: view = ["
                        + webView + "], url = [" + url + "]");
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

    }

    public void pauseWebView(){
      if(webView != null){
          webView.onPause();
      }
    }

    public void resumeWebView(){
        if(webView != null){
            webView.onResume();
        }
    }

    public void destroyWebView(){
        if(webView != null){
            webView.destroy();
        }
    }

    /**
     * A value of 100 hides the bar. Any other value shows the bar if it is hidden and sets its
     * progress, so a new load after a finished one shows the bar again.
     */
    public void setBarProgress(int progress) {
        if (progress == 100) {
            progressBar.setVisibility(GONE);
        } else {
            if (progressBar.getVisibility() == GONE) {
                progressBar.setVisibility(VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    public CommonWebView getWebView(){
        return webView;
    }

    private static final String TAG = "AppWebview";
    /**
     * Every hook except onInterruptExecuteScript only logs or returns false.
     */
    private CommonWebViewListener webViewListener = new CommonWebViewListener() {
        @Override
        public boolean onInterruptInitJavaScript(CommonWebView webView) {
            return false;
        }

        @Override
        public boolean onInterruptDownloadStart(String s, String s1, String s2, String s3, long l) {
            PartyLog.debug(TAG, "onInterruptDownloadStart");
            return false;
        }

        @Override
        public boolean onInterruptExecuteScript(CommonWebView commonWebView, Uri uri) {
            PartyLog.debug(TAG, "onInterruptExecuteScript() called with: webView = ["
                    + commonWebView + "], uri = [" + uri + "]");
            // Handling needs three things: a non-null URI that matches the router's scheme, an
            // activity already given through setActivity, and that activity not yet collected. If
            // any of these fails, false is returned.
            if (uri != null) {
                if (UriScriptRouter.isSchemeUri(uri)) {
                    PartyLog.debug(TAG, "onInterruptExecuteScript uri:" + uri);
                    if(activityRef != null){
                        BaseActivity activity = activityRef.get();
                        if(activity != null){
                            UriScriptRouter.handleUri(activity, commonWebView, uri);
                            // Returns true to report the URI as consumed once the router has
                            // handled it.
                            return true;
                        }
                    }


                }
            }
            return false;
        }

        @Override
        public boolean onExecuteUnKnownScheme(CommonWebView commonWebView, Uri uri) {
            PartyLog.debug(TAG, "onExecuteUnKnownScheme uri:" + uri);
            return false;
        }

        @Override
        public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
            PartyLog.debug(TAG, "onPageStarted");
        }

        @Override
        public void onPageSuccess(WebView webview, String s) {
            PartyLog.debug(TAG, "onPageSuccess");
        }

        @Override
        public void onPageError(WebView webView, int i, String s, String s1) {
            PartyLog.debug(TAG, "onPageError");
        }

    };
}
