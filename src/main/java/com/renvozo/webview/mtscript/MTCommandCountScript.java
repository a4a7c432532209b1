/*
 * Forwards a custom statistics event from the page to a log listener and replies with the default
 * command result. The web view's own page log listener takes precedence and also receives the
 * event type. Only when that listener or the web view is missing does the command script listener
 * get the event, and it gets no type.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;

/**
 * 统计自定义的事件数据
 */
public class MTCommandCountScript extends MTScript {

    public static final String MT_SCRIPT = "count";

    public static class Model implements UnProguard {
        public String eventId;
        public String type;
        public HashMap<String, String> attributes;
    }

    public MTCommandCountScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                if (model != null) {
                    if (!TextUtils.isEmpty(model.eventId)) {
                        final Activity activity = getActivity();
                        // A missing activity ends the command before the reply, so the page gets
                        // no answer in that case.
                        if (activity == null) {
                            return;
                        }
                        CommonWebView commonWebView = getWebView();
                        if (commonWebView != null && commonWebView.getWebPageLogEventListener() != null) {
                            commonWebView.getWebPageLogEventListener()
                                    .onWebViewLogEvent(activity, model.eventId, model.attributes, model.type);
                        } else {
                            if (mCommandScriptListener != null) {
                                mCommandScriptListener.onWebViewLogEvent(activity, model.eventId, model.attributes);
                            }
                        }
                    }
                }

                // Also reached for a null model or an empty eventId, so those requests are
                // answered without anything being logged.
                doJsPostMessage(getDefaultCmdJsPost());
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }
}
