/*
 * Reports page start and stop events from the page to the web view's page time listener, keyed by
 * the page id sent in the parameters, and then posts the default reply.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.WebPageTimeEventListener;
import com.renvozo.webview.utils.UnProguard;

/**
 * 上报页面的开始和结束事件
 */
public class MTCommandCountPageScript extends MTScript {

    public static final String MT_SCRIPT = "countPage";

    public static class Model implements UnProguard {
        public String page_id;
        public String type;
    }

    public MTCommandCountPageScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                CommonWebView commonWebView = getWebView();
                if (commonWebView != null) {
                    WebPageTimeEventListener timeEventListener = commonWebView.getWebPageTimeEventListener();
                    if (timeEventListener != null) {
                        // Only the exact type start counts as a start; any other value, including
                        // a missing type, is reported as a stop.
                        if ("start".equals(model.type)) {
                            timeEventListener.onPageStart(model.page_id);
                        } else {
                            timeEventListener.onPageStop(model.page_id);
                        }
                    }

                    // The reply is sent whenever the web view exists, even when it has no time
                    // listener, but not when the web view is gone.
                    doJsPostMessage(getDefaultCmdJsPost());
                }
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }
}
