/*
 * Closes the hosting page by finishing the current activity. When the activity is no longer
 * available nothing happens, and no reply is posted to the page in either case.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

/**
 * 关闭当前Activity
 */
public class MTCommandCloseScript extends MTScript {
    public static final String MT_SCRIPT_CLOSE = "closeWebview";

    public MTCommandCloseScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }


    @Override
    public boolean execute() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        // Returns true, unlike the other commands here, which return false.
        return true;
    }
}
