package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/**
 * 返回上一页：steps back in the web history, or closes the page when there is none.
 */
public class MTCommandGoBackScript extends MTScript {

    public static final String MT_SCRIPT = "goBack";

    public MTCommandGoBackScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        CommonWebView webView = getWebView();
        // With no history left, going back means leaving the page, so the activity is closed.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        // Always true: the command counts as handled even with neither view nor activity.
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }
}
